/*
 * ImageView subclass that adds no behaviour and only passes its layout attributes through.
 */
package com.pelsatra.ruicher.view;

import android.widget.ImageView;
import android.content.Context;
import android.util.AttributeSet;

public class RcImageView extends ImageView {

    public RcImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
