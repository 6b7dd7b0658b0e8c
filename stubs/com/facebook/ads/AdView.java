package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for a Facebook banner (an ad service, not rebuilt): it loads no ad and takes no room. */
public class AdView extends FrameLayout implements Ad {
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
