/*
 * Base activity that builds the navigation drawer and toolbar for its subclasses and starts
 * several SDKs. onCreate initializes the Facebook SDK above API 14, the StartApp SDK, and a
 * Crashlytics Answers content-view event. onResume and onPause bracket Facebook app-event
 * activation. A subclass calls setupNavigation(host) once its layout holds the drawer, toolbar and
 * navigation view. That call stores host in activity, sets up the toolbar and drawer arrow, and
 * installs the menu handler, which either acts on the host directly when it is a CoreActivity or
 * BrowseActivity, or starts another activity. rateApp and shareText start their intents through
 * activity, so they depend on setupNavigation having run.
 */
package com.lanlevio.video.downloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanlevio.video.downloader.helper.MyIntents;
import com.lanlevio.video.downloader.view.CustomTextView;
import com.lanlevio.video.downloader.webview.DrawerArrowDrawable;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;
import com.startapp.android.publish.StartAppSDK;

import java.util.List;

public class BaseMenuActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    public DrawerLayout drawerLayout;
    /**
     * Created only inside setupNavigation, so it stays null for subclasses that never call it.
     * onPostCreate checks for that.
     */
    ActionBarDrawerToggle drawerToggle;
    /**
     * Host given to setupNavigation. rateApp and shareText dereference it, so it must be assigned
     * before either runs.
     */
    Activity activity;
    NavigationView navigationView;
    /**
     * Created in setupNavigation and used as the toolbar navigation icon. DrawerArrowListener
     * changes its flip and parameter as the drawer slides.
     */
    private DrawerArrowDrawable drawerArrowDrawable;
    private PlusOneButton plusOneButton;
    int requestCode = 999;


    Toolbar toolbar;

    @Override
    protected void onResume() {
        super.onResume();
        // AppEventsLogger is called under the same API-level test that guards
        // FacebookSdk.sdkInitialize in onCreate, so it is never used when that initialization was
        // skipped.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AppEventsLogger.activateApp(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AppEventsLogger.deactivateApp(this);
        }
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        // The button may be missing from the current view hierarchy, hence the null check.
        // setupNavigation looks it up again in the drawer header and initializes that one. In
        // initialize, 9988 is the request code the button uses when it starts its own activity.
        plusOneButton = findViewById(R.id.plus);
        String urlToRate = "https://market.android.com/details?id=" + App.appContext.getPackageName();

        if (plusOneButton != null) {
            plusOneButton.initialize(urlToRate, 9988);
        }

        StartAppSDK.init(this, AppConfig.adAppId, AppConfig.adAppIdAlt, true);
        StartAppSDK.enableReturnAds(false);

        // Each subclass instance reports one content view named by its simple class name, for
        // example BrowseActivity, with the fixed id "1".
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(getClass().getSimpleName())
                .putContentType("Activity")
                .putContentId("1"));
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        AppConfig.logMessage("onConnectionFailed:" + connectionResult);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // When drawerToggle exists, syncState matches the hamburger/arrow indicator to the
        // drawer's restored open or closed state.
        if (drawerToggle != null)
            drawerToggle.syncState();

    }

    /**
     * Precondition: the content view must already contain browser_drawer, toolbar and
     * navigationView. drawerLayout, navigationView and the header view are used without null
     * checks. The item listener is installed before the toggle is created, and the toggle's first
     * sync is posted to run after layout.
     */
    protected void setupNavigation(final Activity host) {
        this.activity = host;

        drawerLayout = findViewById(R.id.browser_drawer);
        // The drawerToggle added further down listens beside this DrawerArrowListener.
        drawerLayout.setDrawerListener(new DrawerArrowListener());

        toolbar = findViewById(R.id.toolbar);

        // From Lollipop on, the status and navigation bars are made translucent, so content is
        // drawn beneath them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setSupportActionBar(toolbar);

        drawerArrowDrawable = new DrawerArrowDrawable(getResources());
        drawerArrowDrawable.setStrokeColor(getResources().getColor(R.color.white));
        // The action bar's own home/up affordance is turned off because the toolbar's navigation
        // icon, set just below, opens the drawer instead.
        if (toolbar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // The arrow drawable is the one animated by DrawerArrowListener. Tapping it opens the
            // start drawer.
            toolbar.setNavigationIcon(drawerArrowDrawable);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(GravityCompat.START);

                }
            });
        }
        getSupportActionBar().setTitle(getResources().getString(R.string.application_name));

        // Each menu tap is handled by this listener; the ids it does not list fall through the
        // switch and only toggle their checked state.
        navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(final MenuItem menuItem) {
                        // Flips the checked state on every tap, so tapping the same item twice
                        // leaves it unchecked.
                        if (menuItem.isChecked())
                            menuItem.setChecked(false);
                        else
                            menuItem.setChecked(true);

                        // Drawers close for every item before the switch runs, including the items
                        // that then start another activity.
                        drawerLayout.closeDrawers();

                        switch (menuItem.getItemId()) {
                            case R.id.add: {
                                Intent intent = new Intent(host, AddActivity.class);
                                host.startActivity(intent);
                                break;
                            }
                            case R.id.download: {
                                // A CoreActivity host switches to its downloads view in place. Any
                                // other host starts BrowseActivity with the boolean extra
                                // "downloads" set to true.
                                if (host instanceof CoreActivity) {
                                    if (drawerLayout != null) {
                                        drawerLayout.closeDrawer(GravityCompat.START);
                                    }
                                    ((CoreActivity) host).showDownloads();
                                } else {
                                    Intent intent = new Intent(host, BrowseActivity.class);
                                    intent.putExtra("downloads", true);
                                    host.startActivity(intent);

                                }
                                break;
                            }
                            case R.id.browser: {
                                // Same pattern as downloads: a CoreActivity shows its browser in
                                // place, and other hosts start BrowseActivity without extras.
                                if (host instanceof CoreActivity) {
                                    if (drawerLayout != null) {
                                        drawerLayout.closeDrawer(GravityCompat.START);
                                    }
                                    ((CoreActivity) host).showBrowser();
                                } else {
                                    Intent intent = new Intent(host, BrowseActivity.class);
                                    host.startActivity(intent);
                                }
                                break;
                            }
                            case R.id.settings: {
                                final Intent intent = new Intent(host, AppSettingsActivity.class);
                                intent.putExtra(MyIntents.OPEN_SETTINGS, true);
                                host.startActivity(intent);
                                break;
                            }
                            case R.id.info: {
                                Intent intent = new Intent(host, AppAboutActivity.class);
                                host.startActivity(intent);
                                break;
                            }
                            // History and bookmarks share one panel with two pages. A
                            // BrowseActivity host shows the panel and selects page 0 for history
                            // or page 1 for bookmarks. Other hosts start BrowseActivity with
                            // OPEN_HISTORY or OPEN_BOOKMARKS instead.
                            case R.id.history: {
                                if (host instanceof BrowseActivity) {
                                    ((BrowseActivity) host).showHistoryPanel();

                                    ((BrowseActivity) host).viewPager.setCurrentItem(0);
                                } else {
                                    Intent intent = new Intent(host, BrowseActivity.class);
                                    intent.putExtra(MyIntents.OPEN_HISTORY, true);
                                    host.startActivity(intent);
                                }
                                break;
                            }
                            case R.id.bookmarks: {
                                if (host instanceof BrowseActivity) {
                                    ((BrowseActivity) host).showHistoryPanel();
                                    ((BrowseActivity) host).viewPager.setCurrentItem(1);
                                } else {
                                    Intent intent = new Intent(host, BrowseActivity.class);
                                    intent.putExtra(MyIntents.OPEN_BOOKMARKS, true);
                                    host.startActivity(intent);
                                }
                                break;
                            }
                            case R.id.rate: {
                                rateApp();
                                break;
                            }
                            case R.id.share: {
                                // The shared text is the invitation message, a space, and the
                                // package name. It goes through shareText, which needs activity to
                                // be set.
                                shareText(getResources().getString(R.string.invitation_message) + " " + App.appContext.getPackageName());
                                break;
                            }
                            case R.id.tweet: {
                                // Any exception while building or starting either tweet intent is
                                // caught and ignored, so a failure leaves the tap with no visible
                                // effect.
                                try {
                                    final Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                                    tweetIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.invitation_message) + " " + App.appContext.getPackageName());
                                    tweetIntent.setType("text/plain");
                                    final PackageManager packManager = getPackageManager();
                                    // Lists the activities that accept a plain-text ACTION_SEND
                                    // and pins the intent to the first one whose package starts
                                    // with com.twitter.android, so no chooser appears.
                                    final List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
                                    boolean resolved = false;
                                    for (final ResolveInfo resolveInfo : resolvedInfoList) {
                                        if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                                            tweetIntent.setClassName(
                                                    resolveInfo.activityInfo.packageName,
                                                    resolveInfo.activityInfo.name);
                                            resolved = true;
                                            break;
                                        }
                                    }
                                    // When no such app is installed, the tweet page is opened as a
                                    // web URL with ACTION_VIEW instead.
                                    if (resolved) {
                                        startActivity(tweetIntent);
                                    } else {

                                        final Intent intent = new Intent();
                                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.invitation_message) + " " + App.appContext.getPackageName());
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("https://twitter.com/intent/tweet?text=message&via=ExampleStudio"));
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {

                                }
                                break;
                            }
                            case R.id.like: {
                                try {
                                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1234567890"));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("http://www.facebook.com/ExampleStudio"));
                                    startActivity(intent);
                                }
                                break;

                            }
                            case R.id.feedback: {
                                drawerLayout.closeDrawer(GravityCompat.START);

                                // The message/rfc822 type steers the chooser toward mail apps. The
                                // recipient is one fixed address and the subject is the
                                // application name.
                                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.setType("message/rfc822");
                                emailIntent.putExtra(
                                        android.content.Intent.EXTRA_EMAIL,
                                        new String[]{"info@studio.example"});
                                emailIntent.putExtra(
                                        android.content.Intent.EXTRA_SUBJECT,
                                        host.getString(R.string.application_name));
                                host.startActivity(Intent.createChooser(emailIntent,
                                        host.getString(R.string.application_name)));
                                break;
                            }
                            case R.id.exit:
                                // finish() closes this activity, not host. The two are the same
                                // only when setupNavigation was called with this.
                                finish();
                                break;
                        }
                        // Returning true marks the item as handled, so NavigationView displays it
                        // as the selected item.
                        return true;
                    }
                });


        // Both callbacks invalidate the options menu so it is rebuilt for the new drawer state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open_with, R.string.close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                Log.d("", "onDrawerClosed: " + getTitle());
                invalidateOptionsMenu();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);


        // Header 0 must exist. The name, version and +1 views found inside it are each
        // null-checked before use.
        View headerView = navigationView.getHeaderView(0);
        CustomTextView appNameView = headerView.findViewById(R.id.app);
        CustomTextView appVerView = headerView.findViewById(R.id.ver);
        // Replaces any button found in onCreate with the one in the drawer header.
        plusOneButton = headerView.findViewById(R.id.plus);

        String urlToRate = "https://market.android.com/details?id=" + App.appContext.getPackageName();

        if (plusOneButton != null) {
            plusOneButton.initialize(urlToRate, 9988);
        }

        if (appNameView != null) {
            appNameView.setText(getResources().getString(R.string.application_name));
        }
        // The like view is configured only above API 14, where onCreate initialized the Facebook
        // SDK. A missing view is logged rather than treated as an error.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            LikeView likeView = headerView.findViewById(R.id.like_view);
            if (likeView != null) {
                likeView.setObjectIdAndType(
                        "https://www.facebook.com/ExampleStudio",
                        LikeView.ObjectType.PAGE);
            } else {
                AppConfig.logMessage("like_view was null");
            }
        }

        PackageManager pm = getPackageManager();


        if (appVerView != null) {
            try {
                // The label joins "Version" to versionName with no space, so versionName 1.2 gives
                // "Version1.2". A lookup failure only prints the stack trace and leaves the text
                // unchanged.
                appVerView.setText("Version" + pm.getPackageInfo(getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Posting delays syncState until the drawer has been attached and laid out, so the toggle
        // reads the drawer's actual position.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    public void rateApp() {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
            activity.startActivity(rateIntent);
        }
    }

    /**
     * Sends text as a plain-text ACTION_SEND through a chooser. R.string.share serves as both the
     * subject and the chooser title. The intent is started through activity, so setupNavigation
     * must have run first.
     */
    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, App.appContext.getResources().getString(R.string.share));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.share)));
    }

    /**
     * Only android.R.id.home does anything here: it opens the start drawer. Every other id is
     * ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            default:
                break;
        }
    }

    /**
     * Drives drawerArrowDrawable from the drawer's slide offset. The other three drawer callbacks
     * do nothing.
     */
    class DrawerArrowListener implements DrawerLayout.DrawerListener {
        private float slideOffset;
        private boolean flipped;

        @Override
        public void onDrawerSlide(View drawer, float slideOffset) {
            this.slideOffset = slideOffset;
            // setParameter receives the raw offset on every slide, but flip changes only near the
            // ends: at 0.995 and above (open) and at 0.005 and below (closed). A partial slide
            // keeps the previous direction. For example, opening from 0 through 0.5 keeps flipped
            // false until 0.995; closing back through 0.5 then keeps it true until 0.005.
            if (slideOffset >= .995) {
                flipped = true;
                drawerArrowDrawable.setFlip(flipped);
            } else if (slideOffset <= .005) {
                flipped = false;
                drawerArrowDrawable.setFlip(flipped);
            }
            drawerArrowDrawable.setParameter(this.slideOffset);
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {

        }

        @Override
        public void onDrawerClosed(View drawerView) {

        }
    }



}
