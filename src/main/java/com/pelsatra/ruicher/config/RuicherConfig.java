/*
 * Holds mutable static settings and caches shared across the app: server endpoints, local storage
 * folders, SDK keys, flags, timing values, cached login and player info, and the lists of account
 * tables. The URLs built from openHost and zrHost get their values when the class loads. Changing
 * a host later therefore leaves those URLs on the old value unless they are reassigned too. Every
 * field is static, and creating an instance only makes the local folders.
 */
package com.pelsatra.ruicher.config;

import android.content.Context;
import android.os.Environment;

import com.pelsatra.ruicher.database.model.*;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import Common.PBMessage;

/**
 * App settings and shared caches. Server addresses are settings that point at this machine's
 * loopback, each service on its own port; tests may overwrite them before starting.
 */
public class RuicherConfig {

	// 登录服务器 (the gateway address comes from LoginResponseS and must use another port)
	public static String LOGIN_HOST = "127.0.0.1";
	public static int LOGIN_PORT = 18601;

	// UDP: local listen port, device port, one-key Wi-Fi config port
	public static int UDP_RECEIVE_PORT = 18611;
	public static int UDP_SEND_PORT = 18612;
	public static int ONE_KEY_CONFIG_PORT = 18613;

	// FTP
	public static String FTP_HOST = "127.0.0.1";
	public static int FTP_PORT = 18631;
	public static String FTP_USERNAME = "ruicher";
	public static String FTP_PASSWORD = "ruicher";
	public static String FTP_PATH = "userphoto";
	public static String FTP_PATH_RESERVATION = "reservation";

	// HTTP
	public static String zrHost = "http://127.0.0.1:18621";
	public static String hostStore = "http://127.0.0.1:18622";
	public static String openHost = "http://127.0.0.1:18623";
	public static String hceHost = "http://127.0.0.1:18625";// 新风机 HTTP 接口
	public static String openDeviceZipURL = openHost + "/open/appVersion";
	public static String openDeviceNameURL = openHost + "/open/deviceName";
	public static String H5ControllerPanleURL = openHost + "/h5/panel.html";
	public static String H5ZrControllerURL = zrHost + "/h5/paper.html";
	public static String updateUrl = "http://127.0.0.1:18624/downloads";

	// 本地文件目录
	public static String FILE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ruicher";
	public static String FILE_USER_PHOTO = FILE_ROOT + File.separator + "userphoto";
	public static String FILE_RESERVATION_PHOTO = FILE_ROOT + File.separator + "reservation";
	public static String FILE_CAMERA_PHOTO = FILE_ROOT + File.separator + "camera" + File.separator + "photo";
	public static String FILE_CAMERA_VIDEO = FILE_ROOT + File.separator + "camera" + File.separator + "video";
	public static String FILE_OPEN_ZIP = FILE_ROOT + File.separator + "open";
	public static final String LOG_FILE = "ruicher.log";

	// SDK keys (SMS SDK) and push channel
	public static String SHARESDK_APPKEY = "";
	public static String SHARESDK_APPSECRET = "";
	public static String BAIDU_CHANNELID = "";
	public static String pushToken = "";
	public static String BUGLY_APPID = "";

	public static boolean isShowLog = true;
	public static boolean isIntnet = true;
	public static boolean isDebugWebView = false;
	public static boolean update_Flag = true;
	public static boolean REMOTE_LEARN_USE_ALL = false;

	public static int TCP_SLEEP_TIME = 30;// 心跳间隔（秒）
	public static int udpIntervalSecond = 30;// UDP心跳有效期（秒）
	public static int VERIFY_TIME = 60;// 验证码倒计时（秒）
	public static long delayTime = 3000;// 操作后等待回复的时间（毫秒）
	/**
	 * One minute in milliseconds: 60 * 1000 = 60000.
	 */
	public static long minRequestOpenWebView = 60 * 1000;

	// 网关连接时间，0为未连接
	public static long appConnectGetwayTime = 0;

	public static PBMessage.LoginPlayerRequestS loginInfoCache;
	public static PBMessage.RefreshPlayerInfoS playerInfoCache;
	public static boolean refreshPlayerInfoIng = false;
	public static Map<String, TouchSwitchBean> touchSwitchMap = new HashMap<String, TouchSwitchBean>();
	public static Map<Long, Boolean> smartHomeMap = new HashMap<Long, Boolean>();

	// 账号数据表：退出登录时全部清空；收到新的账号快照时清空其中不在 listTableNotClear 的表
	public static List<Class<?>> listTable = Arrays.<Class<?>>asList(UserBean.class, UserInfoBean.class,
			GroupBean.class, FriendBean.class, AskAddFriendBean.class, ChatBean.class, ShareBean.class,
			DeviceBean.class, ChannelBean.class, InfraredBean.class, ArcStateBean.class, CustomKeyBean.class,
			TouchSwitchBean.class, SmartHomeBean.class, PlanBean.class, CameraDir.class, UdpDeviceBean.class,
			UdpHeartBean.class, NeedBindingBean.class, AppVersionBean.class);
	/**
	 * Each class in this list also appears in listTable. HeartBean is in neither list. Both lists
	 * come from Arrays.asList, so they are fixed-size: they can be reassigned but not added to.
	 */
	public static List<Class<?>> listTableNotClear = Arrays.<Class<?>>asList(UserBean.class,
			AskAddFriendBean.class, ChatBean.class, ShareBean.class, UdpDeviceBean.class, UdpHeartBean.class,
			NeedBindingBean.class, AppVersionBean.class);

	/**
	 * The context is not used. mkdirs creates any missing parent folders and leaves existing
	 * folders alone, so this constructor can run more than once.
	 */
	public RuicherConfig(Context context) {
		String[] dirs = { FILE_USER_PHOTO, FILE_RESERVATION_PHOTO, FILE_CAMERA_PHOTO, FILE_CAMERA_VIDEO, FILE_OPEN_ZIP };
		for (String dir : dirs) {
			new File(dir).mkdirs();
		}
	}
}
