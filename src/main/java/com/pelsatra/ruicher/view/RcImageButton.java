/*
 * ImageButton subclass that adds no behaviour and only passes its layout attributes through.
 */
package com.pelsatra.ruicher.view;

import android.widget.ImageButton;
import android.content.Context;
import android.util.AttributeSet;

public class RcImageButton extends ImageButton {

    public RcImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
