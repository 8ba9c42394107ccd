/*
 * At process start, stores the application context in a static field for later use and puts the
 * menu on the left. It registers the three main tabs and the slide menu with the shared AppFrame.
 * It then creates the TCP client with this application and starts crash reporting with the
 * configured app id and log flag.
 */
package com.pelsatra.ruicher.config;

import android.content.Context;

import com.ixrelix.core.CoreConfig;
import com.ixrelix.core.app.CoreApplication;
import com.ixrelix.core.frame.AppFrame;
import com.ixrelix.core.frame.MenusPosition;
import com.ixrelix.core.net.tcp.CoreTcpUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.fragment.messagecenter.MsgCenterTabControl;
import com.pelsatra.ruicher.fragment.slidemenu.FragSlideMenu;
import com.pelsatra.ruicher.fragment.tabcontrol.FragTabControl;
import com.pelsatra.ruicher.fragment.tabfamily.FragTabFamily;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Sets up the main screen (tabs 0 control, 1 scenes, 2 messages; left slide menu), the TCP
 * client's context and crash reporting. CoreApplication sets up RoboGuice; PreferenceUtil needs
 * no set-up.
 */
public class RuicherApplication extends CoreApplication {
	public static Context appContext;

	/**
	 * Casts the shared CoreApplication instance, so it works only when this class is the
	 * application declared for the process.
	 */
	public static RuicherApplication getInstance() {
		return (RuicherApplication) CoreApplication.getInstance();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();

		CoreConfig.menuPos = MenusPosition.LEFTFRAG;
		AppFrame frame = AppFrame.getAppFrame();
		// Tabs are added only when the frame has none, so running onCreate against a frame that
		// already holds tabs does not add the three tabs a second time.
		if (frame.getTabs().isEmpty()) {
			frame.addTab(FragTabControl.class, getString(R.string.ruicher_hardware), R.mipmap.icon_off, R.mipmap.icon_on);
			frame.addTab(FragTabFamily.class, getString(R.string.zhinengchangjing), R.mipmap.icon_center_windoff, R.mipmap.icon_center_windon);
			frame.addTab(MsgCenterTabControl.class, getString(R.string.tv_main_message), R.mipmap.icon_message_offline, R.mipmap.icon_message_online);
		}
		frame.setLeftFrag(FragSlideMenu.class);

		CoreTcpUtil.getInstance(this);
		CrashReport.initCrashReport(this, RuicherConfig.BUGLY_APPID, RuicherConfig.isShowLog);
	}
}
