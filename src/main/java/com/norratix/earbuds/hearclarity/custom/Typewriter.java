package com.norratix.earbuds.hearclarity.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view of the in-depth test description steps (activity_in_depth_description).
 */
public class Typewriter extends AppCompatTextView {

    public Typewriter(Context context) {
        super(context);
    }

    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
