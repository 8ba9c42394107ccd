/*
 * Shows a list of devices that need binding and sends a chosen one to the server's store endpoint.
 * It also opens other add-device screens and runs a QR-code music-device binding flow. A
 * main-looper Handler drives two loops that reschedule themselves: message 8 sends a UDP find
 * request every 2 seconds, and message 0 re-reads the NeedBindingBean table into the list every 2
 * seconds. The list is therefore filled only from that table, never directly from the UDP replies.
 * Tapping an item's add button keeps its bean in needBindingBean, and the channel-rename buttons
 * use that same bean. onBack cancels both loops.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.storehardware;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonObject;
import com.ixrelix.core.database.DatabaseHelper;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.net.CoreHttpUtil;
import com.ixrelix.core.net.CoreRequestParams;
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.widget.pullview.OnListViewListener;
import com.ixrelix.core.widget.pullview.PullListView;
import com.lib.smartlib.HopeLoginBusiness;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.adapter.NeedAddDeviceAdapter;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.TabControlManager;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.database.model.NeedBindingBean;
import com.pelsatra.ruicher.extension.PopuwindowAddDevice;
import com.pelsatra.ruicher.fragment.tabcontrol.FragBluetooth;
import com.pelsatra.ruicher.fragment.tabcontrol.FragChooseCamera;
import com.pelsatra.ruicher.fragment.tabcontrol.camera2.FragAddCamera2;
import com.pelsatra.ruicher.fragment.tabcontrol.onekey.FragOneKey;
import com.pelsatra.ruicher.fragment.tabcontrol.remotecontrol.FragChoose;
import com.pelsatra.ruicher.fragment.tabcontrol.touchswitch.FragAddTouchSwitch;
import com.pelsatra.ruicher.net.controller.AddDeviceController;
import com.pelsatra.ruicher.net.controller.BgMusciComtroller;
import com.pelsatra.ruicher.net.controller.MusciInterface;
import com.pelsatra.ruicher.net.controller.MusicController;
import com.pelsatra.ruicher.net.controller.UdpController;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.view.RcButton;
import com.pelsatra.ruicher.view.RcEditText;
import com.scanzbar.zbar.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roboguice.inject.InjectView;

/**
 * zigbee设备入库界面
 */
public class FragZigBeeStore extends BaseFragment {

	/**
	 * Request code passed to startActivityForResult when the QR scanner is opened after a
	 * successful music login.
	 */
	public static final int SCANNIN_GREQUEST_CODE = 1;
	@InjectView(R.id.frag_add_device_list_view)
	private PullListView listView;
	@InjectView(R.id.frag_add_device_flipper)
	private ViewFlipper layoutFlipper;
	private NeedAddDeviceAdapter adapter;
	
	/**
	 * Created on the first tap of the title bar's right button and reused after that; it may still
	 * be null when the camera-2 entry is handled.
	 */
	private PopuwindowAddDevice popuwindowAddDevice;
	@InjectView(R.id.frag_add_device_add_remote_control)
	private RcButton addBtn;
	@InjectView(R.id.frag_add_device_empty_logo_panel)
	private LinearLayout emptyLogoPanel;  //扫描设备之前页面
	
	/**
	 * The layout holds panels of name fields. Device class 31 reads the three group-3 fields, 81
	 * reads the group-4 fields, 141 the group-5 fields, 91 the group-6 fields, and any other class
	 * reads editText2name.
	 */
	@InjectView(R.id.frag_add_device_2_edit_name)
	private RcEditText editText2name;
	
	@InjectView(R.id.frag_add_device_2_logo)
	private ImageView logo2Num;
	@InjectView(R.id.frag_add_device_2_mac)
	private TextView mac2Num;
	@InjectView(R.id.frag_add_device_3_edit_temper)
	private RcEditText editText3temper;
	@InjectView(R.id.frag_add_device_3_edit_shidu)
	private RcEditText editText3shidu;
	@InjectView(R.id.frag_add_device_3_edit_guangzhao)
	private RcEditText editText3guangzhao;
	@InjectView(R.id.frag_add_device_3_mac)
	private TextView mac3Num;
	
	@InjectView(R.id.frag_add_device_4_edit_temper)
	private RcEditText editText4name1;
	@InjectView(R.id.frag_add_device_4_edit_shidu)
	private RcEditText editText4name2;
	@InjectView(R.id.frag_add_device_4_edit_guangzhao)
	private RcEditText editText4name3;
	@InjectView(R.id.frag_add_device_4_mac)
	private TextView mac4Num;
	
	@InjectView(R.id.frag_add_device_5_edit_temper)
	private RcEditText editText5name1;
	@InjectView(R.id.frag_add_device_5_edit_shidu)
	private RcEditText editText5name2;

	@InjectView(R.id.frag_add_device_5_mac)
	private TextView mac5Num;
	
	@InjectView(R.id.frag_add_device_6_edit_1)
	private RcEditText editText6name1;
	@InjectView(R.id.frag_add_device_6_edit_2)
	private RcEditText editText6name2;
	@InjectView(R.id.frag_add_device_6_edit_3)
	private RcEditText editText6name3;
	@InjectView(R.id.frag_add_device_6_edit_4)
	private RcEditText editText6name4;
	
	@InjectView(R.id.frag_add_device_6_mac)
	private TextView mac6Num;
	/**
	 * Set only by tapping an item's add button; modifyChannelNickName and bing both do nothing
	 * while it is null.
	 */
	private NeedBindingBean needBindingBean ;
	/**用于储存用户输入的通道名称**/
	private List<Map<String, Object>>listChannel = new ArrayList<Map<String,Object>>();
	/**
	 * Runs on the main looper, so both polling loops can touch views directly. What 0 polls the
	 * database and what 8 re-sends the UDP find request.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getNeedBindingDevice();
				break;
			case 8:
				sendFindAction();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params from a container are not applied to the
		// root view.
		View view = inflater.inflate(R.layout.frag_add_device, null);
		return view;
	}
	
	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		// Clearing the table before polling starts keeps rows from an earlier visit out of the
		// list; only devices found during this visit appear.
		DatabaseHelper.getHelper(mContext).deleteData(NeedBindingBean.class);
		LsToast.show(mContext.getString(R.string.zhengzaisaomiaoxinshebei));
		view.findViewById(R.id.app_right).setVisibility(View.INVISIBLE);
		initTitle(); //初始化标题栏
		// bingSet is static and so outlives this fragment; it is cleared here so each visit begins
		// with no MAC marked as stored.
		bingSet.clear();
		// Sends one find request at once, and that call also schedules the next one. The first
		// database poll follows 500 ms later, which leaves replies some time to arrive.
		sendFindAction();
		mHandler.sendEmptyMessageDelayed(0, 500);
		// Load-more is turned off and onLoadMore only resets the footer; pull-to-refresh is the
		// only gesture in use.
		listView.setPullLoadEnable(false);
		listView.setOnListViewListener(new OnListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh clears the table and the adapter but leaves both loops running, so the
				// list fills again as devices answer the next find requests.
				DatabaseHelper.getHelper(mContext).deleteData(NeedBindingBean.class);
				emptyLogoPanel.setVisibility(View.VISIBLE);
				if(adapter!=null){
					adapter.getList().clear();
					adapter.notifyDataSetChanged();
				}
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				
				listView.stopLoadMore(false);
			}
		});
		
		
		// Keying by MAC removes duplicates, but only the map's size is read. The button is enabled
		// if at least one ChannelBean with device class 31 exists; for example, two class-31
		// channels on one MAC still give size 1.
		Map<String, ChannelBean> map = new HashMap<String, ChannelBean>();
		
		List<ControlModel> listData = TabControlManager.getControlList();
		for (ControlModel controlModel : listData) {
			if (controlModel.getBean() instanceof ChannelBean) {
				ChannelBean channelBean = (ChannelBean) controlModel
						.getBean();
				if (channelBean.getDeviceclas() == 31) {
					map.put(channelBean.getDeviceMac(), channelBean);
				}
			}
		}
		if (map.size() > 0) {
			addBtn.setEnabled(true);
		} else {
			addBtn.setEnabled(false);
		}
	}

	private void initTitle() {
		setTitle("ZigBee设备入库");
		setTitleLeftVisiable(true, getString(R.string.btn_back),
				getResources().getDrawable(R.drawable.bg_btn_left));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击返回
		case R.id.app_left:
			onBack();
			break;
			// 点击右上角
		case R.id.app_right:
			if (popuwindowAddDevice == null) {
				popuwindowAddDevice = new PopuwindowAddDevice(mContext);
				// Popup item clicks are sent back into this same onClick, so they go through this
				// switch, and the popup is then dismissed.
				popuwindowAddDevice
						.setListener(new PopuwindowAddDevice.PopuwindownListener() {

							@Override
							public void onClick(View view) {
								FragZigBeeStore.this.onClick(view);
								popuwindowAddDevice.dismiss();
							}
						});
			}
			popuwindowAddDevice.showPopupWindow(v);
			break;
		case R.id.frag_add_device_add_remote_control_layout:
		case R.id.frag_add_device_add_remote_control:
			// Same class-31 check as in onCoreViewCreated, repeated at click time because the
			// control list may have changed since the view was built.
			Map<String, ChannelBean> map = new HashMap<String, ChannelBean>();
			
			List<ControlModel> listData = TabControlManager.getControlList();
			for (ControlModel controlModel : listData) {
				if (controlModel.getBean() instanceof ChannelBean) {
					ChannelBean channelBean = (ChannelBean) controlModel
							.getBean();
					if (channelBean.getDeviceclas() == 31) {
						map.put(channelBean.getDeviceMac(), channelBean);
					}
				}
			}
			if (map.size() > 0) {
				showFrag(new FragChoose());
			}else{
				LsToast.show(mContext.getString(R.string.meiyouhongwaiyingjianshebei));
			}
			break;
		case R.id.frag_add_device_touch_switch_layout:
		case R.id.frag_add_device_touch_switch:
			showFrag(new FragAddTouchSwitch());
			break;
		case R.id.frag_add_device_camera_layout:
		case R.id.frag_add_device_camera:
			showFrag(new FragChooseCamera());
			break;
		case R.id.frag_add_device_one_key_config_layout:
		case R.id.frag_add_device_one_key_config:
			showFrag(new FragOneKey());
			break;
		case R.id.frag_add_device_bluetooth_layout:
		case R.id.frag_add_device_bluetooth:
			showFrag(new FragBluetooth());
			break;
		case R.id.frag_add_device_2_btn:
		case R.id.frag_add_device_3_btn:
		case R.id.frag_add_device_4_btn:
		case R.id.frag_add_device_5_btn:
		case R.id.frag_add_device_6_btn:
			modifyChannelNickName();
			break;
		case R.id.item_need_add_device_add_btn:
			// The adapter puts the row's NeedBindingBean on the button as its tag; any other tag
			// is ignored. The button itself is passed on so bing can mark it once stored.
			if(v.getTag() instanceof NeedBindingBean){
				needBindingBean = (NeedBindingBean) v.getTag();
				bing(v);
			}
			
			break;
			case R.id.frag_add_device_bg_music_layout:
				// The progress dialog opened here is closed by loginMusic2Scan or by the logout
				// failure path. When a session exists, it is logged out first so the login that
				// follows starts fresh.
				showProgressDialog();
				if(HopeLoginBusiness.getInstance().isLogin()){
					MusicController.getInstance().logout(new MusciInterface() {
						@Override
						public void logoutSuccess(String msg) {
							super.logoutSuccess(msg);
							loginMusic2Scan();
						}

						@Override
						public void logoutFail(String msg) {
							super.logoutFail(msg);
							closeProgressAllDialog();
							LsToast.show("请重试！");
							LogUtils.e(TAG,"退出向往音乐失败，不能进行绑定");
						}
					});
				}else{
					loginMusic2Scan();
				}
				break;
			case R.id.frag_add_device_bg_camera_layout2:
				showFrag(new FragAddCamera2());
				// The new screen is shown first, and the popup is then closed if it is still open.
				if(popuwindowAddDevice!=null&&popuwindowAddDevice.isShowing()){
					popuwindowAddDevice.dismiss();
				}
				break;
		default:
			break;
		}
	}
	
	/**登录音乐**/
	private void loginMusic2Scan(){
		// The catch closes the progress dialog so a thrown error does not leave it on screen.
		try {
			if(UserManager.user!=null){
	     		// The numeric account id is turned into a string by concatenation and sent
	     		// together with the account name.
	     		String userId = ""+UserManager.user.getAcctid();
	     		String userAccount = UserManager.user.getAcctName();
				
				MusicController.getInstance().login(userId,userAccount, new MusciInterface(){
					@Override
					public void loginSuccess(String msg) {
						closeProgressAllDialog();
						Intent openCameraIntent = new Intent(mContext,
								CaptureActivity.class);
						// The scanner is opened only after a successful login; the scan result
						// comes back through onResult.
						startActivityForResult(openCameraIntent, SCANNIN_GREQUEST_CODE);
					}
					
					@Override
					public void loginFail(String msg) {
						closeProgressAllDialog();
						LogUtils.e(TAG,"失败："+msg);
						LsToast.show("失败："+msg);
					}
				});
			}else{
				// With no logged-in user, the dialog is closed and a loading toast is shown; no
				// login or scan happens.
				closeProgressAllDialog();
				LsToast.show("loading……");
			}
			
		} catch (Exception e) {
			closeProgressAllDialog();
			e.printStackTrace();
		}
	}

	/**接受二维码扫描结果**/
	@Override
	public void onResult(Bundle bundle) {
		super.onResult(bundle);
		// Both keys must be present, and only type "music" with a non-empty result goes on to
		// binding; other scan types are ignored here.
		if(bundle!=null&&bundle.containsKey("result")&&bundle.containsKey("type")){
			String result = bundle.getString("result");
			
			String type = bundle.getString("type");
			if(!StringUtil.isEmpty(result)&&type.equals("music")){
				MusicController.getInstance().addDevice(result, new MusciInterface(){
					@Override
					public void bindSuccess(String msg) {
						//绑定向往音乐成功，下一步执行睿橙绑定关系
						try {
							super.bindSuccess(msg);
							LogUtils.e(TAG,"向往绑定成功，下一步执行睿橙绑定关系msg = "+ msg);
							// The response is parsed as JSON. A missing "code" key does nothing,
							// and any parse error is caught below and only printed.
							JsonObject jsonObject = GsonKit.parse(msg,JsonObject.class);
							if(jsonObject.has("code")){
								if (jsonObject.get("code").getAsLong() == 100000) {// 表示绑定成功
									// The device id is taken from object.refrenceId and is also
									// used, as a string, for the account name in the follow-up
									// binding request.
									long deviceId = jsonObject.get("object").getAsJsonObject().get("refrenceId").getAsLong();
									String acctName = deviceId + "";
			                		String bandBgName = "HOPE-A7";
			                		try {
			                			// runOnUiThread posts the dialog to the main thread, so
			                			// this works even if the callback runs on another thread.
			                			// A null activity after the screen has closed throws here
			                			// and is caught without stopping the request.
			                			getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showProgressDialog();
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
			                		BgMusciComtroller.sendBindingRequest(deviceId,acctName,bandBgName);
								}else{
									//绑定向往失败，将错误信息弹出
									String err = jsonObject.get("message").getAsString();
									LsToast.show(err);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void bindFailed(String msg) {
						super.bindFailed(msg);
						try {
							// Only a "Message" field is shown. If the failure text is not JSON,
							// the catch shows the raw text instead.
							JsonObject jsonObject = GsonKit.parse(msg,JsonObject.class);
							if(jsonObject.has("Message")){
								LsToast.show(jsonObject.get("Message").getAsString());
							}
						} catch (Exception e) {
							e.printStackTrace();
							LsToast.show("绑定失败："+msg);
						}
						
					}
					
				});
			}
		}
	}
	/**
	 * 设置用户定义的名称
	 */
	private void modifyChannelNickName() {
		// Rebuilds listChannel from scratch on each call. Each map holds the device MAC, a 0-based
		// channel index and the typed name. An empty field shows a toast and returns before any
		// request, so the partly filled list is never sent. For example, class 81 with fields 1
		// and 2 filled but field 3 empty adds num 0 and 1, then stops.
		if(needBindingBean!=null){
			LsToast.show(mContext.getString(R.string.xiugaitongdaonicheng));
			listChannel = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;	
			switch (needBindingBean.getDiviceClass()) {
			case 81://三路墙壁开关
				if(editText4name1.getText()==null||StringUtil.isEmpty(editText4name1.getText().toString())){
					LsToast.show(mContext.getString(R.string.qingshurudiyilukaiguanmingcheng));
					return;
				}
				map = new HashMap<String, Object>();
				map.put("mac", needBindingBean.getMac());
				map.put("num", 0);
				map.put("name", editText4name1.getText().toString());
				listChannel.add(map);
				
				if(editText4name2.getText()==null||StringUtil.isEmpty(editText4name2.getText().toString())){
					LsToast.show(mContext.getString(R.string.qingshurudierlukaiguanmingcheng));
					return;
				}
				 map = new HashMap<String, Object>();
					map.put("mac", needBindingBean.getMac());
					map.put("num", 1);
					map.put("name", editText4name2.getText().toString());
					listChannel.add(map);
					if(editText4name3.getText()==null||StringUtil.isEmpty(editText4name3.getText().toString())){
						LsToast.show(mContext.getString(R.string.qingshurudisanlukaiguanmingcheng));
						return;
					}
					 map = new HashMap<String, Object>();
						map.put("mac", needBindingBean.getMac());
						map.put("num", 2);
						map.put("name", editText4name3.getText().toString());
						listChannel.add(map);
				break;
			case 141://两路墙壁开关
				if(editText5name1.getText()==null||StringUtil.isEmpty(editText5name1.getText().toString())){
					LsToast.show(mContext.getString(R.string.qingshurudiyilukaiguanmingcheng));
					return;
				}
				map = new HashMap<String, Object>();
				map.put("mac", needBindingBean.getMac());
				map.put("num", 0);
				map.put("name", editText5name1.getText().toString());
				listChannel.add(map);
				
				if(editText5name2.getText()==null||StringUtil.isEmpty(editText5name2.getText().toString())){
					LsToast.show(mContext.getString(R.string.qingshurudierlukaiguanmingcheng));
					return;
				}
				 map = new HashMap<String, Object>();
					map.put("mac", needBindingBean.getMac());
					map.put("num", 1);
					map.put("name", editText5name2.getText().toString());
					listChannel.add(map);
				break;
			case 91://四路墙壁开关
				if(editText6name1.getText()==null||StringUtil.isEmpty(editText6name1.getText().toString())){
					LsToast.show(mContext.getString(R.string.qingshurudiyilukaiguanmingcheng));
					return;
				}
				map = new HashMap<String, Object>();
				map.put("mac", needBindingBean.getMac());
				map.put("num", 0);
				map.put("name", editText6name1.getText().toString());
				listChannel.add(map);
				
				if(editText6name2.getText()==null||StringUtil.isEmpty(editText6name2.getText().toString())){
					LsToast.show(mContext.getString(R.string.qingshurudierlukaiguanmingcheng));
					return;
				}
				 map = new HashMap<String, Object>();
					map.put("mac", needBindingBean.getMac());
					map.put("num", 1);
					map.put("name", editText6name2.getText().toString());
					listChannel.add(map);
					if(editText6name3.getText()==null||StringUtil.isEmpty(editText6name3.getText().toString())){
						LsToast.show(mContext.getString(R.string.qingshurudisanlukaiguanmingcheng));
						return;
					}
					 map = new HashMap<String, Object>();
						map.put("mac", needBindingBean.getMac());
						map.put("num", 2);
						map.put("name", editText6name3.getText().toString());
						listChannel.add(map);
						if(editText6name4.getText()==null||StringUtil.isEmpty(editText6name4.getText().toString())){
							LsToast.show(mContext.getString(R.string.qingshurudisilukaiguanmingcheng));
							return;
						}
						 map = new HashMap<String, Object>();
							map.put("mac", needBindingBean.getMac());
							map.put("num", 3);
							map.put("name", editText6name4.getText().toString());
							listChannel.add(map);
				break;
				
			case 31:
				if(editText3temper.getText()==null||StringUtil.isEmpty(editText3temper.getText().toString())){
					LsToast.show(mContext.getString(R.string.qingshuruwenduchuanganqimingcheng));
					return;
				}else{
					 map = new HashMap<String, Object>();
						map.put("mac", needBindingBean.getMac());
						map.put("num", 0);
						map.put("name", editText3temper.getText().toString());
						listChannel.add(map);
				}
				if(editText3shidu.getText()==null||StringUtil.isEmpty(editText3shidu.getText().toString())){
					LsToast.show(mContext.getString(R.string.qingshurushiduchuanganqi));
					return;
				}else{
					 map = new HashMap<String, Object>();
						map.put("mac", needBindingBean.getMac());
						map.put("num", 1);
						map.put("name", editText3shidu.getText().toString());
						listChannel.add(map);
				}
				if(editText3guangzhao.getText()==null||StringUtil.isEmpty(editText3guangzhao.getText().toString())){
					LsToast.show(mContext.getString(R.string.qingshuruguangzhaoduchuanganqi));
					return;
				}else{
					 map = new HashMap<String, Object>();
						map.put("mac", needBindingBean.getMac());
						map.put("num", 2);
						map.put("name", editText3guangzhao.getText().toString());
						listChannel.add(map);
				}
				break;
			default:
				// Any class not listed above is treated as a single channel named from
				// editText2name with index 0.
				if(editText2name.getText()==null||StringUtil.isEmpty(editText2name.getText().toString())){
					LsToast.show(mContext.getString(R.string.qingshurumingcheng));
					return;
				}else{
					 map = new HashMap<String, Object>();
						map.put("mac", needBindingBean.getMac());
						map.put("num", 0);
						map.put("name", editText2name.getText().toString());
						listChannel.add(map);
				}
				
				break;
			}
			// The "changename" tag marks the dialog; the request goes out only after every
			// required name has passed the checks above.
			showProgressDialog("changename");
			AddDeviceController.changeDeviceNameRequest(listChannel);
		}
	}

	/**
	 * Reschedules itself every 2 seconds through message 8, so one call starts a loop that runs
	 * until stopView or onBack removes the message.
	 */
	public void sendFindAction() {
		UdpController.send8ToDevice();
		mHandler.sendEmptyMessageDelayed(8, 2000);
	}

	@Override
	public void stopView() {
		// Only the find loop is paused here; the database poll on message 0 keeps running.
		if (mHandler != null && mHandler.hasMessages(8)) {
			mHandler.removeMessages(8);
		}
		LogUtils.e(TAG, "停止扫描");
	}

	@Override
	public void refreshView() {
		// The hasMessages check keeps a second, parallel find loop from starting when one is
		// already scheduled.
		if (mHandler != null && !mHandler.hasMessages(8)) {
			sendFindAction();
		}
	}
	
	/**
	 * 获取需要绑定的设备
	 */
	public void getNeedBindingDevice() {

		try {
			List<NeedBindingBean> list = ManagerFactory.getNeedBindingBeanBaseManager()
					.getListByParams(null);
			// The empty panel is hidden as soon as the table has rows, but it is shown only when
			// the table and the adapter are both empty.
			if (list!=null&&list.size()>0) {
				emptyLogoPanel.setVisibility(View.GONE);
			} else {
				if(adapter==null||adapter.getList().size()==0){
					emptyLogoPanel.setVisibility(View.VISIBLE);
				}
			}
			
			if (adapter == null) {
				// The adapter is created once with this fragment as the add-button listener. It is
				// put in store mode so its rows offer the store action handled in onClick.
				adapter = new NeedAddDeviceAdapter(mContext, list);
				adapter.setItemAddOnClick(this);
				adapter.setRuku(true);
				listView.setAdapter(adapter);
			} else {
				// Rows are replaced only when the count changes. For example, three listed and
				// three in the table gives no refresh even if the devices differ, while four in
				// the table triggers one.
				if(list!=null&&adapter.getList()!=null&&list.size()!=adapter.getList().size()){
					adapter.refreshList(list);
					adapter.notifyDataSetChanged();
				}
			}
			// The next poll is scheduled only at the end of the try block. If any earlier step
			// throws, the catch skips this line and polling stops until message 0 is posted again.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Static set of MACs that the store endpoint accepted during this visit. It is cleared in
	 * onCoreViewCreated.
	 */
	public static Set<String>bingSet = new HashSet<String>();
	
	/**http录入**/
	private void bing(final View v2){
		if(needBindingBean!=null){
			String lightKey1 = needBindingBean.getUid()+"_"+needBindingBean.getPid();
			if (NeedAddDeviceAdapter.deviceOpenMap.containsKey(lightKey1)) {
				String name = NeedAddDeviceAdapter.deviceOpenMap.get(lightKey1);
			}
			
			// The MAC, device class and password of the selected bean are posted to hostStore +
			// "/store/add". The "bingding" dialog stays up until onComplete or onError closes it.
			showProgressDialog("bingding");

			CoreRequestParams params = new CoreRequestParams();
			params.put("mac", needBindingBean.getMac());
			params.put("clazz", ""+needBindingBean.getDiviceClass());
			params.put("password", needBindingBean.getPassword());
			
			
			CoreHttpUtil.post(params,
					RuicherConfig.hostStore + "/store/add",
					new CoreBaseListener() {

						@Override
						public void onComplete(String context) {
							closeProgressAllDialog();
							try {
								JsonObject jo = GsonKit.parse(context,
										JsonObject.class);
								// Code 0 and code 500 are both handled as stored. The tapped
								// button is relabelled and disabled, and the MAC goes into
								// bingSet. Any other code shows the server's msg.
								if (jo.get("code").getAsInt() == 0
										|| jo.get("code").getAsInt() == 500) {
									LsToast.show("录入成功");
									((RcButton) v2).setText("已入库");
									((RcButton) v2).setEnabled(false);
									bingSet.add(needBindingBean.getMac());
								}else{
									LsToast.show(jo.get("msg").getAsString());
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Parse errors, such as a missing "code" field or a non-JSON body,
								// are shown as the exception message.
								LsToast.show(e.getLocalizedMessage());
							}

						}

						@Override
						public void onError(String err) {
							closeProgressAllDialog();
							LsToast.show(err);
						}
					});
		}
	}
	
	@Override
	public boolean onBack() {
		try {
			// Both loops are cancelled before the fragment leaves, so neither one keeps posting
			// UDP requests or database reads afterwards.
			mHandler.removeMessages(0);
			mHandler.removeMessages(8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return super.onBack();
	}
}
