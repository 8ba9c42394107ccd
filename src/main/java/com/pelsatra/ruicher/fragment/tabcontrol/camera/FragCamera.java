/*
 * Adds a camera by collecting a UID, name and password from three fields, checking each in turn,
 * and sending a bind request through CameraController. A progress dialog stays up until readMsg
 * decodes the reply. The right title button starts createCamera, the left one goes back, and two
 * other buttons open a camera list or a Wi-Fi config screen. onResult fills the UID field from a
 * Bundle whose "data" entry is JSON with a "uid" field. If the trimmed password is exactly
 * "admin", the user must confirm a warning dialog before the request is sent.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.JsonObject;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.net.controller.CameraController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.view.RcEditText;

import roboguice.inject.InjectView;

/**
 * 添加摄像头
 *
 */
public class FragCamera extends BaseFragment {
	@InjectView(R.id.frag_camera_uid) private RcEditText uidEdit;
	@InjectView(R.id.frag_camera_name) private RcEditText nameEdit;
	@InjectView(R.id.frag_camera_pwd) private RcEditText pwdEdit;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_camera, null);
		return v;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle(mContext.getString(R.string.zengjiashexiagntou));
		setTitleLeftVisiable(true, mContext.getString(R.string.btn_back),getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(true, mContext.getString(R.string.btn_complete),null);
	}

	/**
	 * Checks the fields in the order uid, name, password, shows a toast for the first empty one
	 * and stops there, so at most one message appears per click.
	 */
	private void createCamera(){
		if(StringUtil.isEmpty(uidEdit)){
			LsToast.show(mContext.getString(R.string.uidbunengweikong));
		}else if(StringUtil.isEmpty(nameEdit)){
			LsToast.show(mContext.getString(R.string.mingchengbunengweikong));
		}else if(StringUtil.isEmpty(pwdEdit)){
			LsToast.show( mContext.getString(R.string.mimabunengweikong));
		}else if("admin".equals(pwdEdit.getText().toString().trim())){
			SweetAlertDialog dialog = new SweetAlertDialog(mContext,3);
			dialog.setTitleText(mContext.getString(R.string.zhongyaotishi));
			dialog.setContentText(mContext.getString(R.string.camera_tips));
			dialog.setConfirmText(mContext.getString(R.string.sure));
			dialog.setIsCancle(false);
			dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					// The fields are read again when the user confirms, so the request carries
					// whatever they hold at that moment.
					String uuid = uidEdit.getText().toString().trim();
					String name = nameEdit.getText().toString().trim();
					String password = pwdEdit.getText().toString().trim();
					// This progress dialog is closed in readMsg when the bind succeeds or fails.
					showProgressDialog();
					CameraController.bindCameraRequest(uuid, password, name);
				}
			});
			dialog.show();
		}else{
			String uuid = uidEdit.getText().toString().trim();
			String name = nameEdit.getText().toString().trim();
			String password = pwdEdit.getText().toString().trim();
			showProgressDialog();
			// Arguments go in the order uid, password, name, which differs from the order the
			// fields are read in.
			CameraController.bindCameraRequest(uuid, password, name);
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch stops with a break, so a click runs exactly one action, and unknown view ids
		// are ignored.
		switch (v.getId()) {
		case R.id.app_left:{
			onBack();
		}
			break;
		case R.id.app_right:
			createCamera();
			break;
		case R.id.frag_camera_search:{
			showFrag(new FragCameraList());
		}
			break;
		case R.id.frag_camera_config:{
			showFrag(new FragCameraWifiConfig());
		}
			break;
		}
	}



	@Override
	public void onResult(Bundle data) {
		// Returns without change when there is no bundle or no "data" entry; otherwise the JSON
		// must contain "uid" for the lookup below.
		if( data == null || data.get("data") == null){
			return;
		}
		String json = data.getString("data");
		JsonObject jsonObj = GsonKit.parse(json, JsonObject.class);
		String uid = jsonObj.get("uid").getAsString();
		uidEdit.setText(""+uid);
	}

	@Override
	public void readMsg(Object obj) {
		try {
			// obj is cast to byte[]; any exception here, including a failed cast, is caught and
			// only printed, and then neither callback runs.
			CameraController.bindCameraResponse((byte[])obj, new DecodeListener() {
				
				@Override
				public void onSuccess(Object obj) {
					closeProgressAllDialog();
					LsToast.show(mContext.getString(R.string.tianjiachenggong));
					// After a successful bind the screen closes itself.
					onBack();
				}
				
				@Override
				public void onError(Object obj) {
					closeProgressAllDialog();
					// On error the toast shows obj's string form as the message.
					LsToast.show(obj.toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
