package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

/** Stand-in for the Google Play services client (a sign-in service, not rebuilt). */
public abstract class GoogleApiClient {
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
