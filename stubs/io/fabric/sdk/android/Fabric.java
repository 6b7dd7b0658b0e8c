package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in for the Fabric SDK (a crash-reporting service, not rebuilt): it takes the kits and sends nothing. */
public class Fabric {

    public static Fabric with(Fabric fabric) {
        return fabric;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
