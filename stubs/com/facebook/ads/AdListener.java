package com.facebook.ads;

/** Stand-in for Facebook's ad listener (an ad service, not rebuilt). */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
