/*
 * Searches the local network for cameras with HiSearchSDK, asks the server whether each one is
 * already bound, and then lists the cameras as tappable rows. searchCamera clears the old state
 * and starts the search. Its callback stores the results and calls searchState, which posts a
 * delayed what-0 message and sends one binding query per camera. Replies passed to readMsg fill
 * listCameraStatus by uid. When the delayed message fires, cameraFind builds the rows. An unbound
 * camera returns its result as JSON under "data" to the previous fragment, and the refresh button
 * reruns the whole cycle.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.camera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hichip.tools.HiSearchSDK;
import com.hichip.tools.HiSearchSDK.HiSearchResult;
import com.hichip.tools.HiSearchSDK.OnSearchResult;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.net.controller.CameraController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class FragCameraList extends BaseFragment{

	@InjectView(R.id.frag_camera_list_panel)
	private LinearLayout linearLayout;
	
	private HiSearchSDK hiSearchSDK;
	/**
	 * The search callback replaces this list outright, so later clears and reads act on whichever
	 * list the SDK last delivered.
	 */
	private List<HiSearchResult> listCamera = new ArrayList<HiSearchSDK.HiSearchResult>();
	/**
	 * Binding state per camera uid, true when the reply's second field is 1; a uid with no entry
	 * here is shown as unbound.
	 */
	private Map<String, Boolean> listCameraStatus = new HashMap<String, Boolean>();
	private LayoutInflater layoutInflater;
	
	/**
	 * Only what 0 is handled; searchState posts it 5000 ms after the queries start, and it
	 * triggers cameraFind to draw the list.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				//处理查询超时
				cameraFind();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_camera_list, null);
		// Kept so cameraFind can inflate one row per camera later.
		layoutInflater = inflater;
		return view;
	}
	
	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle(mContext.getString(R.string.shexiangtouliebiao));
		setTitleLeftVisiable(true, mContext.getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(true, mContext.getString(R.string.refresh), null);
		
		init();
	}

	private void init() {
		searchCamera();
	}
	
	/**
	 * 搜索摄像头
	 */
	private void searchCamera(){
		//展示进度框等待摄像头搜索结果
		showProgressDialog();
		// The SDK is created once and reused on refresh; its callback chains straight into
		// searchState.
		if (hiSearchSDK == null) {
			hiSearchSDK = new HiSearchSDK(new OnSearchResult() {
				@Override
				public void searchResult(List<HiSearchResult> arg0) {
					listCamera = arg0;
					//查出结果后再去查询摄像头的绑定状态
					searchState();
				}
			});
		}
		// Reset before each search so a refresh neither appends duplicate rows nor keeps binding
		// states from the last run.
		listCamera.clear();
		listCameraStatus.clear();
		linearLayout.removeAllViews();
		//开始查询
		hiSearchSDK.search();
	}
	
	/**
	 * 查询摄像头状态信息
	 */
	private void searchState(){
		// This delay is the window for binding replies; the list is drawn when it ends, even if
		// some cameras never answered.
		mHandler.sendEmptyMessageDelayed(0, 5000);
		// Queries go out off the main thread, one per camera, 100 ms apart; for example, 10
		// cameras take about 1 s to send, well inside the 5 s window.
		new Thread() {
			public void run() {
				if (listCamera != null && listCamera.size() > 0) {
					for (HiSearchResult hiSearchResult : listCamera) {
						CameraController.queryBindingRequest(hiSearchResult.uid);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
		}.start();
	}
	
	/**
	 * 摄像头查询结束，展示结果列表
	 */
	private void cameraFind(){
		//等待指令二次反馈，间隔时间5秒，或者摄像头回复后关闭
		if (mHandler.hasMessages(0)) {
			// Drops any still-pending what-0 message so the list is not drawn a second time.
			mHandler.removeMessages(0);
		}
		//关闭进度条
		closeProgressAllDialog();
		// With no cameras found, no rows are added, but the result is still logged below.
		if (listCamera != null && listCamera.size() > 0) {
			//加入界面
			for (HiSearchResult hiSearchResult : listCamera) {
				View view = layoutInflater.inflate(R.layout.item_camera_list, null);
				TextView name = (TextView) view.findViewById(R.id.item_camera_list_name);
				TextView ip = (TextView) view.findViewById(R.id.item_camera_list_ip);
				TextView status = (TextView) view.findViewById(R.id.item_camera_list_status);
				name.setText(hiSearchResult.uid + "");
				ip.setText(hiSearchResult.ip + "");
				// The tag carries the search result, so the click listener reads it back from the
				// clicked view rather than the loop variable.
				view.setTag(hiSearchResult);
				// There are three cases: a reply of bound shows the label and only toasts on tap;
				// a reply of unbound, or no reply at all, hides the label and makes the row
				// selectable.
				if (listCameraStatus.containsKey(hiSearchResult.uid)) {
					if (listCameraStatus.get(hiSearchResult.uid)) {
						status.setVisibility(View.VISIBLE);
						view.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								LsToast.show(mContext.getString(R.string.gaishexiangtouyibeibangding));
							}
						});
					} else {
						status.setVisibility(View.INVISIBLE);
						view.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								HiSearchSDK.HiSearchResult hiSearchResult = (HiSearchSDK.HiSearchResult) v.getTag();
								// The chosen result is serialized to JSON under key "data" and
								// handed back to the previous fragment.
								Bundle bundle = new Bundle();
								bundle.putString("data", GsonKit.toJson(hiSearchResult));
								back2LastFrag(bundle);
							}
						});
					}
				} else {
					// No reply arrived in time, so the camera is treated as unbound.
					status.setVisibility(View.INVISIBLE);
					view.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							HiSearchSDK.HiSearchResult hiSearchResult = (HiSearchSDK.HiSearchResult) v.getTag();
							Bundle bundle = new Bundle();
							bundle.putString("data", GsonKit.toJson(hiSearchResult));
							back2LastFrag(bundle);
						}
					});
				}
				
				linearLayout.addView(view);
			}
		}
		LogUtils.e(TAG, "摄像头搜索结果列表：" + GsonKit.toJson(listCamera));
	}
	
	@Override
	public void onClick(View v) {
		// The left title button goes back, and the right (refresh) button reruns the full search.
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.app_right:
			searchCamera();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void readMsg(Object msg) {
		try {
			CameraController.queryBindingResponse((byte[])msg, new DecodeListener() {
				
				@Override
				public void onSuccess(Object obj) {
					// The decoded reply is split as "uid,state"; for example, "ABC,1" marks ABC
					// bound, and any other number marks it unbound.
					String[] cameraControlState = obj.toString().split(",");
					listCameraStatus.put(cameraControlState[0], Integer.parseInt(cameraControlState[1]) == 1 ? true : false);
					// The progress dialog closes early once every found camera has answered, but
					// the rows still wait for the delayed message; a repeat reply for one uid
					// overwrites its entry without raising the count.
					if (listCameraStatus.size() == listCamera.size()) {
						closeProgressAllDialog();
					}
				}
				
				@Override
				public void onError(Object obj) {
					LsToast.show(obj.toString());
				}
			});
		} catch (Exception e) {
			// A malformed reply (a missing field or a non-numeric state) is printed and dropped,
			// leaving that camera unbound.
			e.printStackTrace();
		}
	}
	
	
	
}
