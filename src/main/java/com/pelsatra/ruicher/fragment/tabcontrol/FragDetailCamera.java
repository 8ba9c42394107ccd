/*
 * Shows a camera's detail menu, where each button opens a sub-screen for the camera stored through
 * setMyCamera. Settings, live video, info, warning and wifi first check the camera's mIsConnect
 * flag and show an offline toast instead when it is false. The image and file screens open without
 * that check. Sub-screens are fragments that get the same camera object through setMyCamera, while
 * live video starts a separate activity.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.camera.VideoOnlineActivity;
import com.pelsatra.ruicher.activity.camera.bean.MyCamera;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraImage;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraInfo;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraSetting;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraVideo;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraWarning;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraWifi;

public class FragDetailCamera extends BaseFragment {
	/**
	 * Dereferenced in every camera button case of onClick, so it must be set before the user can
	 * tap those buttons.
	 */
	private MyCamera myCamera;
	
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_detail_camera, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle(mContext.getString(R.string.wenjian));
		setTitleLeftVisiable(true, getString(R.string.btn_back),
				getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(false, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_camera_btn_setting:
			// Offline guard: with no connection only the toast is shown and no screen opens; the
			// same guard repeats for video, info, warning and wifi.
			if(!myCamera.mIsConnect){
				LsToast.show(mContext.getString(R.string.shexiangtouyilixianzhengzaichongxinlianjie));
			}else{
				FragCameraSetting frag = new FragCameraSetting();
				frag.setMyCamera(myCamera);
				showFrag(frag);
			}
			break;
		case R.id.frag_camera_btn_image:
			// The image screen opens even when the camera is offline.
			FragCameraImage frag = new FragCameraImage();
			frag.setMyCamera(myCamera);
			showFrag(frag);
			break;
		case R.id.frag_camera_btn_file:
			FragCameraVideo frags = new FragCameraVideo();
			frags.setMyCamera(myCamera);
			// The file screen also skips the connection check, and it is opened with remote set to
			// false.
			frags.setRemote(false);
			showFrag(frags);
			break;
		case R.id.frag_camera_btn_video:
			if(!myCamera.mIsConnect){
				LsToast.show(mContext.getString(R.string.shexiangtouyilixianzhengzaichongxinlianjie));
			}else{
				// Only the camera's uid string crosses to the activity, under the "uid" key, not
				// the camera object itself.
				Bundle bundle = new Bundle();
				bundle.putString("uid", myCamera.getUid() );
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(getActivity(), VideoOnlineActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.frag_camera_btn_info:
			if(!myCamera.mIsConnect){
				LsToast.show(mContext.getString(R.string.shexiangtouyilixianzhengzaichongxinlianjie));
			}else{
				FragCameraInfo fragInfo = new FragCameraInfo();
				fragInfo.setMyCamera(myCamera);
				showFrag(fragInfo);
			}
			break;
		case R.id.frag_camera_btn_waing:
			if(!myCamera.mIsConnect){
				LsToast.show(mContext.getString(R.string.shexiangtouyilixianzhengzaichongxinlianjie));
			}else{
				FragCameraWarning fragWarn = new FragCameraWarning();
				fragWarn.setMyCamera(myCamera);
				showFrag(fragWarn);
			}
			break;
		case R.id.frag_camera_btn_wifi:
			if(!myCamera.mIsConnect){
				LsToast.show(mContext.getString(R.string.shexiangtouyilixianzhengzaichongxinlianjie));
			}else{
				FragCameraWifi fragWifi = new FragCameraWifi();
				fragWifi.setMyCamera(myCamera);
				showFrag(fragWifi);
			}
			break;
		// The title bar's left back button is routed through this same click handler.
		case R.id.app_left:
			onBack();
			break;
		}
	}

	public MyCamera getMyCamera() {
		return myCamera;
	}

	/**
	 * Call this before the fragment is shown, since onClick relies on it.
	 */
	public void setMyCamera(MyCamera myCamera) {
		this.myCamera = myCamera;
	}
}
