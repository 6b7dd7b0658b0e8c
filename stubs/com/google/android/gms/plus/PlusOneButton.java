package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for Google's +1 button (a social service, not rebuilt): an empty view. */
public class PlusOneButton extends View {
    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String url, int requestCode) {
    }
}
