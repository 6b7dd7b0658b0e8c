/*
 * An AppCompatDialog that only this package or subclasses can construct.
 */
package com.lanlevio.video.downloader;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;

public class CustomDialog extends AppCompatDialog {
    protected CustomDialog(Context context) {
        super(context);
    }
}
