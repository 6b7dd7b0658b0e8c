package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK (a sign-in and analytics service, not rebuilt). */
public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
