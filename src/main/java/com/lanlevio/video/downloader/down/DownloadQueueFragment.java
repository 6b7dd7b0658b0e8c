/*
 * Keeps the on-screen download queue in step with the JSON queue file and with live download
 * updates, and tells the list adapter to redraw. refreshItems merges the items read by
 * QueueJsonHelper.loadItems into the shared downloadItems list. onDownloadUpdate replaces an item
 * already in that list or inserts a new one, then re-sorts the list by status. Items are added
 * only while the fragment is resumed, and adapter notifications are posted to the UI thread. Both
 * methods end by calling updateWaitingCount.
 */
package com.lanlevio.video.downloader.down;

import com.lanlevio.video.downloader.AppConfig;

import java.util.ArrayList;
import java.util.Collections;

public class DownloadQueueFragment extends BaseFragment implements DashboardAdapter.ItemClickListener {

    String logTag = "QueueFragment";


    @Override
    public void refreshItems() {

        // The merge runs only while resumed, but updateWaitingCount below runs in either case.
        if (isResumed) {
            ArrayList<DownloadItem> items = QueueJsonHelper.loadItems();
            for (DownloadItem downloadItem : items) {
                String status = downloadItem.getStatus();
                if (status != null) {
                    AppConfig.logMessageWithTag(logTag, "adding in refreshList" + status);
                }
                // contains uses DownloadItem's equals, so an item already in the list keeps its
                // old object and field changes read from the file are not copied over here.
                if (!downloadItems.contains(downloadItem)) {
                    downloadItems.add(downloadItem);
                }
            }

            // runOnUiThread makes the adapter notification run on the UI thread, whichever thread
            // called refreshItems.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    adapter.notifyDataSetChanged();
                }
            });
        }
        updateWaitingCount();

    }


    @Override
    public void onDownloadUpdate(final DownloadItem item, String error) {

        if (isResumed) {
            AppConfig.logMessageWithTag(logTag, "refreshItem item " + item);
            if (item != null && item.getStatus() != null) {
                AppConfig.logMessage("item was not avail");
                // indexOf finds the stored entry by equals, and set swaps in the new object so
                // that only that row needs notifyItemChanged.
                if (downloadItems.contains(item)) {
                    //refresh item
                    int index = downloadItems.indexOf(item);
                    downloadItems.set(index, item);
                    AppConfig.logMessageWithTag(logTag, "refreshItem set/updated  ");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppConfig.logMessage("notifyItemChanged called ");
                            adapter.notifyItemChanged(index);
                        }
                    });
                } else {
                    //add new item
                    if (item.getStatus().equals("DATA_STATUS_WAITING")) {
                        downloadItems.add(0, item);
                        final int index = downloadItems.indexOf(item);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppConfig.logMessage("notifyItemChanged called ");
                                adapter.notifyItemInserted(index);
                            }
                        });

                    } else {
                        downloadItems.add(item);
                        final int index = downloadItems.indexOf(item);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppConfig.logMessage("notifyItemChanged called ");
                                adapter.notifyItemInserted(index);
                            }
                        });
                    }
                }
            }
        }


        // The sort runs even when the fragment is not resumed. notifyDataSetChanged then redraws
        // every row in the sorted order, after any single-row notification posted above.
        Collections.sort(downloadItems, new DownloadItem.StatusAscComparator());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AppConfig.logMessage("notifyDataSetChanges called ");
                adapter.notifyDataSetChanged();
            }
        });
        updateWaitingCount();

    }


}
