/*
 * TextView subclass that adds no behaviour and only passes its layout attributes through.
 */
package com.pelsatra.ruicher.view;

import android.widget.TextView;
import android.content.Context;
import android.util.AttributeSet;

public class RcTextView extends TextView {

    public RcTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
