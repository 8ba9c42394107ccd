/*
 * Dialog for renaming, with a title, an input field and a confirm button. Every constructor
 * inflates dialog_change_name and wires the button, so the views can be reached through the
 * getters right after construction. On confirm, an input that StringUtil.isEmpty reports as empty
 * brings up a toast asking for a name. Otherwise the text goes to ChangeNameConfirm, and the
 * dialog stays open.
 */
package com.pelsatra.ruicher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;
import com.ixrelix.core.widget.EditTextClear;
import com.ixrelix.core.widget.LsTextView;
import com.pelsatra.ruicher.R;

public class RcChangeNameDialog extends Dialog implements View.OnClickListener {

    private LsTextView titleText;
    private EditTextClear name;
    private Button yesBtn;
    /**
     * Public and may be null; a valid name is then dropped without notice.
     */
    public ChangeNameConfirm listener;

    public RcChangeNameDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    protected RcChangeNameDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public RcChangeNameDialog(Context context) {
        super(context, R.style.progressdialogStyle);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_change_name);

        titleText = (LsTextView) findViewById(R.id.dialog_change_name_title);
        name = (EditTextClear) findViewById(R.id.dialog_change_name_text);
        yesBtn = (Button) findViewById(R.id.dialog_change_name_confirm);
        yesBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_change_name_confirm:
                // The field itself is handed to StringUtil.isEmpty, which decides what counts as
                // empty; only input that passes is read as text below.
                if (StringUtil.isEmpty(name)) {
                    LsToast.show(getContext(), "请输入名称！");
                } else {
                    if (listener != null) {
                        // The text is sent exactly as typed; the dialog does not close here.
                        listener.confirm(name.getText().toString());
                    }
                }
                break;
        }
    }

    public void setListener(ChangeNameConfirm listener) {
        this.listener = listener;
    }

    /**
     * Callers use this to preset or read the input text.
     */
    public EditTextClear getName() {
        return name;
    }

    /**
     * Replaces only the field reference that onClick reads from; the view in the layout stays as
     * it was.
     */
    public void setName(EditTextClear name) {
        this.name = name;
    }

    /**
     * Lets callers set the title text after construction.
     */
    public LsTextView getTitleText() {
        return titleText;
    }

    public void setTitleText(LsTextView titleText) {
        this.titleText = titleText;
    }

    /**
     * Receives the entered name each time confirm is pressed with a non-empty field.
     */
    public interface ChangeNameConfirm {
        public void confirm(String value);
    }
}
