package com.startapp.android.publish;

import android.app.Activity;

/** Stand-in for the StartApp ad SDK (an ad service, not rebuilt). */
public class StartAppSDK {
    public static void init(Activity activity, String developerId, String appId, boolean returnAds) {
    }

    public static void enableReturnAds(boolean enable) {
    }
}
