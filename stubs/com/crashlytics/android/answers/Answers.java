package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

/** Stand-in for the Answers analytics kit (an analytics service, not rebuilt): events go nowhere. */
public class Answers extends Kit {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
    }
}
