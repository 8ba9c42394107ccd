/*
 * Changes a camera's password. changePwd checks the three fields, then sends the change through
 * CameraController and, when a camera is set, as IO command 28934 carrying new and old auth
 * blocks. setMyCamera must be called before the view is created, because initView registers this
 * fragment as the camera's IO listener only when myCamera is non-null. Camera replies arrive in
 * receiveIOCtrlData and are posted to handler. On success, handler stores and saves the new
 * password, then reconnects the camera. onBack removes the listener.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.camera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hichip.callback.ICameraIOSessionCallback;
import com.hichip.content.HiChipDefines;
import com.hichip.control.HiCamera;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.camera.bean.MyCamera;
import com.pelsatra.ruicher.net.controller.CameraController;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.view.RcEditText;

import roboguice.inject.InjectView;

/**
 * 摄像头密码设置
 *
 */
public class FragCameraChangePwd extends BaseFragment implements ICameraIOSessionCallback {
	@InjectView(R.id.frag_detail_camera_changepwd_oldpwd) private RcEditText oldPwdText;
	@InjectView(R.id.frag_detail_camera_changepwd_newpwd) private RcEditText newPwdText;
	@InjectView(R.id.frag_detail_camera_changepwd_new2pwd) private RcEditText new2PwdText;
	/**
	 * Kept as a field so handler can apply it when the camera's reply arrives later.
	 */
	private String newPassword;
	private MyCamera myCamera;
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_detail_camera_changepwd, null);
		return v;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle(mContext.getString(R.string.mimaxiugai));
		setTitleLeftVisiable(true, mContext.getString(R.string.btn_back),getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(true, mContext.getString(R.string.btn_complete),null);
		initView();
	}

	private void initView(){
		if (myCamera != null) {
			myCamera.registerIOSessionListener(this);
		}
	}
	/**
	 * Checks run in this order: all three fields filled, new password shorter than 31 characters,
	 * no forbidden characters, old password matching the stored one, new and confirm equal. Only
	 * the first failing check shows a toast.
	 */
	private void changePwd() {
		if(StringUtil.isEmpty(oldPwdText) || StringUtil.isEmpty(newPwdText) || StringUtil.isEmpty(new2PwdText)){
			LsToast.show(mContext.getString(R.string.mimabunengweikong));
		}else{
			// A length of 31 or more is rejected, so a 30-character password passes and a
			// 31-character one does not.
			if(newPwdText.length() >= 31){
				LsToast.show(getString(R.string.tip_password_limit));
			}else{
				newPassword = newPwdText.getText().toString();
				String oldPwd = oldPwdText.getText().toString();
				String confirmPwd = new2PwdText.getText().toString();
				// Rejects any new password containing ~ = & \ " a space or +; the strings are not
				// trimmed, so a trailing space also counts.
				if(newPassword.contains("~") || newPassword.contains("=") || newPassword.contains("&")|| newPassword.contains("\\")|| newPassword.contains("\"") || newPassword.contains(" ")|| newPassword.contains("+")){
					LsToast.show(getText(R.string.tips_password_wrong_contains).toString());
				}else if (!oldPwd.equals(myCamera.getPassword())) {
					LsToast.show(getText(R.string.tips_old_password_is_wrong).toString());
				}else if (!newPassword.equals(confirmPwd)) {
					LsToast.show(getText(R.string.tips_new_passwords_do_not_match).toString());
				}else{
					if (myCamera != null) {
						// The auth blocks are built from the camera's username with the current
						// password and with the new one, and sent in the order new, old.
						CameraController.changePwdRequest(myCamera.getUid(), myCamera.getPassword(), newPassword);
						byte[] old_auth = HiChipDefines.HI_P2P_S_AUTH.parseContent(0, myCamera.getUsername(),
								myCamera.getPassword());
						byte[] new_auth = HiChipDefines.HI_P2P_S_AUTH.parseContent(0, myCamera.getUsername(),
								newPassword);
						// 28934: set authentication command
						myCamera.sendIOCtrl(28934, HiChipDefines.HI_P2P_SET_AUTH.parseContent(new_auth,old_auth));
					}
					// The dialog is closed by handler once a reply for this camera arrives.
					showProgressDialog();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:{
			onBack();
		}
			break;
		case R.id.app_right:
			changePwd();
			break;
		}
	}

	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
				// IO control data received from the camera
				case -1879048189: {
					// arg2 holds the callback's type, and 0 is treated as success; any other value
					// shows the fail toast, whatever the command.
					if(msg.arg2 == 0){
						// arg1 holds the callback's avChannel value, which is matched against
						// command number 28934.
						switch (msg.arg1) {
						case 28934:
							// The new password is stored and saved before disconnecting, and
							// connect runs on handler 1000 ms later while the screen has already
							// closed.
							myCamera.setPassword(newPassword);
							myCamera.updateInDatabase(mContext);
							myCamera.disconnect();
							handler.postDelayed(new Runnable(){
								@Override
								public void run() {
									myCamera.connect();
								}
							}, 1000);
							closeProgressAllDialog();
							LsToast.show(getString(R.string.tips_modify_security_code_ok));
							onBack();
							break;
						default:
							break;
						}

					}else{
						LsToast.show(mContext.getString(R.string.fail));
						closeProgressAllDialog();
					}
				}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void receiveSessionState(HiCamera hiCamera, int i) {

	}
	@Override
	public void receiveIOCtrlData(HiCamera hiCamera, int avChannel, byte[] data, int type) {
		// Replies from other cameras are dropped; the check compares references, not UIDs.
		if (hiCamera == myCamera) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			msg.what = -1879048189;
			msg.obj = hiCamera;
			msg.arg1 = avChannel;
			msg.arg2 = type;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	@Override
	public boolean onBack() {
		if (myCamera != null) {
			// Unregisters before leaving so this fragment gets no more IO callbacks after it
			// closes.
			myCamera.unregisterIOSessionListener(this);
		}
		return super.onBack();
	}
	public MyCamera getMyCamera() {
		return myCamera;
	}
	public void setMyCamera(MyCamera myCamera) {
		this.myCamera = myCamera;
	}


}
