/*
 * Provides a global logging switch and helpers that write messages to the Android log at error
 * level in 80-character chunks, under a given tag or this class's simple name.
 */
package com.lanlevio.video.downloader;

import android.util.Log;

import java.util.ArrayList;

public class AppConfig {
	public final static String TAG = AppConfig.class.getSimpleName();
	/**
	 * Each logging helper checks this before writing, and App passes it as the crash reporter's
	 * debug flag.
	 */
	public static boolean loggingEnabled = true;

	public static String adAppId = "YOUR_APP_ID";
	public static String adAppIdAlt = "YOUR_ALT_APP_ID";

	public static String nativeAdPlacementId = "YOUR_NATIVE_PLACEMENT_ID";
	public static String interstitialAdPlacementId = "YOUR_INTERSTITIAL_PLACEMENT_ID";

    public static void logMessage(String message) {
        if (loggingEnabled) {
            logLongMessage(TAG,message);
        }
    }

	public static void logMessageWithTag(String tag, String message) {
		if (loggingEnabled) {
			logLongMessage(tag,message);
		}
	}



    /**
     * Splits text into chunkSize pieces with a shorter last piece: length 170 with chunkSize 80
     * gives 80, 80, 10. Empty text gives an empty list. chunkSize must be positive, because 0 never
     * reduces remaining and the loop does not end.
     */
    public static ArrayList<String> splitIntoChunks(String text, int chunkSize) {

        ArrayList<String> list = new ArrayList<String>();

        int remaining = text.length();

        int start = 0;
        int end = 0;


        // Each pass starts where the previous chunk ended, so the chunks are contiguous and cover
        // the text exactly once.
        while (remaining != 0) {
            if (remaining >= chunkSize) {
                start = end;
                end += chunkSize;
                remaining -= chunkSize;

            } else {
                start = end;
                end = text.length();
                remaining = 0;
            }
            list.add(text.substring(start, end));
        }
        return list;
    }



    public static ArrayList<String> splitMessage(String message) {
        return splitIntoChunks(message, 80);
    }

    /**
     * Can be called directly, without the check in logMessage; each chunk is still written only
     * while loggingEnabled is true. Empty text logs nothing, and null text throws in
     * splitIntoChunks.
     */
    public static void logLongMessage(String tag,String message) {
        ArrayList<String> list = splitMessage(message);

        for (String item : list) {
            if (loggingEnabled) {
                Log.e(tag,item);
            }
        }




    }
}
