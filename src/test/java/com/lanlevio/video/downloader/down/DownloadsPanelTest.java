/*
 * Tests the downloads panel fragment over the JSON-saved queue. queue writes an item straight into
 * QueueJsonHelper at 50 of 100 bytes in the download folder, openPanel starts BrowseActivity and
 * shows the panel, row lays the list out so view holders exist, and pick long-presses a row and
 * taps the sheet entry whose text is the id's title. Each test then checks the adapter, the saved
 * queue, started intents or files, idling the main looper so posted work runs first.
 */
package com.lanlevio.video.downloader.down;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevio.video.downloader.AddActivity;
import com.lanlevio.video.downloader.App;
import com.lanlevio.video.downloader.AppTestCase;
import com.lanlevio.video.downloader.BrowseActivity;
import com.lanlevio.video.downloader.DownloadService;
import com.lanlevio.video.downloader.R;
import com.lanlevio.video.downloader.helper.MyIntents;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadsPanelTest extends AppTestCase {

    /**
     * Set by queue; waitingMediaGoesToTheAddScreen never calls queue and never reads it.
     */
    File folder;

    void queue(long id, String name, String status) {
        folder = new File(App.getDownloadDir(RuntimeEnvironment.getApplication()));
        // Saves id, a URL built from the name, filename, extension, type, folder, status, 50 bytes
        // downloaded and 100 total.
        QueueJsonHelper.saveItemFields(id, "https://media.example/" + name + ".mp4", name, ".mp4", "DATA_VIDEO",
                folder.getPath(), status, 50, 100);
    }

    BaseFragment openPanel() {
        BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        activity.showDownloads();
        shadowOf(getMainLooper()).idle();
        // The panel fragment is found by its container id.
        return (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.downloads_relative);
    }

    View row(BaseFragment fragment, int position) {
        // An exact 320 by 2000 layout binds the rows; without it findViewHolderForAdapterPosition
        // returns null.
        fragment.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        fragment.recyclerView.layout(0, 0, 320, 2000);
        return fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks the item menu's entry with the id, after a long press on the row. */
    void pick(BaseFragment fragment, int position, int id) {
        row(fragment, position).performLongClick();
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        int index = 0;
        // Entries are matched by title text rather than position, so the helper does not depend on
        // the sheet's entry order.
        while (index < sheet.getListView().getAdapter().getCount()
                && !sheet.getListView().getAdapter().getItem(index).equals(fragment.getString(titleOf(id)))) {
            index++;
        }
        shadowOf(sheet.getListView()).performItemClick(index);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Maps a menu id to its title string; any other id, R.id.rename included, falls to the rename
     * title.
     */
    static int titleOf(int id) {
        switch (id) {
            case R.id.redownload: return R.string.redownload;
            case R.id.remove: return R.string.remove;
            case R.id.send: return R.string.send;
            case R.id.remove_delete: return R.string.remove_delete;
            case R.id.pause_resume: return R.string.pause_resume;
            default: return R.string.rename;
        }
    }

    @Test
    public void listShowsTheQueueAndFollowsItsChanges() {
        queue(1, "first", "STATUS_IN_PROGRESS");
        BaseFragment fragment = openPanel();
        assertEquals(1, fragment.adapter.getItemCount());
        assertEquals("first.mp4", ((TextView) row(fragment, 0).findViewById(R.id.text_title)).getText().toString());
        // 50 of 100 bytes shows as "in progress 50%".
        assertEquals("in progress 50%", ((TextView) row(fragment, 0).findViewById(R.id.text_url)).getText().toString());

        DownloadItem done = QueueJsonHelper.loadItems().get(0);
        assertEquals(50, done.getBytesDownloaded());
        assertEquals(100, done.getTotalBytes());
        // The status change reaches the fragment's adapter after an idle, and the total stays at
        // 100.
        DownloadService.updateItemStatus(done, "STATUS_COMPLETED", null);
        shadowOf(getMainLooper()).idle();
        assertEquals("STATUS_COMPLETED", fragment.adapter.getItem(0).getStatus());
        assertEquals(100, fragment.adapter.getItem(0).getTotalBytes());

        // A refresh broadcast makes the panel show the download-added toast.
        App.sendRefreshBroadcast();
        shadowOf(getMainLooper()).idle();
        assertEquals(fragment.getString(R.string.download_added), ShadowToast.getTextOfLatestToast());

        queue(2, "second", "STATUS_QUEUED");
        // An item written straight into the queue shows only after the panel's timer fires, which
        // idling 61 seconds of looper time allows.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(2, fragment.adapter.getItemCount());

        // Once the view is gone its timer refreshes no more.
        fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        // A one-element array lets the anonymous receiver count calls.
        int[] refreshes = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes[0]++;
            }
        }, new IntentFilter(MyIntents.DASHBOARD_ACTION));
        // With the fragment removed, 61 seconds pass without any DASHBOARD_ACTION broadcast.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(0, refreshes[0]);
    }

    @Test
    public void completedRowOpensInAViewerAndOthersOpenTheMenu() {
        queue(1, "done", "STATUS_COMPLETED");
        queue(2, "broken", "STATUS_FAILED");
        BaseFragment fragment = openPanel();
        // The list order of the two items is not fixed here, so the completed row's position is
        // looked up.
        int done = fragment.adapter.getItem(0).getStatus().equals("STATUS_COMPLETED") ? 0 : 1;
        row(fragment, done).performClick();
        Intent chooser = shadowOf(fragment.getActivity()).getNextStartedActivity();
        // The chooser wraps an ACTION_VIEW intent typed video/mp4 on the file's path in the
        // folder.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        assertEquals(new File(folder, "done.mp4").getPath(), view.getData().getPath());

        // Send shares the same file as a file Uri in EXTRA_STREAM.
        pick(fragment, done, R.id.send);
        Intent send = shadowOf(fragment.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(folder, "done.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        row(fragment, 1 - done).performClick();
        // A plain tap on the non-completed row opens the item menu, here with six entries.
        assertEquals(6, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
    }

    @Test
    public void itemMenuFollowsTheStatusRules() throws Exception {
        queue(1, "failed", "STATUS_FAILED");
        BaseFragment fragment = openPanel();
        // A failed item may be downloaded again, not paused.
        pick(fragment, 0, R.id.pause_resume);
        assertEquals("STATUS_FAILED", QueueJsonHelper.loadItems().get(0).getStatus());
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Redownload starts the service with the item's URL and removes the item from the queue,
        // leaving it empty.
        pick(fragment, 0, R.id.redownload);
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("https://media.example/failed.mp4", restart.getStringExtra(MyIntents.URL));
        assertTrue(QueueJsonHelper.loadItems().isEmpty());

        // An item in progress may be paused, not downloaded again nor removed with its file.
        queue(2, "running", "STATUS_IN_PROGRESS");
        // refreshItems rereads the queue; the running item's position is looked up by equality
        // since row order is not fixed.
        fragment.refreshItems();
        int running = fragment.downloadItems.indexOf(QueueJsonHelper.loadItems().get(0));
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Redownload on an item in progress starts no service.
        pick(fragment, running, R.id.redownload);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        pick(fragment, running, R.id.pause_resume);
        assertEquals("STATUS_PAUSED", fragment.downloadItems.get(running).getStatus());

        // A completed one may be removed with its file.
        queue(3, "kept", "STATUS_COMPLETED");
        File file = new File(folder, "kept.mp4");
        assertTrue(file.createNewFile());
        // Clearing before the refresh leaves only rows read from the queue.
        fragment.downloadItems.clear();
        fragment.refreshItems();
        pick(fragment, fragment.downloadItems.indexOf(itemWithUrl(fragment, "kept")), R.id.remove_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The file goes away off the main thread, so this waits up to 100 rounds of 20 ms, about
        // two seconds.
        for (int i = 0; i < 100 && file.exists(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idle();
        assertFalse(file.exists());
        assertNull(QueueJsonHelper.getItem(3));
    }

    /**
     * Returns the first listed item whose URL contains the name, or null when none does.
     */
    static DownloadItem itemWithUrl(BaseFragment fragment, String name) {
        for (DownloadItem item : fragment.downloadItems) {
            if (item.getUrl().contains(name)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void waitingMediaGoesToTheAddScreen() {
        BaseFragment fragment = openPanel();
        // A waiting download with a null second argument shows as row 0; tapping it opens the add
        // screen with the URL and its last path segment as name.
        App.addWaitingDownload("https://cdn.example/song.mp3", null);
        shadowOf(getMainLooper()).idle();
        row(fragment, 0).performClick();
        Intent add = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("https://cdn.example/song.mp3", add.getStringExtra(MyIntents.URL));
        assertEquals("song.mp3", add.getStringExtra(MyIntents.NAME));
    }

    @Test
    public void sortSearchAndRename() throws Exception {
        queue(1, "beta", "STATUS_COMPLETED");
        // The short sleep saves the two items at different times, so beta is the older of the two.
        Thread.sleep(5);
        queue(2, "Alpha", "STATUS_COMPLETED");
        BaseFragment fragment = openPanel();
        MenuBuilder menu = new MenuBuilder(fragment.getActivity());
        // The options menu is inflated into a MenuBuilder so the search item's action view exists.
        fragment.onCreateOptionsMenu(menu, fragment.getActivity().getMenuInflater());
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.sort));
        // The first sort entry puts "Alpha" ahead of "beta".
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals("Alpha", fragment.adapter.getItem(0).getFilename());
        // An update sorts by status again, the older of two completed items first.
        fragment.onDownloadUpdate(null, null);
        assertEquals("beta", fragment.adapter.getItem(0).getFilename());

        TextView search = (TextView) menu.findItem(R.id.search).getActionView();
        // The filter runs after an idle; "bet" keeps only beta, and empty text brings both back.
        search.setText("bet");
        shadowOf(getMainLooper()).idle();
        assertEquals(1, fragment.adapter.getItemCount());
        assertEquals("beta", fragment.adapter.getItem(0).getFilename());
        search.setText("");
        shadowOf(getMainLooper()).idle();
        assertEquals(2, fragment.adapter.getItemCount());

        // Rename works on the file on disk, so it is created first; afterwards gamma.mp4 exists
        // and the same item object holds the new filename.
        assertTrue(new File(folder, "beta.mp4").createNewFile());
        DownloadItem beta = itemWithUrl(fragment, "beta");
        pick(fragment, fragment.downloadItems.indexOf(beta), R.id.rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        find(rename.getWindow().getDecorView(), EditText.class).setText("gamma");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(new File(folder, "gamma.mp4").exists());
        assertEquals("gamma", beta.getFilename());
    }
}
