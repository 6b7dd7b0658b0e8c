/*
 * Wraps the app's private settings SharedPreferences file in a lazily created singleton. Getters
 * read typed values and fall back to fixed defaults when a key is absent; setters write through
 * apply(). Keys are mostly prefixed all_, and some exist here with only a getter or only a setter.
 * The stored search mode also selects an engine name from a string-array resource and a search URL
 * from Constants or the custom URL setting.
 */
package com.lanlevio.video.downloader.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.lanlevio.video.downloader.App;
import com.lanlevio.video.downloader.R;
import com.lanlevio.video.downloader.helper.constants.Constants;

public class PreferenceManager {
    private static PreferenceManager instance = null;
    /**
     * Static but assigned only in the private constructor, so it is set once getInstance has run,
     * which any call on an instance implies.
     */
    private static SharedPreferences preferences = null;
    static class Name {
        private Name() {

        }
    }

    public String getHomePage() {
        return preferences.getString("all_home", "about:home");
    }

    /**
     * Creates the instance on first call; App.appContext must already be set, since the
     * constructor reads preferences through it.
     */
    public static PreferenceManager getInstance() {
        if (instance == null) {
            instance = new PreferenceManager();
        }
        return instance;
    }

    private PreferenceManager() {
        // MODE_PRIVATE keeps the settings file readable only by this app.
        preferences = App.appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean isBlockImages() {
        return preferences.getBoolean("all_blockimages", false);
    }

    public boolean isThirdParty() {
        return preferences.getBoolean("all_thirdParty", false);
    }

    public boolean isCache() {
        return preferences.getBoolean("all_cache", false);
    }

    public boolean isClearCookiesOnExit() {
        return preferences.getBoolean("all_clearCookiesExit", false);
    }

    public boolean isClearHistoryOnExit() {
        return preferences.getBoolean("all_clearHistoryExit", false);
    }

    public boolean isColorMode() {
        return preferences.getBoolean("all_colorMode", true);
    }

    public String getDownloadPath() {
        // The default is the standard downloads directory name, not an absolute path.
        return preferences.getString("all_download", Environment.DIRECTORY_DOWNLOADS);
    }

    public int getFlashMode() {
        return preferences.getInt("all_enableflash", 0);
    }

    public boolean isGoogleSearchSuggestions() {
        return preferences.getBoolean("all_GoogleSearchSuggestions", true);
    }

    public boolean isCheckClipboard() {
        return preferences.getBoolean("all_checkclipboard", true);
    }

    public boolean isHideStatus() {
        return preferences.getBoolean("all_hidestatus", false);
    }

    public boolean isLocation() {
        return preferences.getBoolean("all_location", false);
    }

    public String getMemory() {
        // An unset memory value reads as an empty string.
        return preferences.getString("all_memory", "");
    }

    public boolean isOverviewMode() {
        return preferences.getBoolean("all_overviewmode", true);
    }

    public boolean isNewWindows() {
        return preferences.getBoolean("all_newwindows", true);
    }

    public int getRenderMode() {
        return preferences.getInt("all_renderMode", 0);
    }

    public boolean isRestoreClosed() {
        return preferences.getBoolean("all_restoreclosed", true);
    }

    public boolean isPasswords() {
        return preferences.getBoolean("all_passwords", true);
    }

    public int getSearchMode() {
        // With no stored choice, search mode 4 is used.
        return preferences.getInt("all_search", 4);
    }

    public String getSearchEngineName() {
        // The mode indexes the search_engines array directly, e.g. mode 2 gives the third name; a
        // mode beyond the array's length throws ArrayIndexOutOfBoundsException.
        return App.appContext.getResources().getStringArray(R.array.search_engines)[getSearchMode()];
    }

    public String getSearchEngineUrl() {
        // Mode 0 selects the custom URL from getSearchUrl; any other stored mode n picks
        // SEARCH_URLS[n - 1], e.g. a stored 3 gives SEARCH_URLS[2].
        if(preferences.getInt("all_search", 1 ) != 0 )
        return Constants.SEARCH_URLS[preferences.getInt("all_search", 4) - 1];
        else
        return getSearchUrl();
    }

    public boolean isTextReflow() {
        return preferences.getBoolean("all_textreflow", false);
    }

    public int getTextSize() {
        return preferences.getInt("all_textsize", 3);
    }

    public int getUrlContent() {
        return preferences.getInt("all_urlContent", 0);
    }

    public boolean isDarkTheme() {

        return preferences.getBoolean("all_darkTheme", false);

    }

    public int getAgentChoose() {
        return preferences.getInt("all_agentchoose", 1);
    }

    public String getUserAgentString(String defaultAgent) {
        return preferences.getString("all_userAgentString", defaultAgent);
    }

    public boolean isWideViewport() {
        return preferences.getBoolean("all_wideviewport", true);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, reporting
     * no success or failure.
     */
    private void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setThirdParty(boolean enabled) {
        saveBoolean("all_thirdParty", enabled);
    }

    public void setCache(boolean enabled) {
        saveBoolean("all_cache", enabled);
    }

    public void setClearCookiesOnExit(boolean enabled) {
        saveBoolean("all_clearCookiesExit", enabled);
    }

    public void setClearHistoryOnExit(boolean enabled) {
        saveBoolean("all_clearHistoryExit", enabled);
    }
    public void setDownloadPath(String path) {
        saveString("all_download", path);
    }

    public void setGoogleSearchSuggestions(boolean enabled) {
        saveBoolean("all_GoogleSearchSuggestions", enabled);
    }
    public void setCheckClipboard(boolean enabled) {
        saveBoolean("all_checkclipboard", enabled);
    }

    public void setCrashReporting(boolean enabled) {
        // This key lacks the all_ prefix, and no getter here reads it.
        saveBoolean("CHECK_CRASH_REPORTING", enabled);
    }

    public void setHomePage(String url) {
        saveString("all_home", url);
    }

    public void setLocation(boolean enabled) {
        saveBoolean("all_location", enabled);
    }

    public void setMemory(String size) {
        saveString("all_memory", size);
    }

    /**
     * Stored under all_saveUrl, which no getter here reads.
     */
    public void setSaveUrl(String folder) {
        saveString("all_saveUrl", folder);
    }

    public void setPasswords(boolean enabled) {
        saveBoolean("all_passwords", enabled);
    }

    public void setSearchMode(int choice) {
        saveInt("all_search", choice);
    }

    public void setSearchUrl(String url) {
        saveString("all_searchurl", url);
    }

    public String getSearchUrl() {
        // The fallback is a fixed search address, used when mode 0 is chosen but no custom URL was
        // ever saved.
        return preferences.getString("all_searchurl", "http://www.dailymotion.com/relevance/search/");
    }

    public void setSyncHistory(boolean enabled) {
        saveBoolean("all_syncHistory", enabled);
    }

    public void setAgentChoose(int choice) {
        saveInt("all_agentchoose", choice);
    }

    public void setUserAgentString(String userAgent) {
        saveString("all_userAgentString", userAgent);
    }

}
