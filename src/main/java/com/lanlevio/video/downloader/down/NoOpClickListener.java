/*
 * Dialog button listener that does nothing; the rename dialog uses it for cancel.
 */
package com.lanlevio.video.downloader.down;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) { /* NO_OP */ }
	
}
