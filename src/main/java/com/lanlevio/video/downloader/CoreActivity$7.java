package com.lanlevio.video.downloader;

import android.content.DialogInterface;

class CoreActivity$7 implements DialogInterface.OnClickListener {
    CoreActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancels the dialog first, then runs the activity's confirm handler.
        dialog.cancel();
        this.activity.onConfirmDialog();
    }
}
