// Stand-in for cn.pedant.SweetAlert.SweetAlertDialog: the served 1.3 lacks setIsCancle, so the package is a stand-in.
// A plain dialog built in code: a type mark, a title, a content text and cancel/confirm buttons.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds its views in code and shows the type as a coloured character, where the library inflates
 * a layout with animated icons; a button with no listener closes it by plain dismiss, not
 * dismissWithAnimation.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;

    private static final String[] MARKS = {"", "\u2716", "\u2714", "!", ""};
    private static final int[] COLORS = {Color.BLACK, 0xFFF27474, 0xFFA5DC86, 0xFFF8BB86, Color.BLACK};

    private final TextView markView, titleView, contentView;
    private final Button cancelButton, confirmButton;
    private OnSweetClickListener cancelListener, confirmListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(32, 32, 32, 32);
        markView = text(root, 40);
        titleView = text(root, 20);
        contentView = text(root, 15);
        LinearLayout buttons = new LinearLayout(context);
        root.addView(buttons);
        cancelButton = new Button(context);
        confirmButton = new Button(context);
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setVisibility(View.GONE);
        setContentView(root);
        changeAlertType(alertType);
    }

    private TextView text(LinearLayout root, int sp) {
        TextView v = new TextView(getContext());
        v.setTextSize(sp);
        v.setGravity(Gravity.CENTER);
        root.addView(v);
        return v;
    }

    public void changeAlertType(int alertType) {
        // Any type past 4, such as the library's PROGRESS_TYPE 5, falls back to NORMAL_TYPE here
        // instead of showing a progress wheel.
        int t = alertType >= 0 && alertType < MARKS.length ? alertType : NORMAL_TYPE;
        markView.setText(MARKS[t]);
        markView.setTextColor(COLORS[t]);
        markView.setVisibility(t == NORMAL_TYPE ? View.GONE : View.VISIBLE);
    }

    /** The image a CUSTOM_IMAGE_TYPE dialog shows. */
    public SweetAlertDialog setCustomImage(Drawable drawable) {
        markView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        return this;
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentView.setText(text);
        contentView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        return this;
    }

    /** A cancel text shows the cancel button. */
    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        // Empty text hides the button here; the library shows it for any non-null text.
        return showCancelButton(text != null && text.length() > 0);
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    /** Whether the back key and a touch outside close the dialog. */
    public SweetAlertDialog setIsCancle(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    @Override
    public void onClick(View v) {
        OnSweetClickListener l = v == cancelButton ? cancelListener : confirmListener;
        if (l != null) {
            l.onClick(this);
        } else {
            dismiss();
        }
    }
}
