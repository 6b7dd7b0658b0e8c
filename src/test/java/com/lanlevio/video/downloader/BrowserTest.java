/*
 * Robolectric tests that drive the browser activities through their views, their menu items and
 * the shadows of their web views, checking what gets loaded, stored and shown. Each test begins
 * with start, which builds a resumed BrowseActivity. type enters text in the address field as if
 * Go were pressed, and loaded reads the last address the current web view was told to load.
 * Preferences and the history provider carry state from one activity to the next within a test.
 */
package com.lanlevio.video.downloader;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.lanlevio.video.downloader.helper.AppHistoryProvider;
import com.lanlevio.video.downloader.helper.MyIntents;
import com.lanlevio.video.downloader.helper.PreferenceManager;
import com.lanlevio.video.downloader.helper.constants.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowserTest extends AppTestCase {

    /**
     * setup() takes the activity through create, start, resume and visible; idling the main looper
     * then runs whatever those steps posted.
     */
    static BrowseActivity start() {
        BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * onEditorAction with IME_ACTION_GO hands the action to the field's editor listener, the same
     * path as pressing Go on the keyboard.
     */
    static void type(CoreActivity activity, String text) {
        activity.urlField.setText(text);
        activity.urlField.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    /**
     * Reads the last URL given to loadUrl on whichever web view is current now, so after a tab
     * switch or a close it reports the new current tab.
     */
    static String loaded(CoreActivity activity) {
        return shadowOf(activity.currentWebView).getLastLoadedUrl();
    }

    @Test
    public void startSetsUpTheAppAndOpensTheBrowserOnTheHomePage() throws Exception {
        BrowseActivity activity = start();
        assertNotNull(App.prefs);
        assertTrue(App.dataFile.getParentFile().isDirectory());
        // getNextStartedService returns services in the order they were started: the download
        // service first, then the clipboard service.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(ClipboardService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());

        assertEquals(activity.getString(R.string.application_name), activity.getSupportActionBar().getTitle());
        assertEquals(1, activity.webViews.size());
        assertEquals("about:home", loaded(activity));
        assertEquals(View.VISIBLE, activity.ui.getVisibility());
        assertEquals(View.GONE, activity.download_relative.getVisibility());

        // A start drops the featured.png left over in the download folder.
        File featured = new File(App.getDownloadDir(activity), "featured.png");
        assertTrue(featured.createNewFile());
        ((App) activity.getApplication()).onCreate();
        assertFalse(featured.exists());
    }

    @Test
    public void browseOpensAddressesAndSearchesAndKeepsHistory() {
        BrowseActivity activity = start();
        type(activity, "example.com");
        assertEquals("http://example.com", loaded(activity));
        type(activity, "cat videos");
        // Words with a space are searched instead: the space is encoded as %20 and the words are
        // appended to the fourth search URL.
        assertEquals(Constants.SEARCH_URLS[3] + "cat%20videos", loaded(activity));

        WebView webView = activity.currentWebView;
        // A progress below 100 shows the bar with that value; 100 hides it.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, activity.progressView.getProgress());
        assertEquals(View.VISIBLE, activity.progressView.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, activity.progressView.getVisibility());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://cats.example/");
        // Finishing a page stores one history row for its URL, found here by an exact match on the
        // url column.
        Cursor cursor = activity.getContentResolver().query(AppHistoryProvider.HISTORY_URI, null, "url=?", new String[]{"https://cats.example/"}, null);
        assertEquals(1, cursor.getCount());
        cursor.close();

        // The field suggests the stored page and the matching seeded bookmark.
        activity.urlField.setText("cat");
        // Suggestions do not appear at once after setText, so this advances the looper in 20 ms
        // steps, at most 100 times (2 seconds), until the adapter holds any.
        for (int i = 0; i < 100 && activity.urlField.getAdapter().getCount() == 0; i++) {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertEquals(1, activity.urlField.getAdapter().getCount());
        activity.urlField.setText("vimeo");
        for (int i = 0; i < 100 && activity.urlField.getAdapter().getCount() != 1; i++) {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        // The suggestion for vimeo carries the bookmark icon rather than a history row's icon.
        assertEquals(R.drawable.icon_bookmark, ((com.lanlevio.video.downloader.model.History) activity.urlField.getAdapter().getItem(0)).icon);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.reload));
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void backGoesBackThenAsksToExit() {
        PreferenceManager.getInstance().setClearHistoryOnExit(true);
        BrowseActivity activity = start();
        activity.saveHistory("Page", "https://page.example/");
        // While the web view reports that it can go back, back is passed to its goBack.
        shadowOf(activity.currentWebView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.currentWebView).getGoBackInvocations());

        shadowOf(activity.currentWebView).setCanGoBack(false);
        activity.onBackPressed();
        // With nowhere to go back, back asks in a dialog whether to exit; its negative button
        // closes the dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Cursor cursor = activity.getContentResolver().query(AppHistoryProvider.HISTORY_URI, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void tabsOpenSwitchCloseAndComeBack() {
        BrowseActivity activity = start();
        final int[] drawerState = {DrawerLayout.STATE_IDLE};
        activity.drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        activity.btnTabs.performClick();
        // The right drawer starts to slide open (it never ends sliding here, as nothing is drawn).
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);
        // The add button makes a new tab current, so openUrl loads into it, and the tabs button
        // then shows the count of open tabs.
        activity.btnAddTab.performClick();
        activity.openUrl("https://two.example/");
        assertEquals(2, activity.webViews.size());
        assertEquals("Tabs 2", activity.btnTabs.getText().toString());

        ListView tabs = activity.tabs;
        // getView with no recycled row builds a fresh tab row; tapping it makes the first tab
        // current.
        View first = tabs.getAdapter().getView(0, null, tabs);
        first.performClick();
        assertEquals(activity.webViews.get(0), activity.currentWebView);
        // The row's delete button closes the first tab and leaves the second one current.
        tabs.getAdapter().getView(0, null, tabs).findViewById(R.id.delButton).performClick();
        assertEquals(1, activity.webViews.size());
        assertEquals("https://two.example/", loaded(activity));

        // The next start brings back the open tab.
        activity.pauseBrowser();
        BrowseActivity next = start();
        assertEquals(1, next.webViews.size());
        assertEquals("https://two.example/", loaded(next));
    }

    @Test
    public void incognitoKeepsNoHistoryNorTabsAndCleansUpOnExit() {
        BrowseActivity activity = start();
        // The incognito button launches IncogActivity; the test builds that activity from the very
        // intent it sent.
        activity.btnIncognito.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(IncogActivity.class.getName(), intent.getComponent().getClassName());

        // The clear-cookies option and a cookie are set before the incognito activity exists, so
        // its exit has something to clear.
        PreferenceManager.getInstance().setClearCookiesOnExit(true);
        android.webkit.CookieManager.getInstance().setCookie("https://a.example/", "k=v");
        ActivityController<IncogActivity> controller = Robolectric.buildActivity(IncogActivity.class, intent).setup();
        IncogActivity incognito = controller.get();
        assertEquals(1, incognito.webViews.size());
        WebView webView = incognito.currentWebView;
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://secret.example/");
        incognito.pauseBrowser();
        Cursor cursor = incognito.getContentResolver().query(AppHistoryProvider.HISTORY_URI, null, null, null, null);
        // Neither the finished page nor the pause leaves a trace: there are no history rows and
        // the tabs preference stays empty.
        assertEquals(0, cursor.getCount());
        cursor.close();
        assertEquals("", App.prefs.getString("tabs", ""));

        incognito.btnExit.performClick();
        assertTrue(incognito.isFinishing());
        // With the option on, the exit button finishes the activity and removes the cookie set
        // earlier.
        assertNull(android.webkit.CookieManager.getInstance().getCookie("https://a.example/"));
    }

    @Test
    public void searchEngineListPicksTheEngineOfNextSearches() {
        BrowseActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.search_engine));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Custom comes first and one entry per search URL follows in Constants order, so entry n
        // searches with SEARCH_URLS[n - 1]: entry 2, Bing, uses SEARCH_URLS[1].
        assertEquals(14, dialog.getListView().getAdapter().getCount());
        assertEquals("Custom", dialog.getListView().getAdapter().getItem(0));
        assertEquals("Yandex", dialog.getListView().getAdapter().getItem(13));
        shadowOf(dialog.getListView()).performItemClick(2);
        // Clicking entry 2 checks it, and the positive button confirms it, setting the activity's
        // engine name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Bing", activity.searchEngine);
        type(activity, "news");
        assertEquals(Constants.SEARCH_URLS[1] + "news", loaded(activity));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.search_engine));
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        // Choosing Custom opens a second dialog with a text field; the address typed there becomes
        // the prefix that the search words are appended to.
        AlertDialog custom = (AlertDialog) ShadowDialog.getLatestDialog();
        find(custom.getWindow().getDecorView(), EditText.class).setText("https://find.example/?q=");
        custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        type(activity, "news");
        assertEquals("https://find.example/?q=news", loaded(activity));
    }

    @Test
    public void mediaThatAPageLoadsWaitsInTheDownloadsList() {
        BrowseActivity activity = start();
        WebView webView = activity.currentWebView;
        // A stylesheet is not taken as media, while a video address is, even with a query after
        // its extension.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, "https://cdn.example/style.css");
        shadowOf(webView).getWebViewClient().onLoadResource(webView, "https://cdn.example/clip.mp4?t=1");
        shadowOf(getMainLooper()).idle();
        assertEquals("Downloads 1", activity.button_download.getText().toString());

        // Starting the next page empties the waiting list again.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://next.example/", null);
        shadowOf(getMainLooper()).idle();
        assertEquals("Downloads 0", activity.button_download.getText().toString());
    }

    @Test
    public void overflowButtonsDoWhatTheySay() {
        BrowseActivity activity = start();
        // Before any panel opens, the add button rests above the ad container.
        assertTrue(activity.fab.getBottom() <= activity.findViewById(R.id.adViewContainer).getTop());
        activity.btnOverflow.performClick();
        assertEquals(View.VISIBLE, activity.layoutOverflow.getVisibility());
        // The add button sits above the open rows, so Exit and History take their own taps.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.fab.getBottom() <= activity.layoutOverflow.getTop());
        // Full screen hides the toolbar and closes the overflow rows; a second tap brings the
        // toolbar back.
        activity.btnFullScreen.performClick();
        assertEquals(View.GONE, activity.toolbarLayout.getVisibility());
        assertEquals(View.GONE, activity.layoutOverflow.getVisibility());
        activity.btnFullScreen.performClick();
        assertEquals(View.VISIBLE, activity.toolbarLayout.getVisibility());

        // History and bookmarks share one pager: history is page 0 and bookmarks page 1.
        activity.btnHistory.performClick();
        assertEquals(View.VISIBLE, activity.viewPager.getVisibility());
        assertEquals(0, activity.viewPager.getCurrentItem());
        activity.btnBookmarks.performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        // The downloads button swaps in the downloads panel, and back returns to the browser view.
        activity.button_download.performClick();
        assertEquals(View.VISIBLE, activity.download_relative.getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.ui.getVisibility());

        activity.btnNewTab.performClick();
        assertEquals(2, activity.webViews.size());
        activity.btnSettings.performClick();
        assertEquals(AppSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.fab.performClick();
        assertEquals(AddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.btnExit.performClick();
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        // An intent with the OPEN_BOOKMARKS extra opens the pager straight on the bookmarks page.
        activity.handleIntent(new Intent().putExtra(MyIntents.OPEN_BOOKMARKS, true));
        assertEquals(View.VISIBLE, activity.viewPager.getVisibility());
        assertEquals(1, activity.viewPager.getCurrentItem());
    }
}
