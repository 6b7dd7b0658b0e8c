/*
 * A CoreActivity that reports itself as incognito, opens an extra tab after restoring tabs, and
 * runs exit cleanup before finishing when closed.
 */
package com.lanlevio.video.downloader;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

public class IncogActivity extends CoreActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public synchronized void restoreTabs() {
        super.restoreTabs();
        // Each time restoreTabs runs, one more tab is opened with newTab(null, true) after the
        // parent's restore.
        this.newTab(null, true);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void openUrl(final String text, final String searchUrl) {
        super.openUrl(text, searchUrl);
    }

    @Override
    public boolean isIncognito() {
        return true;
    }

    @Override
    public void closeBrowser() {
        // Runs performExitCleanup first, then finishes this activity.
        this.performExitCleanup();
        this.finish();
    }
}
