/*
 * Builds the settings screen from its layout, fills every control from the shared
 * PreferenceManager instance, and writes the user's changes back through that same instance. The
 * check boxes and the spinner report changes through this fragment's own listener methods. The
 * three text fields are read only in onPause. onCreateView must run first, because it assigns
 * every field that the listeners and onPause use.
 */
package com.lanlevio.video.downloader.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanlevio.video.downloader.R;
import com.lanlevio.video.downloader.helper.PreferenceManager;

/**
 * The settings screen: each switch and the search engine are stored when changed, the text fields
 * when the screen pauses.
 */
public class AppSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Set in onCreateView; setUp finds its check boxes under rootView, so it needs the layout
     * inflated before it runs.
     */
    PreferenceManager preferences;
    View rootView;
    /**
     * Kept as fields only so that onPause can read them after the view is built.
     */
    EditText homePage, searchUrl, userAgent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_settings, container, false);
        preferences = PreferenceManager.getInstance();
        setUp(R.id.pref_clipboard, preferences.isCheckClipboard());
        setUp(R.id.pref_clear_history, preferences.isClearHistoryOnExit());
        setUp(R.id.pref_clear_cookies, preferences.isClearCookiesOnExit());
        setUp(R.id.pref_third_party, preferences.isThirdParty());
        setUp(R.id.pref_cache, preferences.isCache());
        setUp(R.id.pref_location, preferences.isLocation());
        setUp(R.id.pref_passwords, preferences.isPasswords());

        Spinner searchEngine = rootView.findViewById(R.id.pref_search);
        searchEngine.setSelection(preferences.getSearchMode());
        searchEngine.setOnItemSelectedListener(this);

        homePage = rootView.findViewById(R.id.pref_home);
        homePage.setText(preferences.getHomePage());
        searchUrl = rootView.findViewById(R.id.pref_search_url);
        searchUrl.setText(preferences.getSearchUrl());
        userAgent = rootView.findViewById(R.id.pref_user_agent);
        userAgent.setText(preferences.getUserAgentString(""));
        return rootView;
    }

    /**
     * Sets the stored state before attaching the listener, so filling the box does not call
     * onCheckedChanged and write the same value back.
     */
    private void setUp(int id, boolean checked) {
        CheckBox checkBox = rootView.findViewById(id);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Matches the box by view id; an id that no case names is ignored and nothing is stored.
        switch (button.getId()) {
            case R.id.pref_clipboard:
                preferences.setCheckClipboard(checked);
                break;
            case R.id.pref_clear_history:
                preferences.setClearHistoryOnExit(checked);
                break;
            case R.id.pref_clear_cookies:
                preferences.setClearCookiesOnExit(checked);
                break;
            case R.id.pref_third_party:
                preferences.setThirdParty(checked);
                break;
            case R.id.pref_cache:
                preferences.setCache(checked);
                break;
            case R.id.pref_location:
                preferences.setLocation(checked);
                break;
            case R.id.pref_passwords:
                preferences.setPasswords(checked);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position is stored as is, as the search mode: picking the third entry stores
        // 2.
        preferences.setSearchMode(position);
    }

    /**
     * Leaves the stored search mode as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // All three texts are written on every pause, changed or not; whatever a field holds, even
        // nothing, replaces the stored value.
        preferences.setHomePage(homePage.getText().toString());
        preferences.setSearchUrl(searchUrl.getText().toString());
        preferences.setUserAgentString(userAgent.getText().toString());
    }
}
