// Stand-in for cn.pedant.SweetAlert.SweetAlertEditDialog (not in any served SweetAlert): a dialog with a
// title, a text field and cancel/confirm buttons, built in code.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertEditDialog extends Dialog implements View.OnClickListener {
    private final TextView titleView;
    private final EditText editText;
    private final Button cancelButton, confirmButton;
    private OnSweetClickListener cancelListener, confirmListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertEditDialog sweetAlertDialog);
    }

    public SweetAlertEditDialog(Context context) {
        this(context, SweetAlertDialog.NORMAL_TYPE);
    }

    public SweetAlertEditDialog(Context context, int alertType) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        editText = new EditText(context);
        editText.setSingleLine(true);
        root.addView(titleView);
        root.addView(editText);
        LinearLayout buttons = new LinearLayout(context);
        root.addView(buttons);
        cancelButton = new Button(context);
        confirmButton = new Button(context);
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        setContentView(root);
    }

    public SweetAlertEditDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    /** The text field's content. */
    public SweetAlertEditDialog setContentText(String text) {
        editText.setText(text);
        return this;
    }

    public String getContentText() {
        return editText.getText().toString();
    }

    public SweetAlertEditDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public SweetAlertEditDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertEditDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public SweetAlertEditDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            // Cancel always closes; its listener only reacts.
            if (cancelListener != null) {
                cancelListener.onClick(this);
            }
            dismiss();
        } else if (confirmListener != null) {
            confirmListener.onClick(this);
        } else {
            dismiss();
        }
    }
}
