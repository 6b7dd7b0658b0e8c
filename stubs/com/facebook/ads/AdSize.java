package com.facebook.ads;

/** Stand-in for Facebook's banner sizes (an ad service, not rebuilt). */
public enum AdSize {
    BANNER_320_50
}
