/*
 * Camera information screen that opens the SDK settings and password change screens, handing each
 * the same MyCamera. init registers this fragment for IO callbacks and sends commands 20743,
 * 16656, 28931 and 20737. handler parses the replies to 20743, 28931 and 20737 as alarm, email and
 * motion-detection parameter structures, copies values into myCamera and saves it. setMyCamera
 * must be called before the view is created, because init and onDestroyView use myCamera without a
 * null check.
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
import com.hichip.tools.Packet;
import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.camera.base.HiToast;
import com.pelsatra.ruicher.activity.camera.bean.MyCamera;

/**
 * 摄像头信息管理
 *
 */
public class FragCameraInfo extends BaseFragment implements ICameraIOSessionCallback{
	private MyCamera myCamera;
	/**
	 * These four codes are handled only by handler, which sets push state 1 on bind success and 0
	 * on unbind success; the two failure codes only save.
	 */
	private static final int HANDLE_MESSAGE_BIND_SUCCESS = -2147483647;
	private static final int HANDLE_MESSAGE_BIND_FAIL = -2147483646;
	private static final int HANDLE_MESSAGE_UNBIND_SUCCESS = -2147483645;
	private static final int HANDLE_MESSAGE_UNBIND_FAIL = -2147483644;


	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_detail_camera_info, null);
		return v;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle(getString(R.string.xiangjixinxi));
		setTitleLeftVisiable(true, getString(R.string.btn_back),getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(false,null);
		init();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.frag_detail_camera_info_sdkset:{//SDK设置
			FragCameraSdkSet fragCameraSdkSet = new FragCameraSdkSet();
			// Each sub-screen gets this screen's camera object, so changes it makes show up on the
			// same instance.
			fragCameraSdkSet.setMyCamera(myCamera);
			showFrag(fragCameraSdkSet);
		}
			break;
		case R.id.frag_detail_camera_info_changepwd:{//摄像头密码设置
			FragCameraChangePwd fragCameraChangePwd = new FragCameraChangePwd();
			fragCameraChangePwd.setMyCamera(myCamera);
			showFrag(fragCameraChangePwd);
		}
			break;
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// IO control data received from the camera
				case -1879048189: {
					// arg2 carries the reply type and 0 counts as success; on failure only command
					// 20738 gets a message, and other failures are ignored.
					if (msg.arg2 == 0) {
						byte[] data = msg.getData().getByteArray("data");
						switch (msg.arg1) {
							case 28931:
								HiChipDefines.HI_P2P_S_EMAIL_PARAM paramEamil = new HiChipDefines.HI_P2P_S_EMAIL_PARAM(data);
								// Only the first recipient entry of the email structure is kept.
								myCamera.setEmailText(Packet.getString(paramEamil.strTo[0]));
								break;
							case 20743:
								HiChipDefines.HI_P2P_S_ALARM_PARAM param = new HiChipDefines.HI_P2P_S_ALARM_PARAM(data);
								// The same u32SDRec value is stored as video quality and as email
								// status, and the status is true only when the value is 1.
								myCamera.setVideoQuality(param.u32SDRec);
								myCamera.setEmailStatus(param.u32SDRec == 1);
								break;
							case 20737:
								HiChipDefines.HI_P2P_S_MD_PARAM md_param_temp = new HiChipDefines.HI_P2P_S_MD_PARAM(data);
								// The enable flag is applied only for area 1, the area that init
								// asks about.
								if (md_param_temp.struArea.u32Area == 1) {
									myCamera.setAlarmState(md_param_temp.struArea.u32Enable);
								}
								break;
							case 20738:
								HiToast.showToast(mContext,getString(R.string.tips_alarm_setting_success));
								break;
						}
					} else {
						switch (msg.arg1) {
							case 20738:
								HiToast.showToast(mContext,getString(R.string.tips_alarm_setting_failed));
								break;
						}
					}
				}
				break;
				case HANDLE_MESSAGE_BIND_SUCCESS:
					myCamera.setPushState(1);
					myCamera.updateInDatabase(mContext);
					break;
				case HANDLE_MESSAGE_BIND_FAIL:
					myCamera.updateInDatabase(mContext);
					break;
				case HANDLE_MESSAGE_UNBIND_SUCCESS:
					myCamera.setPushState(0);
					myCamera.updateInDatabase(mContext);
					break;
				case HANDLE_MESSAGE_UNBIND_FAIL:
					myCamera.updateInDatabase(mContext);
					break;
			}
			// Runs after every message, whatever its code, so myCamera is saved even for unmatched
			// messages.
			myCamera.updateInDatabase(mContext);
		}
	};

	@Override
	public void receiveSessionState(HiCamera hiCamera, int i) {
	}

	@Override
	public void receiveIOCtrlData(HiCamera hiCamera, int avChannel, byte[] data, int type) {
		// Replies from other cameras are dropped by reference comparison; arg1 gets avChannel,
		// which handler matches against command numbers.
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

	private void init() {
		myCamera.registerIOSessionListener(this);
		myCamera.sendIOCtrl(20743, null);
		myCamera.sendIOCtrl(16656,null);
		myCamera.sendIOCtrl(28931,null);
		// Asks for the motion-detection settings of area 1, the only area whose reply handler
		// applies.
		HiChipDefines.HI_P2P_S_MD_PARAM mdparam = new HiChipDefines.HI_P2P_S_MD_PARAM(0,new HiChipDefines.HI_P2P_S_MD_AREA(1, 0, 0, 0, 0, 0,0));
		myCamera.sendIOCtrl(20737, mdparam.parseContent());
	}

	@Override
	public void onDestroyView() {
		// Removes the listener so no more IO replies are posted to handler after the view is gone.
		myCamera.unregisterIOSessionListener(this);
		super.onDestroyView();
	}
	public MyCamera getMyCamera() {
		return myCamera;
	}
	public void setMyCamera(MyCamera myCamera) {
		this.myCamera = myCamera;
	}
}
