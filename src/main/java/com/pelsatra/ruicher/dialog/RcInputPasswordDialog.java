package com.pelsatra.ruicher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;

import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;
import com.ixrelix.core.widget.EditTextClear;
import com.ixrelix.core.widget.LsTextView;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.util.Utils;

/**
 * 输入密码的弹出框
 */
public class RcInputPasswordDialog extends Dialog implements View.OnClickListener {

	private LsTextView titleText; 
	private EditTextClear name;
	private Button yesBtn;
	public ChangeNameConfirm listener; 
	private Context mContext;
	/**
	 * Created on the thread that builds the dialog, so showKeyboard runs on that thread's looper.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			showKeyboard();
		}
		
	};
	

	public RcInputPasswordDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		initView();
	}
	
	protected RcInputPasswordDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
		initView();
	}
	
	public RcInputPasswordDialog(Context context) {
		super(context, R.style.progressdialogStyle);
		mContext = context;
		initView();
	}
	
	private void initView() {
		
		setContentView(R.layout.dialog_input_password);
		
		titleText = (LsTextView) findViewById(R.id.dialog_change_name_title);
		name = (EditTextClear) findViewById(R.id.dialog_change_name_text);
		
		yesBtn = (Button) findViewById(R.id.dialog_change_name_confirm);
		
		yesBtn.setOnClickListener(this);
	}
	
	/**
	 * The keyboard is requested 100 ms after showing, giving the window time to appear and take
	 * focus first.
	 */
	@Override
	public void show() {
		super.show();
		mHandler.sendEmptyMessageDelayed(0, 100); 
	}
	
	/**
	 * 显示键盘
	 */
	public void showKeyboard() {
		name.setFocusable(true);
		name.setFocusableInTouchMode(true);
		name.requestFocus();
		// The phone input type gives a digits-oriented keypad for the password.
		name.setInputType(InputType.TYPE_CLASS_PHONE);
		name.setTransformationMethod(PasswordTransformationMethod.getInstance());
		Utils.jpManager(mContext, name, true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_change_name_confirm:
			// An empty field only shows a toast. Otherwise the text goes to the listener, and the
			// dialog is never dismissed here.
			if (StringUtil.isEmpty(name)) {
				LsToast.show(getContext(), "请输入密码！");
			} else {
				if (listener != null) {
					listener.confirm(name.getText().toString());
				}
			}
			break;
		default:
			break;
		}
	}

	public void setListener(ChangeNameConfirm listener) {
		this.listener = listener;
	}

	public EditTextClear getName() {
		return name;
	}

	/**
	 * Replaces only the field reference. Focus and the confirm check then use the new view, which
	 * is not part of this dialog's layout.
	 */
	public void setName(EditTextClear name) {
		this.name = name;
	}

	public LsTextView getTitleText() {
		return titleText;
	}

	public void setTitleText(LsTextView titleText) {
		this.titleText = titleText;
	}

	public interface ChangeNameConfirm {
		// 按钮点击监听
		void confirm(String name);
	}
}
