/*
 * Turns a download start into an AddActivity launch carrying the URL and a name taken from it; the
 * user agent, content disposition, MIME type and length are ignored.
 */
package com.lanlevio.video.downloader.down;

import android.app.Activity;
import android.content.Intent;
import android.webkit.DownloadListener;

import com.lanlevio.video.downloader.AddActivity;
import com.lanlevio.video.downloader.helper.MyIntents;

import org.apache.commons.io.FilenameUtils;

public class BrowserDownloadListener implements DownloadListener {

    private final Activity activity;

    public BrowserDownloadListener(final Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // FilenameUtils.getName keeps the text after the last separator, so "a/b/clip.mp4" gives
        // "clip.mp4".
        String name = FilenameUtils.getName(url);
        Intent intent = new Intent(activity, AddActivity.class);
        intent.putExtra(MyIntents.URL, url);
        intent.putExtra(MyIntents.NAME, name);
        activity.startActivity(intent);
    }
}
