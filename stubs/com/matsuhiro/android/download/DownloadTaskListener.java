package com.matsuhiro.android.download;

/**
 * Part of the small working replacement for the download library (not served by any registry):
 * the callbacks of a DownloadTask, all made on the main thread.
 */
public interface DownloadTaskListener {
    /** The download failed. */
    void a(DownloadTask task, Throwable error);

    /** More bytes arrived. */
    void a(DownloadTask task);

    /** The file is complete. */
    void b(DownloadTask task);

    /** The task is about to connect. */
    void c(DownloadTask task);
}
