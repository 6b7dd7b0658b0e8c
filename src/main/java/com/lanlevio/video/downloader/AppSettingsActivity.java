package com.lanlevio.video.downloader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.lanlevio.video.downloader.fragments.AppSettingsFragment;

public class AppSettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_activity_settings);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);


		// Hosts AppSettingsFragment in R.id.pane under the tag "settings", after the toolbar is
		// installed as the action bar. A recreated activity keeps its restored fragment.
		if (savedInstanceState == null)
		getSupportFragmentManager().beginTransaction()
				.add(R.id.pane, new AppSettingsFragment(), "settings")
				.commit();
	}
}
