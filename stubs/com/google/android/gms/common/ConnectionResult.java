package com.google.android.gms.common;

/** Stand-in for a Google Play services connection result (a sign-in service, not rebuilt). */
public class ConnectionResult {
}
