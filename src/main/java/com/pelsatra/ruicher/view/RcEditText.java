/*
 * EditText subclass that adds no behaviour and only passes its layout attributes through.
 */
package com.pelsatra.ruicher.view;

import android.widget.EditText;
import android.content.Context;
import android.util.AttributeSet;

public class RcEditText extends EditText {

    public RcEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
