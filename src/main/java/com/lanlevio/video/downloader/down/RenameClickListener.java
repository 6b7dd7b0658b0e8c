/*
 * Handles OK in the rename dialog; BaseFragment sets item, nameInput and fragment before the
 * dialog is shown. The file is renamed in its own folder with the same extension; on success the
 * item's name changes, the media store is told and the new path is scanned, and the list is
 * refreshed. The soft keyboard is hidden in every case.
 */
package com.lanlevio.video.downloader.down;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lanlevio.video.downloader.AppConfig;
import com.lanlevio.video.downloader.helper.util.Util;

import java.io.File;

class RenameClickListener implements DialogInterface.OnClickListener {
	DownloadItem item;
	TextView nameInput;
    BaseFragment fragment;
	
	
	public void onClick(DialogInterface dialog, int which) {
		String newName = nameInput.getText().toString();
		File from = new File(item.getPath(), item.getFilename() + item.getExt());
		// The new file keeps the old extension, so typing "clip2" for "clip" + ".mp4" gives
		// "clip2.mp4" in the same folder.
		File to = new File(item.getPath(), newName + item.getExt());
		String oldName = item.getFilename() + item.getExt();
		if(!oldName.equals(newName)){
			if(from.renameTo(to)){
				item.setFilename(newName);
				String oldMime = Util.getMimeType(from, fragment.activity.getContentResolver());
				Util.updateMediaStore(fragment.activity, from, oldMime);
				Util.scanFiles(fragment.getActivity(), new String[] {to.getAbsolutePath()}, new String[] { "*/*" });

				fragment.refreshItems();
			}else{
				// On failure the item keeps its old name and only a log line is written.
				AppConfig.logMessageWithTag(fragment.tag, "'" + from.getName() + "' file not renamed ");
			}
		}

		InputMethodManager inputMethodManager = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
	}
	
}
