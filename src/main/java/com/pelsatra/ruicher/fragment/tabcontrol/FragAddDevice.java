/*
 * Screen for finding new hardware and binding it. On creation it empties the stored
 * NeedBindingBean records. It then runs two repeating loops on the main-thread handler: a UDP find
 * broadcast every 2 s (message 8) and a database poll every 2 s (message 0) that fills the list of
 * devices waiting to be bound. Tapping an item's add button keeps that item in needBindingBean and
 * sends a binding request. readMsg decodes the replies, and a successful bind flips to a page of
 * channel-name fields, whose button sends a rename request. A separate background-music path logs
 * into the music service, scans a code with CaptureActivity and binds through onResult.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import Common.PBMessage;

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
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.widget.pullview.OnListViewListener;
import com.ixrelix.core.widget.pullview.PullListView;
import com.lib.smartlib.HopeLoginBusiness;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.adapter.NeedAddDeviceAdapter;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.TabControlManager;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.database.model.NeedBindingBean;
import com.pelsatra.ruicher.extension.PopuwindowAddDevice;
import com.pelsatra.ruicher.fragment.tabcontrol.camera2.FragAddCamera2;
import com.pelsatra.ruicher.fragment.tabcontrol.onekey.FragOneKey;
import com.pelsatra.ruicher.fragment.tabcontrol.remotecontrol.FragChoose;
import com.pelsatra.ruicher.fragment.tabcontrol.touchswitch.FragAddTouchSwitch;
import com.pelsatra.ruicher.net.controller.AddDeviceController;
import com.pelsatra.ruicher.net.controller.BgMusciComtroller;
import com.pelsatra.ruicher.net.controller.MusciInterface;
import com.pelsatra.ruicher.net.controller.MusicController;
import com.pelsatra.ruicher.net.controller.UdpController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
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
 * Receives clicks both from its own views and, through listeners, from the popup and from list
 * item buttons, so every one of them is routed through onClick.
 */
public class FragAddDevice extends BaseFragment {
	/**
	 * readMsg uses device class to choose child 1 to 5 after a successful bind: 31 gives 2, 81
	 * gives 3, 141 gives 4, 91 gives 5, and any other class gives 1.
	 */
	@InjectView(R.id.frag_add_device_flipper)
	private ViewFlipper layoutFlipper;
	@InjectView(R.id.frag_add_device_empty_logo_panel)
	private LinearLayout emptyLogoPanel;
	/**
	 * Single name field for the page used by any device class other than 31, 81, 141 or 91; it is
	 * sent as channel 0.
	 */
	@InjectView(R.id.frag_add_device_2_edit_name)
	private RcEditText editText2name;
	/**
	 * The three class-31 fields are sent as channels 0, 1 and 2 in this order: temperature,
	 * humidity, light.
	 */
	@InjectView(R.id.frag_add_device_3_edit_temper)
	private RcEditText editText3temper;
	@InjectView(R.id.frag_add_device_3_edit_shidu)
	private RcEditText editText3shidu;
	@InjectView(R.id.frag_add_device_3_edit_guangzhao)
	private RcEditText editText3guangzhao;
	/**
	 * Class-81 page: three switch names sent as channels 0 to 2.
	 */
	@InjectView(R.id.frag_add_device_4_edit_temper)
	private RcEditText editText4name1;
	@InjectView(R.id.frag_add_device_4_edit_shidu)
	private RcEditText editText4name2;
	@InjectView(R.id.frag_add_device_4_edit_guangzhao)
	private RcEditText editText4name3;
	/**
	 * Class-141 page: two switch names sent as channels 0 and 1.
	 */
	@InjectView(R.id.frag_add_device_5_edit_temper)
	private RcEditText editText5name1;
	@InjectView(R.id.frag_add_device_5_edit_shidu)
	private RcEditText editText5name2;
	/**
	 * Class-91 page: four switch names sent as channels 0 to 3.
	 */
	@InjectView(R.id.frag_add_device_6_edit_1)
	private RcEditText editText6name1;
	@InjectView(R.id.frag_add_device_6_edit_2)
	private RcEditText editText6name2;
	@InjectView(R.id.frag_add_device_6_edit_3)
	private RcEditText editText6name3;
	@InjectView(R.id.frag_add_device_6_edit_4)
	private RcEditText editText6name4;
	@InjectView(R.id.frag_add_device_list_view)
	private PullListView listView;
	@InjectView(R.id.frag_add_device_add_remote_control)
	private RcButton addBtn;

	/**
	 * 绑定的数据 都存在这个bean里面
	 */
	private NeedBindingBean needBindingBean;
	/**
	 * Rebuilt on each modifyChannelNickName call; each entry is a map with "mac", "num" (channel
	 * index) and "name", and the whole list is one rename request.
	 */
	private List<Map<String, Object>> listChannel = new ArrayList<Map<String, Object>>();
	/**
	 * Created on the first title-right click and reused after that.
	 */
	private PopuwindowAddDevice popuwindowAddDevice;

	/**
	 * Stays null until the first database poll; the refresh listener and the poll both check for
	 * null.
	 */
	private NeedAddDeviceAdapter adapter;
	@InjectView(R.id.frag_add_device_2_logo)
	private ImageView logo2Num;
	@InjectView(R.id.frag_add_device_2_mac)
	private TextView mac2Num;
	@InjectView(R.id.frag_add_device_3_mac)
	private TextView mac3Num;
	@InjectView(R.id.frag_add_device_4_mac)
	private TextView mac4Num;
	@InjectView(R.id.frag_add_device_5_mac)
	private TextView mac5Num;
	@InjectView(R.id.frag_add_device_6_mac)
	private TextView mac6Num;

	/**
	 * Runs on the main looper, so the list and flipper can be touched directly. Message 0 polls
	 * the database and 8 broadcasts. Each handler path schedules its own next message, so each
	 * loop runs until its message is removed.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				getNeedBindingDevice();
			}
				break;
			case 8:
				sendFindAction();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Request code passed with the scanner intent started in loginMusic2Scan.
	 */
	public static final int SCANNIN_GREQUEST_CODE = 1;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_add_device, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		// 清除数据库数据
		DatabaseHelper.getHelper(mContext).deleteData(NeedBindingBean.class);

		// Stored rows are cleared before the first poll, so the list starts with only what is
		// stored from this point on.
		LsToast.show(mContext.getString(R.string.zhengzaisaomiaoxinshebei));
		initTitle();
		// bingSet is static and so outlives this fragment; it is reset for each new scanning
		// session.
		bingSet.clear();
		sendFindAction();
		// First poll runs after 500 ms; after that getNeedBindingDevice repeats itself every 2 s.
		mHandler.sendEmptyMessageDelayed(0, 500);
		listView.setPullLoadEnable(false);
		// Pull-to-refresh empties both the table and the adapter and shows the empty panel. It
		// does not restart anything, because the still-running poll reloads whatever is stored
		// next; loading more is disabled.
		listView.setOnListViewListener(new OnListViewListener() {
			@Override
			public void onRefresh() {
				// 清除数据库
				DatabaseHelper.getHelper(mContext).deleteData(NeedBindingBean.class);
				emptyLogoPanel.setVisibility(View.VISIBLE);
				if (adapter != null) {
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
		// 是否能够点击添加遥控按钮
		Map<String, ChannelBean> map = new HashMap<String, ChannelBean>();
		// Collects class-31 devices keyed by mac, so duplicates collapse; only whether at least
		// one exists is used.
		List<ControlModel> listData = TabControlManager.getControlList();
		for (ControlModel item : listData) {
			Object object = item.getBean();
			if (object instanceof ChannelBean) {
				ChannelBean i = (ChannelBean) object;
				// 判断是红外转发器设备
				if (i.getDeviceclas() == 31) {
					map.put(i.getDeviceMac(), i);
				}
			}
		}
		// The add button is enabled only when at least one class-31 device is in the control list;
		// with an empty list it stays disabled.
		if (map.size() > 0) {
			addBtn.setEnabled(true);
		} else {
			addBtn.setEnabled(false);
		}
	}

	private void initTitle() {
		setTitle(mContext.getString(R.string.tianjiayingjian));
		setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
	}

	/**
	 * One dispatcher for title buttons, popup entries, list item add buttons and the rename
	 * buttons on the flipper pages.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.app_right:
			// 显示添加设备的弹窗
			if (popuwindowAddDevice == null) {
				popuwindowAddDevice = new PopuwindowAddDevice(mContext);
				// Popup clicks are forwarded to this same onClick and then the popup is closed, so
				// popup entries share the cases below.
				popuwindowAddDevice.setListener(new PopuwindowAddDevice.PopuwindownListener() {
					@Override
					public void onClick(View v) {
						FragAddDevice.this.onClick(v);
						popuwindowAddDevice.dismiss();
					}
				});
			}
			popuwindowAddDevice.showPopupWindow(v);

			break;
		// The class-31 check is repeated at click time against the current control list; with none
		// found a toast is shown instead of FragChoose.
		case R.id.frag_add_device_add_remote_control:// 添加遥控
		case R.id.frag_add_device_add_remote_control_layout:
			Map<String, ChannelBean> map = new HashMap<String, ChannelBean>();
			List<ControlModel> listData = TabControlManager.getControlList();
			for (ControlModel item : listData) {
				Object object = item.getBean();
				if (object instanceof ChannelBean) {
					ChannelBean i = (ChannelBean) object;
					// 判断是红外转发器设备
					if (i.getDeviceclas() == 31) {
						map.put(i.getDeviceMac(), i);
					}
				}
			}
			if (map.size() > 0) {
				showFrag(new FragChoose());
			} else {
				LsToast.show(mContext.getString(R.string.meiyouhongwaiyingjianshebei));
			}
			break;
		case R.id.frag_add_device_touch_switch:// 触控开关
		case R.id.frag_add_device_touch_switch_layout:
			showFrag(new FragAddTouchSwitch());
			break;
		case R.id.frag_add_device_camera:// 摄像头
		case R.id.frag_add_device_camera_layout:
			showFrag(new FragChooseCamera());
			break;
		case R.id.frag_add_device_one_key_config:// 一键设置
		case R.id.frag_add_device_one_key_config_layout:
			showFrag(new FragOneKey());
			break;
		case R.id.frag_add_device_bluetooth:// 蓝牙
		case R.id.frag_add_device_bluetooth_layout:
			showFrag(new FragBluetooth());
			break;
		// All five rename buttons call the same method. It chooses the fields by needBindingBean's
		// device class, not by which button was pressed.
		case R.id.frag_add_device_2_btn:
		case R.id.frag_add_device_3_btn:
		case R.id.frag_add_device_4_btn:
		case R.id.frag_add_device_5_btn:
		case R.id.frag_add_device_6_btn:
			modifyChannelNickName();
			break;
		// The adapter puts the NeedBindingBean in the button tag. It is kept in the field because
		// bing, modifyChannelNickName and readMsg all read it later.
		case R.id.item_need_add_device_add_btn:
			if (v.getTag() instanceof NeedBindingBean) {
				needBindingBean = (NeedBindingBean) v.getTag();
				bing();
			}
			break;
		// The progress dialog opened here is closed by every later branch: logout failure, login
		// success or failure, a missing user, or an exception in loginMusic2Scan. If an account is
		// already logged in, it is logged out first so the login below uses the current app user.
		case R.id.frag_add_device_bg_music_layout:// 进入扫码界面 绑定设备信息
			// 判断是否已经登录  如果登录先退出
			showProgressDialog();
			// 判断音乐是否是登录状态  已经登录退出当前账号  再进行相关的登录操作
			if (HopeLoginBusiness.getInstance().isLogin()) {
				// 当前已经登录 退出当前音乐账号
				MusicController.getInstance().logout(new MusciInterface() {
					/**
					 * 退出成功
					 */
					@Override
					public void logoutSuccess(String res) {
						super.logoutSuccess(res);
						loginMusic2Scan();
					}

					/**
					 * 退出有问题,不进行后续的
					 */
					@Override
					public void logoutFail(String res) {
						super.logoutFail(res);
						closeProgressAllDialog();
						LsToast.show("请重试！");
						LogUtils.e(TAG, "退出向往音乐失败，不能进行绑定");
					}

				});
			} else {
				// 没有登录账号
				loginMusic2Scan();
			}

			break;
		// Closes the popup directly as well, in case this entry is reached while it is still
		// showing.
		case R.id.frag_add_device_bg_camera_layout2:// 进入添加摄像头页面
			showFrag(new FragAddCamera2());
			if (popuwindowAddDevice != null && popuwindowAddDevice.isShowing()) {
				popuwindowAddDevice.dismiss();
			}
			break;
		}
	}

	/**
	 * 向往音乐 直接扫码
	 */
	private void loginMusic2Scan() {
		// Logs into the music service with the current app user's account id, turned into a
		// string, and account name. On success it opens the scanner; the scanned code comes back
		// through onResult. With no user loaded it only closes the dialog and shows a toast. Any
		// exception also closes the dialog.
		try {
			if (null != UserManager.user) {
				String userId = UserManager.user.getAcctid() + "";
				String userAccount = UserManager.user.getAcctName();
				MusicController.getInstance().login(userId, userAccount, new MusciInterface() {
					/**
					 * 登录成功，进行绑定操作
					 */
					@Override
					public void loginSuccess(String res) {
						closeProgressAllDialog();
						// 成功通知，进入扫码界面
						Intent intent = new Intent(mContext, CaptureActivity.class);
						startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
					}

					@Override
					public void loginFail(String res) {
						closeProgressAllDialog();
						LogUtils.e(TAG, "失败：" + res);
						LsToast.show("失败：" + res);
					}
				});
			} else {
				closeProgressAllDialog();
				LsToast.show("loading……");
			}
		} catch (Exception e) {
			closeProgressAllDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when the bundle has both "result" and "type", the result is non-empty and the type
	 * is "music". The scanned code goes to MusicController.addDevice. On a reported success a
	 * second binding request goes to the host, and its reply is decoded in readMsg.
	 */
	@Override
	public void onResult(Bundle result) {
		super.onResult(result);
		if (result != null && result.containsKey("result") && result.containsKey("type")) {
			String res = result.getString("result");
			String type = result.getString("type");
			if (!StringUtil.isEmpty(res) && type.equals("music")) {
				// 发送扫码结果
				MusicController.getInstance().addDevice(res, new MusciInterface() {
					@Override
					public void bindSuccess(String res) {
						try {
							super.bindSuccess(res);
							LogUtils.e(TAG, "向往绑定成功，下一步执行示例绑定关系msg = " + res);

							JsonObject json = GsonKit.parse(res, JsonObject.class);
							if (json.has("code")) {
								// Only code 100000 moves on. refrenceId serves as both id and mac,
								// so refrenceId 12345 sends mac "12345" with the fixed name
								// "HOPE-A7". Any other code shows the reply's "message".
								if (json.get("code").getAsLong() == 100000) {
									long refrenceId = json.get("object").getAsJsonObject().get("refrenceId").getAsLong();
									String mac = refrenceId + "";
									String name = "HOPE-A7";
									try {
										// 弹出转圈
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showProgressDialog();
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
									BgMusciComtroller.sendBindingRequest(refrenceId, mac, name);
								} else {
									String message = json.get("message").getAsString();
									LsToast.show(message);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void bindFailed(String res) {
						super.bindFailed(res);
						// Shows the reply's "Message" field; if the reply cannot be parsed, the
						// raw text is shown with a failure prefix.
						try {
							JsonObject json = GsonKit.parse(res, JsonObject.class);
							if (json.has("Message")) {
								LsToast.show(json.get("Message").getAsString());
							}
						} catch (Exception e) {
							e.printStackTrace();
							LsToast.show("绑定失败：" + res);
						}
					}
				});
			}
		}
	}

	/**
	 * 修改通道名称
	 */
	private void modifyChannelNickName() {
		// Nothing happens until an item has been chosen through its add button.
		if (needBindingBean != null) {
			LsToast.show(mContext.getString(R.string.xiugaitongdaonicheng));
			listChannel.clear();
			switch (needBindingBean.getDiviceClass()) {
			case 31:
				// 温度
				if (editText3temper.getText() != null && !StringUtil.isEmpty(editText3temper.getText().toString())) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("mac", needBindingBean.getMac());
					map.put("num", 0);
					map.put("name", editText3temper.getText().toString());
					listChannel.add(map);

				} else {
					LsToast.show(mContext.getString(R.string.qingshuruwenduchuanganqimingcheng));
					return;
				}
				// 湿度
				if (editText3shidu.getText() != null && !StringUtil.isEmpty(editText3shidu.getText().toString())) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("mac", needBindingBean.getMac());
					map.put("num", 1);
					map.put("name", editText3shidu.getText().toString());
					listChannel.add(map);
				} else {
					LsToast.show(mContext.getString(R.string.qingshurushiduchuanganqi));
					return;
				}
				// 光照
				if (editText3guangzhao.getText() != null && !StringUtil.isEmpty(editText3guangzhao.getText().toString())) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("mac", needBindingBean.getMac());
					map.put("num", 2);
					map.put("name", editText3guangzhao.getText().toString());
					listChannel.add(map);
				} else {
					LsToast.show(mContext.getString(R.string.qingshuruguangzhaoduchuanganqi));
					return;
				}
				break;
			case 81:
				if (editText4name1.getText() != null && !StringUtil.isEmpty(editText4name1.getText().toString())) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("mac", needBindingBean.getMac());
					map.put("num", 0);
					map.put("name", editText4name1.getText().toString());
					listChannel.add(map);

				} else {
					LsToast.show(mContext.getString(R.string.qingshurudiyilukaiguanmingcheng));
					return;
				}
				if (editText4name2.getText() != null && !StringUtil.isEmpty(editText4name2.getText().toString())) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("mac", needBindingBean.getMac());
					map.put("num", 1);
					map.put("name", editText4name2.getText().toString());
					listChannel.add(map);
				} else {
					LsToast.show(mContext.getString(R.string.qingshurudierlukaiguanmingcheng));
					return;
				}
				if (editText4name3.getText() != null && !StringUtil.isEmpty(editText4name3.getText().toString())) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("mac", needBindingBean.getMac());
					map.put("num", 2);
					map.put("name", editText4name3.getText().toString());
					listChannel.add(map);
				} else {
					LsToast.show(mContext.getString(R.string.qingshurudisanlukaiguanmingcheng));
					return;
				}
				break;
			case 141:
				if (editText5name1.getText() != null && !StringUtil.isEmpty(editText5name1.getText().toString())) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("mac", needBindingBean.getMac());
					map.put("num", 0);
					map.put("name", editText5name1.getText().toString());
					listChannel.add(map);

				} else {
					LsToast.show(mContext.getString(R.string.qingshurudiyilukaiguanmingcheng));
					return;
				}
				if (editText5name2.getText() != null && !StringUtil.isEmpty(editText5name2.getText().toString())) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("mac", needBindingBean.getMac());
					map.put("num", 1);
					map.put("name", editText5name2.getText().toString());
					listChannel.add(map);
				} else {
					LsToast.show(mContext.getString(R.string.qingshurudierlukaiguanmingcheng));
					return;
				}
				break;
			case 91:
				if (editText6name1.getText() != null && !StringUtil.isEmpty(editText6name1.getText().toString())) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("mac", needBindingBean.getMac());
					map.put("num", 0);
					map.put("name", editText6name1.getText().toString());
					listChannel.add(map);

				} else {
					LsToast.show(mContext.getString(R.string.qingshurudiyilukaiguanmingcheng));
					return;
				}
				if (editText6name2.getText() != null && !StringUtil.isEmpty(editText6name2.getText().toString())) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("mac", needBindingBean.getMac());
					map.put("num", 1);
					map.put("name", editText6name2.getText().toString());
					listChannel.add(map);
				} else {
					LsToast.show(mContext.getString(R.string.qingshurudierlukaiguanmingcheng));
					return;
				}
				if (editText6name3.getText() != null && !StringUtil.isEmpty(editText6name3.getText().toString())) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("mac", needBindingBean.getMac());
					map.put("num", 2);
					map.put("name", editText6name3.getText().toString());
					listChannel.add(map);
				} else {
					LsToast.show(mContext.getString(R.string.qingshurudisanlukaiguanmingcheng));
					return;
				}
				if (editText6name4.getText() != null && !StringUtil.isEmpty(editText6name4.getText().toString())) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("mac", needBindingBean.getMac());
					map.put("num", 3);
					map.put("name", editText6name4.getText().toString());
					listChannel.add(map);
				} else {
					LsToast.show(mContext.getString(R.string.qingshurudisilukaiguanmingcheng));
					return;
				}
				break;
			default:
				if (editText2name.getText() != null && !StringUtil.isEmpty(editText2name.getText().toString())) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("mac", needBindingBean.getMac());
					map.put("num", 0);
					map.put("name", editText2name.getText().toString());
					listChannel.add(map);
				} else {
					LsToast.show(mContext.getString(R.string.qingshurumingcheng));
					return;
				}
				break;
			}
			// Reached only when every field for the class is filled.
			showProgressDialog("changename");
			AddDeviceController.changeDeviceNameRequest(listChannel);
		}
	}

	/**
	 * 发送udp广播
	 */
	public void sendFindAction() {
		UdpController.send8ToDevice();
		mHandler.sendEmptyMessageDelayed(8, 2000);
	}

	@Override
	public void stopView() {
		if (mHandler != null) {
			if (mHandler.hasMessages(8)) {
				mHandler.removeMessages(8);
			}
		}
		LogUtils.e(TAG, "停止扫描");
	}

	@Override
	public void refreshView() {
		if (mHandler != null) {
			if (!mHandler.hasMessages(8)) {
				sendFindAction();
			}
		}
	}

	/**
	 * 获得需要绑定的设备列表
	 */
	public void getNeedBindingDevice() {
		try {
			List<NeedBindingBean> resultlist = ManagerFactory.getNeedBindingBeanBaseManager().getListByParams(null);
			if (resultlist != null && resultlist.size() > 0) {
				emptyLogoPanel.setVisibility(View.GONE);
			} else {
				// 原来页面有东西情况下不能隐藏.
				if (adapter == null || adapter.getList().size() == 0) {
					emptyLogoPanel.setVisibility(View.VISIBLE);
				}
			}
			// The first poll creates the adapter with this fragment as the item listener, which is
			// how add-button clicks reach onClick.
			if (adapter == null) {
				adapter = new NeedAddDeviceAdapter(mContext, resultlist);
				// 设置 添加设备的点击事件的 监听
				adapter.setItemAddOnClick(this);
				listView.setAdapter(adapter);
			} else {
				// 如果上一次和这一次数据库的数据个数不匹配才更新列表
				if (resultlist != null && adapter.getList() != null && resultlist.size() != adapter.getList().size()) {
					adapter.refreshList(resultlist);
					adapter.notifyDataSetChanged();
				}
			}
			// Next poll in 2 s. It is inside the try, so an exception earlier in this method ends
			// the polling loop.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 绑定成功的设备mac */
	public static Set<String> bingSet = new HashSet<String>();

	// 点击绑定 给主机发送绑定命令
	/**
	 * 绑定mac地址
	 */
	private void bing() {
		// All classes take the default branch. The name comes from
		// NeedAddDeviceAdapter.deviceOpenMap under the key uid_pid, so uid 5 and pid 7 look up
		// "5_7"; if the key is missing, name stays null. The "bingding" dialog is closed by the
		// bind decoder in readMsg.
		if (needBindingBean != null) {
			String name = null;
			switch (needBindingBean.getDiviceClass()) {
			default:
				if (null != needBindingBean) {
					// 按 uid_pid 查找设备名称
					String deviceOpenType = needBindingBean.getUid() + "_" + needBindingBean.getPid();
					if (NeedAddDeviceAdapter.deviceOpenMap.containsKey(deviceOpenType)) {
						name = NeedAddDeviceAdapter.deviceOpenMap.get(deviceOpenType);
					}
					showProgressDialog("bingding");
					// 给主机发送绑定请求
					AddDeviceController.sendBindingRequest(needBindingBean.getMac(), needBindingBean.getPassword(), needBindingBean.getPanId(), name);
				}
				break;
			}
		}
	}

	@Override
	public boolean onBack() {
		try {
			mHandler.removeMessages(0);
			mHandler.removeMessages(8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onBack();
	}

	@Override
	public void readMsg(Object object) {
		try {
			AddDeviceController.sendBindingDeCode(object, new DecodeListener() {
				@Override
				public void onSuccess(Object object) {
					closeProgressDialog("bingding");
					LsToast.show(mContext.getString(R.string.shebeibangdingchenggong));
					PBMessage.BindDeviceRequestCS data = (PBMessage.BindDeviceRequestCS) object;
					// The bound mac is recorded in the static bingSet.
					bingSet.add(data.getDeviceMac());
					// Uses the item chosen when its add button was clicked. For example, class 81
					// shows child 3, the three switch-name fields.
					int c = needBindingBean.getDiviceClass();
					layoutFlipper.setDisplayedChild(c == 31 ? 2 : c == 81 ? 3 : c == 141 ? 4 : c == 91 ? 5 : 1);
				}

				@Override
				public void onError(Object object) {
					closeProgressDialog("bingding");
					LsToast.show(mContext.getString(R.string.shebeibangdingshibai));
				}
			});
			AddDeviceController.changeDeviceNameResponse(object, new DecodeListener() {
				@Override
				public void onSuccess(Object object) {
					closeProgressDialog("changename");
					// The rename succeeded, so the page is left; onBack also stops both loops.
					onBack();
				}

				@Override
				public void onError(Object object) {
					closeProgressDialog("changename");
					LsToast.show(mContext.getString(R.string.shebeixiugainichengshibai));
				}
			});
			BgMusciComtroller.sendBindingResponse(object, new DecodeListener() {
				@Override
				public void onSuccess(Object object) {
					// Closes every dialog, including the one opened in onResult, then leaves the
					// page.
					closeProgressAllDialog();
					// 绑定成功 返回上一页
					onBack();
				}

				@Override
				public void onError(Object object) {
					closeProgressAllDialog();
					LsToast.show("" + object.toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
