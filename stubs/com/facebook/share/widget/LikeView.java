package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for Facebook's Like button (a social service, not rebuilt): an empty view. */
public class LikeView extends View {
    public enum ObjectType { PAGE }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectIdAndType(String objectId, ObjectType type) {
    }
}
