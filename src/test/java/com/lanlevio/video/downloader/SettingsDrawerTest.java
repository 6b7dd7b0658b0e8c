/*
 * Checks the settings screen, the about screen and BrowseActivity's drawer, storage permission
 * request, shortcut, banners and rate prompt. Settings are read back through the shared
 * PreferenceManager instance: each checkbox must flip its matching reader, and the text fields are
 * saved when the settings screen pauses, then used by a BrowseActivity started through
 * BrowserTest.start. select fires one drawer item and returns the next activity intent it started,
 * consuming it, so items that only switch panes leave nothing behind for the next call.
 */
package com.lanlevio.video.downloader;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.lanlevio.video.downloader.helper.MyIntents;
import com.lanlevio.video.downloader.helper.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsDrawerTest extends AppTestCase {

    @Test
    public void settingsChangeWhatTheJobsRead() {
        ActivityController<AppSettingsActivity> controller = Robolectric.buildActivity(AppSettingsActivity.class).setup();
        AppSettingsActivity settings = controller.get();
        final PreferenceManager preferences = PreferenceManager.getInstance();
        // boxes and readers are paired by index, so both arrays must keep the same length and
        // order.
        int[] boxes = {R.id.pref_clipboard, R.id.pref_clear_history, R.id.pref_clear_cookies, R.id.pref_third_party,
                R.id.pref_cache, R.id.pref_location, R.id.pref_passwords};
        BooleanSupplier[] readers = {preferences::isCheckClipboard, preferences::isClearHistoryOnExit,
                preferences::isClearCookiesOnExit, preferences::isThirdParty, preferences::isCache,
                preferences::isLocation, preferences::isPasswords};
        for (int i = 0; i < boxes.length; i++) {
            // Comparing with the value before the click makes the check hold whatever the stored
            // default is.
            boolean before = readers[i].getAsBoolean();
            ((CheckBox) settings.findViewById(boxes[i])).performClick();
            assertEquals(!before, readers[i].getAsBoolean());
        }
        ((Spinner) settings.findViewById(R.id.pref_search)).setSelection(0);
        ((EditText) settings.findViewById(R.id.pref_search_url)).setText("https://find.example/?q=");
        ((EditText) settings.findViewById(R.id.pref_home)).setText("https://home.example/");
        ((EditText) settings.findViewById(R.id.pref_user_agent)).setText("TestAgent");
        // The text fields are saved on pause, so they are read only after pausing and idling the
        // main looper.
        controller.pause();
        shadowOf(getMainLooper()).idle();
        assertEquals("https://find.example/?q=", preferences.getSearchEngineUrl());
        // Another visit while another engine is chosen keeps the custom URL for Custom.
        preferences.setSearchMode(2);
        Robolectric.buildActivity(AppSettingsActivity.class).setup().pause();
        shadowOf(getMainLooper()).idle();
        preferences.setSearchMode(0);
        assertEquals("https://find.example/?q=", preferences.getSearchEngineUrl());

        BrowseActivity browser = BrowserTest.start();
        assertEquals("https://home.example/", BrowserTest.loaded(browser));
        assertEquals("TestAgent", browser.currentWebView.getSettings().getUserAgentString());
        assertEquals(android.webkit.WebSettings.LOAD_DEFAULT, browser.currentWebView.getSettings().getCacheMode());
        assertFalse(browser.currentWebView.getSettings().getSaveFormData());

        // A recreated screen keeps one settings pane.
        assertEquals(1, controller.recreate().get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AppAboutActivity about = Robolectric.buildActivity(AppAboutActivity.class).setup().get();
        assertEquals("Video Downloader", ((TextView) about.findViewById(R.id.app)).getText().toString());
        assertEquals("Version1.0", ((TextView) about.findViewById(R.id.ver)).getText().toString());
    }

    static Intent select(BrowseActivity activity, int item) {
        // performIdentifierAction runs the drawer's handler as if the item were tapped.
        activity.navigationView.getMenu().performIdentifierAction(item, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerItemsStartWhatTheyName() {
        BrowseActivity activity = BrowserTest.start();
        View header = activity.navigationView.getHeaderView(0);
        assertEquals("Video Downloader", ((TextView) header.findViewById(R.id.app)).getText().toString());
        assertEquals("Version1.0", ((TextView) header.findViewById(R.id.ver)).getText().toString());

        assertEquals(AddActivity.class.getName(), select(activity, R.id.add).getComponent().getClassName());
        // Download, history, bookmarks and browser only switch panes in the same activity, so
        // their returned intents are ignored.
        select(activity, R.id.download);
        assertEquals(View.VISIBLE, activity.download_relative.getVisibility());
        select(activity, R.id.history);
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.viewPager.getVisibility());
        select(activity, R.id.bookmarks);
        assertEquals(1, activity.viewPager.getCurrentItem());
        select(activity, R.id.browser);
        assertEquals(View.VISIBLE, activity.ui.getVisibility());
        // Settings is opened with the OPEN_SETTINGS extra set to true.
        assertTrue(select(activity, R.id.settings).getBooleanExtra(MyIntents.OPEN_SETTINGS, false));
        assertEquals(AppAboutActivity.class.getName(), select(activity, R.id.info).getComponent().getClassName());
        assertEquals("market://details?id=com.lanlevio.video.downloader", select(activity, R.id.rate).getDataString());
        // Share and feedback start a chooser, so the real intent is read from its EXTRA_INTENT.
        Intent share = select(activity, R.id.share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" com.lanlevio.video.downloader"));
        assertTrue(select(activity, R.id.tweet).getDataString().startsWith("https://twitter.com/intent/tweet"));
        assertEquals("fb://page/1234567890", select(activity, R.id.like).getDataString());
        Intent mail = select(activity, R.id.feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        select(activity, R.id.exit);
        assertTrue(activity.isFinishing());
    }

    static String snackbar(BrowseActivity activity) {
        // Idling first lets the snackbar be shown before its text view is read.
        shadowOf(getMainLooper()).idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text.getText().toString();
    }

    @Test
    public void startAsksForStorageAddsTheShortcutOnceAndRunsTheBanners() {
        BrowseActivity activity = BrowserTest.start();
        // The start requests the storage permission with request code 1; both results are then fed
        // straight to the handler.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.permision_available_storage), snackbar(activity));
        activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permissions_not_granted), snackbar(activity));

        // A second start must not broadcast the shortcut again, so counting all recorded
        // broadcasts gives exactly one.
        BrowserTest.start();
        int shortcuts = 0;
        for (Intent broadcast : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if (broadcast.getAction().equals("com.android.launcher.action.INSTALL_SHORTCUT")) {
                shortcuts++;
            }
        }
        assertEquals(1, shortcuts);

        // The startAppBanner view is hidden and the ad container holds an AdView at child index 1.
        assertEquals(View.GONE, activity.findViewById(R.id.startAppBanner).getVisibility());
        assertTrue(((ViewGroup) activity.findViewById(R.id.adViewContainer)).getChildAt(1) instanceof AdView);
    }

    @Test
    public void ratePromptComesOnceAfterEnoughLaunches() {
        ActivityController<BrowseActivity> controller = Robolectric.buildActivity(BrowseActivity.class).setup();
        // Setup is the first launch; this loop adds launches 2 to 4, and none may show the prompt.
        for (int launch = 2; launch < 5; launch++) {
            controller.pause().stop().start().resume();
        }
        // Passes when there is no dialog at all or when the latest one is not showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        controller.pause().stop().start().resume();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The positive button opens the app's store page.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("market://details?id=com.lanlevio.video.downloader",
                shadowOf(controller.get().getApplication()).getNextStartedActivity().getDataString());

        // Resetting clears the record of the latest dialog, so null afterwards means the next
        // launch created no new prompt.
        ShadowAlertDialog.reset();
        controller.pause().stop().start().resume();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
