/*
 * Dialog for a one-key configuration run. It shows one of three pages in a ViewFlipper: in
 * progress, success (with a mac text) or failure. The caller moves it between pages with
 * setStatus, feeds the progress bar with setProgress, and fills the mac with setMacText. All four
 * buttons go to a single View.OnClickListener that the caller supplies. The back key cannot close
 * it, so closing is left to that listener.
 */
package com.pelsatra.ruicher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelsatra.ruicher.R;

public class OneKeyConfigDialog extends Dialog implements View.OnClickListener {

    private ViewFlipper layoutFlipper;
    private ProgressBar progressBar;
    private Button ingCancelConfigBtn;
    private Button okConfirmBtn;
    private Button failCancelBtn;
    private Button failReConfigBtn;
    private TextView macText;

    /**
     * Page indexes for setStatus: ING, OK and FAIL match the flipper's first, second and third
     * child.
     */
    public static final int ING = 0;
    public static final int OK = 1;
    public static final int FAIL = 2;

    /**
     * Public, so it can also be assigned directly. It receives the clicked view, and the handler
     * must tell the four buttons apart by id.
     */
    public View.OnClickListener listener;

    public OneKeyConfigDialog(Context context) {
        super(context, R.style.progressdialogStyle);
        initView();
    }

    public OneKeyConfigDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    protected OneKeyConfigDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_one_key_config);

        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        layoutFlipper = (ViewFlipper) findViewById(R.id.dialog_one_key_config_layout_flipper);
        progressBar = (ProgressBar) findViewById(R.id.dialog_one_key_config_progress_bar);

        ingCancelConfigBtn = (Button) findViewById(R.id.dialog_one_key_config_ing_cancel);

        okConfirmBtn = (Button) findViewById(R.id.dialog_one_key_config_ok_confirm);

        failCancelBtn = (Button) findViewById(R.id.dialog_one_key_config_fail_cancel);
        failReConfigBtn = (Button) findViewById(R.id.dialog_one_key_config_fail_re_config);
        macText = (TextView) findViewById(R.id.dialog_one_key_config_ok_mac);

        // Not cancelable, so the back key does nothing; the dialog closes only when code calls
        // dismiss or cancel.
        setCancelable(false);

        ingCancelConfigBtn.setOnClickListener(this);
        okConfirmBtn.setOnClickListener(this);
        failCancelBtn.setOnClickListener(this);
        failReConfigBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every button is only forwarded; with no listener, no button has any effect.
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * 设置状态
     */
    public void setStatus(int what) {
        // The modulo keeps positive codes within the three pages, for example 4 % 3 = 1 shows the
        // OK page. Java's % keeps the sign, so -1 stays -1.
        layoutFlipper.setDisplayedChild(what % 3);
    }

    /**
     * 设置进度
     */
    public void setProgress(int num) {
        // Passed straight to the ProgressBar, which holds it within 0 and its max.
        progressBar.setProgress(num);
    }

    /**
     * 得到进度控件
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }


    /**
     * 设置mac
     */
    public void setMacText(String mac) {
        // Sets the text on the success page; it shows only once setStatus(OK) has flipped to that
        // page.
        macText.setText(mac);
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
