/*
 * Holds process-wide state and helpers for the download app. onCreate configures crash reporting,
 * stores the application context, preferences and a main-thread handler in static fields, sets up
 * JSON file locations and notification objects, and starts DownloadService and, when the
 * preference is on, ClipboardService. The static helpers below read appContext, so they rely on
 * onCreate having run. Other code reports download state through showDownloadNotification, which
 * keeps one notification updated, and through local broadcasts, including addWaitingDownload,
 * which classifies a URL by extension and announces a waiting DownloadItem.
 */
package com.lanlevio.video.downloader;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.lanlevio.video.downloader.down.DownloadItem;
import com.lanlevio.video.downloader.helper.MyIntents;
import com.lanlevio.video.downloader.helper.PreferenceManager;
import com.lanlevio.video.downloader.helper.util.Util;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class App extends Application {


    /**
     * getDownloadDirectory compares lastDownloadDir with the current download directory and reuses
     * defaultDownloadDir when they match.
     */
    static String lastDownloadDir;
    static File defaultDownloadDir;


    /**
     * Assigned in onCreate and null until then; every static helper in this class reads it.
     */
    public static Context appContext;
    /**
     * Created in onCreate on the main thread, so work posted to it runs on the main looper.
     */
    public static Handler mainHandler;
    public static SharedPreferences prefs;
    public static boolean started = false;

    // data, track and sent json files
    public static File dataFile = null, dataFileAlt = null, trackFile = null, sentFile = null;


    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is configured before the rest of startup; its debug mode follows
        // AppConfig.loggingEnabled.
        Fabric.with(new Fabric.Builder(this)
                .kits(new Crashlytics(), new Answers())
                .debuggable(AppConfig.loggingEnabled)
                .build());

        // An exception in this block is only logged: the steps after the failing one are skipped,
        // but startup continues.
        try {

            appContext = getApplicationContext();
            prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            mainHandler = new Handler();
            // Util.init runs after appContext and prefs are assigned.
            Util.init();


            dataFile = new File(appContext.getDir("json", MODE_PRIVATE), "data_filename");
            dataFileAlt = new File(appContext.getDir("json", MODE_PRIVATE), "data_filename");
            trackFile = new File(appContext.getDir("trackjson", MODE_PRIVATE), "track_filename");
            sentFile = new File(appContext.getDir("sentjson", MODE_PRIVATE), "sent_filename");


            // showDownloadNotification replaces the builder on each call but needs this manager to
            // exist already.
            notificationBuilder = new NotificationCompat.Builder(appContext);
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);


            getApplicationContext().startService(new Intent(getApplicationContext(), DownloadService.class));

            AppConfig.logMessage("Clipboard service started" + PreferenceManager.getInstance().isCheckClipboard());

            // The clipboard watcher starts only when the preference is on; DownloadService above
            // starts every time.
            if (PreferenceManager.getInstance().isCheckClipboard()) {
                AppConfig.logMessage("Clipboard service started");
                Intent intent = new Intent(appContext, ClipboardService.class);
                startService(intent);
            }

        } catch (Exception e) {
            AppConfig.logMessage("App exception " + e);
        }

        // This runs outside the try and relies on appContext having been assigned inside it; a
        // featured.png left in the download directory is removed at each launch.
        String dir = getDownloadDir(appContext);
        File featured = new File(dir, "featured.png");
        if (featured.exists()) {
            featured.delete();
        }

    }

    public static Context getContext() {


        return appContext;
    }



    /**
     * Returns the DOWNLOAD_DIR preference, or by default a folder named after the app, ending with
     * a separator. Before Froyo that folder sits under the external storage root, later under the
     * public Downloads directory. A missing directory is created; a failure is only logged and the
     * path is still returned.
     */
    public static String getDownloadDir(Context context) {
        String dir;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            dir = PrefsHelper.getInstance(getContext()).getString("DOWNLOAD_DIR",
                    Environment.getExternalStorageDirectory().getPath()
                            + File.separator
                            + context.getString(R.string.application_name) + File.separator);

        } else {
            dir = PrefsHelper.getInstance(getContext()).getString("DOWNLOAD_DIR",
                    Environment
                            .getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS).getPath()
                            + File.separator
                            + context.getString(R.string.application_name) + File.separator);


        }


        try {
            File downloadDir = new File(dir);
            if (!downloadDir.exists())
                downloadDir.mkdirs();
        } catch (Exception e) {
            AppConfig.logMessage("exception in creating download dir" + e);
        }
        return dir;
    }




    public static NotificationManager notificationManager;
    public static NotificationCompat.Builder notificationBuilder;


    /**
     * Counts the items by status string and posts one summary notification with id 1, so each call
     * replaces the previous one. For two items in progress and one failed, msg becomes " 2
     * <stat_progress> 1 <stat_failed>", with a space before each part. Null statuses are skipped;
     * an exception in the loop is swallowed, and the counts gathered so far are used.
     */
    public static void showDownloadNotification(ArrayList<DownloadItem> items, String type) {


        // A new builder on each call, so style and progress set for an earlier notification do not
        // carry over.
        notificationBuilder = new NotificationCompat.Builder(
                appContext);


        Intent dashboardIntent = new Intent(appContext,
                BrowseActivity.class);


        // Tapping reopens BrowseActivity with the downloads extra. CLEAR_TOP and SINGLE_TOP reuse
        // an existing instance, and NEW_TASK is required because the activity is started from the
        // application context.
        dashboardIntent
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dashboardIntent.putExtra("downloads", true);

        PendingIntent intent = PendingIntent.getActivity(
                appContext,
                0, dashboardIntent, 0);


        int failed = 0, completed = 0, paused = 0, queued = 0, progress = 0, pending = 0, retry = 0, block = 0, warn = 0;
        try {

            for (DownloadItem item : items) {
                String status = item.getStatus();
                AppConfig.logMessage("notificationHelper status was " + status);
                if (status == null) {
                    AppConfig.logMessage("notificationHelper status was null");
                } else {
                    switch (status) {
                        case "STATUS_FAILED":
                            failed++;
                            break;
                        case "STATUS_PAUSED":
                            paused++;
                            break;
                        case "DATA_STATUS_CONNECTED":
                            pending++;
                            break;
                        case "STATUS_COMPLETED":
                            completed++;
                            break;
                        case "STATUS_QUEUED":
                            queued++;
                            break;
                        case "STATUS_IN_PROGRESS":
                            progress++;
                            break;
                        case "DATA_STATUS_RETRY":
                            retry++;
                            break;
                        case "DATA_STATUS_BLOCK_COMPLETE":
                            block++;
                            break;
                        case "DATA_STATUS_WARN":
                            warn++;
                            break;

                    }
                }
            }
        } catch (Exception e) {
        }

        String msg = "";
        if (progress > 0) {
            msg += " " + progress + " " + (appContext.getString(R.string.stat_progress));
        }
        if (paused > 0) {
            msg += " " + paused + " " + (appContext.getString(R.string.stat_paused));
        }

        if (queued > 0) {
            msg += " " + queued + " " + (appContext.getString(R.string.stat_queued));
        }
        if (failed > 0) {
            msg += " " + failed + " " + (appContext.getString(R.string.stat_failed));
        }
        if (completed > 0) {
            msg += " " + completed + " " + (appContext.getString(R.string.stat_completed));
        }


        AppConfig.logMessage("notificationHelper status before notification " + msg);

        notificationBuilder

                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(
                        BitmapFactory.decodeResource(
                                appContext.getResources(),
                                R.drawable.ic_launcher))
                .setColor(appContext.getResources().getColor(R.color.primary_dark))
                .setContentTitle(
                        appContext.getString(R.string.application_name))

                .setContentIntent(intent);


        // While anything is in progress the notification is ongoing and cannot be swiped away;
        // otherwise it shows a full bar and can be dismissed. A non-null type selects expanded big
        // text instead of one-line content text.
        if (progress > 0) {
            // if progress is on

            if (type != null) {
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
            } else {
                notificationBuilder
                        .setContentText(msg);
            }

            notificationBuilder.setOngoing(true);
            notificationManager
                    .notify(1, notificationBuilder.build());
        } else {

            if (type != null) {
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
            } else {
                notificationBuilder
                        .setContentText(msg);
            }
            notificationBuilder.setProgress(100, 100, false).setOngoing(false);

            notificationManager
                    .notify(1, notificationBuilder.build());
        }


    }

    /**
     * Lollipop and later get the status-bar download icon; older versions use the launcher icon.
     */
    private static int getNotificationIcon() {
        boolean whiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        if (whiteIcon) {
            return R.drawable.ic_stat_download_icon;
        } else {
            return R.drawable.ic_launcher;
        }
    }

    /**
     * When lastDownloadDir differs from getDownloadDir, builds a File from the current directory
     * and creates it if missing; otherwise reuses defaultDownloadDir and creates it if missing.
     */
    private static File getDownloadDirectory() {
        File downloadDir;
        if (lastDownloadDir != App.getDownloadDir(appContext.getApplicationContext())) {
            // convert to file type
            downloadDir = new File(
                    App.getDownloadDir(appContext.getApplicationContext()));
            if (!downloadDir.exists())
                downloadDir.mkdirs();


        } else {
            // if the name is same use same file
            if (!defaultDownloadDir.exists()) {
                defaultDownloadDir.mkdirs();
            }
            downloadDir = defaultDownloadDir;
        }
        return downloadDir;
    }


    /**
     * The name is reduced to its last path segment, taken without its extension from the URL when
     * no name is given. If no known extension occurs in the URL, nothing is broadcast.
     */
    public static void addWaitingDownload(String url, String name) {

        AppConfig.logMessage("sendWaitingIntent received for  " + url);

        if (name == null) {
            name = FilenameUtils.getBaseName(url);
        } else {
            name = FilenameUtils.getName(name);
        }

        ArrayList<String> images = Util.imageExtensions(), audios = Util.audioExtensions(), videos = Util.videoExtensions(),
                docs = Util.docExtensions(), zips = Util.zipExtensions(), others = Util.otherExtensions();
        AppConfig.logMessage("sendWaitingIntent filename was " + name);
        String type = "", ext = "";


        // Categories are tried in the order image, audio, video, document, archive, other; each
        // later category is checked only when none matched before. A match is a substring test
        // anywhere in the URL, and within one list the last matching extension wins.
        for (String item : images) {
            if (url.contains(item)) {
                type = "DATA_IMAGE";
                ext = item;
            }
        }
        if (type.equals("")) {
            for (String item : audios) {
                if (url.contains(item)) {
                    type = "DATA_AUDIO";
                    ext = item;
                }
            }

        }
        if (type.equals("")) {
            for (String item : videos) {
                if (url.contains(item)) {
                    type = "DATA_VIDEO";
                    ext = item;
                }
            }
        }
        if (type.equals("")) {
            for (String item : docs) {
                if (url.contains(item)) {
                    type = "DATA_DOC";
                    ext = item;
                }
            }
        }
        if (type.equals("")) {

            for (String item : zips) {
                if (url.contains(item)) {
                    type = "DATA_ZIP";
                    ext = item;
                }
            }
        }
        if (type.equals("")) {
            for (String item : others) {
                if (url.contains(item)) {
                    type = "DATA_OTHER";
                    ext = item;
                }
            }
        }


        if (!type.equals(""))

        {
            try {


                DownloadItem downloadItem = new DownloadItem();
                // Ids fall in 0 to 999, taken from the current time in milliseconds modulo 1000.
                downloadItem.setId(System.currentTimeMillis() % 1000);
                downloadItem.setType(type);
                downloadItem.setExt(ext);
                downloadItem.setFilename(name);


                // The matched extension is appended to the name as it is. If that file already
                // exists, an underscore and the current time in milliseconds go before the
                // extension, so the new download gets its own path.
                String path = getDownloadDirectory()
                        .getCanonicalPath()
                        + File.separator + name + ext;
                downloadItem.setPath(new File(path).exists() ? (getDownloadDirectory()
                        .getCanonicalPath()
                        + File.separator + name + "_" + System.currentTimeMillis() + ext) : path);

                downloadItem.setProgress(0);
                downloadItem.setStatus("DATA_STATUS_WAITING");
                downloadItem.setUrl(url);


                // A local broadcast reaches only receivers registered in this process.
                Intent intent = new Intent(MyIntents.ADD_WAIT);
                intent.putExtra(MyIntents.DATA, downloadItem);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

                AppConfig.logMessage("sendWaitingIntent ADD_WAIT Called" + " for " + url);

            } catch (Exception e) {

                AppConfig.logMessage("Excepton " + e);
            }
        }
    }

    /**
     * Sends no extras; the receivers of REMOVE_WAIT decide what to clear.
     */
    public static void removeWaitingDownloads() {

        AppConfig.logMessage("remove wait called");

        Intent intent = new Intent(MyIntents.REMOVE_WAIT);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

    }

    /**
     * Uses the dashboard action with type 1004 and the given count; AddActivity sends type 1002
     * with the same action to the service for new downloads.
     */
    public static void sendDownloadChangeBroadcast(int count) {
        Intent intent = new Intent(MyIntents.DASHBOARD_ACTION);
        intent.putExtra(MyIntents.TYPE, 1004);
        intent.putExtra(MyIntents.COUNT, count);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * Sends DOWNLOAD_TOAST with no extras.
     */
    public static void sendRefreshBroadcast() {
        Intent intent = new Intent(MyIntents.DOWNLOAD_TOAST);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }
}
