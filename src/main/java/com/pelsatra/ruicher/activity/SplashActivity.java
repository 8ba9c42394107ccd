/*
 * Launch screen that resets shared connection state, starts push registration and a local UDP
 * listener, then opens the main or login screen after a fixed delay. Which screen opens depends on
 * whether a user is already logged in. If the activity stack already holds more than one activity,
 * it finishes at once without initializing or routing. Routing goes through mHandler: init posts a
 * delayed toMain or toLogin message, and the handler starts the target and finishes the splash.
 * The push callback stores the device token in preferences, where onCreate reads it back on the
 * next launch.
 */
package com.pelsatra.ruicher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.smssdk.SMSSDK;

import com.ixrelix.core.activity.BaseActivity;
import com.ixrelix.core.app.CoreAppManager;
import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.net.tcp.CoreTcpUtil;
import com.ixrelix.core.net.udp.CoreUdpUtil;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.camera.bean.HiDataValue;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.config.RuicherManager;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.net.InetSocketAddress;

public class SplashActivity extends BaseActivity {
	private long createTime = 0;
	/**
	 * Message codes posted by init and matched in mHandler.
	 */
	private final static int toMain = 0;
	private final static int toLogin = 1;
	/**
	 * Delay in milliseconds between init and the routing message.
	 */
	private long minDelayed = 1200;
	private long maxDelayed = 10200;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent i = new Intent();
			switch (msg.what) {
			case toMain:
				i.setClass(SplashActivity.this,MainActivity.class);
				// MainActivity receives isAuto=true only on this path.
				i.putExtra("isAuto", true);
				mContext.startActivity(i);
				// The splash finishes after starting its target, so back from that screen does not
				// return here.
				finish();
				break;
			case toLogin:
				i.setClass(SplashActivity.this, LoginActivity.class);
				mContext.startActivity(i);
				finish();
				break;
			default:
				break;
			}	
		};	
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RuicherConfig.appConnectGetwayTime = 0;	//连接网关的时间戳
		setContentView(R.layout.activity_splash);
		RuicherConfig.update_Flag = true;
		// Starts from the token cached by an earlier successful registration; the push callback
		// overwrites it when registration succeeds.
		RuicherConfig.pushToken = PreferenceUtil.getString("xingePushToken");		
		initXinge();
		// With more than one activity already on the stack, the splash closes without calling init
		// or routing anywhere.
		if (RuicherManager.getActivityStack().size() > 1) {
			finish();
		} else {
			createTime = System.currentTimeMillis();
			// Constructed only for its effects; the instance is not kept.
			new RuicherConfig(this);
			//初始化短信SDK
			SMSSDK.initSDK(this,RuicherConfig.SHARESDK_APPKEY,RuicherConfig.SHARESDK_APPSECRET);
			init();
		}
	}

	private void init() {	
		// The user manager is initialized before isLogin is read below, so the routing choice
		// reflects its loaded state.
		ManagerFactory.getUserManager().init();
		initUdp();
		// Clears all registered TCP read listeners; LoginActivity adds itself again when it opens.
		CoreTcpUtil.clearReadListener();
		boolean isLogin = ManagerFactory.getUserManager().isLogin();
		LogUtils.e(TAG, "isLogin = " + isLogin);
		if (isLogin) {
			mHandler.sendEmptyMessageDelayed(toMain, minDelayed);
		} else {
			mHandler.sendEmptyMessageDelayed(toLogin, minDelayed);
		}
	}
	
	private void initXinge() {		// 初始化信鸽推送
		LogUtils.e(TAG, "准备执行信鸽注册程序******0000");
		// 开启logcat输出，方便debug
		XGPushConfig.enableDebug(RuicherApplication.getInstance(), true);

		XGPushManager.registerPush(RuicherApplication.getInstance(),
					new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							LogUtils.e(TAG, "执行信鸽注册程序成功******1111");
							LogUtils.d("TPush",
									"注册成功，设备token为：" + data);
							// The trimmed token is written to the config, HiDataValue and
							// preferences, so a later launch's onCreate has it before registration
							// completes.
							RuicherConfig.pushToken = data.toString().trim();
							HiDataValue.XGToken = RuicherConfig.pushToken;
							PreferenceUtil.putString("xingePushToken",
									RuicherConfig.pushToken);
						}

						@Override
						public void onFail(Object data, int errCode, String msg) {
							LogUtils.d(
									"TPush",
									"注册失败，错误码："
											+ errCode + ",错误信息：" + msg);
							LogUtils.e(TAG, "执行信鸽注册程序失败******2222");
						}
					});
	}

	/**
	 * 启动UDP监听
	 */
	private void initUdp(){	
		// Any existing UDP socket is shut down first, so connecting again on a relaunch does not
		// leave two listeners on the port.
		CoreUdpUtil.shutDown();
		// Listens on the loopback address only, at RuicherConfig.UDP_RECEIVE_PORT.
		CoreUdpUtil.connect(new InetSocketAddress("127.0.0.1",
				RuicherConfig.UDP_RECEIVE_PORT), new CoreBaseListener() {
                               @Override
                             public void onError(String err) {
                            	 LogUtils.e(TAG, err+"UDP监听失败端口：" + RuicherConfig.UDP_RECEIVE_PORT);
                             }
      
                             @Override
                             public void onComplete(String context) {
                             	LogUtils.e(TAG, context+"UDP监听成功端口：" + RuicherConfig.UDP_RECEIVE_PORT);
                              }
                         });
	}

	@Override
	public void onBackPressed() {
		// Back on the splash exits the whole application instead of only closing this screen.
		CoreAppManager.AppExit(RuicherApplication.getInstance());
	}
}
