package com.matsuhiro.android.download;

import java.util.HashMap;

/**
 * Part of the small working replacement for the download library (not served by any registry):
 * the running download tasks by id.
 */
public class Maps {
    public static HashMap<Long, DownloadTask> a = new HashMap<>();
}
