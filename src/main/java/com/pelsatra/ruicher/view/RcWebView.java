/*
 * WebView subclass that adds no behaviour and only passes its layout attributes through.
 */
package com.pelsatra.ruicher.view;

import android.webkit.WebView;
import android.content.Context;
import android.util.AttributeSet;

public class RcWebView extends WebView {

    public RcWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
