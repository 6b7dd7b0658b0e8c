package com.crashlytics.android.answers;

/** Stand-in for an Answers event (an analytics service, not rebuilt). */
public class ContentViewEvent {
    public ContentViewEvent putContentName(String name) {
        return this;
    }

    public ContentViewEvent putContentType(String type) {
        return this;
    }

    public ContentViewEvent putContentId(String id) {
        return this;
    }
}
