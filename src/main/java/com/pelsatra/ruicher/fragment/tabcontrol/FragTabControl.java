/*
 * Shows the current group's devices as a grid of tiles and turns taps on those tiles into either a
 * direct command or a detail screen. On view creation it sets the title and clears and reconnects
 * the cameras, then loads the control list into listData and builds the adapter, whose tap
 * handlers run only after HttpKit.checkZr succeeds. Network pushes arrive through the two readMsg
 * overloads: the byte array form decodes one channel state change and patches the matching tiles
 * in place, and both forms then call refreshView to reload the grid. Camera sessions are kept in
 * MainActivity's static cameraMap and cameraStatus, which are written both here and from camera
 * session callbacks. Scanned codes come back through onResult and are matched against the control
 * list by only-code.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import Operator.PBOperator;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.hichip.callback.ICameraIOSessionCallback;
import com.hichip.control.HiCamera;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.net.tcp.CoreTcpUtil;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.widget.LsTextView;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.activity.camera.LiveViewActivity;
import com.pelsatra.ruicher.activity.camera.bean.MyCamera;
import com.pelsatra.ruicher.adapter.ControlPanelAdapter;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.TabControlManager;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.database.model.DeviceBean;
import com.pelsatra.ruicher.database.model.FriendBean;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.extension.PopuwindowCustomKey;
import com.pelsatra.ruicher.extension.PopuwindowHome;
import com.pelsatra.ruicher.fragment.tabcontrol.camera2.FragDetailCamera2;
import com.pelsatra.ruicher.fragment.web.FragWebControl;
import com.pelsatra.ruicher.net.controller.OperateController;
import com.pelsatra.ruicher.net.controller.TabControlController;
import com.pelsatra.ruicher.net.http.HttpKit;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.SharedPreferencesUtil;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcCircleImageView;
import com.scanzbar.zbar.CaptureActivity;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 控制页面
 */
public class FragTabControl extends BaseFragment {
	/**
	 * Title text; homePopuwindow adds a drawable and a click listener that opens the group picker
	 * when more than one group exists.
	 */
	@InjectView(R.id.app_title)
	private LsTextView titleText;

	/**
	 * Avatar button filled by Utils.loadUserPhoto; its id is handled in onClick by opening the
	 * main activity's menu.
	 */
	@InjectView(R.id.app_left)
	private RcCircleImageView titleLeftBtn;

	/**
	 * formatTitle shows exactly one of this button and titleRightBtnScan: this one for the group
	 * owner, or when no user is loaded, and the scan button otherwise.
	 */
	@InjectView(R.id.app_right)
	private ImageButton titleRightBtn;
	@InjectView(R.id.app_right_scan)
	private ImageButton titleRightBtnScan;

	/**
	 * Grid of device tiles; its adapter is set once in changeGridViewData and then only refreshed.
	 */
	@InjectView(R.id.frag_tab_control_gridview)
	private GridView gridView;

	/**
	 * Hidden in init when the TCP link is already active, and again whenever a binary state
	 * message reaches readMsg(Object).
	 */
	@InjectView(R.id.app_pro)
	private ProgressBar appPro;

	/**
	 * Group picker popup; choosing a group calls refreshView so the title and tiles follow the new
	 * current group.
	 */
	private PopuwindowHome popuwindowHome;

	/**
	 * Popup behind the right button; its clicks are forwarded to onClick, which handles its scan
	 * and add rows.
	 */
	private PopuwindowCustomKey popuwindowCustomKey;

	/**
	 * Tile models for the grid. changeGridViewData and refreshView replace the whole list, while
	 * changeOnlineStatus and readMsg(Object) change its elements in place.
	 */
	private List<ControlModel> listData;

	/**
	 * Built in changeGridViewData whenever it is null or listData is empty; otherwise the same
	 * instance is refreshed with the new list.
	 */
	private ControlPanelAdapter adapter;

	/**
	 * Maps a device mac to "userId in base 36,productId". Entries are added once and kept for the
	 * fragment's lifetime, so later device changes do not replace them.
	 */
	private Map<String, String> openDeviceMap = new HashMap<>();

	/**
	 * Time of the last web-page request sent from downloadOpenHtml, used to space requests by
	 * RuicherConfig.minRequestOpenWebView.
	 */
	private long lastRequestWebView = 0;

	/**
	 * Request code passed to startActivityForResult when the scanner is opened from onClick.
	 */
	public static final int SCANNIN_GREQUEST_CODE = 1;
	private Map<String,Long> mapOpen = new HashMap<>();
	@Override
	public View onCoreCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the returned view becomes the fragment's root.
		View view = inflater.inflate(R.layout.frag_tab_control, null);
		return view;
	}


	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {

		// Reads the current group's name with no null check, so a current group must exist by this
		// point; refreshView checks for null before its own formatTitle call.
		formatTitle(ManagerFactory.getGroupManager().getCurGroup().getGroupName());
		Utils.loadUserPhoto(this, titleLeftBtn);

		// init runs after the title is set and before the custom-key popup exists, so nothing in
		// init may use popuwindowCustomKey.
		init();

		// 添加自定义
		popuwindowCustomKey = new PopuwindowCustomKey(mContext, false, true,
				false, false,true);
		// Routing popup row clicks through this fragment's onClick lets the scan and add rows
		// share one switch with the title bar buttons.
		popuwindowCustomKey
				.setListener(new PopuwindowCustomKey.PopuwindownListener() {

					@Override
					public void onClick(View v) {
						FragTabControl.this.onClick(v);
					}
				});

	}


	private void formatTitle(String title) {

		// A null or empty title leaves the previous text; only an exact match of the default house
		// name is swapped for the localized string.
		if(!StringUtil.isEmpty(title)){
			if(title.equals("我的房屋")){
				title = mContext.getString(R.string.wodefangwu);
			}
			titleText.setText("" + title);
		}

		// Same ownership rule as the add-device branch of onClick: a logged-in user who is not the
		// group owner gets the scan button instead of the add menu.
		if(UserManager.getUserBean()!=null&&ManagerFactory.getGroupManager().getCurGroup().getOwnerAcctid() != UserManager.getUserBean().getAcctid()){
			titleRightBtnScan.setVisibility(View.VISIBLE);
			titleRightBtn.setVisibility(View.GONE);
		}else{
			titleRightBtnScan.setVisibility(View.GONE);
			titleRightBtn.setVisibility(View.VISIBLE);
		}
	}


	private void init() {
		// Both static camera maps are emptied here, so regisListentCamera builds and connects a
		// fresh MyCamera for every camera channel. Without this, entries left in the maps would
		// only get their password and online flag refreshed. The cameras of the last view are
		// disconnected first, so their sessions don't stay open beside the new ones.
		for (MyCamera camera : MainActivity.cameraMap.values()) {
			camera.disconnect();
		}
		MainActivity.cameraMap.clear();
		MainActivity.cameraStatus.clear();

		// On the first call adapter is still null, so changeGridViewData creates the adapter and
		// attaches it to the grid.
		changeGridViewData();

		// 隐藏进度条
		if (CoreTcpUtil.isActive())
			appPro.setVisibility(View.INVISIBLE);

		// 首页选组
		popuwindowHome = new PopuwindowHome(getActivity());
		// The picker is rebuilt on each init, so its listener always points at this fragment
		// instance.
		popuwindowHome
				.setListener(new PopuwindowHome.PopuwindownListener() {

					@Override
					public void onClick() {
						refreshView();
					}
				});

		HttpKit.checkList(FragTabControl.this);
	}

	/**
	 * Time of the last locally issued switch command; readMsg vibrates only when a message arrives
	 * within RuicherConfig.delayTime of it. Its starting value of 0 keeps pushes received before
	 * any tap from vibrating.
	 */
	private long time = 0;
	//开始打开的设备网页
	private void downloadOpenHtml(){
		// Does nothing without a list or when appConnectGetwayTime is not positive. Otherwise it
		// collects one entry per custom-page device and sends the whole map, including entries
		// added on earlier calls, at most once per configured interval.
		if(listData == null || RuicherConfig.appConnectGetwayTime <= 0){
			return;
		}
		for (ControlModel cm : listData) {
			if (cm.getBean() instanceof ChannelBean) {
				ChannelBean info = (ChannelBean) cm.getBean();
				// Classes 101, 102 and 131 are the same classes that clickQuick and clickItem open
				// in FragWebControl.
				if (info.getDeviceclas() != 101 && info.getDeviceclas() != 102 && info.getDeviceclas() != 131)  continue;
				// Several channels of one device share a mac, so the database is queried only for
				// the first of them.
				if(openDeviceMap.containsKey(info.getDeviceMac())){
					//如果已经生成了地址就不需要执行
					continue;
				}
				Map<String, Object> map = new HashMap<>();
				map.put("deviceMac", info.getDeviceMac());
				LogUtils.e(TAG,"deviceMac = " + info.getDeviceMac());
				// Only the first matching device record is used; when none is found no entry is
				// stored and the lookup is retried on the next call.
				List<DeviceBean> list = ManagerFactory.getDeviceManager().getListByParams(map);
				if(list != null &&list.size() >0){
					DeviceBean device = list.get(0);
					long userid = device.getUserId();
					long pid  = device.getProductId();

					// Radix 36 uses digits and lowercase letters, so a userId of 1295 becomes "zz"
					// and, with product id 7, the stored value is "zz,7".
					String s = Long.toString(userid, 36);
					openDeviceMap.put(info.getDeviceMac(),s+","+pid);

					LogUtils.e(TAG,"long userid = " + userid);
					LogUtils.e(TAG,"userId = " + s + " pid = " + pid);
				}
			}
		}
		//请求打开页面
		if(System.currentTimeMillis() - lastRequestWebView > RuicherConfig.minRequestOpenWebView){
			// Sent even when openDeviceMap is empty. lastRequestWebView starts at 0, so the first
			// call passes unless the interval is set larger than the current epoch time.
			TabControlController.requestOpenDeviceWebView(openDeviceMap);
			lastRequestWebView = System.currentTimeMillis();
		}
	}


	/**
	 * Posts to the UI thread, where it sets the online flag on every channel tile of the device
	 * whose mac matches and then refreshes the grid. `isAttached()` is checked inside the Runnable
	 * because the fragment may be detached by the time it runs.
	 */
	private void changeOnlineStatus(final String devicemac,final boolean online,boolean callBack){
		//回到主线程刷新页面数据
		try {
			// Without an attached activity the status change is dropped and the tiles keep their
			// old flag until the next reload.
			if(getActivity() != null){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//修改该设备所有通道的在线状态
						for(int j =0; j< listData.size();j++){
							if(listData.get(j).getBean() instanceof  ChannelBean){
								final ChannelBean infoChannel = (ChannelBean) listData.get(j).getBean();

								// This match is exact and case-sensitive, unlike readMsg(Object),
								// which uppercases both macs before comparing.
								if(infoChannel.getDeviceMac().equals(devicemac)){
									listData.get(j).setOnline(online);
								}
							}
						}
						if(isAttached()){
							try {
								adapter.refreshList(listData);
								adapter.notifyDataSetChanged();
								gridView.postInvalidate();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void regisListentCamera() {

		// For each camera tile of class 122 an existing camera only gets its password and its
		// current online flag refreshed. Otherwise a new camera is built, given a session
		// callback, connected, stored in cameraMap by mac and sent three IO control requests.
		for (ControlModel cm : listData) {

			if (cm.getBean() instanceof ChannelBean) {
				ChannelBean info = (ChannelBean) cm.getBean();
				if (info.getDeviceclas() == 122) {
					// cameraMap is keyed by mac, so a second class-122 channel with the same mac
					// reuses the first camera instead of opening another session.
					if (MainActivity.cameraMap.containsKey(info.getDeviceMac())) {
						//摄像头的密码，如果本地数据库已经修改，就更换
						ChannelBean channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(info.getDeviceMac(),info.getChannelNumber());
						// A password stored in the local channel table replaces the camera's
						// current one; with no matching row the camera keeps what it has.
						if(channelBean != null){
							MainActivity.cameraMap.get(info.getDeviceMac()).setPassword(channelBean.getPassword());
						}

						// mIsConnect holds the last state written by the session callback, so
						// tiles rebuilt from the database show the known connection state right
						// away.
						changeOnlineStatus(info.getDeviceMac(),MainActivity.cameraMap.get(info.getDeviceMac()).mIsConnect,false);

					} else {
						// 设置回调函数
						String nickName = info.getChannelNickName();
						String uid = info.getDeviceMac();
						String username = info.getAccount();
						String password = info.getPassword();

						//优先使用本地数据库中的摄像头密码
						ChannelBean channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(info.getDeviceMac(),info.getChannelNumber());
						if(channelBean != null){
							password = channelBean.getPassword();
						}

						// The password comes from the local channel row when one exists for this
						// mac and channel number, and from the tile's own record otherwise.
						MyCamera camera = new MyCamera(nickName, uid, username,
								password);

						camera.saveInCameraList();
						// changeOnlineStatus posts its work to the UI thread, so it can be called
						// from this callback whatever thread the camera library uses.
						camera.registerIOSessionListener(new ICameraIOSessionCallback() {
							@Override
							public void receiveIOCtrlData(HiCamera hiCamera, int i, byte[] bytes, int i1) {

							}

							@Override
							public void receiveSessionState(final HiCamera hiCamera, final int i) {
								try {
									// The password lookup here always uses channel 0, not the
									// channel number of the tile that created the camera.
									ChannelBean dbChannel = ManagerFactory.getChannelManager().getChannelBeanByMacNum(hiCamera.getUid(),0);

									// The log text marks 1 as connecting, 0 as disconnected, 4 as
									// logged in and 3 as wrong password. Only 4 marks the tiles
									// online, and any other code leaves both the tiles and
									// cameraStatus unchanged.
									switch (i) {
										case 1:
											changeOnlineStatus(hiCamera.getUid(),false,true);
											LogUtils.e(TAG, "摄像头CAMERA_CONNECTION_STATE_CONNECTING");
											if(MainActivity.cameraMap.containsKey(hiCamera.getUid())){
												MainActivity.cameraMap.get(hiCamera.getUid()).mIsConnect = false;
											}
											MainActivity.cameraStatus.put(hiCamera.getUid(), i);
											break;
										case 0:
											LogUtils.e(TAG, "摄像头CAMERA_CONNECTION_STATE_DISCONNECTED");
											changeOnlineStatus(hiCamera.getUid(),false,true);
											if(MainActivity.cameraMap.containsKey(hiCamera.getUid())){
												MainActivity.cameraMap.get(hiCamera.getUid()).mIsConnect = false;
											}
											// On disconnect and on a wrong password the camera
											// takes the password from the local table again, so a
											// later connect, such as the retry in clickItem, uses
											// the stored value.
											if(dbChannel != null && MainActivity.cameraMap.containsKey(hiCamera.getUid())){
												MainActivity.cameraMap.get(hiCamera.getUid()).setPassword(dbChannel.getPassword());
											}
											MainActivity.cameraStatus.put(hiCamera.getUid(), i);
											break;
										case 4:
											changeOnlineStatus(hiCamera.getUid(),true,true);

											LogUtils.e(TAG, "摄像头CAMERA_CONNECTION_STATE_LOGIN");

											if(MainActivity.cameraMap.containsKey(hiCamera.getUid())){
												MainActivity.cameraMap.get(hiCamera.getUid()).mIsConnect = true;
											}
											MainActivity.cameraStatus.put(hiCamera.getUid(), i);

											break;
										case 3:
											changeOnlineStatus(hiCamera.getUid(),false,true);

											LogUtils.e(TAG, "摄像头CAMERA_CONNECTION_STATE_WRONG_PASSWORD");
											if(MainActivity.cameraMap.containsKey(hiCamera.getUid())){
												MainActivity.cameraMap.get(hiCamera.getUid()).mIsConnect = false;
											}

											if(dbChannel != null && MainActivity.cameraMap.containsKey(hiCamera.getUid())){
												MainActivity.cameraMap.get(hiCamera.getUid()).setPassword(dbChannel.getPassword());
											}
											MainActivity.cameraStatus.put(hiCamera.getUid(), i);
											break;
										default:
											break;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});

						// connect is called before the camera is put into cameraMap. A state
						// reported in that gap still updates the tiles and cameraStatus but not
						// mIsConnect, because the callback checks containsKey first.
						camera.connect();

						MainActivity.cameraMap.put(camera.getUid(), camera);

						camera.sendIOCtrl(20743, null);
						camera.sendIOCtrl(16656, null);
						camera.sendIOCtrl(28931, null);
					}

				}
			}

		}

	}

	// 更新设备列表
	private void changeGridViewData() {

		// While the player list is being refreshed, only the cached models are updated. The
		// database reload, web-page request and camera registration are all skipped, and nothing
		// is redrawn if the adapter does not exist yet.
		if (RuicherConfig.refreshPlayerInfoIng) {
			//正在刷新云眼设备列表，只更新缓存的ControlModel
			listData = TabControlManager.cacheListModel(listData);
			if (adapter != null && listData.size() > 0) {
				adapter.refreshList(listData);
				adapter.notifyDataSetChanged();
				gridView.postInvalidate();
			}
		} else {

			// The list is replaced before downloadOpenHtml and regisListentCamera run, because
			// both iterate the new listData.
			listData = TabControlManager.getControlList();

			downloadOpenHtml();

			// 注册监听摄像头
			regisListentCamera();
			// An empty list always takes the else branch, so each reload of an empty list builds a
			// new adapter and sets it on the grid again.
			if (adapter != null && listData.size() > 0) {
				adapter.refreshList(listData);
				adapter.notifyDataSetChanged();
				gridView.postInvalidate();
			} else {
				adapter = new ControlPanelAdapter(mContext, listData);
				// The logo area runs the quick action and the description area opens the detail
				// screen; both first pass the tile's ControlModel, read from the view tag, to
				// HttpKit.checkZr and show its error text on failure.
				adapter.setItemLogoOnClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						final Object tag = v.getTag();
						final ControlModel cm = (ControlModel) tag;
						HttpKit.checkZr(FragTabControl.this, cm, new CoreBaseListener() {

									@Override
									public void onComplete(String json) {

										clickQuick(tag);
									}

									@Override
									public void onError(String error) {

										LsToast.show(error);
									}
								});
					}
				});
				adapter.setItemDscOnClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Object tag = v.getTag();
						final ControlModel cm = (ControlModel) tag;
						HttpKit.checkZr(FragTabControl.this, cm, new CoreBaseListener() {

							@Override
							public void onComplete(String json) {
								clickItem(tag);
							}

							@Override
							public void onError(String error) {
								LsToast.show(error);
							}
						});
					}
				});
				gridView.setAdapter(adapter);
			}
		}

	}

	// 快捷操作
	public void clickQuick(Object tag) {
		// Looks at the bean type first and then, for channels, at deviceclas. Switch-like classes
		// send a command at once, while most others open a detail fragment; a class that no branch
		// lists does nothing.
		if (tag != null && tag instanceof ControlModel) {

			ControlModel cm = (ControlModel) tag;

			if (cm.getBean() instanceof ChannelBean) {
				ChannelBean info = (ChannelBean) cm.getBean();

				
				// Classes 22 and 11 toggle the channel and record the tap time, so the matching
				// state push makes the phone vibrate.
				if (info.getDeviceclas() == 22 || info.getDeviceclas() == 11) {
					// 单向开关和未知设备
					String mac = info.getDeviceMac();
					int channelNum = info.getChannelNumber();
					// Only state 0 becomes 1; 1, or any other stored value such as 2, sends 0.
					int state = info.getChannelState() == 0 ? 1 : 0;
					TabControlController.channelOperationRequestCS(mac,
							channelNum, state);
					time = System.currentTimeMillis();
				}else if (info.getDeviceclas() == 81|| info.getDeviceclas() == 141 || info.getDeviceclas() == 91) {
					// 空调 三向开关
					String mac = info.getDeviceMac();
					int channelNum = info.getChannelNumber();
					int state = info.getChannelState() == 0 ? 1 : 0;
					time = System.currentTimeMillis();
					TabControlController.channelOperationThreeWayRequestCS(mac,
							channelNum, state);
				} else if (info.getDeviceclas() == 31) {
					// 红外设备
					FragDetailInfrared frag = new FragDetailInfrared();
					frag.setControlModel(cm);
					showFrag(frag);
				}else if (info.getDeviceclas() == 101 || info.getDeviceclas() == 102) {
					// 自定义页面
					FragWebControl frag = new FragWebControl();
					frag.setControlModel(cm);
					showFrag(frag);
				} else if (info.getDeviceclas() == 71 || info.getDeviceclas() == 72) {
					// 磁力锁和电磁阀
					FragDetailMagnet frag = new FragDetailMagnet();
					frag.setControlModel(cm);
					showFrag(frag);
				} else if (info.getDeviceclas() == 41) {
					// 小夜灯
					FragDetailNightLight frag = new FragDetailNightLight();
					frag.setControlModel(cm);
					showFrag(frag);
				}
				else if (info.getDeviceclas() == 131) {
					FragWebControl frag = new FragWebControl();
					frag.setControlModel(cm);
					showFrag(frag);

				} else if (info.getDeviceclas() == 61 || info.getDeviceclas() == 62 || info.getDeviceclas() == 63) {
					// 漏水检测仪
					FragDetailLeakWater frag = new FragDetailLeakWater();
					frag.setControlModel(cm);
					showFrag(frag);
				} else if (info.getDeviceclas() == 261) {
					// 烟感
					FragDetailSmoke frag = new FragDetailSmoke();
					frag.setControlModel(cm);
					showFrag(frag);
				} else if (info.getDeviceclas() == 171) {
					// 声光报警器
					FragDetailWarning frag = new FragDetailWarning();
					frag.setControlModel(cm);
					showFrag(frag);
				} else if (info.getDeviceclas() == 161) {
					// 球阀
					String mac = info.getDeviceMac();
					int channelNum = info.getChannelNumber();
					int state = info.getChannelState() == 0 ? 1 : 0;
					TabControlController.channelOperationRequestCS(mac,
							channelNum, state);
					time = System.currentTimeMillis();
				} else if (info.getDeviceclas() == 122) {
					// 摄像头122
					// channel 中保存的mac是可以直接使用的
					String uid = info.getDeviceMac();
					// Only a camera already registered by regisListentCamera opens; a tap on a
					// class-122 tile whose mac is missing from cameraMap does nothing.
					MyCamera camera = MainActivity.cameraMap.get(uid);
					if (camera != null) {
						camera.setGroupId(info.getGroupId());
						FragDetailCamera frag = new FragDetailCamera();
						frag.setMyCamera(camera);
						showFrag(frag);
					}
				} else if (info.getDeviceclas() == 123) {
					// 摄像头123
					// channel 中保存的mac是可以直接使用的
					String uid = info.getDeviceMac();
					String username = info.getAccount();
					String password = info.getPassword();
					// Class 123 cameras are not kept in cameraMap; their credentials are taken
					// from the channel record each time.
					connectCamera2(uid, username, password, cm);
				} else if (info.getDeviceclas() == 181) {
					// 窗帘
					int pos = info.getCurtainsPos();
					// A position of exactly 100 sends the first fixed frame, and every other value
					// sends the second. Both frames are passed to operateOpen unchanged.
					if (pos == 100) {
						OperateController
								.operateOpen(info.getDeviceMac(),
										"55FEFE0302F925");
					}else {
						OperateController
						.operateOpen(info.getDeviceMac(),
								"55FEFE0301B924");
					}
				} else if (info.getDeviceclas() == 151) {
					// 语音系列
					
					FragDetailVoice frag = new FragDetailVoice();
					frag.setControlModel(cm);
					showFrag(frag);
				} else if (info.getDeviceclas() == 211) {
					// music mini
					if (StringUtil.isAllNumber(info.getMusicUuid())) {
						// isAllNumber does not bound the length, so a uuid longer than a long can
						// hold, such as the 20 digits "12345678901234567890" against a maximum of
						// 9223372036854775807, fails in parseLong and shows the same message as a
						// non-numeric uuid.
						try {
							FragDetailMusic frag = new FragDetailMusic();
							frag.setDeviceId(Long.parseLong(info.getMusicUuid()));
							frag.setControlModel(cm);
							showFrag(frag);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							LsToast.show("请使用新版背景音乐");
						}
					} else {
						LsToast.show("请使用新版背景音乐");
					}
					
				} else if (info.getDeviceclas() == 231 || info.getDeviceclas() == 234 || info.getDeviceclas() == 235) {
					// 门锁
					FragDetailDoorLock frag = new FragDetailDoorLock();
					frag.setControlModel(cm);
					showFrag(frag);
				}else if (info.getDeviceclas() == 232 || info.getDeviceclas() == 236 || info.getDeviceclas() == 233) {
					// 门锁
					if(info.getDeviceclas() == 236){
						// Within this lock family only class 236 uses the BLE detail screen; 232
						// and 233 use the other one.
						FragDetailDoorLockHaoLiShiBLE frag = new FragDetailDoorLockHaoLiShiBLE();
						frag.setControlModel(cm);
						showFrag(frag);
					}else {
						FragDetailDoorLockHaoLiShi frag = new FragDetailDoorLockHaoLiShi();
						frag.setControlModel(cm);
						showFrag(frag);
					}
				}else if (info.getDeviceclas() == 201 || info.getDeviceclas() == 203) {
					FragDetailPowerDevice frag = new FragDetailPowerDevice();
					frag.setControlModel(cm);
					showFrag(frag);
				}else if (info.getDeviceclas() == 202) {
					FragDetailPowerDeviceBLE frag = new FragDetailPowerDeviceBLE();
					frag.setControlModel(cm);
					frag.setRoleNo(1);
					showFrag(frag);
				}else if (info.getDeviceclas() == 251) {
					FragDetailAurora frag = new FragDetailAurora();
					frag.setControlModel(cm);
					showFrag(frag);
				}else if (info.getDeviceclas() == 221) {
					FragDetailPowerHouse frag = new FragDetailPowerHouse();
					frag.setControlModel(cm);
					showFrag(frag);
				}else if (info.getDeviceclas() == 241 || info.getDeviceclas() == 242 || info.getDeviceclas() == 243) {
					// Classes 241 to 243 always send state 1 instead of toggling, and the tap time
					// is not recorded, so the reply does not vibrate.
					String mac = info.getDeviceMac();
					int channelNum = info.getChannelNumber();
					int state = 1;
					TabControlController.channelOperationRequestCS(mac,
							channelNum, state);
				}else if (info.getDeviceclas() == 271) {
					// NFC门禁
					FragDetailHce frag = new FragDetailHce();
					frag.setControlModel(cm);
					showFrag(frag);
				}
			} else if (cm.getBean() instanceof InfraredBean) {
				InfraredBean info = (InfraredBean) cm.getBean();
				// Types 1, 2, 5 and 6 have their own screens; every other type, such as 3 or 4,
				// opens the IPTV screen.
				switch (info.getType()) {
				case 1:
					// 空调
					FragDetailAirCond frag = new FragDetailAirCond();
					frag.setInfraredBean(info);
					showFrag(frag);
					break;
				case 2:
					FragDetailTV frag2 = new FragDetailTV();
					frag2.setInfraredBean(info);
					showFrag(frag2);
					break;
				case 5:

					FragDetailCustomkey mylsFragDetailCustomkey = new FragDetailCustomkey();

					mylsFragDetailCustomkey.setInfraredBean(info);
					showFrag(mylsFragDetailCustomkey);

					break;
				case 6:

					FragDetailProjector mylsFragDetailProjector = new FragDetailProjector();

					mylsFragDetailProjector.setInfraredBean(info);
					showFrag(mylsFragDetailProjector);

					break;
				default:
					// IPTV
					FragDetailIPTV frag3 = new FragDetailIPTV();
					frag3.setInfraredBean(info);
					showFrag(frag3);
					break;
				}
			} else if (cm.getBean() instanceof TouchSwitchBean) {
				// 触屏开关
				time = System.currentTimeMillis();
				// The time is recorded before the request, so a push arriving within delayTime
				// vibrates.
				TouchSwitchBean info = (TouchSwitchBean) cm.getBean();
				OperateController.operateTouchSwitchRequest(info);
			}
		}
	}

	// 详情页面
	public void clickItem(Object tag) {
		// Uses the same dispatch as clickQuick, except that classes clickQuick commands directly
		// open detail screens here: switch-like classes, valve, curtain, 241 to 243 and touch
		// switches. No tap time is recorded, so replies to actions started from these screens do
		// not vibrate through this field.
		if (tag != null && tag instanceof ControlModel) {

			ControlModel cm = (ControlModel) tag;

			if (cm.getBean() instanceof ChannelBean) {
				ChannelBean info = (ChannelBean) cm.getBean();
				// Single-way, air-conditioner, three-way and unknown devices share one switch
				// detail screen.
				if (info.getDeviceclas() == 22 || info.getDeviceclas() == 81 || info.getDeviceclas() == 141 || info.getDeviceclas() == 91
						|| info.getDeviceclas() == 11) {
					// 单向开关和空调和未知设备和三向开关
					FragDetailSwitch frag = new FragDetailSwitch();
					frag.setControlModel(cm);
					showFrag(frag);
				} else if (info.getDeviceclas() == 31) {
					// 红外设备
					FragDetailInfrared frag = new FragDetailInfrared();
					frag.setControlModel(cm);
					showFrag(frag);
				} else if (info.getDeviceclas() == 101 || info.getDeviceclas() == 102) {
					// 自定义页面
					FragWebControl frag = new FragWebControl();
					frag.setControlModel(cm);
					showFrag(frag);
					
					
				} else if (info.getDeviceclas() == 71 || info.getDeviceclas() == 72) {
					// 磁力锁和电磁阀
					FragDetailMagnet frag = new FragDetailMagnet();
					frag.setControlModel(cm);
					showFrag(frag);
				} else if (info.getDeviceclas() == 41) {
					// 小夜灯
					FragDetailNightLight frag = new FragDetailNightLight();
					frag.setControlModel(cm);
					showFrag(frag);
				} else if (info.getDeviceclas() == 131) {
					FragWebControl frag = new FragWebControl();
					frag.setControlModel(cm);
					showFrag(frag);

				} else if (info.getDeviceclas() == 61 || info.getDeviceclas() == 62 || info.getDeviceclas() == 63) {
					// 漏水检测仪
					FragDetailLeakWater frag = new FragDetailLeakWater();
					frag.setControlModel(cm);
					showFrag(frag);
				} else if (info.getDeviceclas() == 261) {
					// 烟感
					FragDetailSmoke frag = new FragDetailSmoke();
					frag.setControlModel(cm);
					showFrag(frag);
				} else if (info.getDeviceclas() == 171) {
					// 声光报警器
					FragDetailWarning frag = new FragDetailWarning();
					frag.setControlModel(cm);
					showFrag(frag);
				} else if (info.getDeviceclas() == 161) {
					// 球阀
					FragDetailValve frag = new FragDetailValve();
					frag.setControlModel(cm);
					showFrag(frag);
				} else if (info.getDeviceclas() == 122) {
					// 摄像头
					// channel 中保存的mac是可以直接使用的
					String nikename = info.getChannelNickName();
					String uid = info.getDeviceMac();
					String username = info.getAccount();
					String password = info.getPassword();
					
					// A tile is online only after its camera reported the logged-in state. An
					// offline tile whose camera is registered starts a reconnect, and one with no
					// registered camera does nothing.
					if (cm.isOnline()) {
						goCameraDetail(nikename, uid, username, password);
					}else {
						if (MainActivity.cameraMap != null) {
							if (MainActivity.cameraMap.get(uid) != null) {
								LsToast.show("摄像头已离线，正在尝试重新连接……");
								MainActivity.cameraMap.get(uid).connect();
							}
						}
					}
				} else if (info.getDeviceclas() == 123) {
					// 摄像头
					// channel 中保存的mac是可以直接使用的
					String uid = info.getDeviceMac();
					// Same path as clickQuick for class 123: the channel's stored credentials go
					// straight to the camera detail fragment.
					String username = info.getAccount();
					String password = info.getPassword();
					connectCamera2(uid, username, password, cm);
				} else if (info.getDeviceclas() == 181) {
					// 窗帘
					FragDetailCurtains frag = new FragDetailCurtains();
					frag.setControlModel(cm);
					showFrag(frag);
				}else if (info.getDeviceclas() == 151) {
					// 语音系列
					
					FragDetailVoice frag = new FragDetailVoice();
					frag.setControlModel(cm);
					showFrag(frag);
				}  else if (info.getDeviceclas() == 211) {
					// music的功放与mini
					if (StringUtil.isAllNumber(info.getMusicUuid())) {
						try {
							FragDetailMusic frag = new FragDetailMusic();
							frag.setDeviceId(Long.parseLong(info.getMusicUuid()));
							frag.setControlModel(cm);
							showFrag(frag);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							LsToast.show("请使用新版背景音乐");
						}
					} else {
						LsToast.show("请使用新版背景音乐");
					}
				} else if (info.getDeviceclas() == 231 || info.getDeviceclas() == 235 || info.getDeviceclas() == 234) {
					// 门锁
					FragDetailDoorLock frag = new FragDetailDoorLock();
					frag.setControlModel(cm);
					showFrag(frag);
				}else if (info.getDeviceclas() == 232 || info.getDeviceclas() == 236 || info.getDeviceclas() == 233) {
					//门锁
					if(info.getDeviceclas() == 236){
						FragDetailDoorLockHaoLiShiBLE frag = new FragDetailDoorLockHaoLiShiBLE();
						frag.setControlModel(cm);
						showFrag(frag);
					}else {
						FragDetailDoorLockHaoLiShi frag = new FragDetailDoorLockHaoLiShi();
						frag.setControlModel(cm);
						showFrag(frag);
					}
				}else if (info.getDeviceclas() == 201 || info.getDeviceclas() == 203) {
					FragDetailPowerDevice frag = new FragDetailPowerDevice();
					frag.setControlModel(cm);
					showFrag(frag);
				}else if (info.getDeviceclas() == 202) {
					FragDetailPowerDeviceBLE frag = new FragDetailPowerDeviceBLE();
					frag.setControlModel(cm);
					frag.setRoleNo(1);
					showFrag(frag);
				}else if (info.getDeviceclas() == 251) {
					FragDetailAurora frag = new FragDetailAurora();
					frag.setControlModel(cm);
					showFrag(frag);
				}else if (info.getDeviceclas() == 221) {
					FragDetailPowerHouse frag = new FragDetailPowerHouse();
					frag.setControlModel(cm);
					showFrag(frag);
				}else if (info.getDeviceclas() == 241 || info.getDeviceclas() == 242 || info.getDeviceclas() == 243) {
					FragDetailMagneticLock frag = new FragDetailMagneticLock();
					frag.setControlModel(cm);
					showFrag(frag);
				}else if (info.getDeviceclas() == 271) {
					// NFC门禁
					FragDetailHce frag = new FragDetailHce();
					frag.setControlModel(cm);
					showFrag(frag);
				}
			} else if (cm.getBean() instanceof InfraredBean) {
				InfraredBean info = (InfraredBean) cm.getBean();
				switch (info.getType()) {
				case 1:
					// 空调
					FragDetailAirCond frag = new FragDetailAirCond();
					frag.setInfraredBean(info);
					showFrag(frag);
					break;
				case 2:
					FragDetailTV frag2 = new FragDetailTV();
					frag2.setInfraredBean(info);
					showFrag(frag2);
					break;
				case 5:

					FragDetailCustomkey mylsFragDetailCustomkey = new FragDetailCustomkey();

					mylsFragDetailCustomkey.setInfraredBean(info);
					showFrag(mylsFragDetailCustomkey);

					break;
				case 6:

					FragDetailProjector mylsFragDetailProjector = new FragDetailProjector();

					mylsFragDetailProjector.setInfraredBean(info);
					showFrag(mylsFragDetailProjector);

					break;
				default:
					// IPTV
					FragDetailIPTV frag3 = new FragDetailIPTV();
					frag3.setInfraredBean(info);
					showFrag(frag3);
					break;
				}
			} else if (cm.getBean() instanceof TouchSwitchBean) {
				// 触屏开关
				FragDetailTouchSwitch frag = new FragDetailTouchSwitch();
				frag.setControlModel(cm);
				showFrag(frag);
			}
		}
	}

	// connect camera by device id
	private void connectCamera2(String strDID, String strUser, String strPwd,
			ControlModel frag) {
		LogUtils.e("ConnectCamera2Activity",
				"---------------单击，启动进入连接界面--------------");
		// No connection is made here; the id, user, password and model are only handed to
		// FragDetailCamera2 before it is shown.
		FragDetailCamera2 camera2 = new FragDetailCamera2();
		camera2.setStrUser(strUser);
		camera2.setStrPwd(strPwd);
		camera2.setStrDID(strDID);
		camera2.setControlModel(frag);
		showFrag(camera2);
	}

	@Override
	public void onClick(View v) {
		// app_left casts the host to MainActivity, so this fragment must sit in that activity. The
		// scan button and the popup's scan row share one case.
		switch (v.getId()) {
		case R.id.app_left:
			((MainActivity) getActivity()).showMenu();
			break;
		case R.id.app_right:
			popuwindowCustomKey.showPopupWindow(v);
			break;
		case R.id.app_right_scan:
		case R.id.popu_custom_key_scan_layout:
			// Opens the scanner with SCANNIN_GREQUEST_CODE.
			Intent intent = new Intent(mContext,CaptureActivity.class);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			break;
		case R.id.popu_custom_key_add_layout:
			// Devices can be added only when the current group's owner is the logged-in account, or
			// while no account is loaded.
			if(UserManager.getUserBean()!=null&&ManagerFactory.getGroupManager().getCurGroup().getOwnerAcctid() != UserManager.getUserBean().getAcctid()){
				LsToast.show("好友房间，不能添加设备");
			}else{
				showFrag(new FragAddDevice());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(Bundle bundle){
		// A bundle counts only when it has both "result" and "type" and the result is not empty.
		// Any exception in the branches below, including a short split array, is caught and
		// logged, so nothing is shown.
		if(bundle != null&&bundle.containsKey("result")&&bundle.containsKey("type")){
			String result = bundle.getString("result");
			LogUtils.e(TAG, "result = "+result);
			String type = bundle.getString("type");
			if(!StringUtil.isEmpty(result)){
				try {
					// "music" results are passed unchanged to a new add-device screen, which
					// receives the bundle after it is shown.
					if(type.equals("music")){
						FragAddDevice frag = new FragAddDevice();
						showFrag(frag);
						frag.onResult(bundle);
					}else if(type.equals("hce")){
						// Channel tiles carry the suffix "_0" in their only-code, so a scanned mac
						// "AB12" is compared as "AB12_0", ignoring case.
						String deviceMac = result + "_0";
						boolean hasDevice = false;
						List<ControlModel> listData = TabControlManager.getControlList(false);
						if(listData != null){
							for (ControlModel cm : listData) {
								if(cm.getOnlyCode().toUpperCase().equals(deviceMac.toUpperCase())){
									hasDevice = true;
									FragDetailHce frag = new FragDetailHce();
									frag.setControlModel(cm);
									showFrag(frag);
									break;
								}
							}
						}
						if(!hasDevice){
							FragAddDeviceBle frag = new FragAddDeviceBle();
							showFrag(frag);
							frag.onResult(bundle);
						}

					}else{
						// split takes a regular expression, so the pipe is escaped; an unescaped
						// "|" would split between every character.
						String[] rs = result.split("\\|");
						// The expected form is "RC|kind|subtype|mac". For example
						// "RC|LOCK|002|AB12" looks for "AB12_0" and opens
						// FragDetailDoorLockHaoLiShiBLE, while "RC|LOCK|001|AB12" opens
						// FragDetailDoorLock.
						if(rs[0].equals("RC")&&!StringUtil.isEmpty(rs[3])){
							String deviceMac = rs[3] + "_0";
							// SHORTCUT codes carry the full only-code, so no suffix is added.
							if (rs[1].equals("SHORTCUT")){
								deviceMac = rs[3];
							}
							boolean hasDevice = false;
							List<ControlModel> listData = TabControlManager.getControlList(false);
							if(listData != null){
								for (ControlModel cm : listData) {
									if(cm.getOnlyCode().toUpperCase().equals(deviceMac.toUpperCase())){
										hasDevice = true;
										BaseFragment frag = null;
										// A DPM code whose subtype is neither 001 nor 002 leaves
										// frag null. The device counts as found, so neither a
										// screen nor the not-found message appears.
										if(rs[1].equals("DPM")){
											if (rs[2].equals("001")){
												frag = new FragDetailPowerDevice();
												((FragDetailPowerDevice)frag).setControlModel(cm);
											}else if(rs[2].equals("002")){
												frag = new FragDetailPowerDeviceBLE();
												((FragDetailPowerDeviceBLE)frag).setRoleNo(1);
												((FragDetailPowerDeviceBLE)frag).setControlModel(cm);
											}
										}else if(rs[1].equals("JGQGJ")){
											frag = new FragDetailAurora();
											((FragDetailAurora)frag).setControlModel(cm);
										}else if(rs[1].equals("CLS") || rs[1].equals("DCS")){
											frag = new FragDetailMagneticLock();
											((FragDetailMagneticLock)frag).setControlModel(cm);
										}else if(rs[1].equals("SWITCH") ){
											frag = new FragDetailSwitch();
											((FragDetailSwitch)frag).setControlModel(cm);
										}else if(rs[1].equals("LOCK") ){
											if (rs[2].equals("002")){
												frag = new FragDetailDoorLockHaoLiShiBLE();
												((FragDetailDoorLockHaoLiShiBLE)frag).setControlModel(cm);
											}else {
												frag = new FragDetailDoorLock();
												((FragDetailDoorLock)frag).setControlModel(cm);
											}
										}else if(rs[1].equals("SHORTCUT") ){
											// SHORTCUT goes through clickItem's normal dispatch,
											// and frag stays null so no second screen is shown.
											clickItem(cm);
										}
										if(frag != null){
											showFrag(frag);
											frag.onResult(bundle);
										}
										break;
									}
								}
							}
							// Only DPM/002 and SMOKE/001 open the BLE add flow for an unknown
							// device; every other code just shows the not-found message.
							if(!hasDevice){
								if(rs[1].equals("DPM")&&rs[2].equals("002")){
										FragAddDeviceBle frag = new FragAddDeviceBle();
										showFrag(frag);
										frag.onResult(bundle);
								} else if(rs[1].equals("SMOKE")&&rs[2].equals("001")){
									FragAddDeviceBle frag = new FragAddDeviceBle();
									showFrag(frag);
									frag.onResult(bundle);
								}else {
									LsToast.show("您的设备列表中不包含该设备！");
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void refreshView() {
		super.refreshView();

		// Utils.keepServerStatus receives the current TCP state on every refresh, before either
		// branch runs.
		Utils.keepServerStatus(CoreTcpUtil.isActive());

		// The cache branch runs on the caller's thread, unlike the full reload, which is posted to
		// the UI thread.
		if (RuicherConfig.refreshPlayerInfoIng) {
			// 正在刷新云眼设备列表，只更新缓存的ControlModel

			listData = TabControlManager.cacheListModel(listData);
			if (adapter != null && listData.size() > 0) {
				adapter.refreshList(listData);
				adapter.notifyDataSetChanged();
				gridView.postInvalidate();
			}
		} else {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 账户名或者房间号改变时需要重置
					homePopuwindow();

					GroupBean groupBean = ManagerFactory.getGroupManager()
							.getCurGroup();
					if (groupBean != null) {
						if (!StringUtil.isEmpty(groupBean
								.getGroupName())) {

							// indexOf > 0 matches only when the default name appears after some
							// prefix, such as "Ann-" in "Ann-" followed by it; a name that is
							// exactly the default is left to formatTitle's equality check.
							if(groupBean.getGroupName().indexOf("我的房屋")>0){
								long curFriendId = groupBean.getOwnerAcctid();
								Map<String,Object> map_friend = new HashMap<>();
								map_friend.put("acctid",curFriendId);
								List<FriendBean> list_friend =ManagerFactory.getFriendManager().getListByParams(map_friend);

								if(list_friend!=null&&list_friend.size()>0){
									// The rewrite happens only when the prefix equals the owner's
									// nickname in the friend table. It changes the in-memory bean
									// to the nickname, "-" and the localized string, and nothing
									// here saves it.
									if(groupBean.getGroupName().equals(list_friend.get(0).getNickName()+"-我的房屋"))
										groupBean.setGroupName(list_friend.get(0).getNickName()+"-"+ RuicherApplication.getInstance().getString(R.string.wodefangwu));
								}
							}

							formatTitle(groupBean.getGroupName());
						}
					}
					// The grid is rebuilt after the title, so a group switch updates both.
					changeGridViewData();

					String str = SharedPreferencesUtil.getData(
							getActivity(),
							"changeUserInfoFragTabControl");

					// The avatar is reloaded only when the flag is "true", and the flag is then
					// cleared, so each set causes one reload.
					if ("true".equals(str)) {
						Utils.loadUserPhoto(FragTabControl.this,
								titleLeftBtn);
						SharedPreferencesUtil.saveData(getActivity(),
								"changeUserInfoFragTabControl", "");
					}
				}
			});
		}

	}

	@Override
	public void readMsg(Object... msg) {
		try {
			// With a delayTime of 1000 ms, a push 400 ms after a local command vibrates and one
			// 1500 ms after does not.
			long ex = System.currentTimeMillis() - time;
			if (ex < RuicherConfig.delayTime)
				Utils.RockPhone(mContext);
			refreshView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void readMsg(Object msg) {
		// msg must be a byte array; any other type throws ClassCastException, which is caught, so
		// neither the decode nor refreshView runs.
		try {
			long ex = System.currentTimeMillis() - time;
			if (ex < RuicherConfig.delayTime) {
				Utils.RockPhone(mContext);
			}
		
			if (appPro != null) {
				appPro.setVisibility(View.INVISIBLE);
			}
			// The decode callback patches tiles in place; refreshView below is called as soon as
			// the decode has been started.
			TabControlController.refreshChannelState((byte[]) msg,
					new DecodeListener() {

						@Override
						public void onError(Object msg) {

						}

						@Override
						public void onSuccess(Object _s) {
							if (_s != null
									&& _s instanceof PBOperator.ChannelOperationRequestCS) {
								PBOperator.ChannelOperationRequestCS s = (PBOperator.ChannelOperationRequestCS) _s;
								
								// A message carrying a non-zero switch id is ignored here; a
								// missing id or 0 is processed.
								if(s.hasSwitchId() && s.getSwitchId() != 0){
									//带开关ID的消息不在此处理
									return;
								}
								
								String mac = s.getDeviceMac();
								int value = s.getState();
								int channelNum = s.getDeviceChannel();

								if (listData != null && listData.size() > 0) {

									for (int i = 0; i < listData.size(); i++) {
										if (listData.get(i).getBean() instanceof ChannelBean) {

											ChannelBean info = (ChannelBean) listData
													.get(i).getBean();
											// mac可能为空
											if (info != null
													&& info.getDeviceMac() != null) {
												// Both macs are uppercased and the channel number
												// must match, so only one channel's tiles change
												// even when a device has several.
												if (info.getDeviceMac()
														.toUpperCase()
														.equals(mac
																.toUpperCase())
														&& info.getChannelNumber() == channelNum) {
													// The new state is stored on the channel bean
													// itself, and the branches below use it to set the
													// tile's on flag, colour, icon and text.
													info.setChannelState(value);

													// 如果是云眼的气象站需要以下状态
													//
													// 温度当前值--->元素1 Channel == 0
													// 湿度当前值--->元素2 Channel == 1
													// 亮度当前值--->元素3 Channel == 2
													if (info.getDeviceclas() == 31) {

														// Class 31 tiles are always shown on and get a
														// background chosen by channel number rather than by
														// class. Only channels 0, 1 and 2 also get a value,
														// unit and icon.
														listData.get(i).setOn(
																true);
														listData.get(i)
																.setBgColor(
																		Utils.getBgColor(info
																				.getChannelNumber()));

														// Each of these channels has its own default icon
														// when iconSn is 0.
														switch (info
																.getChannelNumber()) {
														case 0:
															listData.get(i)
																	.setValue(
																			""
																					+ info.getTemperature());
															listData.get(i)
																	.setUnit(
																			"℃");
															int sn;
															if (info.getIconSn() == 0)
																sn = R.mipmap.icon__05;
															else
																sn = Utils
																		.getIcon(info
																				.getIconSn());
															listData.get(i)
																	.setIconSn(
																			sn);
															break;
														case 1:
															listData.get(i)
																	.setValue(
																			""
																					+ info.getHimudity());
															listData.get(i)
																	.setUnit(
																			"%");
															int sn2;
															if (info.getIconSn() == 0)
																sn2 = R.mipmap.icon__03;
															else
																sn2 = Utils
																		.getIcon(info
																				.getIconSn());
															listData.get(i)
																	.setIconSn(
																			sn2);
															break;
														case 2:
															listData.get(i)
																	.setValue(
																			""
																					+ Utils.getSunDsc(info
																							.getIllumination()));
															listData.get(i)
																	.setUnit(
																			"");

															int sn3;
															if (info.getIconSn() == 0)
																sn3 = R.mipmap.icon__21;
															else
																sn3 = Utils
																		.getIcon(info
																				.getIconSn());
															listData.get(i)
																	.setIconSn(
																			sn3);

															break;
														default:
															break;
														}
													} else if (info
															.getDeviceclas() == 22
															|| info.getDeviceclas() == 141
															|| info.getDeviceclas() == 91) {// 单向开关
														// 三向开关

														listData.get(i)
																.setBgColor(
																		Utils.getBgColor(info
																				.getDeviceclas()));
														// The icon pattern repeats in every branch: an
														// iconSn of 0 selects the branch's default icon, and
														// any other value goes through Utils.getIcon.
														int sn;
														if (info.getIconSn() == 0)
															sn = R.mipmap.icon__04;
														else
															sn = Utils
																	.getIcon(info
																			.getIconSn());
														listData.get(i)
																.setIconSn(sn);
														listData.get(i)
																.setOn(info
																		.getChannelState() == 1);
													} else if (info
															.getDeviceclas() == 81) {// 空调
														listData.get(i)
																.setBgColor(
																		Utils.getBgColor(info
																				.getDeviceclas()));
														int sn;
														if (info.getIconSn() == 0)
															sn = R.mipmap.icon__04;
														else
															sn = Utils
																	.getIcon(info
																			.getIconSn());
														listData.get(i)
																.setIconSn(sn);
														listData.get(i)
																.setOn(info
																		.getChannelState() == 1);
													}

													else if (info
															.getDeviceclas() == 11) {// 未知设备

														listData.get(i)
																.setBgColor(
																		Utils.getBgColor(info
																				.getDeviceclas()));
														int sn;
														if (info.getIconSn() == 0)
															sn = R.mipmap.icon__01;
														else
															sn = Utils
																	.getIcon(info
																			.getIconSn());
														listData.get(i)
																.setIconSn(sn);
														listData.get(i)
																.setOn(info
																		.getChannelState() == 1);
													} else if (info
															.getDeviceclas() == 41) {// 小夜灯

														listData.get(i)
																.setBgColor(
																		Utils.getBgColor(info
																				.getDeviceclas()));
														int sn;
														if (info.getIconSn() == 0)
															sn = R.mipmap.icon__06;
														else
															sn = Utils
																	.getIcon(info
																			.getIconSn());
														listData.get(i)
																.setIconSn(sn);
														listData.get(i)
																.setOn(info
																		.getChannelState() == 1);
													} else if (info
															.getDeviceclas() == 151) {// 语音系列

														listData.get(i)
																.setBgColor(
																		Utils.getBgColor(info
																				.getDeviceclas()));
														int sn;
														if (info.getIconSn() == 0)
															sn = R.mipmap.icon__57;
														else
															sn = Utils
																	.getIcon(info
																			.getIconSn());
														listData.get(i)
																.setIconSn(sn);
														// Voice devices are always shown on, whatever state
														// was reported.
														listData.get(i).setOn(
																true);
													} else if (info
															.getDeviceclas() == 161) {// 开关阀

														listData.get(i)
																.setBgColor(
																		Utils.getBgColor(info
																				.getDeviceclas()));
														int sn;
														if (info.getIconSn() == 0)
															sn = R.mipmap.icon__45;
														else
															sn = Utils
																	.getIcon(info
																			.getIconSn());
														listData.get(i)
																.setIconSn(sn);
														listData.get(i)
																.setOn(info
																		.getChannelState() == 1);
													} else if (info
															.getDeviceclas() == 71
															|| info.getDeviceclas() == 72) {// 磁力锁和电磁阀

														// Both 71 and 72 use the background colour of class
														// 71.
														listData.get(i)
																.setBgColor(
																		Utils.getBgColor(71));

														int sn;
														if (info.getIconSn() == 0)
															sn = R.mipmap.icon__13;
														else
															sn = Utils
																	.getIcon(info
																			.getIconSn());
														listData.get(i)
																.setIconSn(sn);
														listData.get(i)
																.setOn(info
																		.getChannelState() == 1);

													} else if (info
															.getDeviceclas() == 61
															|| info.getDeviceclas() == 62
															|| info.getDeviceclas() == 63) {// 漏水检测仪

														// 61 静电电容
														// 62 数字电容
														// 63 机械浮球

														listData.get(i)
																.setBgColor(
																		Utils.getBgColor(info
																				.getDeviceclas()));

														int sn;
														if (info.getIconSn() == 0)
															sn = R.mipmap.icon__15;
														else
															sn = Utils
																	.getIcon(info
																			.getIconSn());
														listData.get(i)
																.setIconSn(sn);
														listData.get(i)
																.setOn(info
																		.getChannelState() == 1);
													} else if (info
															.getDeviceclas() == 261) {// 烟感

														listData.get(i)
																.setBgColor(
																		Utils.getBgColor(info
																				.getDeviceclas()));
														int sn;
														if (info.getIconSn() == 0)
															sn = R.mipmap.icon__35;
														else
															sn = Utils
																	.getIcon(info
																			.getIconSn());
														listData.get(i)
																.setIconSn(sn);
														listData.get(i)
																.setOn(info
																		.getChannelState() == 1);
													} else if (info
															.getDeviceclas() == 171) {// 声光报警器

														listData.get(i)
																.setBgColor(
																		Utils.getBgColor(info
																				.getDeviceclas()));


														int sn;
														if (info.getIconSn() == 0)
															sn = R.mipmap.icon__38;
														else
															sn = Utils
																	.getIcon(info
																			.getIconSn());
														listData.get(i)
																.setIconSn(sn);
														listData.get(i)
																.setOn(info
																		.getChannelState() == 1);
													} else if (info
															.getDeviceclas() == 122) {// 摄像头

														listData.get(i)
																.setBgColor(
																		Utils.getBgColor(info
																				.getDeviceclas()));
														int sn;
														if (info.getIconSn() == 0)
															sn = R.mipmap.icon__02;
														else
															sn = Utils
																	.getIcon(info
																			.getIconSn());
														listData.get(i)
																.setIconSn(sn);
														// Camera tiles are always shown on here; their
														// online state is set separately through
														// changeOnlineStatus.
														listData.get(i).setOn(
																true);

													}
													else if (info
															.getDeviceclas() == 181) {// 窗帘

														listData.get(i)
																.setBgColor(
																		Utils.getBgColor(info
																				.getDeviceclas()));
														int sn;
														if (info.getIconSn() == 0)
															sn = R.mipmap.icon__22;
														else
															sn = Utils
																	.getIcon(info
																			.getIconSn());
														listData.get(i)
																.setIconSn(sn);
														// State 1 shows open and any other value shows
														// closed, while the tile text shows the raw state
														// number.
														boolean isOpen = false;
														if (info.getChannelState() == 1)
															isOpen = true;
														else if (info
																.getChannelState() == 0)
															isOpen = false;
														listData.get(i)
																.setValue(
																		""
																				+ info.getChannelState());
														listData.get(i).setOn(
																isOpen);
													}

													else if (info
															.getDeviceclas() == 101
															|| info.getDeviceclas() == 102
															|| info.getDeviceclas() == 131) {// 自定义设备

														listData.get(i)
																.setBgColor(
																		Utils.getBgColor(info
																				.getDeviceclas()));
														// 101--->待定,暂定用默认的
														int sn;
														if (info.getIconSn() == 0)
															sn = R.mipmap.icon__54;
														else
															sn = Utils
																	.getIcon(info
																			.getIconSn());
														listData.get(i)
																.setIconSn(sn);
														// Custom-page tiles are always shown off, whatever
														// state was reported.
														listData.get(i).setOn(
																false);
													} else {// 开关 但是阈值通道
														// 状态是1开 0关

														listData.get(i)
																.setBgColor(
																		Utils.getBgColor(info
																				.getDeviceclas()));
														// The fallback takes its default icon from the
														// device class, and it is the only branch that also
														// refreshes the tile name from the channel nickname.
														int sn;
														if (info.getIconSn() == 0)
															sn = Utils
																	.getDeviceIcon(info
																			.getDeviceclas());
														else
															sn = Utils
																	.getIcon(info
																			.getIconSn());
														listData.get(i)
																.setIconSn(sn);
														listData.get(i)
																.setOn(info
																		.getChannelState() == 1);
														listData.get(i).setName(
																info.getChannelNickName());
													}
												}
											}

										}

									}

								}

								// The grid is redrawn after every decoded message, whether or not
								// any tile matched.
								if (adapter != null && listData.size() > 0) {
									adapter.refreshList(listData);
									adapter.notifyDataSetChanged();
									gridView.postInvalidate();
								}
							}
						}
					});
			// refreshView reloads listData from the manager unless the player list is refreshing,
			// in which case it keeps the cached models.
			refreshView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the appPro
	 */
	public ProgressBar getAppPro() {
		return appPro;
	}



	private void homePopuwindow() {
		try {
			// All groups are read from the database. With more than one, a drawable is added in
			// the bottom position of the title and a click opens the picker; with one or none,
			// both are removed. A database error is logged and leaves the title as it was.
			List<GroupBean> list_gb = ManagerFactory.getGroupManager()
					.getDao().queryForAll();
			if (list_gb != null && list_gb.size() > 1) {
				titleText
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								null,
								getResources()
										.getDrawable(
												R.mipmap.icon_down_ic));
				titleText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popuwindowHome.showPopupWindow(titleText);
					}
				});
			} else {
				titleText.setCompoundDrawablesWithIntrinsicBounds(
						null, null, null, null);
				titleText.setOnClickListener(null);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void goCameraDetail(String nikename,String uid, String username, String password) {
		// Only the uid and a style of 0 are put into the extras.
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		bundle.putInt("style", 0);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// With CLEAR_TOP, if a LiveViewActivity is already in the task, the activities above it
		// are finished and it is brought forward.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(mContext, LiveViewActivity.class);
		startActivity(intent);
	}
}
