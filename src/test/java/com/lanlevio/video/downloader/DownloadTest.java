/*
 * Drives a link from input to a saved file and a notification. Before each test, serve starts an
 * HttpServer on a free loopback port that answers one fixed path with CLIP, and stop shuts it
 * after the test, so url only works between the two. pressOk runs AddActivity and returns the
 * service intent it started. download runs DownloadService on that intent and polls the JSON queue
 * until its single item ends. The clipboard test instead drives ClipboardService and checks which
 * copied links open the add screen.
 */
package com.lanlevio.video.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.lanlevio.video.downloader.down.DownloadItem;
import com.lanlevio.video.downloader.down.QueueJsonHelper;
import com.lanlevio.video.downloader.helper.MyIntents;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestCase {

    /**
     * The body served for the one known path; the first test compares the saved file with it byte
     * for byte.
     */
    static final byte[] CLIP = "not really a video, but its bytes".getBytes();
    HttpServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 makes the system pick a free port, which url reads back; a backlog of 0 leaves
        // the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only this exact path is found; any other path, such as /media/gone.mp4 in
            // missingFileEndsFailed, gets a 404.
            boolean found = exchange.getRequestURI().getPath().equals("/media/clip.mp4");
            // A length of -1 sends the 404 with no body, while for 200 the exact byte count is
            // declared up front.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? CLIP.length : -1);
            // Closing the body stream ends the exchange, even when nothing was written.
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(CLIP);
                }
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs AddActivity on the intent, presses OK and returns the service intent it started, if any. */
    static Intent pressOk(Intent intent) {
        // Clearing first makes getNextStartedService return only what this press started, or null
        // when AddActivity started nothing.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        AddActivity add = Robolectric.buildActivity(AddActivity.class, intent).setup().get();
        add.findViewById(R.id.ok).performClick();
        assertTrue(add.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** Lets DownloadService run the intent, then waits for the download to end. */
    static DownloadItem download(Intent intent) throws InterruptedException {
        // Creates the service and delivers the intent as start id 1 with no flags.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        // The transfer runs off the main thread, so this polls up to 200 times with 20 ms sleeps,
        // about four seconds, idling the main looper each round to run posted work.
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            ArrayList<DownloadItem> items = QueueJsonHelper.loadItems();
            // The end is reached only when the queue holds exactly one item whose status string is
            // completed or failed.
            if (items.size() == 1 && Arrays.asList("STATUS_COMPLETED", "STATUS_FAILED").contains(items.get(0).getStatus())) {
                return items.get(0);
            }
            Thread.sleep(20);
        }
        // The message carries the queue as it stood, to show where the download stopped.
        throw new AssertionError("the download did not end: " + QueueJsonHelper.loadItems());
    }

    @Test
    public void sharedLinkDownloadsIntoTheDownloadFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url("/media/clip.mp4"));
        AddActivity add = Robolectric.buildActivity(AddActivity.class, share).setup().get();
        // The name field is filled from the link's last path segment.
        assertEquals("clip.mp4", ((EditText) add.findViewById(R.id.add_name)).getText().toString());
        add.findViewById(R.id.ok).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(url("/media/clip.mp4"), service.getStringExtra(MyIntents.URL));

        DownloadItem item = download(service);
        assertEquals("STATUS_COMPLETED", item.getStatus());
        // The file is saved in the app's download folder under the name shown in the add screen.
        File file = new File(App.getDownloadDir(RuntimeEnvironment.getApplication()), "clip.mp4");
        assertArrayEquals(CLIP, FileUtils.readFileToByteArray(file));
        assertEquals("DATA_VIDEO", item.getType());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The summary notification is read by id 1; its text keeps the leading space.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(" 1 completed", shadowOf(notification).getContentText());
        // Its tap intent carries a "downloads" extra set to true.
        assertTrue(shadowOf(notification.contentIntent).getSavedIntent().getBooleanExtra("downloads", false));
    }

    @Test
    public void missingFileEndsFailed() throws Exception {
        // ACTION_VIEW passes the link as the intent's data; the server answers this path with 404,
        // so the download ends failed.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url("/media/gone.mp4")));
        DownloadItem item = download(pressOk(view));
        assertEquals("STATUS_FAILED", item.getStatus());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // An error's notification shows its counts as big text.
        assertEquals(" 1 failed", shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void cancelAndInvalidLinksStartNothing() {
        // The activity is built before the clear, so only a service started by the cancel press
        // would be seen.
        AddActivity add = Robolectric.buildActivity(AddActivity.class, new Intent().putExtra(MyIntents.URL, url("/media/clip.mp4"))).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        add.findViewById(R.id.cancel).performClick();
        assertTrue(add.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Text that is no link, and an intent with no link at all, both start nothing on OK.
        assertNull(pressOk(new Intent().putExtra(MyIntents.URL, "no link at all")));
        assertNull(pressOk(new Intent()));
    }

    @Test
    public void copiedLinkOfASupportedHostOpensTheAddScreen() {
        // The second startCommand, with start id 2, checks that a repeated start still opens the
        // add screen only once.
        ServiceController<ClipboardService> service = Robolectric.buildService(ClipboardService.class).create().startCommand(0, 1).startCommand(0, 2);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Plain words and a link to a host outside the supported list both open nothing.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "some words"));
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://example.com/clip.mp4"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://vimeo.com/videos/clip.mp4"));
        Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("https://vimeo.com/videos/clip.mp4", add.getStringExtra(MyIntents.URL));
        // The name extra is the link's last path segment.
        assertEquals("clip.mp4", add.getStringExtra(MyIntents.NAME));
        // Started twice, the watcher opens the screen once, and after it stops, never.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // After destroy, a new supported link starts nothing.
        service.destroy();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://vimeo.com/videos/other.mp4"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
