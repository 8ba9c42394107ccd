/*
 * Dialog that shows the dialog_one_key_config layout in the progress-dialog style. Every
 * constructor calls initView, so the content is in place as soon as the object exists, before
 * show().
 */
package com.pelsatra.ruicher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;

import com.pelsatra.ruicher.R;

public class ChangeTvRemoteDialog extends Dialog {

    public ChangeTvRemoteDialog(Context context) {
        super(context, R.style.progressdialogStyle);
        initView();
    }

    public ChangeTvRemoteDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    protected ChangeTvRemoteDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_one_key_config);
        // Stretches the window across the full screen width, with its height fitted to the
        // content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
