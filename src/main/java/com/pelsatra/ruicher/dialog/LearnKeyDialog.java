/*
 * Dialog for the key-learning wait. Every constructor inflates the layout, starts the looping
 * image animation and wires the reconnect and cancel buttons. A touch outside the dialog does not
 * close it. Button presses go to an optional View.OnClickListener; when none is set, cancel just
 * closes the dialog and reconnect does nothing.
 */
package com.pelsatra.ruicher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelsatra.ruicher.R;

public class LearnKeyDialog extends Dialog implements View.OnClickListener {

    private Button btnReconnect;
    private Button btnCancel;
    private ImageView wifiLoading;
    /**
     * One handler for both buttons; it tells them apart by view id.
     */
    private View.OnClickListener listener;

    public LearnKeyDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    protected LearnKeyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public LearnKeyDialog(Context context) {
        super(context, R.style.progressdialogStyle);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_learn_key);
        btnReconnect = (Button) findViewById(R.id.dialog_learn_key_reconnect);
        btnCancel = (Button) findViewById(R.id.dialog_learn_key_cancel);
        wifiLoading = (ImageView) findViewById(R.id.dialog_learn_key_wifi);
        btnReconnect.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // The cast requires the image's background in dialog_learn_key to be an AnimationDrawable;
        // any other drawable throws ClassCastException while the dialog is being constructed. The
        // animation starts here, not on show().
        AnimationDrawable animationDrawable = (AnimationDrawable) wifiLoading.getBackground();
        animationDrawable.start();
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // With a listener set, cancel is only forwarded and the dialog stays open unless the
            // listener closes it. Without one, the dialog cancels itself.
            case R.id.dialog_learn_key_cancel:
                if (listener != null) {
                    listener.onClick(view);
                } else {
                    cancel();
                }
                break;
            // No fallback here, so reconnect is inert until setListener is called.
            case R.id.dialog_learn_key_reconnect:
                if (listener != null) {
                    listener.onClick(view);
                }
        }
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
