package com.lanlevio.video.downloader;

import android.content.DialogInterface;

class CoreActivity$6 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the dialog and does nothing else.
        dialog.cancel();
    }
}
