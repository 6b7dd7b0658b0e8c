/*
 * Binds a caller-supplied list of DownloadItems to rows of layout_download_item, and forwards taps
 * and long presses with the row's position to itemClickListener. Filtering changes that same list
 * in place: publishResults moves items whose name does not match into filteredOut, and
 * restoreItems moves them back and clears it. Filters therefore stack until restoreItems runs, and
 * the positions handed to the listener index the current, possibly filtered list.
 */
package com.lanlevio.video.downloader.down;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlevio.video.downloader.R;

import java.util.ArrayList;

/**
 * Rows of the download list: name, status with progress, and a progress bar. The filter takes the
 * rows whose name lacks the text out of the shared list and keeps them until restoreItems.
 */
public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> implements Filterable {

    public interface ItemClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    // Set while the list's fragment is resumed.
    public ItemClickListener itemClickListener;
    /**
     * The caller's list itself, not a copy, so the filter's removals are visible to whoever else
     * holds it.
     */
    private final ArrayList<DownloadItem> items;
    /**
     * Holds the items the filter removed, until restoreItems returns them.
     */
    private final ArrayList<DownloadItem> filteredOut = new ArrayList<>();
    private final LayoutInflater inflater;

    public DashboardAdapter(ArrayList<DownloadItem> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView nameView, statusView;
        final ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.text_title);
            statusView = itemView.findViewById(R.id.text_url);
            progressBar = itemView.findViewById(R.id.progress);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION occurs while a row is being removed or rebound, and such taps are
            // dropped.
            if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemClickListener.onClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemClickListener.onLongClick(view, getAdapterPosition());
            }
            // Returns true even with no listener, so a long press is never also delivered as a
            // click.
            return true;
        }
    }

    public DownloadItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.layout_download_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DownloadItem item = items.get(position);
        // The shown name is the filename with the extension appended directly.
        holder.nameView.setText(item.getFilename() + item.getExt());
        // "STATUS_IN_PROGRESS" shows as "in progress 45%", "DATA_STATUS_WAITING" as "waiting"
        String status = String.valueOf(item.getStatus()).replace("DATA_", "").replace("STATUS_", "").replace('_', ' ').toLowerCase();
        holder.statusView.setText(item.getProgress() > 0 ? status + " " + item.getProgress() + "%" : status);
        // The bar takes the raw progress value, the same one shown as a percentage in the status.
        holder.progressBar.setProgress(item.getProgress());
    }

    /** Puts the rows that the filter took out back into the list. */
    public void restoreItems() {
        // Restored items go to the end of the list, so the earlier order is not kept; items
        // already in the list are not added twice.
        for (DownloadItem item : filteredOut) {
            if (!items.contains(item)) {
                items.add(item);
            }
        }
        filteredOut.clear();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults results = new FilterResults();
                // Only the lowercased text is passed along; the matching happens in publishResults
                // on the main thread.
                results.values = text.toString().toLowerCase();
                return results;
            }

            // The shared list is changed here, on the main thread, where the fragment changes it too.
            @Override
            protected void publishResults(CharSequence text, FilterResults results) {
                // Iterates over a copy so that items can be removed from the list during the loop.
                // With the text "clip", "MyClip" stays and "song" moves to filteredOut; a null
                // filename is compared as the text "null".
                for (DownloadItem item : new ArrayList<>(items)) {
                    if (!String.valueOf(item.getFilename()).toLowerCase().contains((String) results.values)) {
                        items.remove(item);
                        filteredOut.add(item);
                    }
                }
                notifyDataSetChanged();
            }
        };
    }
}
