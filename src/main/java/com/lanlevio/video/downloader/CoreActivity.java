/*
 * Runs a tabbed browser in which each tab is a WebView, held in webViews and stacked in the data
 * frame, with only currentWebView visible. newTab, showTab and closeTab keep that list, the frame,
 * the drawer's TabAdapter and the tab-count label in step. Text from the URL field goes through
 * openUrl, which turns it into an address or a search URL. Media resources that pages load are
 * passed to App as waiting downloads, and a local broadcast updates the download button's count.
 * showPanel switches among the browser, downloads and history/bookmarks panels, and pauseBrowser
 * writes tab addresses to App.prefs for restoreTabs to reopen.
 */
package com.lanlevio.video.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.video.downloader.down.BrowserDownloadListener;
import com.lanlevio.video.downloader.down.DownloadQueueFragment;
import com.lanlevio.video.downloader.fragments.AppBookmarkFragment;
import com.lanlevio.video.downloader.fragments.AppHistoryFragment;
import com.lanlevio.video.downloader.helper.AppBookmarkProvider;
import com.lanlevio.video.downloader.helper.AppHistoryProvider;
import com.lanlevio.video.downloader.helper.MyIntents;
import com.lanlevio.video.downloader.helper.PreferenceManager;
import com.lanlevio.video.downloader.helper.util.Util;
import com.lanlevio.video.downloader.model.History;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;

/**
 * The browser: tabs of WebViews in the browser panel, beside the downloads panel and the history
 * and bookmarks pages; the toolbar's URL field, the lower bar with its overflow rows, the tab list
 * in the right drawer. Subclasses say whether it is incognito and what keeps history.
 */
public class CoreActivity extends BaseMenuActivity implements View.OnClickListener {

    // Bound by CoreActivity$$ViewBinder, with toolbar and navigationView of BaseMenuActivity.
    ProgressBar progressView;
    LinearLayout toolbarLayout;
    FrameLayout container;
    View fab;
    RelativeLayout ui;
    TextView btnAddTab;
    LinearLayout addBar;
    TextView btnNewTab, btnIncognito, btnFullScreen, btnHistory;
    LinearLayout row1;
    TextView btnBookmarks, btnDownloads, btnSettings, btnExit;
    LinearLayout row2, layoutOverflow;
    TextView btnTabs, btnOverflow;
    LinearLayout lowerControlBar;
    TextView button_download;
    NavigationView navigationViewRight;
    DrawerLayout drawer;
    FrameLayout data;
    RelativeLayout download_relative;
    /**
     * The right drawer's list. Its adapter is backed by webViews itself, so each change to that
     * list needs a notifyDataSetChanged, which updateTabs gives.
     */
    ListView tabs;

    /**
     * Holds page 0, the history fragment, and page 1, the bookmark fragment; it is visible only
     * while showHistoryPanel or showHistoryPage has it up.
     */
    public ViewPager viewPager;
    public PreferenceManager preferences;
    /**
     * An engine name written by SearchEnginePickListener, or filled from preferences by
     * SearchEngineConfirmListener when still empty. openUrl does not read it; searches use
     * preferences.getSearchEngineUrl instead.
     */
    public String searchEngine = "";
    AutoCompleteTextView urlField;
    /**
     * Every open tab, in opening order. The same list object backs TabAdapter, so the drawer shows
     * additions and removals once it is notified.
     */
    final ArrayList<WebView> webViews = new ArrayList<>();
    /**
     * The one visible tab. It is null before the first newTab, and briefly inside closeTab when
     * the last tab closes.
     */
    WebView currentWebView;
    TabAdapter tabAdapter;
    /**
     * Reused from the fragment manager when it already holds one in downloads_relative, otherwise
     * created in onCreate.
     */
    DownloadQueueFragment downloadQueueFragment;

    // Shows the count of media links waiting in the downloads list on button_download.
    private final BroadcastReceiver waitingCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose TYPE extra is 1004 change the label; a missing COUNT extra
            // shows as 0.
            if (intent.getIntExtra(MyIntents.TYPE, 0) == 1004) {
                button_download.setText(getString(R.string.downloads_count, intent.getIntExtra(MyIntents.COUNT, 0)));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_browser);
        // Binding has to follow setContentView so the views exist when the click listeners are set
        // in the loop below.
        ButterKnife.bind(this);
        preferences = PreferenceManager.getInstance();
        setupNavigation(this);
        viewPager = findViewById(R.id.viewPager);
        urlField = findViewById(R.id.url);

        for (View button : new View[]{fab, btnAddTab, btnNewTab, btnIncognito, btnFullScreen, btnHistory, btnBookmarks,
                btnDownloads, btnSettings, btnExit, btnTabs, btnOverflow, button_download}) {
            button.setOnClickListener(this);
        }

        // After a configuration change the fragment manager has already re-created the fragment,
        // so looking it up first avoids adding a second copy to downloads_relative.
        downloadQueueFragment = (DownloadQueueFragment) getSupportFragmentManager().findFragmentById(R.id.downloads_relative);
        if (downloadQueueFragment == null) {
            downloadQueueFragment = new DownloadQueueFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.downloads_relative, downloadQueueFragment).commit();
        }
        // FragmentPagerAdapter asks getItem only for a page that has no fragment yet; after that
        // the manager keeps the instances, and showHistoryPanel finds them through getFragments.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new AppHistoryFragment() : new AppBookmarkFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // The browser panel is shown first; showPanel also hides the download fragment's menu
        // items here.
        showBrowser();

        urlField.setAdapter(new SuggestionAdapter());
        // Any editor action, Enter included, opens the typed text, and returning true consumes the
        // action.
        urlField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                openUrl(view.getText().toString());
                return true;
            }
        });
        // By the time this runs, the picked suggestion has already been written into the field
        // through convertResultToString, so the field holds that suggestion's URL.
        urlField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openUrl(urlField.getText().toString());
            }
        });

        tabAdapter = new TabAdapter();
        tabs.setAdapter(tabAdapter);
        // Registered for the activity's whole life and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(waitingCountReceiver, new IntentFilter(MyIntents.DASHBOARD_ACTION));
        // Runs last because newTab writes to urlField and calls updateTabs, so the field's adapter
        // and tabAdapter have to exist first.
        restoreTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The counterpart of the onPause calls in pauseBrowser.
        for (WebView webView : webViews) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the WebViews are destroyed, so the broadcasts no longer
        // reach button_download.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(waitingCountReceiver);
        for (WebView webView : webViews) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Returns false here. With false, restoreTabs and pauseBrowser keep tabs, and setUpWebView
     * lets the cache and form-data settings apply.
     */
    public boolean isIncognito() {
        return false;
    }

    public boolean isAdsEnabled() {
        return false;
    }

    // A host that saves downloads asks for storage here.
    public void checkStoragePermission() {
    }

    // A host that keeps history stores the finished page here; the incognito browser keeps none.
    public void saveHistory(String title, String url) {
    }

    /**
     * Leaving here means finishing the activity; onDestroy then destroys every WebView.
     */
    public void moveToBackground() {
        finish();
    }

    /**
     * Opens the tabs of the last session when that setting is on, else (or when there were none)
     * one tab on the home page. The incognito browser keeps no tabs.
     */
    public synchronized void restoreTabs() {
        if (isIncognito()) {
            return;
        }
        if (preferences.isRestoreClosed()) {
            // pauseBrowser stores the addresses separated by newlines. An empty or missing value
            // splits into one empty string, which the check below skips. For "a\nb\n", the tab for
            // a opens, then the tab for b; each is shown in turn, so b ends up current.
            for (String url : App.prefs.getString("tabs", "").split("\n")) {
                if (!url.isEmpty()) {
                    newTab(url, true);
                }
            }
        }
        // Also reached when the restore setting is off or nothing was saved, so outside incognito
        // at least one tab exists after this call.
        if (webViews.isEmpty()) {
            newTab(null, true);
        }
    }

    /** Pauses the tabs and, outside incognito, keeps their addresses for restoreTabs. */
    public void pauseBrowser() {
        // Tabs that have no address yet are left out, so the saved list can be shorter than
        // webViews.
        StringBuilder urls = new StringBuilder();
        for (WebView webView : webViews) {
            webView.onPause();
            if (webView.getUrl() != null) {
                urls.append(webView.getUrl()).append('\n');
            }
        }
        // Incognito tabs never overwrite the saved list, so a later normal session restores the
        // normal tabs.
        if (!isIncognito()) {
            App.prefs.edit().putString("tabs", urls.toString()).apply();
        }
    }

    /** Opens a tab on the URL, or on the home page when it is null, and shows it when asked to. */
    public void newTab(String url, boolean show) {
        WebView webView = new WebView(this);
        // Settings and clients are set before loadUrl so that the first load already uses them.
        setUpWebView(webView);
        webViews.add(webView);
        data.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url == null ? preferences.getHomePage() : url);
        // The first tab is always shown even when show is false, so that currentWebView is never
        // left null while a tab exists.
        if (show || currentWebView == null) {
            showTab(webView);
        } else {
            webView.setVisibility(View.GONE);
        }
        // Runs on both branches, so the drawer and the tab count include the new tab.
        updateTabs();
    }

    void showTab(WebView webView) {
        for (WebView tab : webViews) {
            // Exactly one tab stays visible; all others are GONE, so each keeps its page without
            // drawing over the shown one.
            tab.setVisibility(tab == webView ? View.VISIBLE : View.GONE);
        }
        currentWebView = webView;
        // Passing false skips the autocomplete filter, so switching tabs does not pop up
        // suggestions.
        urlField.setText(webView.getUrl(), false);
    }

    void closeTab(WebView webView) {
        webViews.remove(webView);
        data.removeView(webView);
        // The view is destroyed only after it has left both the list and the frame.
        webView.destroy();
        // Closing the last tab opens a fresh home-page tab. currentWebView is cleared first so
        // that nothing points at the destroyed view; newTab then calls updateTabs.
        if (webViews.isEmpty()) {
            currentWebView = null;
            newTab(null, true);
        } else {
            // Closing the visible tab shows the newest remaining one, the last in webViews;
            // closing a hidden tab changes nothing on screen.
            if (webView == currentWebView) {
                showTab(webViews.get(webViews.size() - 1));
            }
            updateTabs();
        }
    }

    void updateTabs() {
        tabAdapter.notifyDataSetChanged();
        // For example, three open tabs format tabs_count with 3.
        btnTabs.setText(getString(R.string.tabs_count, webViews.size()));
    }

    /** The PreferenceManager settings of WebView behaviour, the page callbacks and the download listener. */
    void setUpWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(preferences.isBlockImages());
        // Incognito tabs never use the cache and never save form data, whatever the settings say;
        // the other settings apply to both kinds of tab.
        settings.setCacheMode(preferences.isCache() && !isIncognito() ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        settings.setGeolocationEnabled(preferences.isLocation());
        settings.setSaveFormData(preferences.isPasswords() && !isIncognito());
        settings.setLoadWithOverviewMode(preferences.isOverviewMode());
        settings.setUseWideViewPort(preferences.isWideViewport());
        settings.setUserAgentString(preferences.getUserAgentString(null));
        // Third-party cookies are allowed or refused per WebView, from the setting current when
        // the tab opens.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, preferences.isThirdParty());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs on a page start in any tab, not only the visible one.
                App.removeWaitingDownloads();
                // Only the visible tab's address goes into the URL field; background tabs load
                // without touching it.
                if (view == currentWebView) {
                    urlField.setText(url, false);
                }
            }

            // Media spotting: the video and audio files that a page loads wait in the downloads list.
            @Override
            public void onLoadResource(WebView view, String url) {
                // The cleaned URL only decides the type; the full URL is what gets queued. The
                // resources of hidden tabs are queued as well.
                String type = Util.getFileType(Util.cleanUrl(url));
                if (type.equals("DATA_VIDEO") || type.equals("DATA_AUDIO")) {
                    App.addWaitingDownload(url, null);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on every finished load, reloads included; whether anything is stored
                // depends on the subclass's saveHistory. Refreshing the adapter shows the new
                // title in the drawer.
                saveHistory(view.getTitle(), url);
                tabAdapter.notifyDataSetChanged();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (view == currentWebView) {
                    // Only the visible tab drives the bar, which hides once progress reaches 100.
                    progressView.setProgress(progress);
                    progressView.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants or refuses location from the current setting on each prompt; retain is
                // false, so WebView does not remember the answer.
                callback.invoke(origin, preferences.isLocation(), false);
            }
        });
        // Each tab gets its own listener bound to this activity for the downloads it starts.
        webView.setDownloadListener(new BrowserDownloadListener(this));
    }

    public void openUrl(String text) {
        openUrl(text, preferences.getSearchEngineUrl());
    }

    /**
     * Opens the text in the current tab: an address as it is ("example.com" over http), other
     * words appended to the search URL.
     */
    public void openUrl(String text, String searchUrl) {
        String url = text.trim();
        if (!url.contains("://") && !url.startsWith("about:")) {
            url = Patterns.WEB_URL.matcher(url).matches() ? "http://" + url : searchUrl + Uri.encode(url);
        }
        // Closes the suggestion list, which may still be open from typing.
        urlField.dismissDropDown();
        // With no tab open, the address opens in a new one instead of being lost.
        if (currentWebView == null) {
            newTab(url, true);
        } else {
            currentWebView.loadUrl(url);
        }
    }

    public synchronized void reloadContent() {
        refreshContent();
    }

    public void refreshContent() {
        if (currentWebView != null) {
            currentWebView.reload();
        }
    }

    void showPanel(View panel) {
        // At most one of the three panels is visible; passing any other view hides all three.
        for (View view : new View[]{ui, download_relative, viewPager}) {
            view.setVisibility(view == panel ? View.VISIBLE : View.GONE);
        }
        // The downloads list's sort and search belong to its panel.
        downloadQueueFragment.setMenuVisibility(panel == download_relative);
    }

    public void showBrowser() {
        showPanel(ui);
    }

    public void showDownloads() {
        showPanel(download_relative);
    }

    public void showHistoryPanel() {
        showPanel(viewPager);
        // The pager's pages stay resumed while hidden, so each opening asks them to reload.
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (page instanceof AppHistoryFragment) {
                ((AppHistoryFragment) page).reloadHistory();
            } else if (page instanceof AppBookmarkFragment) {
                ((AppBookmarkFragment) page).reloadBookmarks();
            }
        }
    }

    /** Page 0 of the history panel lists history, page 1 bookmarks. */
    void showHistoryPage(int page) {
        // The panel is shown and its pages reloaded before the page is switched, so the chosen
        // page shows fresh data.
        showHistoryPanel();
        viewPager.setCurrentItem(page);
    }

    /** The "downloads" extra opens the downloads panel, OPEN_HISTORY and OPEN_BOOKMARKS their pages. */
    public void handleIntent(Intent intent) {
        // The extras are checked in this order, so an intent that carries several of them opens
        // only the first match.
        if (intent.getBooleanExtra("downloads", false)) {
            showDownloads();
        } else if (intent.getBooleanExtra(MyIntents.OPEN_HISTORY, false)) {
            showHistoryPage(0);
        } else if (intent.getBooleanExtra(MyIntents.OPEN_BOOKMARKS, false)) {
            showHistoryPage(1);
        }
    }

    public void onConfirmDialog() {
        closeBrowser();
    }

    public void closeBrowser() {
        performExitCleanup();
        moveToBackground();
    }

    /** Clears history and cookies as the exit settings say. */
    public void performExitCleanup() {
        if (preferences.isClearHistoryOnExit()) {
            // A null selection deletes every history row; each tab's back/forward list is cleared
            // too, so a tab cannot step back into pages that are now forgotten.
            getContentResolver().delete(AppHistoryProvider.HISTORY_URI, null, null);
            for (WebView webView : webViews) {
                webView.clearHistory();
            }
        }
        if (preferences.isClearCookiesOnExit()) {
            // The null argument means no callback is waited for.
            CookieManager.getInstance().removeAllCookies(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back works in stages: first it closes an open drawer, then it returns to the browser
        // panel from another panel, then it steps back in the page history, and only then asks
        // before exiting.
        if (drawer.isDrawerOpen(GravityCompat.START) || drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawers();
        } else if (ui.getVisibility() != View.VISIBLE) {
            showBrowser();
        } else if (currentWebView != null && currentWebView.canGoBack()) {
            currentWebView.goBack();
        } else {
            // The listener holds the activity in a field, which must be set before the dialog can
            // be confirmed.
            ExitConfirmListener confirm = new ExitConfirmListener();
            confirm.activity = this;
            new AlertDialog.Builder(this).setMessage(R.string.exit_message)
                    .setNegativeButton(R.string.cancel, new ExitCancelListener())
                    .setPositiveButton(R.string.ok, confirm).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.reload:
                reloadContent();
                return true;
            case R.id.search_engine:
                SearchEnginePickListener pick = new SearchEnginePickListener();
                pick.activity = this;
                SearchEngineConfirmListener ok = new SearchEngineConfirmListener();
                ok.activity = this;
                // The checked row is the stored search mode; the pick listener saves a new mode as
                // soon as a row is tapped, before OK.
                new AlertDialog.Builder(this).setTitle(R.string.search_engine)
                        .setSingleChoiceItems(R.array.search_engines, preferences.getSearchMode(), pick)
                        .setPositiveButton(R.string.ok, ok).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Asks for the search URL that the Custom engine appends the words to. */
    public void showCustomSearchDialog() {
        final EditText input = new EditText(this);
        // Prefilled with the current search URL; OK stores whatever was typed, and Cancel stores
        // nothing.
        input.setText(preferences.getSearchEngineUrl());
        new AlertDialog.Builder(this).setTitle(R.string.custom_search).setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.setSearchUrl(input.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public void onClick(View view) {
        // Any button closes the overflow rows; btnOverflow toggles them.
        layoutOverflow.setVisibility(view == btnOverflow && layoutOverflow.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        switch (view.getId()) {
            case R.id.fab:
                startActivity(new Intent(this, AddActivity.class));
                break;
            case R.id.image_add_tab:
                drawer.closeDrawer(GravityCompat.END);
                // and on as button_add_tab
            case R.id.button_add_tab:
                // A new tab also switches back to the browser panel, in case downloads or history
                // were showing.
                newTab(null, true);
                showBrowser();
                break;
            case R.id.button_incognito:
                startActivity(new Intent(this, IncogActivity.class));
                break;
            case R.id.button_full_screen:
                // full is true when the toolbar is visible now, so this tap enters full screen: it
                // hides the toolbar and sets the window flag, and the next tap undoes both.
                boolean full = toolbarLayout.getVisibility() == View.VISIBLE;
                toolbarLayout.setVisibility(full ? View.GONE : View.VISIBLE);
                if (full) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                break;
            case R.id.button_history:
                showHistoryPage(0);
                break;
            case R.id.button_bookmarks:
                showHistoryPage(1);
                break;
            case R.id.button_downloads:
            // The overflow row's Downloads and the lower bar's download-count button lead to the
            // same panel.
            case R.id.button_download:
                showDownloads();
                break;
            case R.id.button_settings:
                startActivity(new Intent(this, AppSettingsActivity.class));
                break;
            case R.id.button_exit:
                closeBrowser();
                break;
            case R.id.btn_tabs:
                // Opens the right drawer, where TabAdapter lists the tabs.
                drawer.openDrawer(GravityCompat.END);
                break;
            default:
                // Clicks not handled here go to BaseMenuActivity.
                super.onClick(view);
        }
    }

    /** A row of layout_history_item, reused when given, showing the title and address. */
    View listRow(View row, ViewGroup parent, String title, String url) {
        // A recycled row is reused as it is; only its two texts are overwritten.
        if (row == null) {
            row = getLayoutInflater().inflate(R.layout.layout_history_item, parent, false);
        }
        ((TextView) row.findViewById(R.id.text_title)).setText(title);
        ((TextView) row.findViewById(R.id.text_url)).setText(url);
        return row;
    }

    /** Rows of the right drawer: a tab's title and address; a tap shows it, its button closes it. */
    class TabAdapter extends ArrayAdapter<WebView> {
        TabAdapter() {
            // webViews is passed as the backing list, so the adapter reads the tabs straight from
            // it; CoreActivity changes the list itself and then notifies the adapter.
            super(CoreActivity.this, R.layout.layout_history_item, webViews);
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            final WebView webView = getItem(position);
            row = listRow(row, parent, webView.getTitle(), webView.getUrl());
            ImageView closeButton = row.findViewById(R.id.delButton);
            closeButton.setImageResource(R.drawable.icon_delete);
            // New listeners are set on each bind and capture this position's WebView, so a
            // recycled row always acts on the tab it now shows.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeTab(webView);
                }
            });
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTab(webView);
                    showBrowser();
                    drawer.closeDrawer(GravityCompat.END);
                }
            });
            return row;
        }
    }

    /** Suggestions for the URL field: matching history, then matching bookmarks, each with its icon. */
    class SuggestionAdapter extends ArrayAdapter<History> {
        SuggestionAdapter() {
            // Starts empty; only the filter's publishResults fills it.
            super(CoreActivity.this, R.layout.layout_history_item);
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            History history = getItem(position);
            row = listRow(row, parent, history.title, history.url);
            ((ImageView) row.findViewById(R.id.navigation_icon)).setImageResource(history.icon);
            return row;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence text) {
                    // Filter runs this method on a worker thread, so the database reads here stay
                    // off the main thread.
                    List<History> found = new ArrayList<>();
                    // Null text gives an empty result, which clears the suggestions.
                    if (text != null) {
                        String words = text.toString().toLowerCase();
                        found.addAll(AppHistoryProvider.DatabaseHelper.getInstance(CoreActivity.this).searchHistory(words));
                        for (History bookmark : AppBookmarkProvider.DatabaseHelper.getInstance(CoreActivity.this).getBookmarks()) {
                            // A bookmark matches when the lowercased text appears in its title, a
                            // space and its address; "news" matches a bookmark titled "Daily
                            // News", for example.
                            if ((bookmark.title + " " + bookmark.url).toLowerCase().contains(words)) {
                                found.add(bookmark);
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence text, FilterResults results) {
                    // Runs on the main thread and replaces the whole list with the latest matches.
                    clear();
                    addAll((List<History>) results.values);
                }

                @Override
                public CharSequence convertResultToString(Object result) {
                    // The URL, not the title, is what goes into the field when a suggestion is
                    // picked.
                    return ((History) result).url;
                }
            };
        }
    }

    static class ExitCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the dialog and does nothing else.
            dialog.cancel();
        }
    }

    /**
     * Its activity field must be set before the dialog is shown; confirming leads through
     * onConfirmDialog to closeBrowser.
     */
    static class ExitConfirmListener implements DialogInterface.OnClickListener {
        CoreActivity activity;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancels the dialog first, then runs the activity's confirm handler.
            dialog.cancel();
            this.activity.onConfirmDialog();
        }
    }

    /**
     * Handles a pick from the search engine list. The list order in the dialog must match these
     * cases.
     */
    static class SearchEnginePickListener implements DialogInterface.OnClickListener {
        /**
         * Set by onOptionsItemSelected before the dialog is shown.
         */
        CoreActivity activity;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The index is stored before the switch, so index 0 and any value past 13 are saved
            // too.
            this.activity.preferences.setSearchMode(which);
            switch(which) {
                // Index 0 opens the custom search dialog and leaves searchEngine unchanged. Indexes
                // with no case also leave it unchanged.
                case 0: {
                    this.activity.showCustomSearchDialog();
                    break;
                }
                case 1: {
                    this.activity.searchEngine = "Google";
                    break;
                }
                case 2: {
                    this.activity.searchEngine = "Bing";
                    break;
                }
                case 3: {
                    this.activity.searchEngine = "Yahoo";
                    break;
                }
                case 4: {
                    this.activity.searchEngine = "Dailymotion";
                    break;
                }
                case 5: {
                    this.activity.searchEngine = "Vimeo";
                    break;
                }
                case 6: {
                    this.activity.searchEngine = "Sogou";
                    break;
                }
                case 7: {
                    this.activity.searchEngine = "Baidu";
                    break;
                }
                case 8: {
                    this.activity.searchEngine = "Metacafe";
                    break;
                }
                case 9: {
                    this.activity.searchEngine = "Pandora";
                    break;
                }
                case 10: {
                    this.activity.searchEngine = "FC2";
                    break;
                }
                case 11: {
                    this.activity.searchEngine = "SoundCloud";
                    break;
                }
                case 12: {
                    this.activity.searchEngine = "NicoNico";
                    break;
                }
                case 13: {
                    this.activity.searchEngine = "Yandex";
                    break;
                }
            }
        }
    }

    /**
     * Runs on OK after a pick. It leaves a name that the pick already set; for example, after the
     * Custom row at index 0 the name stays empty until the fallback below fills it.
     */
    static class SearchEngineConfirmListener implements DialogInterface.OnClickListener {
        CoreActivity activity;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // An empty engine name falls back to the one stored in preferences.
            if(this.activity.searchEngine.equals("")) {
                this.activity.searchEngine = this.activity.preferences.getSearchEngineName();
            }
        }
    }
}
