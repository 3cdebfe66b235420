/*
 * A plain TextView subclass with only the inflation constructor, so it can be created from layout
 * XML but not from code with a Context alone.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A status text of the dialer's main screen, set while the app runs.
 */
public class DynamicTextView extends TextView {
    public DynamicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
