/*
 * Shows the browsing history stored by AppHistoryProvider in a single-column RecyclerView. A
 * CursorLoader with id 1 queries _id, title and url, ordered by _id. When the load finishes,
 * populateFromCursor rebuilds the histories list, which the adapter shares by reference, and
 * notifies the adapter. The loader is restarted on view creation and on each resume, but only
 * while the fragment is attached. Each row's click and delete listeners are attached once per
 * ViewHolder and look up their History by adapter position at click time.
 */
package com.lanlevio.video.downloader.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.video.downloader.AppConfig;
import com.lanlevio.video.downloader.CoreActivity;
import com.lanlevio.video.downloader.R;
import com.lanlevio.video.downloader.helper.AppHistoryProvider;
import com.lanlevio.video.downloader.helper.util.Util;
import com.lanlevio.video.downloader.model.History;
import com.lanlevio.video.downloader.view.SpacesItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AppHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    View rootView;
    RecyclerView recyclerView;
    HistoryItemAdapter adapter;
    /**
     * This same list object is handed to HistoryItemAdapter, so clearing and refilling it in
     * populateFromCursor changes the rows without replacing the adapter.
     */
    ArrayList<History> histories = new ArrayList<>();
    /**
     * Tinted once in onCreateView and applied to every delete button in bindItemView.
     */
    Bitmap deleteIcon;
    /**
     * Tracks onAttach/onDetach so that reloadHistory calls getLoaderManager only while the
     * fragment is attached.
     */
    boolean attached = false;
    CursorLoader cursorLoader;


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The projection names the columns that populateFromCursor reads by name; the "_id" sort
        // order lists entries by id.
        String[] projection = {"_id", "title", "url"};

        cursorLoader = new CursorLoader(getActivity(), AppHistoryProvider.HISTORY_URI, projection, null, null, "_id");
        return cursorLoader;


    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks interface delivers the result as Object, so it is cast back to
        // Cursor.
        populateFromCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onResume() {
        super.onResume();
        AppConfig.logMessage("history fragment resumed");
        // Restarting on each resume re-queries the provider whenever the fragment returns to the
        // foreground.
        reloadHistory();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        rootView = inflater.inflate(R.layout.layout_recycler, container, false);
        // populateFromCursor notifies the adapter, so the load result has to arrive after the
        // adapter below has been assigned.
        reloadHistory();
        adapter = new HistoryItemAdapter(getActivity(), histories);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacing));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        deleteIcon = Util.tintBitmap(Util.drawableToBitmap(getResources().getDrawable(R.drawable.icon_delete)),Color.parseColor("#689F38"));
        return rootView;
    }

    public void reloadHistory(){

        AppConfig.logMessage("history fragment is_attched " + attached);
        if(attached){
            // restartLoader with id 1 drops any earlier load under that id. The id must match the
            // case handled in populateFromCursor.
            getLoaderManager().restartLoader(1,null,AppHistoryFragment.this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    public void populateFromCursor(Loader<Cursor> cursorLoader, Cursor cursor){
        // Only loader id 1 rebuilds the list; any other id goes straight to the adapter
        // notification.
        switch (cursorLoader.getId()) {
            case 1: {
                // These two moves leave the cursor before its first row, and the loop below then
                // positions it explicitly for each index.
                cursor.moveToFirst();
                cursor.moveToPosition(-1);

                int columnID = cursor.getColumnIndex("_id");
                int columnTitle = cursor.getColumnIndex("title");
                int columnUrl = cursor.getColumnIndex("url");

                // a reload replaces the previous rows instead of appending to them
                histories.clear();
                for(int i=0;i<cursor.getCount();i++){
                    cursor.moveToPosition(i);

                    int id = cursor.getInt(columnID);
                    String title = cursor.getString(columnTitle);
                    String url = cursor.getString(columnUrl);
                    // Entries whose title is null are left out, while a null url is kept.
                    if(title != null) {
                        try {
                            History item = new History();
                            item.id = id;
                            item.title = title;
                            item.url = url;
                            histories.add(item);
                        } catch (Exception e) {
                            AppConfig.logMessage("History Loader exception " + e);
                        }
                    }
                }
                // The cursor is closed here, once every row has been copied into histories.
                cursor.close();

            }
            break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }


    public class HistoryItemAdapter extends RecyclerView.Adapter {


        private Context context;
        private LayoutInflater inflater;
        ArrayList<History> items;

        public HistoryItemAdapter(Context context, ArrayList<History> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }



        /**
         * The listeners are set once when the holder is created rather than on each bind. They
         * resolve the row through getAdapterPosition when clicked, so a recycled holder acts on
         * the row it currently shows.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout itemLayout;
            private TextView titleView, urlView;
            private ImageView iconView,deleteButton;


            public ViewHolder(View itemView) {
                super(itemView);

                itemLayout = itemView.findViewById(R.id.relative);
                titleView = itemView.findViewById(R.id.text_title);
                urlView = itemView.findViewById(R.id.text_url);
                iconView = itemView.findViewById(R.id.navigation_icon);
                deleteButton = itemView.findViewById(R.id.delButton);
                itemLayout.setClickable(true);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition returns -1 when the holder has no current position,
                        // for example while its row is being removed, and the click is then
                        // ignored.
                        int pos = getAdapterPosition();
                        if(pos != -1){
                            // The host activity is cast to CoreActivity, so this fragment must be
                            // shown inside a CoreActivity. openUrl is called before showBrowser.
                            final History history = items.get(pos);
                            ((CoreActivity) getActivity()).openUrl(history.url);
                            ((CoreActivity) getActivity()).showBrowser();
                        }
                    }
                });
                deleteButton.setClickable(true);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = getAdapterPosition();
                        if(pos != -1){
                            final History history = items.get(pos);
                            // The entry is deleted from the history provider by its _id, passed as
                            // a selection argument.
                            int deleteCount = getActivity().getContentResolver().delete(AppHistoryProvider.HISTORY_URI,
                                    "_id=?",
                                    new String[]{history.id+""});
                            // delete returns zero or more rows, so the entry is removed from the
                            // list whether or not the provider matched a row.
                            if(deleteCount > -1) {
                                // indexOf is taken before remove so that notifyItemRemoved gets
                                // the position the row occupied.
                                int index = items.indexOf(history);
                                items.remove(history);
                                HistoryItemAdapter.this.notifyItemRemoved(index);
                            }
                        }
                    }
                });
            }
        }



        @Override
        public int getItemCount() {
            return items.size();
        }


        public ViewHolder createItemView(ViewGroup parent, int viewType) {

            View itemView = inflater.inflate(R.layout.layout_history_item, parent, false);
            return new ViewHolder(itemView);
        }

        /**
         * Binding only sets the texts and images, because the click handling was wired up in the
         * ViewHolder constructor.
         */
        public void bindItemView(ViewHolder holder, int position) {
            final History history = items.get(position);
            holder.titleView.setText(history.title);
            holder.urlView.setText(history.url);
            holder.titleView.setSelected(true);
            holder.urlView.setSelected(true);
            holder.deleteButton.setImageBitmap(deleteIcon);
            // Picasso fetches the favicon for the entry's url from a public favicon service into
            // the icon view.
            Picasso.with(context).load("http://www.google.com/s2/favicons?domain_url=" + history.url).into(holder.iconView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindItemView((ViewHolder) holder, position);
        }

    }
}
