/*
 * Shows the bookmarks stored by AppBookmarkProvider in a single-column RecyclerView. A
 * CursorLoader with id 1 queries _id, title and url, ordered by _id. When the load finishes,
 * populateFromCursor rebuilds the bookmarks list, which the adapter holds by reference, and
 * notifies the adapter. The loader is restarted on view creation and on each resume, but only
 * while the fragment is attached. Tapping a row opens its url in CoreActivity's browser, and its
 * delete button removes the row from the provider and from the list.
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
import com.lanlevio.video.downloader.helper.AppBookmarkProvider;
import com.lanlevio.video.downloader.helper.util.Util;
import com.lanlevio.video.downloader.model.History;
import com.lanlevio.video.downloader.view.SpacesItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AppBookmarkFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    View rootView;
    RecyclerView recyclerView;
    BookmarkItemAdapter adapter;
    CursorLoader cursorLoader;
    /**
     * This same list object is passed to the adapter, so clearing and refilling it in
     * populateFromCursor changes what the adapter shows without creating a new adapter.
     */
    ArrayList<History> bookmarks = new ArrayList<>();
    /**
     * Set in onAttach and cleared in onDetach; reloadBookmarks checks it before calling
     * getLoaderManager.
     */
    boolean attached = false;
    /**
     * Built once in onCreateView and set on every row's delete button when the row is bound.
     */
    Bitmap deleteIcon;



    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // These are the three columns populateFromCursor reads by name; the "_id" sort order lists
        // bookmarks by id.
        String[] projection = {"_id", "title", "url"};

        cursorLoader = new CursorLoader(getActivity(), AppBookmarkProvider.BOOKMARK_URI, projection, null, null, "_id");
        return cursorLoader;


    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks interface passes the result as Object, so it is cast back to
        // Cursor here.
        populateFromCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        rootView = inflater.inflate(R.layout.layout_recycler, container, false);
        // populateFromCursor calls adapter.notifyDataSetChanged, so the load result has to arrive
        // after the adapter below has been assigned.
        reloadBookmarks();
        adapter = new BookmarkItemAdapter(getActivity(), bookmarks);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacing));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The delete drawable is converted to a Bitmap and tinted once, then reused for every row.
        deleteIcon = Util.tintBitmap(Util.drawableToBitmap(getResources().getDrawable(R.drawable.icon_delete)),Color.parseColor("#689F38"));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppConfig.logMessage("bookmark fragment resumed");
        // Each resume restarts the loader, so the list is queried again from the provider whenever
        // the fragment comes back to the foreground.
        reloadBookmarks();
    }

    public void reloadBookmarks(){

        if(attached){
            // restartLoader with id 1 discards any earlier load under that id and starts a fresh
            // query. The id matches the only case populateFromCursor handles.
            getLoaderManager().restartLoader(1,null,AppBookmarkFragment.this);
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
        // Only loader id 1 fills the list; any other id falls through to the adapter notification
        // with the list unchanged.
        switch (cursorLoader.getId()) {
            case 1: {
                // moveToFirst followed by moveToPosition(-1) leaves the cursor before the first
                // row, and the loop then positions it explicitly for each index.
                cursor.moveToFirst();
                cursor.moveToPosition(-1);

                int columnID = cursor.getColumnIndex("_id");
                int columnTitle = cursor.getColumnIndex("title");
                int columnUrl = cursor.getColumnIndex("url");

                // a reload replaces the previous rows instead of appending to them
                bookmarks.clear();
                for(int i=0;i<cursor.getCount();i++){
                    cursor.moveToPosition(i);

                    int id = cursor.getInt(columnID);
                    String title = cursor.getString(columnTitle);
                    String url = cursor.getString(columnUrl);
                    // Rows whose title is null are skipped, while a null url is kept as it is.
                    if(title != null) {
                        try {
                            History item = new History();
                            item.id = id;
                            item.title = title;
                            item.url = url;
                            bookmarks.add(item);
                        } catch (Exception e) {
                            AppConfig.logMessage("History Loader exception " + e);
                        }
                    }
                }
                cursor.close();

            }
            break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }




    /**
     * Binds History entries to rows of R.layout.layout_history_item. The click and delete
     * listeners are created on each bind and capture that row's History object.
     */
    public class BookmarkItemAdapter extends RecyclerView.Adapter {


        private Context context;
        private LayoutInflater inflater;
        ArrayList<History> items;

        public BookmarkItemAdapter(Context context, ArrayList<History> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;

        }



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
         * Called from onBindViewHolder. setSelected(true) on both text views lets a TextView set
         * up for marquee scroll long text.
         */
        public void bindItemView(ViewHolder holder, int position) {
            final History history = items.get(position);
            holder.titleView.setText(history.title);
            holder.urlView.setText(history.url);
            holder.titleView.setSelected(true);
            holder.urlView.setSelected(true);
            holder.itemLayout.setClickable(true);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CoreActivity) getActivity()).openUrl(history.url);
                    ((CoreActivity) getActivity()).showBrowser();
                }
            });
            // Picasso loads the favicon for the row's url from a public favicon service into the
            // icon view.
            Picasso.with(context).load("http://www.google.com/s2/favicons?domain_url=" + history.url).into(holder.iconView);
            holder.deleteButton.setClickable(true);
            holder.deleteButton.setImageBitmap(deleteIcon);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The row is deleted from the provider by its _id, passed as a selection
                    // argument.
                    int deleteCount = getActivity().getContentResolver().delete(AppBookmarkProvider.BOOKMARK_URI,
                            "_id=?",
                            new String[]{history.id+""});
                    // delete returns a row count of zero or more, so this branch is taken whether
                    // or not the provider matched a row.
                    if(deleteCount > -1) {
                        // indexOf runs before remove so that notifyItemRemoved receives the
                        // position the row occupied.
                        int index = items.indexOf(history);
                        items.remove(history);
                        BookmarkItemAdapter.this.notifyItemRemoved(index);
                    }
                }
            });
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
