/*
 * Handles a choice in the sort dialog: index 0 sorts by name and 1 by date, each flipping a
 * direction saved in preferences. The shared downloadItems list is sorted in place and the adapter
 * is told to redraw.
 */
package com.lanlevio.video.downloader.down;

import android.content.DialogInterface;

import com.lanlevio.video.downloader.PrefsHelper;

import java.util.Collections;

@SuppressWarnings({ "unchecked", "rawtypes" })
class SortClickListener implements DialogInterface.OnClickListener {

    BaseFragment fragment;



    // Each pick reverses the last direction: with "sort_name" at its default 0, the list sorts by
    // name ascending and stores 1, and the next pick sorts descending and stores 0. "sort_date"
    // works the same way. Any other index changes nothing but still notifies the adapter.
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                int nameOrder = PrefsHelper.getInstance(fragment.getActivity().getApplicationContext()).getInt("sort_name", 0);
                if(nameOrder == 0){
                    PrefsHelper.getInstance(fragment.getActivity().getApplicationContext()).putInt("sort_name", 1);
                    Collections.sort(fragment.downloadItems, new DownloadItem.NameAscComparator());
                }else{
                    PrefsHelper.getInstance(fragment.getActivity().getApplicationContext()).putInt("sort_name", 0);
                    Collections.sort(fragment.downloadItems, new DownloadItem.NameDescComparator());
                }

                break;

            case 1:
                int dateOrder = PrefsHelper.getInstance(fragment.getActivity().getApplicationContext()).getInt("sort_date", 0);
                if(dateOrder == 0){
                    PrefsHelper.getInstance(fragment.getActivity().getApplicationContext()).putInt("sort_date", 1);
                    Collections.sort(fragment.downloadItems, new DownloadItem.DateAscComparator());
                }else{
                    PrefsHelper.getInstance(fragment.getActivity().getApplicationContext()).putInt("sort_date", 0);
                    Collections.sort(fragment.downloadItems, new DownloadItem.DateDescComparator());
                }

                break;
        }
        fragment.adapter.notifyDataSetChanged();
    }
}
