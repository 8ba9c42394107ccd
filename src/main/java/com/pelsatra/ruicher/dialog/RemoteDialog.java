package com.pelsatra.ruicher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.widget.EditTextClear;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcButton;

/**
 * 遥控器信息填写确认对话框
 * 包括名称
 */
public class RemoteDialog extends Dialog implements View.OnClickListener {

	//三个对话框状态
	public static final int MATCH = 0x01;		//匹配状态
	public static final int COMPLETE = 0x02;	//完成状态
	public static final int FAILED = 0x03;

	/***
	 * 界面元素定义
	 * 1：输入名称
	 */
	private EditTextClear nameInput;
	private RcButton doneBtn;
	private ImageView delBtn;
	
	private View.OnClickListener listener; //完成按钮监听
	
	public RemoteDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}
	
	protected RemoteDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView();
	}
	
	public RemoteDialog(Context context) {
		super(context, R.style.progressdialogStyle);
		initView();
	}
	
	private void initView() {
		
		setContentView(R.layout.dialog_remote_complete);
		
		delBtn = (ImageView)findViewById(R.id.iv_remotec_delete);//删除按钮
		nameInput = (EditTextClear)findViewById(R.id.et_remotec_rename);    //修改名称
		doneBtn = (RcButton)findViewById(R.id.btn_remotec_confirm);         //完成按钮

		delBtn.setOnClickListener(this);
		doneBtn.setOnClickListener(this);

		// Prefills the name box with the current remote-control name.
		String name = Utils.getRemoteControlName();
		nameInput.setText(name);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// The delete icon only cancels the dialog.
			case R.id.iv_remotec_delete:{
				cancel();
			}break;

			case R.id.btn_remotec_confirm:{
				done();
			}break;
		}
	}

	/**
	 * 点击完成，命名名称
	 */
	private void done(){
		// Without a listener, confirm does nothing, not even the empty-name check.
		if(listener != null){
			if(nameInput.getText()==null||StringUtil.isEmpty(nameInput.getText().toString())){
				LsToast.show("请输入遥控器名称");
				return;
			}
			// The entered name reaches the listener as the done button's tag. The dialog stays
			// open until the listener closes it.
			doneBtn.setTag(nameInput.getText().toString());
			listener.onClick(doneBtn);
		}
	}

	public View.OnClickListener getListener() {
		return listener;
	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
