package com.startapp.android.publish.banner;

import android.view.View;

/** Stand-in for StartApp's banner listener (an ad service, not rebuilt). */
public interface BannerListener {
    void onReceiveAd(View banner);

    void onFailedToReceiveAd(View banner);

    void onClick(View banner);
}
