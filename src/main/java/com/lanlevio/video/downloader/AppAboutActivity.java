/*
 * Fills the drawer-header layout with the app's name and the installed version name, which it
 * reads from PackageManager. If the package lookup fails, the stack trace is printed and the
 * version view keeps the text the layout gives it.
 */
package com.lanlevio.video.downloader;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the app's name and version, as the drawer's header does.
 */
public class AppAboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_nav_header);
        ((TextView) findViewById(R.id.app)).setText(R.string.application_name);
        try {
            ((TextView) findViewById(R.id.ver)).setText("Version" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
