package com.facebook.ads;

/** Stand-in for a Facebook ad (an ad service, not rebuilt). */
public interface Ad {
}
