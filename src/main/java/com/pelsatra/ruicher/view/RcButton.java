/*
 * Button subclass that adds no behaviour and only passes its layout attributes through.
 */
package com.pelsatra.ruicher.view;

import android.widget.Button;
import android.content.Context;
import android.util.AttributeSet;

public class RcButton extends Button {

    public RcButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
