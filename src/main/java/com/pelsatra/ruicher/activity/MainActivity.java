/*
 * Main screen activity that routes the app's network traffic to whatever page is showing. onCreate
 * registers it as a TCP and UDP read listener, starts NetServer and the camera services, and
 * starts a one-second countdown timer and a download-complete receiver; finish() tears the
 * listeners, timer and receiver down again. Each incoming TCP byte message is offered to a chain
 * of controller decoders, whose callbacks update the database, message badges and visible views,
 * and the raw message is then passed on to the visible fragment. UDP packets go either to the
 * one-key configuration page or through UdpController before being forwarded the same way.
 * onResume consumes a page request stored in preferences to jump to the push list, a chat, the
 * message center or the control tab.
 */
package com.pelsatra.ruicher.activity;

import Network.PBNetwork;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.hichip.sdk.HiChipSDK;
import com.ipcamera.demo.BridgeService;
import com.j256.ormlite.dao.Dao;
import com.ixrelix.core.frame.AppFrame;
import com.ixrelix.core.net.udp.CoreUdpReadListener;
import com.ixrelix.core.net.udp.CoreUdpUtil;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.camera.bean.MyCamera;
import com.pelsatra.ruicher.broadcast.DownloadFinishReceiver;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.config.RuicherManager;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.AskAddFriendBean;
import com.pelsatra.ruicher.database.model.ChatBean;
import com.pelsatra.ruicher.database.model.FriendBean;
import com.pelsatra.ruicher.database.model.RcRemoteBean;
import com.pelsatra.ruicher.database.model.UdpHeartBean;
import com.pelsatra.ruicher.database.model.UserInfoBean;
import com.pelsatra.ruicher.fragment.messagecenter.FragPushMsg;
import com.pelsatra.ruicher.fragment.messagecenter.Frag_Message_Chat;
import com.pelsatra.ruicher.fragment.messagecenter.MsgCenterTabControl;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailCurtains;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailMusic;
import com.pelsatra.ruicher.fragment.tabcontrol.FragTabControl;
import com.pelsatra.ruicher.fragment.tabcontrol.onekey.FragOneKey;
import com.pelsatra.ruicher.fragment.tabfamily.FragTabFamily;
import com.pelsatra.ruicher.fragment.web.FragWebControl;
import com.pelsatra.ruicher.net.HeartThread;
import com.pelsatra.ruicher.net.InitServer;
import com.pelsatra.ruicher.net.NetServer;
import com.pelsatra.ruicher.net.controller.ChatManagerController;
import com.pelsatra.ruicher.net.controller.CommonController;
import com.pelsatra.ruicher.net.controller.FriendManagerController;
import com.pelsatra.ruicher.net.controller.HeartController;
import com.pelsatra.ruicher.net.controller.LoginController;
import com.pelsatra.ruicher.net.controller.SmartHomeController;
import com.pelsatra.ruicher.net.controller.TabControlController;
import com.pelsatra.ruicher.net.controller.UdpController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.RcTcpReadListener;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.net.udp.UdpMsgListener;
import com.pelsatra.ruicher.util.BleUtil;
import com.pelsatra.ruicher.util.PushMessageManager;
import com.pelsatra.ruicher.util.SharedPreferencesUtil;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.UpdateManager;
import com.pelsatra.ruicher.util.Utils;

import java.net.InetSocketAddress;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import vstc2.nativecaller.NativeCaller;

/**
 * Extends the core framework activity, whose fragMain, currentFragment and getCurrentFragment()
 * are used throughout to pick the receiver of each message. Implementing both listener interfaces
 * gives it readMsg(Object) for TCP and readMsg(Object, InetSocketAddress) for UDP.
 */
public class MainActivity extends com.ixrelix.core.activity.MainActivity implements RcTcpReadListener, CoreUdpReadListener {

	private String TAG = "MainActivity";
	public static final int SCANNIN_GREQUEST_CODE = 1;
	public static RcRemoteBean chooseRemote;
	private Context mContext;
	public DownloadFinishReceiver mReceiver;
	public static Map<String, UdpHeartBean> UdpMap = new HashMap<>();
	public static Set<String> ipList = new HashSet<>();
	public static long lastConnectLoginServerTime = 0;// 上次连接登陆服务器的时间
	public static long lastConnectGetWayServerTime = 0;// 上次连接网关服务器的时间

	public static List<String> cameraChangePwdUid = new ArrayList<>();
	/**
	 * Each value is lowered by one on every checkCutdownTime pass, and the entry is removed on the
	 * pass after it reaches zero. For example, a value of 2 becomes 1, then 0, and is removed on
	 * the third tick.
	 */
	public static Map<Long, Integer> smartHomeTime = new HashMap<>();// 智能场景执行的时间
	public static Map<String, Integer> cameraStatus = new HashMap<>();
	public static Map<String, MyCamera> cameraMap = new HashMap<>();
	/**
	 * Id of the timer thread that first ran checkCutdownTime; 0 means no thread has claimed it
	 * yet. finish() resets it to 0 so the thread of a new timer can claim it.
	 */
	public static long curTimerId = 0;
	/**
	 * Name of the page requested through preferences, loaded in onResume and set back to null once
	 * that branch has handled it.
	 */
	public static String frag = null;
	public static String fragChatId = null;
	public static List<String> cacheCode = new ArrayList<>();
	private Timer timer;// 智能控制计时器
	public static boolean isMatchingFrag = false;// 判断现在是否有配对的fragment
	/**
	 * Per-account preference value loaded in onCreate; any non-empty value turns on the message
	 * tip for menu index 2.
	 */
	public static String hexInvitation = "";

	/**
	 * Hands out this activity itself as the TCP listener.
	 */
	public RcTcpReadListener getMainTcpListener() {
		return this;
	}

	/**
	 * Runs on the Timer's background thread, scheduled in onCreate to fire immediately and then
	 * every 1000 ms.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			checkCutdownTime();
		}
	};

	/**
	 * Counts down the smartHomeTime entries at most once per second, and only on the one timer
	 * thread that claimed curTimerId; a task running on any other thread cancels itself instead.
	 */
	private void checkCutdownTime() {
		// lastCheckTime starts at 0, so the first call always passes. Later calls less than a
		// second apart are ignored, so overlapping runs cannot count down twice.
		if (System.currentTimeMillis() - lastCheckTime < 1000) {
			return;
		}
		// The first caller records its thread id. A later call from a different thread leaves the
		// shared countdown untouched.
		long curId = Thread.currentThread().getId();
		if (curTimerId == 0)
			curTimerId = curId;
		else if (curTimerId != curId) {
			task.cancel();// 此行代码，在有可能被执行多次的情况下很有必要取消任务。
			LogUtils.e(TAG, "当前任务欲被多次执行 curTimerId = " + curTimerId + " curId = " + curId);
			return;
		}
		// The timestamp is set only after the thread check, so a rejected thread cannot delay the
		// owner's next pass.
		lastCheckTime = System.currentTimeMillis();
		// An explicit iterator is used so that zero entries can be removed during the walk.
		// Replacing the value of an existing key in a HashMap is not a structural change, so the
		// put below does not break the iteration.
		Iterator<Map.Entry<Long, Integer>> iterator = smartHomeTime.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Long, Integer> itEntry = iterator.next();
			long itKey = itEntry.getKey();
			int itValue = itEntry.getValue();
			if (itValue == 0) {
				iterator.remove();
			} else {
				smartHomeTime.put(itKey, --itValue);
			}
		}
	}

	/**
	 * Time in milliseconds of the last countdown pass that was accepted.
	 */
	private long lastCheckTime = 0;

	/**
	 * Registers the listeners, starts NetServer with the launch flag and initialises the camera
	 * SDKs. It then clears per-session state, restarts the timer, registers the download receiver
	 * and restores the invitation badge.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.e(TAG, "onCreate 触发");
		setBackgroundResource(R.mipmap.menu_background);
		// Registered here and removed in finish() and in onDestroy(); until then every TCP and UDP
		// message reaches this activity.
		RcTcpUtil.addReadListener(this);
		CoreUdpUtil.addReadListener(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The isAuto launch extra is forwarded to NetServer and defaults to false when the intent
		// does not carry it.
		boolean isAuto = false;
		if (getIntent() != null && getIntent().hasExtra("isAuto")) {
			isAuto = getIntent().getBooleanExtra("isAuto", false);
		}
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(this, NetServer.class);
		serviceIntent.putExtra("isAuto", isAuto);
		startService(serviceIntent);

		HiChipSDK.init(new HiChipSDK.HiChipInitCallback() {

			@Override
			public void onSuccess() {
				LogUtils.e(TAG, "摄像头初始化成功！");
			}

			@Override
			public void onFali(int code, int errorCode) {
				LogUtils.e(TAG, "摄像头初始化失败！！！");
			}
		});
		// Clears state left from an earlier session, because these static collections outlive a
		// single activity instance.
		cameraChangePwdUid.clear();
		RuicherConfig.touchSwitchMap.clear();
		// Any earlier timer is cancelled before a new daemon Timer (the true argument) starts the
		// countdown task at 0 ms and repeats it every 1000 ms.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer(true);
		timer.schedule(task, 0, 1000);
		initCamera2();
		// A registration failure is only printed, and the receiver object is kept; finish() guards
		// the matching unregister the same way.
		try {
			mReceiver = new DownloadFinishReceiver();
			registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The preference key carries the logged-in account id, so each account has its own stored
		// invitation. It is only read when a user is set.
		if (UserManager.user != null) {
			hexInvitation = PreferenceUtil.getString("PBMessage_RefreshUnReviewReserveList_" + UserManager.user.getAcctid());
			if (!StringUtil.isEmpty(hexInvitation)) {
				AppFrame.getAppFrame().isShowMsgTip(2, true);
			}
		}
	}

	/**
	 * Turns a pending navigation request from preferences into a page switch. Each branch clears
	 * the keys it used so the jump happens once, and then a delayed update check is scheduled.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// A launcher shortcut extra becomes a stored "FragTabControl" request plus its payload. It
		// is removed from the intent so that a later resume does not replay it.
		if (intent.hasExtra("fragShortCut")) {
			PreferenceUtil.putString("MainActivity.frag", "FragTabControl");
			PreferenceUtil.putString("MainActivity.fragShortCut", intent.getStringExtra("fragShortCut"));
			intent.removeExtra("fragShortCut");
			LogUtils.e(TAG, "有快捷方式");
		} else {
			LogUtils.e(TAG, "不包含快捷方式");
		}
		LogUtils.e(TAG, "onResume 触发");
		// fragChatId is read together with frag because the chat branch needs it to find the push
		// item.
		frag = PreferenceUtil.getString("MainActivity.frag");
		fragChatId = PreferenceUtil.getString("MainActivity.fragChatId");
		if (!StringUtil.isEmpty(frag) && "FragPushMsg".equals(frag)) {
			frag = null;
			PreferenceUtil.putString("MainActivity.frag", null);
			PreferenceUtil.putString("MainActivity.fragChatId", null);
			// Menu index 2 is the one every message-related branch selects. A new FragPushMsg is
			// shown only if that type is not already the current fragment.
			fragMain.whichPage(2);
			fragMain.changeMenuStatus(2);
			if (getCurrentFragment() == null || !(getCurrentFragment() instanceof FragPushMsg)) {
				fragMain.showFrag(new FragPushMsg());
			}
		} else if (!StringUtil.isEmpty(frag) && "Frag_Message_Chat".equals(frag)) {
			frag = null;
			PreferenceUtil.putString("MainActivity.frag", null);
			PreferenceUtil.putString("MainActivity.fragChatId", null);
			fragMain.whichPage(2);
			fragMain.changeMenuStatus(2);
			// The push item stored under the chat id supplies the friend's icon and nickname and
			// its acctid, which is narrowed to int. hasMainSkip marks that the chat was opened
			// from this screen.
			PushMessageManager.PushMsgItem pushMsgItem = PushMessageManager.getInstance().getPushItem(fragChatId);
			int friendAcctId = (int) pushMsgItem.acctid;
			Bundle bundle = new Bundle();
			bundle.putString("icon", pushMsgItem.icon);
			bundle.putString("nickname", pushMsgItem.nickname);
			bundle.putInt("friendAcctId", friendAcctId);
			bundle.putBoolean("hasMainSkip", true);
			if (getCurrentFragment() == null || !(getCurrentFragment() instanceof Frag_Message_Chat)) {
				fragMain.showFrag(Frag_Message_Chat.newInstance(bundle));
			}
		} else if (!StringUtil.isEmpty(frag) && "MessageCenter".equals(frag)) {
			// Only switches to menu index 2 and clears frag; fragChatId is left as stored.
			frag = null;
			PreferenceUtil.putString("MainActivity.frag", null);
			fragMain.whichPage(2);
			fragMain.changeMenuStatus(2);
		} else if (!StringUtil.isEmpty(frag) && "FragTabControl".equals(frag)) {
			// The shortcut payload is delivered as the "result" extra with type "other" to the
			// tab-0 fragment's onResult, the same entry point onActivityResult uses.
			frag = null;
			PreferenceUtil.putString("MainActivity.frag", null);
			String msg = PreferenceUtil.getString("MainActivity.fragShortCut");
			PreferenceUtil.putString("MainActivity.fragShortCut", null);
			fragMain.whichPage(0);
			fragMain.changeMenuStatus(0);
			String type = "other";
			Bundle bundle = new Bundle();
			bundle.putString("result", msg);
			bundle.putString("type", type);
			fragMain.getCurrentFragment().onResult(bundle);
		}
		// The update check waits 5 seconds on a background thread and then runs on the UI thread.
		// Because it lives in onResume, it is scheduled on every resume.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 检查软件更新
						UpdateManager updateManager = new UpdateManager();
						updateManager.manager(MainActivity.this);
					}
				});
			}
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtils.e(TAG, "onStart 触发");
	}

	/**
	 * Stops the NetServer service and the InitServer instance before the framework's own exit
	 * runs.
	 */
	@Override
	public void exitApplication() {
		Intent i = new Intent();
		i.setClass(this, NetServer.class);
		stopService(i);
		InitServer.getInitServer().exit();
		super.exitApplication();
	}

	/**
	 * UDP entry point. It also lets UdpController update the device records and push device events
	 * into the visible page.
	 */
	@Override
	public void readMsg(Object msg, InetSocketAddress address) {
		try {
			// Packets from the one-key configuration port are consumed only by a visible
			// FragOneKey; with any other page showing they are dropped.
			if (address != null && address.getPort() == RuicherConfig.ONE_KEY_CONFIG_PORT) {
				if (getCurrentFragment() instanceof FragOneKey) {
					((FragOneKey) getCurrentFragment()).readMsg(msg, address);
				}
			} else {
				// The listener passes each decoded device event to the visible page that can show
				// it.
				UdpController.updateUdpDevice(msg, address, new UdpMsgListener() {
					@Override
					public void deviceOpenHeartMsg(String mac, String customData) {
						if (getCurrentFragment() instanceof FragWebControl) {
							((FragWebControl) getCurrentFragment()).deviceOpenHeartMsg(mac, customData);
						} else if (getCurrentFragment() instanceof FragDetailCurtains) {
							((FragDetailCurtains) getCurrentFragment()).deviceOpenHeartMsg(mac, customData);
						}
					}

					@Override
					public void touchSwitch() {
						// Redraws only when the main container is on top and its inner tab is the
						// control tab.
						if (getCurrentFragment() == fragMain && fragMain.getCurrentFragment() instanceof FragTabControl) {
							fragMain.getCurrentFragment().refreshView();
						}
					}

					@Override
					public void deviceHostHeartMsg() {
						touchSwitch(); // a host's channel states were stored: redraw the control tab the same way
					}

				});
				// The raw packet is forwarded to the inner tab when fragMain is on top, otherwise
				// to the top fragment itself.
				if (getCurrentFragment() != null && getCurrentFragment() == fragMain) {
					fragMain.getCurrentFragment().readMsg(msg, address);
				} else if (getCurrentFragment() != null) {
					getCurrentFragment().readMsg(msg, address);
				}
				if (getCurrentFragment() != null) {
				}
			}
		} catch (Exception e) {
			// Exceptions are printed and swallowed, so one bad packet does not escape the listener
			// callback.
			e.printStackTrace();
		}
	}


	/**
	 * TCP entry point. An Integer -1 closes all progress dialogs; anything else is cast to byte[]
	 * and offered to every controller decoder in turn before being forwarded to the visible page.
	 */
	@Override
	public void readMsg(Object msg) {
		if (msg instanceof Integer && (int) msg == -1) {
			LogUtils.e(TAG, "msg1  = " );
			closeAllProgressDialog();
		} else{
			try {
				// Every message other than -1 marks the server status as true.
				Utils.keepServerStatus(true);
				CommonController.sendNetworkRetCode((byte[]) msg, new DecodeListener() {
					@Override
					public void onSuccess(Object o) {
						// Codes 4, 6, 7 and 30 all store the code under "showLoginMsg", log out
						// with false and restart the app; 6, 7 and 30 also show a toast first. For
						// example, a result of 5 reaches the default branch, which closes the
						// dialogs and shows the text Utils.getError(5) returns. A numeric result
						// that is not an Integer does nothing.
						if (StringUtil.isAllNumber(o.toString())) {
							if (o instanceof Integer) {
								int key = (int) o;
								LogUtils.e(TAG, "服务器返回登录错误码：" + key);
								switch (key) {
									case 2:
										LogUtils.e(TAG, "服务器要求进行自动登录");
										InitServer.getInitServer().autoLogin();
										break;
									case 4:
										PreferenceUtil.putInt("showLoginMsg", 4);
										ManagerFactory.getUserManager().logout(false);
										RuicherManager.reStartApp();
										break;
									case 6:
										LsToast.show(RuicherApplication.getInstance().getString(R.string.fuwuqiyaoqiuninchongxindenglu));
										PreferenceUtil.putInt("showLoginMsg", 6);
										ManagerFactory.getUserManager().logout(false);
										RuicherManager.reStartApp();
										break;
									case 7:
										LsToast.show(RuicherApplication.getInstance().getString(R.string.chongxinlianjieshibai));
										PreferenceUtil.putInt("showLoginMsg", 7);
										ManagerFactory.getUserManager().logout(false);
										RuicherManager.reStartApp();
										break;
									case 30:
										LsToast.show(RuicherApplication.getInstance().getString(R.string.ninyibeipoxiaxian));
										PreferenceUtil.putInt("showLoginMsg", 30);
										ManagerFactory.getUserManager().logout(false);
										RuicherManager.reStartApp();
										break;
									case 131:
										HeartController.sendRequestReConnectC();
										break;
									case 28:
										LsToast.show(RuicherApplication.getInstance().getString(R.string.fuwuqichongxinlianjiechenggong));
										break;
									default:
										closeAllProgressDialog();
										LsToast.show(Utils.getError(key));
										break;
								}
							}
						} else {
							// Text that isAllNumber rejects is parsed again. Only -1 has an
							// action; text that cannot be parsed ends in the catch and is shown as
							// a toast as it is.
							try {
								int msg = Integer.valueOf(o.toString());
								switch (msg) {
									case -1:
										LogUtils.e(TAG, "界面设置小红点");
										if (!StringUtil.isEmpty(hexInvitation)) {
											AppFrame.getAppFrame().isShowMsgTip(2, true);
											if (RuicherManager.currentActivity() instanceof MainActivity) {
												MainActivity mainActivity = (MainActivity) RuicherManager.currentActivity();
												if (mainActivity.getCurrentFragment() != null) {
													mainActivity.getCurrentFragment().refreshView();
												}
											}
										}
										break;
									default:
										break;
								}
							} catch (Exception e) {
								LsToast.show("" + o.toString());
							}
						}
					}

					@Override
					public void onError(Object o) {
						LsToast.show("系统错误：" + o.toString());
					}
				});
				// A successful heartbeat decode (re)starts the heart thread.
				HeartController.HeartResponse((byte[]) msg, new DecodeListener() {
					@Override
					public void onSuccess(Object o) {
						HeartThread.getHeartThread().startHeart();
					}

					@Override
					public void onError(Object o) {
					}
				});
				// A UserInfoBean, or a Boolean true, redraws the control tab when it is visible; a
				// false result leaves the view as it is.
				TabControlController.refreshDeviceStatus((byte[]) msg, new DecodeListener() {
					@Override
					public void onSuccess(Object o) {
						if (o instanceof UserInfoBean) {
							if (getCurrentFragment() == fragMain && fragMain.getCurrentFragment() instanceof FragTabControl) {
								fragMain.getCurrentFragment().refreshView();
							}
						} else if (o instanceof Boolean) {
							boolean isUpdate = (boolean) o;
							if (isUpdate && getCurrentFragment() == fragMain && fragMain.getCurrentFragment() instanceof FragTabControl) {
								fragMain.getCurrentFragment().refreshView();
							}
						}
					}

					@Override
					public void onError(Object o) {
					}
				});
				// Earlier requests with the same askAccount are deleted before the new one is
				// stored, leaving one row per asker. A flag is then saved, a toast is shown, the
				// badge is turned on and the current page is refreshed.
				FriendManagerController.friendsRequestResonse((byte[]) msg, new DecodeListener() {
					@Override
					public void onSuccess(Object o) {
						if (o != null && o instanceof AskAddFriendBean) {
							AskAddFriendBean item = (AskAddFriendBean) o;
							try {
								Dao<AskAddFriendBean, Object> askDao = ManagerFactory.getAskAddFriendManager().getDao();
								List<AskAddFriendBean> list_asks = askDao.queryForEq("askAccount", item.getAskAccount());
								askDao.delete(list_asks);
								askDao.createOrUpdate(item);
								SharedPreferencesUtil.saveData(MainActivity.this, "AskAddFriendBeanAddSuccess", "true");
								LsToast.show(MainActivity.this, RuicherApplication.getInstance().getString(R.string.shoudaohaoyouqingqiu));
								AppFrame.getAppFrame().isShowMsgTip(2, true);
								if (RuicherManager.currentActivity() instanceof MainActivity) {
									MainActivity mainActivity = (MainActivity) RuicherManager.currentActivity();
									if (mainActivity.getCurrentFragment() != null) {
										mainActivity.getCurrentFragment().refreshView();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onError(Object o) {
					}
				});
				// The chat is stored first. When the message-center tab is visible it is updated
				// directly; otherwise the flag, tab count and tip are set and the message is added
				// to MsgCenterTabControl's memory data.
				ChatManagerController.receiveChatResponse((byte[]) msg, new DecodeListener() {
					@Override
					public void onSuccess(Object o) {
						if (o != null && o instanceof ChatBean) {
							try {
								ChatBean chat = (ChatBean) o;
								Dao<ChatBean, Object> chatDao = ManagerFactory.getChatManager().getDao();
								chatDao.createOrUpdate(chat);

								if (fragMain.getCurrentFragment() instanceof MsgCenterTabControl) {
									MsgCenterTabControl msgCenterTabControl = (MsgCenterTabControl) fragMain.getCurrentFragment();
									msgCenterTabControl.updateChate(chat);
								} else {
									String str = SharedPreferencesUtil.getData(MainActivity.this, "AskAddFriendBeanAddSuccess");
									if(!"true".equals(str)){
										SharedPreferencesUtil.saveData(MainActivity.this, "AskAddFriendBeanAddSuccess", "true");
									}
									AppFrame.getAppFrame().setMessageCount(MsgCenterTabControl.class, "　");
									AppFrame.getAppFrame().isShowMsgTip(2, true);
									MsgCenterTabControl.upDataMemeryData(chat);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onError(Object o) {
					}
				});
				// An accepted friend is stored, and pending requests from that acctid are removed.
				FriendManagerController.sendAnswerAddFriendResponse((byte[]) msg, new DecodeListener() {
					@Override
					public void onSuccess(Object o) {
						if (o instanceof FriendBean) {
							try {
								FriendBean friendBean = (FriendBean) o;
								ManagerFactory.getFriendManager().getDao().createOrUpdate(friendBean);
								Dao<AskAddFriendBean, Object> askFriendDao = ManagerFactory.getAskAddFriendManager().getDao();
								List<AskAddFriendBean> list = askFriendDao.queryForEq("askAcctid", friendBean.getAcctid());
								if (list != null && list.size() > 0) {
									askFriendDao.delete(list);
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onError(Object o) {
					}
				});
				// Reacts only when the family tab is visible inside fragMain: a null result calls
				// refStatus, while any other result redraws the tab.
				SmartHomeController.otherAddSmartHome((byte[]) msg, new DecodeListener() {
					@Override
					public void onSuccess(Object o) {
						if (getCurrentFragment() == fragMain &&
								fragMain.getCurrentFragment() instanceof FragTabFamily) {
							FragTabFamily fragTabFamily = (FragTabFamily) fragMain.getCurrentFragment();
							if (o == null) {
								fragTabFamily.refStatus();
							} else {
								fragMain.getCurrentFragment().refreshView();
							}
						}
					}

					@Override
					public void onError(Object o) {
						LsToast.show(o.toString());
					}
				});

				// The result is cast to VersionResponseS and only its latest version is logged.
				LoginController.updateManagerResponse((byte[]) msg, new DecodeListener() {
					@Override
					public void onSuccess(Object o) {

						PBNetwork.VersionResponseS versionResponse = (PBNetwork.VersionResponseS) o;
						LogUtils.e(TAG, "新增逻辑--更新" + versionResponse.getLastestVersion());
					}

					@Override
					public void onError(Object o) {
					}
				});
			} catch (Exception e) {
				// An exception anywhere in the chain returns early, so that message is not
				// forwarded to any fragment.
				e.printStackTrace();
				return;
			}
			// Forwards the raw message on the same path as the UDP handler: the inner tab when
			// fragMain is on top, otherwise the top fragment.
			if (fragMain != null && getCurrentFragment() == fragMain) {
				if (fragMain.getCurrentFragment() != null) {
					fragMain.getCurrentFragment().readMsg(msg);
				}
			} else if (getCurrentFragment() != null) {
				getCurrentFragment().readMsg(msg);
			}
		}
	}

	/**
	 * Runs the base finish, then stops BLE work, cancels the timer and resets curTimerId so a
	 * later onCreate can claim the countdown again.
	 */
	@Override
	public void finish() {
		super.finish();
		BleUtil.disWork();
		if (timer != null) {
			timer.cancel();
			timer = null;
			curTimerId = 0;
		}
		// The listeners are removed here and again in onDestroy.
		RcTcpUtil.removeReadListener(this);
		CoreUdpUtil.removeReadListener(this);
		try {
			// Unregistering a receiver that was never registered throws on Android, which happens
			// here if registration failed in onCreate, so the call is wrapped.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		RcTcpUtil.removeReadListener(this);
		CoreUdpUtil.removeReadListener(this);
		super.onDestroy();
	}

	/**
	 * Only OK results that carry a "result" extra are forwarded, to the inner tab when fragMain is
	 * on top and otherwise to the top fragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.hasExtra("result")) {
			if (getCurrentFragment() != null && getCurrentFragment() == fragMain) {
				fragMain.getCurrentFragment().onResult(data.getExtras());
			} else if (getCurrentFragment() != null) {
				getCurrentFragment().onResult(data.getExtras());
			}
		}
	}

	/**
	 * While an attached FragDetailMusic is current, the volume keys are passed to it and true is
	 * returned to mark the event handled. All other keys and pages use the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean onKeyUp = true;
		if (!(currentFragment instanceof FragDetailMusic) || !currentFragment.isAdded()) {
			onKeyUp = super.onKeyUp(keyCode, event);
		} else {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				((FragDetailMusic) currentFragment).onKeyVolumeDown();
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				((FragDetailMusic) currentFragment).onKeyVolumeUp();
			} else {
				onKeyUp = super.onKeyUp(keyCode, event);
			}
		}
		return onKeyUp;
	}

	/**
	 * Starts BridgeService and then calls NativeCaller.PPPPInitialOther with a fixed string on a
	 * separate thread. Any exception from that call is ignored.
	 */
	private void initCamera2() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), BridgeService.class);
		startService(intent);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NativeCaller.PPPPInitialOther("ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL");
				} catch (Exception e) {
				}
			}
		}).start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 当前为横屏
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 当前为竖屏
		}
	}

}
