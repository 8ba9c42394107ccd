/*
 * Shows one camera's SD card usage as a pie chart with MB labels, and formats the card after
 * confirmation. initView registers this fragment for the camera's IO callbacks, sends the SD info
 * query, and draws first figures from the cached device info. receiveIOCtrlData forwards replies
 * from this camera to the main-thread handler. The handler redraws on an SD info reply; on a
 * format reply it closes the progress dialog, toasts and goes back. setMyCamera has to be called
 * before the view is created, since initView reads the camera's device info, and onBack
 * unregisters the listener.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.camera;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.hichip.callback.ICameraIOSessionCallback;
import com.hichip.content.HiChipDefines;
import com.hichip.control.HiCamera;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.camera.bean.MyCamera;
import com.pelsatra.ruicher.view.RcButton;

import roboguice.inject.InjectView;

/**
 * 摄像头SD卡管理
 */
public class FragCameraSdkSet extends BaseFragment implements ICameraIOSessionCallback{

	@InjectView(R.id.frag_detail_camera_sdk_img)
    private ImageView view;// 自定义的饼图
	@InjectView(R.id.frag_detail_camera_sdk_img_bg)
	private ImageView viewBg;// 自定义的饼图的背景图
	@InjectView(R.id.frag_detail_camera_sdk_used_size)
	private TextView usedText;
	@InjectView(R.id.frag_detail_camera_sdk_has_size)
	private TextView hasText;
	@InjectView(R.id.frag_detail_camera_sdk_btn)
	private RcButton rcButton;
	
	/**
	 * Sizes as reported by the camera; the labels show each divided by 1024 with an MB suffix.
	 */
	private int free = 0;
	private int total = 0;
	private int used = 0; 
	
	private MyCamera myCamera;
	
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_detail_camera_sdk, null);
		return view;
	}
	
	@Override
	public void onCoreViewCreated(View arg0, Bundle arg1) {
		setTitle(mContext.getString(R.string.sdcardshezhi));
		setTitleLeftVisiable(true, mContext.getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(false, null);
		
		initView();
	}
	
	private void initView() {
		if (myCamera != null) {
			// The listener is registered before the query so the reply can reach
			// receiveIOCtrlData.
			myCamera.registerIOSessionListener(this);
			// 查询SD卡信息
			myCamera.sendIOCtrl(28946, new byte[0]);
		}
		
		// First values come from the cached device info and are drawn at once, before the SD info
		// reply arrives.
		HiChipDefines.HI_P2P_GET_DEV_INFO_EXT s = myCamera.getDeciveInfo();
		free = s.s32SDFreeSpace;
		total = s.s32SDTotalSpace;
		
		used = total - free;
		
		setUsed();
		
		hasText.setText(String.valueOf(total / 1024) + " MB");
		usedText.setText(String.valueOf(used / 1024) + " MB");
	}
	
	/**
	 * 设置图形百分比
	 */
	private void setUsed() {
		// Percentage used, where the +1 keeps the divisor nonzero when total is 0 and the long
		// cast keeps used*100 from overflowing int; for example, used 3000 and total 9999 give
		// 300000/10000 = 30.
		int num =  (int) (((long) used * 100) / (total + 1));
		
		// 自定义的背景图的形状
		ArcShape mArcShape = new ArcShape(0, 360);
		// A full 360-degree disc in gray sits behind the usage slice.
		ShapeDrawable mShapeDrawable = new ShapeDrawable(mArcShape);
		mShapeDrawable.getPaint().setColor(getResources().getColor(R.color.gray));// 背景颜色
		mShapeDrawable.getPaint().setStyle(Paint.Style.FILL);// 只填充内部
		viewBg.setBackgroundDrawable(mShapeDrawable);

		// 自定义的饼图形状
		int jiaodu = num * 360 / 100;
		
		// The sweep starts at -90 degrees so the slice grows clockwise from the top; for example,
		// 30 percent gives 30*360/100 = 108 degrees.
		ArcShape mArcShapeView = new ArcShape(-90, jiaodu);
		ShapeDrawable mShapeDrawableView = new ShapeDrawable(mArcShapeView);
		mShapeDrawableView.getPaint().setColor(getResources().getColor(R.color.sdk_color));
		mShapeDrawableView.getPaint().setStyle(Paint.Style.FILL);// 设置填充样式
		view.setBackgroundDrawable(mShapeDrawableView);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.frag_detail_camera_sdk_btn:
			// The card is formatted only from the confirm button; cancel just closes the dialog.
			SweetAlertDialog sd = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
			sd.setTitleText(mContext.getString(R.string.niquedinggeshihuasdcardma));
			sd.setContentText("");
			sd.setConfirmText(mContext.getString(R.string.sure));
			sd.setCancelText(mContext.getString(R.string.cancel));
			sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismiss();
					formatSDCard();
				}
			});
			sd.show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 格式化SD卡
	 */
	private void formatSDCard(){
		// The dialog stays up until the format reply reaches the handler.
		showProgressDialog();
		myCamera.sendIOCtrl(28947, null);
	}
	
	@Override
	public boolean onBack() {
		// Guards the unregister call when no camera was ever set.
		if (myCamera != null) {
			myCamera.unregisterIOSessionListener(this);
		}
		return super.onBack();
	}
	
	@Override
	public void receiveSessionState(HiCamera arg0, int arg1) {
	}
	
	@Override
	public void receiveIOCtrlData(HiCamera camera, int avChannel, byte[] buffer,
			int index) {
		// Only replies from this fragment's camera are handled. The buffer is copied into a Bundle
		// and posted, so the UI updates run on the handler's thread.
		if(camera == myCamera){
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", buffer);
			// arg1 carries avChannel, which the handler then switches on as the command code, and
			// arg2 carries index.
			Message msg = handler.obtainMessage();
			msg.what = -1879048189;
			msg.obj = camera;
			msg.arg1 = avChannel;
			msg.arg2 = index;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1879048189:
				// Only messages with index 0 are processed; any others are dropped.
				if (msg.arg2 != 0) break;
				byte[] data = msg.getData().getByteArray("data");
				switch (msg.arg1) {
					case 28946:
						// SD卡信息
						HiChipDefines.HI_P2P_S_SD_INFO HI_P2P_S_SD_INFO = new HiChipDefines.HI_P2P_S_SD_INFO(data);
						// A zero-space reply sets used to 0 and leaves total as read from the
						// device info.
						if (HI_P2P_S_SD_INFO.u32Space == 0) {
							used = 0;
						} else {
							total = HI_P2P_S_SD_INFO.u32Space;
							used = HI_P2P_S_SD_INFO.u32Space - HI_P2P_S_SD_INFO.u32LeftSpace;
						}
						setUsed();
						usedText.setText(String.valueOf(used / 1024) + " MB");
						hasText.setText(String.valueOf(total / 1024) + " MB");
						break;
					// After the success toast, onBack unregisters the listener and leaves the
					// screen.
					case 28947:
						// 格式化完成
						closeProgressAllDialog();
						LsToast.show(getString(R.string.tips_format_sd_card_success));
						onBack();
				}
				break;
			}
		}

	};

	/**
	 * @return the myCamera
	 */
	public MyCamera getMyCamera() {
		return myCamera;
	}

	/**
	 * @param myCamera the myCamera to set
	 */
	public void setMyCamera(MyCamera myCamera) {
		this.myCamera = myCamera;
	}

	
	
	
	

}
