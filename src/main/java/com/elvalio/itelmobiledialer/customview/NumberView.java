/*
 * An EditText subclass with only the two-argument constructor that layout inflation uses; it adds
 * no behaviour.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The dialer's number field.
 */
public class NumberView extends EditText {
    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
