package com.cocosw.bottomsheet;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the bottom-sheet library (not served by any registry): a dialog
 * that lists a menu resource's items and reports the id of the picked item to the listener.
 */
public class BottomSheet {

    public static class Builder {
        private final Activity activity;
        private final MenuBuilder menu;
        private CharSequence title;
        private boolean visibleOnly;
        private DialogInterface.OnClickListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
            this.menu = new MenuBuilder(activity);
        }

        /** The sheet's title. */
        public Builder a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Lists only the menu's visible items. */
        public Builder a() {
            this.visibleOnly = true;
            return this;
        }

        /** Adds the items of a menu resource. */
        public Builder a(int menuRes) {
            activity.getMenuInflater().inflate(menuRes, menu);
            return this;
        }

        /** Receives the picked item's id as {@code which}. */
        public Builder a(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /** Shows the sheet. */
        public AlertDialog b() {
            final List<MenuItem> items = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                if (!visibleOnly || menu.getItem(i).isVisible()) {
                    items.add(menu.getItem(i));
                }
            }
            CharSequence[] titles = new CharSequence[items.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = items.get(i).getTitle();
            }
            return new AlertDialog.Builder(activity).setTitle(title).setItems(titles, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onClick(dialog, items.get(which).getItemId());
                    }
                }
            }).show();
        }
    }
}
