package com.lanlevio.video.downloader;

import android.content.DialogInterface;

/**
 * Handles a pick from the search engine list. The list order in the dialog must match these cases.
 */
class CoreActivity$22 implements DialogInterface.OnClickListener {
    CoreActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index is stored before the switch, so index 0 and any value past 13 are saved too.
        this.activity.preferences.setSearchMode(which);
        switch(which) {
            // Index 0 opens the custom search dialog and leaves searchEngine unchanged. Indexes
            // with no case also leave it unchanged.
            case 0: {
                this.activity.showCustomSearchDialog();
                break;
            }
            case 1: {
                this.activity.searchEngine = "Google";
                break;
            }
            case 2: {
                this.activity.searchEngine = "Bing";
                break;
            }
            case 3: {
                this.activity.searchEngine = "Yahoo";
                break;
            }
            case 4: {
                this.activity.searchEngine = "Dailymotion";
                break;
            }
            case 5: {
                this.activity.searchEngine = "Vimeo";
                break;
            }
            case 6: {
                this.activity.searchEngine = "Sogou";
                break;
            }
            case 7: {
                this.activity.searchEngine = "Baidu";
                break;
            }
            case 8: {
                this.activity.searchEngine = "Metacafe";
                break;
            }
            case 9: {
                this.activity.searchEngine = "Pandora";
                break;
            }
            case 10: {
                this.activity.searchEngine = "FC2";
                break;
            }
            case 11: {
                this.activity.searchEngine = "SoundCloud";
                break;
            }
            case 12: {
                this.activity.searchEngine = "NicoNico";
                break;
            }
            case 13: {
                this.activity.searchEngine = "Yandex";
                break;
            }
        }
    }
}
