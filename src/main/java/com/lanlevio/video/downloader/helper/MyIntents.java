/*
 * Holds public static string constants, each equal to its own field name, so code elsewhere can
 * share them as keys or action names instead of repeating literals.
 */
package com.lanlevio.video.downloader.helper;

public class MyIntents {
    public static String DOWNLOAD_TOAST = "DOWNLOAD_TOAST";
    public static String DASHBOARD_ACTION = "DASHBOARD_ACTION";
    public static String TYPE = "TYPE";
    public static String ID = "ID";
    public static String URL = "URL";

    public static String NAME = "NAME";
    public static String REFRESH = "REFRESH";
    public static String DATA_TYPE = "DATA_TYPE";
    public static String DATA = "DATA";
    public static String ERROR = "ERROR";
    public static String COUNT = "COUNT";
    public static String ADD_WAIT = "ADD_WAIT";
    public static String REMOVE_WAIT = "REMOVE_WAIT";

        public static String OPEN_HISTORY = "OPEN_HISTORY";
        public static String OPEN_BOOKMARKS = "OPEN_BOOKMARKS";
        public static String OPEN_SETTINGS = "OPEN_SETTINGS";

    /**
     * Types declares no members.
     */
    public static class Types {

    }

}
