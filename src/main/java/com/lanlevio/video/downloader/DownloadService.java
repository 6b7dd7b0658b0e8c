/*
 * Starts file downloads from intents and keeps a stored download queue and the UI in step with
 * each task's progress. handleIntent reads a name and a URL from a start command and passes them
 * to startDownload. startDownload picks an extension, chooses an unused file name in the download
 * directory and runs a DownloadTask on a thread pool. Each task reports back through the shared
 * static downloadListener, whose callbacks call updateTaskStatus with a status string.
 * updateTaskStatus rewrites or creates the task's entry through QueueJsonHelper. When the entry
 * already existed, it also sends a local broadcast carrying a DownloadItem and refreshes the
 * download notification. All of this state is static, so every task shares it and it outlives any
 * single service instance.
 */
package com.lanlevio.video.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.lanlevio.video.downloader.down.DownloadItem;
import com.lanlevio.video.downloader.down.QueueJsonHelper;
import com.lanlevio.video.downloader.helper.MyIntents;
import com.lanlevio.video.downloader.helper.util.Util;
import com.matsuhiro.android.download.DownloadTask;
import com.matsuhiro.android.download.DownloadTaskListener;
import com.matsuhiro.android.download.Maps;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends Service {
    /**
     * getDownloadDir compares this with App.getDownloadDir. When they are the same, it returns the
     * cached defaultDir instead of building a new File.
     */
    static String cachedPath;
    static File defaultDir;
    static String TAG;
    /**
     * Every DownloadTask created by startDownload gets this one listener, so the bookkeeping
     * inside it is keyed by each task's b() value.
     */
    public static DownloadTaskListener downloadListener;

    static {
        DownloadService.TAG = "DownloadService";
        DownloadService.downloadListener = new DownloadTaskListener() {
            // Maps each task's b() value to the time its last progress update was sent. The
            // completion callback removes the task's entry.
            HashMap<Long, Long> lastUpdateTimes;
            // This time is shared by all tasks. For a task that already has an entry, the progress
            // callback first loads that task's time into it before comparing.
            long lastUpdateTime;

            {
                this.lastUpdateTimes = new HashMap<Long, Long>();
                this.lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void a(final DownloadTask downloadTask, final Throwable error) {
                String message;
                if(error != null && error.getMessage() != null) {
                    message = error.getMessage();
                }
                else {
                    message = "";
                }
                if(downloadTask != null) {
                    DownloadService.updateTaskStatus(downloadTask, "STATUS_FAILED", message);
                }
                AppConfig.logMessage("failed " + message);
            }

            @Override
            public void a(final DownloadTask downloadTask) {
                if(downloadTask != null) {
                    if(this.lastUpdateTimes.containsKey(downloadTask.b())) {
                        this.lastUpdateTime = this.lastUpdateTimes.get(downloadTask.b());
                    }
                    else {
                        this.lastUpdateTimes.put(downloadTask.b(), System.currentTimeMillis());
                    }
                    // Progress is reported at most once per second per task
                    if(System.currentTimeMillis() - this.lastUpdateTime > 1000L) {
                        DownloadService.updateTaskStatus(downloadTask, "STATUS_IN_PROGRESS", null);
                        AppConfig.logMessage("progress " + downloadTask);
                        this.lastUpdateTime = System.currentTimeMillis();
                        this.lastUpdateTimes.put(downloadTask.b(), this.lastUpdateTime);
                    }
                }
            }

            @Override
            public void b(final DownloadTask downloadTask) {
                if(downloadTask != null) {
                    DownloadService.updateTaskStatus(downloadTask, "STATUS_COMPLETED", null);
                    AppConfig.logMessage("Completed " + downloadTask);
                    if(this.lastUpdateTimes.containsKey(downloadTask.b())) {
                        this.lastUpdateTimes.remove(downloadTask.b());
                    }
                }
            }

            @Override
            public void c(final DownloadTask downloadTask) {
                if(downloadTask != null) {
                    DownloadService.updateTaskStatus(downloadTask, "STATUS_QUEUED", null);
                    AppConfig.logMessage("Prepared " + downloadTask.b());
                }
                App.sendRefreshBroadcast();
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
        // Stopping the service does not cancel running tasks. They run on AsyncTask threads and
        // report through the static listener.
        this.stopSelf();
    }

    @Override
    @Deprecated
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);
        // On platforms where the default onStartCommand forwards to onStart, the override below
        // does not call super. Each start therefore runs handleIntent only once, and this path
        // covers platforms that call onStart directly.
        this.handleIntent(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        this.handleIntent(intent);
        // After being killed, the service is not recreated just to receive a null intent.
        return START_NOT_STICKY;
    }

    private void handleIntent(final Intent intent) {
        // Only intents whose action is DASHBOARD_ACTION start a download; null intents and other
        // actions are ignored. The same action string also labels the local refresh broadcasts
        // sent by the status methods.
        if(intent != null && intent.getAction() != null && intent.getAction().equals(MyIntents.DASHBOARD_ACTION)) {
            AppConfig.logMessage("new download intent in service");
            startDownload(intent.getStringExtra(MyIntents.NAME), intent.getStringExtra(MyIntents.URL));
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Binding is not supported, so start commands are the only way to drive the service.
        return null;
    }

    /**
     * Returns the directory named by App.getDownloadDir, creating it and any parents when missing.
     * startDownload calls it three times per download: for the target file, for the .download file
     * and for the task path.
     */
    private static File getDownloadDir() {
        File defaultDir;
        if(DownloadService.cachedPath != App.getDownloadDir(App.appContext.getApplicationContext())) {
            defaultDir = new File(App.getDownloadDir(App.appContext.getApplicationContext()));
            if(!defaultDir.exists()) {
                defaultDir.mkdirs();
            }
        }
        else {
            if(!DownloadService.defaultDir.exists()) {
                DownloadService.defaultDir.mkdirs();
            }
            defaultDir = DownloadService.defaultDir;
        }
        return defaultDir;
    }

    /**
     * Rewrites the stored queue entry for a task, then broadcasts it and refreshes the
     * notification. error is an optional error text added to the broadcast.
     */
    public static void updateTaskStatus(final DownloadTask downloadTask, final String status, final String error) {
        if(downloadTask != null) {
            try {
                // The entry is looked up by the task's b() value. If there is no entry, the else
                // branch creates one from the task's fields and sends no broadcast or
                // notification.
                final JSONObject item = QueueJsonHelper.getItem(downloadTask.b());
                if(item != null) {
                    if(item.has("_id")) {
                        // The old entry is removed by _id before the modified object is saved
                        // again with saveItem.
                        QueueJsonHelper.removeItem(item.getLong("_id"));
                    }
                    if(item.has("data_status")) {
                        item.remove("data_status");
                    }
                    item.put("data_status", status);
                    if(item.has("data_downloaded")) {
                        item.remove("data_downloaded");
                    }
                    item.put("data_downloaded", downloadTask.c());
                    if(item.has("data_total")) {
                        item.remove("data_total");
                    }
                    item.put("data_total", downloadTask.d());
                    if(item.has("data_type")) {
                        item.remove("data_type");
                    }
                    item.put("data_type", downloadTask.g());
                    if(item.has(".json")) {
                        item.remove(".json");
                    }
                    item.put(".json", downloadTask.h());
                    QueueJsonHelper.saveItem(item);
                    Float progress = 0.0f;
                    // Percent is downloaded * 100 / total as a float, then truncated by intValue.
                    // For example, 512 of 2048 bytes gives 25, and 1 of 3 bytes gives 33. A total
                    // of zero or less leaves progress at 0, which avoids division by zero.
                    if(item.has("data_downloaded") && item.getLong("data_downloaded") > 0L && item.getLong("data_total") > 0L) {
                        progress = item.getLong("data_downloaded") * 100 / (float)item.getLong("data_total");
                    }
                    // The item is rebuilt from the saved JSON rather than from the task, so
                    // receivers see what was stored. A missing key such as dash or data_path
                    // throws JSONException and ends in the catch below.
                    final DownloadItem downloadItem = new DownloadItem();
                    downloadItem.setId(item.getLong("_id"));
                    downloadItem.setTotalBytes(item.getLong("data_total"));
                    downloadItem.setFilename(item.getString("dash"));
                    downloadItem.setUrl(item.getString("data_download_url"));
                    downloadItem.setBytesDownloaded(item.getLong("data_downloaded"));
                    downloadItem.setPath(item.getString("data_path"));
                    downloadItem.setProgress(progress.intValue());
                    downloadItem.setTimestamp(item.getLong("data_timestamp"));
                    downloadItem.setType(item.getString("data_type"));
                    downloadItem.setExt(item.getString(".json"));
                    downloadItem.setStatus(status);
                    final Intent intent = new Intent(MyIntents.DASHBOARD_ACTION);
                    intent.putExtra(MyIntents.REFRESH, true);
                    // DownloadItem is passed as an intent extra, so it must be Parcelable or
                    // Serializable.
                    intent.putExtra(MyIntents.DATA, downloadItem);
                    if(error != null) {
                        intent.putExtra(MyIntents.ERROR, error);
                    }
                    LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(intent);
                    // The notification is built from the whole loaded queue, not just this task,
                    // and gets the same error text.
                    App.showDownloadNotification(QueueJsonHelper.loadItems(), error);
                }
                else {
                    QueueJsonHelper.saveItemFields(downloadTask.b(), downloadTask.a(), FilenameUtils.getBaseName(downloadTask.f()), downloadTask.h(), downloadTask.g(), downloadTask.e(), status, downloadTask.c(), downloadTask.d());
                }
            }
            catch(JSONException ex) {
                // Any JSON error while reading or writing the entry deletes App.dataFile.
                App.dataFile.delete();
            }
        }
    }

    /**
     * Follows the same steps as updateTaskStatus, except that the lookup uses getId and every
     * written value comes from downloadItem's getters instead of task methods.
     */
    public static void updateItemStatus(final DownloadItem downloadItem, final String status, final String error) {
        if(downloadItem != null) {
            try {
                final JSONObject item = QueueJsonHelper.getItem(downloadItem.getId());
                if(item != null) {
                    if(item.has("_id")) {
                        QueueJsonHelper.removeItem(item.getLong("_id"));
                    }
                    if(item.has("data_status")) {
                        item.remove("data_status");
                    }
                    item.put("data_status", status);
                    if(item.has("data_downloaded")) {
                        item.remove("data_downloaded");
                    }
                    item.put("data_downloaded", downloadItem.getBytesDownloaded());
                    if(item.has("data_total")) {
                        item.remove("data_total");
                    }
                    item.put("data_total", downloadItem.getTotalBytes());
                    if(item.has("data_type")) {
                        item.remove("data_type");
                    }
                    item.put("data_type", downloadItem.getType());
                    if(item.has(".json")) {
                        item.remove(".json");
                    }
                    item.put(".json", downloadItem.getExt());
                    QueueJsonHelper.saveItem(item);
                    Float progress = 0.0f;
                    if(item.has("data_downloaded") && item.getLong("data_downloaded") > 0L && item.getLong("data_total") > 0L) {
                        progress = item.getLong("data_downloaded") * 100 / (float)item.getLong("data_total");
                    }
                    final DownloadItem updatedItem = new DownloadItem();
                    updatedItem.setId(item.getLong("_id"));
                    updatedItem.setTotalBytes(item.getLong("data_total"));
                    updatedItem.setFilename(item.getString("dash"));
                    updatedItem.setUrl(item.getString("data_download_url"));
                    updatedItem.setBytesDownloaded(item.getLong("data_downloaded"));
                    updatedItem.setPath(item.getString("data_path"));
                    updatedItem.setProgress(progress.intValue());
                    updatedItem.setTimestamp(item.getLong("data_timestamp"));
                    updatedItem.setType(item.getString("data_type"));
                    updatedItem.setExt(item.getString(".json"));
                    updatedItem.setStatus(status);
                    final Intent intent = new Intent(MyIntents.DASHBOARD_ACTION);
                    intent.putExtra(MyIntents.REFRESH, true);
                    intent.putExtra(MyIntents.DATA, updatedItem);
                    if(error != null) {
                        intent.putExtra(MyIntents.ERROR, error);
                    }
                    LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(intent);
                    App.showDownloadNotification(QueueJsonHelper.loadItems(), error);
                }
                else {
                    // Unlike the task path, the filename is saved as given, without taking its
                    // base name.
                    QueueJsonHelper.saveItemFields(downloadItem.getId(), downloadItem.getUrl(), downloadItem.getFilename(), downloadItem.getExt(), downloadItem.getType(), downloadItem.getPath(), status, downloadItem.getBytesDownloaded(), downloadItem.getTotalBytes());
                }
            }
            catch(JSONException ex) {
                App.dataFile.delete();
            }
        }
    }

    /**
     * Only the first extension from Util.getExtensions found in both the URL and its cleaned form
     * is used. With no match, nothing starts.
     */
    public static void startDownload(final String fileName, final String url) {
        // Takes the base name of the cleaned file name. Only the last extension is removed here;
        // the loop below removes the rest, so a name such as a.b becomes a.
        String name = FilenameUtils.getBaseName(Util.cleanFileName(fileName));
        final String cleanedUrl = Util.cleanUrl(url);
        for(final String extension : Util.getExtensions()) {
            // An extension is chosen only when it occurs in both the raw URL and the cleaned URL.
            if(!url.contains(extension) || !cleanedUrl.contains(extension)) {
                continue;
            }
            try {
                // Strip every remaining extension from the name
                while(name.contains(".")) {
                    name = FilenameUtils.getBaseName(name);
                }
                // For name N and extension E, the target is N followed by E. If that file exists,
                // the current time in milliseconds is inserted between them.
                File file = new File(getDownloadDir(), name + extension);
                // Any leftover partial file with this name is deleted before a new task starts, so
                // no stale partial file remains.
                final File partialFile = new File(getDownloadDir(), name + ".download");
                if(file.exists()) {
                    file = new File(getDownloadDir(), name + System.currentTimeMillis() + extension);
                }
                // This check is repeated because the timestamped name can also exist, in which
                // case nothing starts.
                if(!file.exists()) {
                    if(partialFile.exists()) {
                        partialFile.delete();
                    }
                    final long currentTimeMillis = System.currentTimeMillis();
                    final DownloadTask downloadTask = new DownloadTask(App.appContext, currentTimeMillis, url, FilenameUtils.getBaseName(file.getName()), getDownloadDir().getAbsolutePath(), extension, Util.getFileType(extension), DownloadService.downloadListener, false, System.currentTimeMillis());
                    // The task is registered in Maps.a under the same millisecond value that is
                    // passed to it as its second argument.
                    Maps.a.put(currentTimeMillis, downloadTask);
                    // From Honeycomb on, execute runs AsyncTasks one at a time. The thread pool
                    // executor is used here so that several downloads can run at once.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                    else {
                        downloadTask.execute(new Void[0]);
                    }
                }
            }
            catch(Exception ex) {
                // A failure is logged only when it carries a message. The break after the try
                // still ends the loop, so no later extension is tried.
                if(ex.getMessage() != null) {
                    AppConfig.logMessageWithTag(DownloadService.TAG, "unable to start Download Manager " + ex.getMessage() + "url was " + url);
                }
            }
            break;
        }
    }
}
