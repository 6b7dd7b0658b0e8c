package com.lanlevio.video.downloader;

import android.content.DialogInterface;

class CoreActivity$23 implements DialogInterface.OnClickListener {
    CoreActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An empty engine name falls back to the one stored in preferences.
        if(this.activity.searchEngine.equals("")) {
            this.activity.searchEngine = this.activity.preferences.getSearchEngineName();
        }
    }
}
