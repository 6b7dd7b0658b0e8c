/*
 * Main browsing screen built on CoreActivity. It requests storage write permission, routes both
 * the launch intent and later intents through handleIntent, asks the launcher once for a
 * home-screen shortcut, and saves visited pages through the history content provider. Banner ads
 * use a fallback chain. A Facebook AdView loads first while the StartApp banner is hidden. The
 * banner is shown if that ad reports an error. If StartApp then fails as well, another AdView is
 * added and the banner hidden again. adView holds the latest AdView and is the one destroyed in
 * onDestroy.
 */
package com.lanlevio.video.downloader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanlevio.video.downloader.helper.AppHistoryProvider;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.kobakei.ratethisapp.RateThisApp;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

public class BrowseActivity extends CoreActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Assigned partway through onCreate, after the launch intent has already been handled, so
     * saveHistory checks it for null before inserting.
     */
    ContentResolver contentResolver;


    private String logTag = "DownloadDialog";


    private AdView adView;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The permission check comes before the launch intent is handled. The user's answer
        // arrives later in onRequestPermissionsResult.
        checkStoragePermission();

        // Sends the launch intent down the same path as later intents, so handleIntent and the
        // slide transition apply to both.
        onNewIntent(getIntent());

        // The flag is stored before the broadcast, so the shortcut is requested only once for as
        // long as the preference survives, even if the launcher ignores the request.
        if (!PrefsHelper.getInstance(this).getBoolean("short_cut_installed", false))
        {
            PrefsHelper.getInstance(this).putBoolean("short_cut_installed", true);
            createShortcut();
        }

        contentResolver = getContentResolver();

        final Banner banner = findViewById(R.id.startAppBanner);
        // The StartApp banner starts hidden and is revealed only by the Facebook AdView's error
        // callback.
        banner.hideBanner();

        RelativeLayout adContainer = findViewById(R.id.adViewContainer);
        adView = new AdView(this, AppConfig.nativeAdPlacementId, AdSize.BANNER_320_50);
        adContainer.addView(adView);
        adView.loadAd();

        final AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                banner.showBanner();
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        };

        // The listener is attached after loadAd has been called. The same listener is reused for
        // any replacement AdView created after a StartApp failure.
        adView.setAdListener(adListener);

        banner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                // Above API 14, a new Facebook AdView is added to the same container, takes over
                // the shared listener and becomes adView. If it also fails, its error callback
                // shows the StartApp banner again.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    RelativeLayout adContainer = findViewById(R.id.adViewContainer);
                    adView = new AdView(BrowseActivity.this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_320_50);
                    adContainer.addView(adView);
                    adView.loadAd();

                    adView.setAdListener(adListener);
                    banner.hideBanner();
                }
            }

            @Override
            public void onClick(View view) {
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        RateThisApp.a(this);
        RateThisApp.b(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Only the AdView currently referenced by adView is destroyed, before the superclass
        // teardown.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();

    }

    /**
     * Broadcasts the launcher INSTALL_SHORTCUT action with the app name, launcher icon, and an
     * intent that opens BrowseActivity. The "duplicate" extra set to false asks the launcher not
     * to add a second copy. A broadcast returns no result, so success is never known here.
     */
    public void createShortcut() {
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.application_name));
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher);
        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconResource);

        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", new Intent(getApplicationContext(), BrowseActivity.class));

        sendBroadcast(shortcutIntent);
    }

    /**
     * Synchronized on this activity, so overlapping reload requests run refreshContent one at a
     * time.
     */
    @Override
    public synchronized void reloadContent() {
        refreshContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The slide-in transition runs for every intent, including the launch intent passed in
        // from onCreate.
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
        if (intent.hasExtra("FROM_MAIN")) AppConfig.logMessage("FROM_MAIN ");
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseBrowser();
    }

    @Override
    public void saveHistory(String title, String url) {
        super.saveHistory(title, url);

        // The superclass call always happens first, but the provider insert needs both values. For
        // example, a page with a url and a null title reaches super but is not stored here.
        boolean hasTitle = title != null;
        boolean hasUrl = url != null;

        if (hasUrl & hasTitle) {
            final ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("title", title);

            if (contentResolver != null)
                contentResolver.insert(AppHistoryProvider.HISTORY_URI, values);
        }
    }

    @Override
    public boolean isAdsEnabled() {
        return false;
    }

    @Override
    public void moveToBackground() {
        // Sends the whole task to the background instead of finishing this activity, whether or
        // not it is the task's root.
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void checkStoragePermission() {
        Log.i(logTag, "Show storage button pressed. Checking permission.");

        // Check if the storage permission has been granted
        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // A request is made only when the permission is missing. An existing grant just logs.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        } else {
            Log.i(logTag, "storage permission has already been granted. Displaying camera preview.");
        }
    }

    /**
     * Requests the storage permission.
     * If the permission has been denied previously, a SnackBar will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    private void requestStoragePermission() {
        Log.i(logTag, "CAMERA permission has NOT been granted. Requesting permission.");

        if (ActivityCompat.shouldShowRequestPermissionRationale(BrowseActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            Log.d(logTag, "Displaying storage permission rationale to " +
                    "provide additional context.");
            // The Snackbar stays until the user taps OK or dismisses it. Only OK issues the
            // request, so dismissing it leaves the permission unrequested.
            Snackbar.make(viewPager, R.string.storage_permission_message,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request code 1, used here and in the direct request below, must
                            // match the check in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(BrowseActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    })
                    .show();
        } else {

            // Storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Responses with any other request code are ignored by this method.
        if (requestCode == 1) {
            Log.d(logTag, "Received response for Storage permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage permission has been granted
                Log.d(logTag, "Storage permission has now been granted. Showing preview.");
                Snackbar.make(viewPager, R.string.permision_available_storage,
                        Snackbar.LENGTH_SHORT)
                        .show();
            } else {
                Log.i(logTag, "STORAGE permission was NOT granted.");
                Snackbar.make(viewPager, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();
                // The superclass callback is reached only on the denial path.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            }

        }
    }
}
