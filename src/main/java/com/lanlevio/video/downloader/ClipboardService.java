/*
 * Background service that watches the system clipboard and opens AddActivity for copied links from
 * supported hosts. onStartCommand registers primaryClipListener with ClipboardManager and returns
 * START_STICKY, so the system may restart the service after killing it. onDestroy unregisters the
 * same listener, and onLowMemory stops the service. Each clip change runs checkClipboard, which
 * reads the first item of a plain-text clip and finds the first supported host it contains. If
 * Util.isValidUrl accepts the text, it starts AddActivity in a new task with the text as the URL
 * and its last path segment as the name.
 */
package com.lanlevio.video.downloader;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lanlevio.video.downloader.helper.MyIntents;
import com.lanlevio.video.downloader.helper.util.Util;

import org.apache.commons.io.FilenameUtils;

public class ClipboardService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to the service; it runs only as a started
        // service.
        return null;
    }


        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            System.gc();
            // Stopping the service leads to onDestroy, which removes the clipboard listener.
            stopSelf();
        }

        @Override
        public void onDestroy() {
            ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(primaryClipListener);
            super.onDestroy();
        }


        @Override
        public int onStartCommand(final Intent intent, int flags, int startId) {

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // A repeated start keeps a single registration.
            clipboard.removePrimaryClipChangedListener(primaryClipListener);
            clipboard.addPrimaryClipChangedListener(primaryClipListener);

            AppConfig.logMessage("Clipboard manager added");

            // After a sticky restart, onStartCommand may receive a null intent; this method never
            // reads the intent.
            return START_STICKY;
        }


    /**
     * Created once per service instance, so the same listener object is removed and added again on
     * each start and removed in onDestroy.
     */
    private ClipboardManager.OnPrimaryClipChangedListener primaryClipListener
            = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
                checkClipboard();
        }
    };

    private void checkClipboard() {

        ClipboardManager clipboardManager =
                (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboardManager.hasPrimaryClip()){
            ClipData clipData = clipboardManager.getPrimaryClip();
            ClipDescription clipDescription = clipData.getDescription();

            if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){
                try{
                    // Only the first clip item is read. If getText() returns null, the resulting
                    // exception is caught below and logged.
                    String resultString = clipData.getItemAt(0).getText().toString();
                    AppConfig.logMessage("new change detected in clipboard " + resultString);

                    // Only the first matching supported host is checked
                    for (String host : Util.getSupportedHosts()) {
                        // The match is a plain substring test, so the host may appear anywhere in
                        // the text, not only as the URL's authority.
                        if (resultString.contains(host)) {
                            AppConfig.logMessage("IT was a valid url 2 " + Util.isValidUrl(resultString));
                            if (Util.isValidUrl(resultString)) {
                                AppConfig.logMessage("IT was a valid url");
                                Intent intent = new Intent(App.appContext, AddActivity.class);
                                // The activity is started from the application context rather than
                                // an activity, which requires FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra(MyIntents.URL, resultString);
                                // FilenameUtils.getName keeps the text after the last slash, so
                                // ".../videos/clip.mp4" gives "clip.mp4".
                                intent.putExtra(MyIntents.NAME, FilenameUtils.getName(resultString));
                                App.appContext.startActivity(intent);
                            }
                            break;

                        }
                    }

                }catch (Exception ex){
                    AppConfig.logMessageWithTag("AppService", "Exception in  performClipboardCheck " + ex.getLocalizedMessage());
                }


            }
        }
    }

}
