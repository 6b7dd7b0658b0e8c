package com.facebook.ads;

/** Stand-in for a Facebook ad error (an ad service, not rebuilt). */
public class AdError {
}
