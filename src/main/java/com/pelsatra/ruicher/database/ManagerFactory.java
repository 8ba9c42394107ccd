/*
 * Hands out one shared database manager per model table, creating each one the first time it is
 * asked for. Each typed getter checks its public static field. If the field is null, it builds the
 * manager with RuicherApplication.appContext and the matching bean class, and from then on it
 * returns that cached object. RuicherApplication.appContext therefore has to be set before the
 * first getter call. Each field stays null until its getter runs, so code that reads a field
 * directly can see null. getBaseManager is the only method that caches nothing: it builds a new
 * untyped BaseManager on every call, and getTouchSwitchManager keeps one such instance.
 */
package com.pelsatra.ruicher.database;

import com.ixrelix.core.database.BaseManager;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.database.manager.AskAddFriendManager;
import com.pelsatra.ruicher.database.manager.CameraDirManager;
import com.pelsatra.ruicher.database.manager.ChannelManager;
import com.pelsatra.ruicher.database.manager.ChatManager;
import com.pelsatra.ruicher.database.manager.CustomKeyManager;
import com.pelsatra.ruicher.database.manager.DeviceManager;
import com.pelsatra.ruicher.database.manager.FriendManager;
import com.pelsatra.ruicher.database.manager.GroupManager;
import com.pelsatra.ruicher.database.manager.HeartManager;
import com.pelsatra.ruicher.database.manager.InfraredManager;
import com.pelsatra.ruicher.database.manager.NeedBindingManager;
import com.pelsatra.ruicher.database.manager.PlanManager;
import com.pelsatra.ruicher.database.manager.RcCodeManager;
import com.pelsatra.ruicher.database.manager.RcModelManager;
import com.pelsatra.ruicher.database.manager.RcRemoteManager;
import com.pelsatra.ruicher.database.manager.RemotePanelManager;
import com.pelsatra.ruicher.database.manager.ShareManager;
import com.pelsatra.ruicher.database.manager.UdpDeviceManager;
import com.pelsatra.ruicher.database.manager.UdpHeartManager;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.AppVersionBean;
import com.pelsatra.ruicher.database.model.ArcStateBean;
import com.pelsatra.ruicher.database.model.AskAddFriendBean;
import com.pelsatra.ruicher.database.model.CameraDir;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ChatBean;
import com.pelsatra.ruicher.database.model.CustomKeyBean;
import com.pelsatra.ruicher.database.model.DeviceBean;
import com.pelsatra.ruicher.database.model.FriendBean;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.database.model.HeartBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.NeedBindingBean;
import com.pelsatra.ruicher.database.model.PlanBean;
import com.pelsatra.ruicher.database.model.RcModelBean;
import com.pelsatra.ruicher.database.model.RcRemoteBean;
import com.pelsatra.ruicher.database.model.Rccode;
import com.pelsatra.ruicher.database.model.ShareBean;
import com.pelsatra.ruicher.database.model.SmartHomeBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.database.model.UdpDeviceBean;
import com.pelsatra.ruicher.database.model.UdpHeartBean;
import com.pelsatra.ruicher.database.model.UserBean;

public class ManagerFactory {

	/**
	 * These are cached singletons, one per table. Each is null until its getter below first runs,
	 * and nothing in this class resets it afterwards.
	 */
	public static ShareManager shareManager;
	public static AskAddFriendManager askAddFriendManager;
	public static FriendManager friendManager;
	public static PlanManager planManager;
	public static ChatManager chatManager;
	public static UserManager userManager;
	public static GroupManager groupManager;
	public static InfraredManager infraredManager;
	public static DeviceManager deviceManager;
	public static ChannelManager channelManager;
	public static UdpDeviceManager udpDeviceManager;
	/**
	 * Holds a NeedBindingManager built over NeedBindingBean. Its getter is
	 * getNeedBindingBeanBaseManager.
	 */
	public static NeedBindingManager needBindingBeanBaseManager;
	/**
	 * ArcStateBean, SmartHomeBean, TouchSwitchBean and AppVersionBean have no dedicated manager
	 * subclass here, so a plain BaseManager typed by the bean class is cached for each.
	 */
	public static BaseManager<ArcStateBean> arcStateManager;
	public static BaseManager<SmartHomeBean> smartHomeManager;
	public static BaseManager<TouchSwitchBean> touchSwitchManager;// 触屏开关管理
	public static RemotePanelManager remotePanelManager;
	public static UdpHeartManager udpHeartManager;
	public static RcRemoteManager rcRemoteManager;
	public static RcModelManager rcModelManager;
	public static HeartManager heartManager;
	public static RcCodeManager rcCodeManager;
	public static CameraDirManager cameraDirManager;
	public static CustomKeyManager customKeyManager;
	public static BaseManager<AppVersionBean> appVersionManager;

	/**
	 * This is the lazy pattern every typed getter here follows: the first call creates the manager
	 * over UserBean with the application context, and later calls return that same object.
	 */
	public static UserManager getUserManager() {
		if (userManager == null) {
			userManager = new UserManager(RuicherApplication.appContext, UserBean.class);
		}
		return userManager;
	}

	/**
	 * GroupManager.getCurGroup calls back into this getter for its queries instead of using its
	 * own reference, so those queries run on this cached object.
	 */
	public static GroupManager getGroupManager() {
		if (groupManager == null) {
			groupManager = new GroupManager(RuicherApplication.appContext, GroupBean.class);
		}
		return groupManager;
	}

	public static InfraredManager getInfraredManager() {
		if (infraredManager == null) {
			infraredManager = new InfraredManager(RuicherApplication.appContext, InfraredBean.class);
		}
		return infraredManager;
	}

	/**
	 * ChannelManager.getAccid reaches DeviceBean rows through this getter when it looks up a
	 * device by MAC.
	 */
	public static DeviceManager getDeviceManager() {
		if (deviceManager == null) {
			deviceManager = new DeviceManager(RuicherApplication.appContext, DeviceBean.class);
		}
		return deviceManager;
	}

	public static ChannelManager getChannelManager() {
		if (channelManager == null) {
			channelManager = new ChannelManager(RuicherApplication.appContext, ChannelBean.class);
		}
		return channelManager;
	}

	public static UdpDeviceManager getUdpDeviceManager() {
		if (udpDeviceManager == null) {
			udpDeviceManager = new UdpDeviceManager(RuicherApplication.appContext, UdpDeviceBean.class);
		}
		return udpDeviceManager;
	}

	public static NeedBindingManager getNeedBindingBeanBaseManager() {
		if (needBindingBeanBaseManager == null) {
			needBindingBeanBaseManager = new NeedBindingManager(RuicherApplication.appContext, NeedBindingBean.class);
		}
		return needBindingBeanBaseManager;
	}

	public static UdpHeartManager getUdpHeartManager() {
		if (udpHeartManager == null) {
			udpHeartManager = new UdpHeartManager(RuicherApplication.appContext, UdpHeartBean.class);
		}
		return udpHeartManager;
	}

	public static PlanManager getPlanManager() {
		if (planManager == null) {
			planManager = new PlanManager(RuicherApplication.appContext, PlanBean.class);
		}
		return planManager;
	}

	/**
	 * 获取好友管理器
	 * 
	 * @return
	 */
	public static FriendManager getFriendManager() {
		if (friendManager == null) {
			friendManager = new FriendManager(RuicherApplication.appContext, FriendBean.class);
		}
		return friendManager;
	}

	public static RemotePanelManager getRemotePanelManager() {
		if (remotePanelManager == null) {
			// Built over InfraredBean.class, the same bean class that getInfraredManager uses, so
			// two manager classes work on one bean type.
			remotePanelManager = new RemotePanelManager(RuicherApplication.appContext, InfraredBean.class);
		}
		return remotePanelManager;
	}

	/**
	 * 获取好友分享管理器
	 * 
	 * @return
	 */
	public static ShareManager getShareManager() {
		if (shareManager == null) {
			shareManager = new ShareManager(RuicherApplication.appContext, ShareBean.class);
		}
		return shareManager;
	}

	public static AskAddFriendManager getAskAddFriendManager() {
		if (askAddFriendManager == null) {
			askAddFriendManager = new AskAddFriendManager(RuicherApplication.appContext, AskAddFriendBean.class);
		}
		return askAddFriendManager;
	}

	public static ChatManager getChatManager() {
		if (chatManager == null) {
			chatManager = new ChatManager(RuicherApplication.appContext, ChatBean.class);
		}
		return chatManager;
	}

	/**
	 * Builds a plain BaseManager typed to ArcStateBean. getSmartHomeManager and
	 * getAppVersionManager follow the same pattern for their bean classes.
	 */
	public static BaseManager<ArcStateBean> getArcStateManager() {
		if (arcStateManager == null) {
			arcStateManager = new BaseManager<ArcStateBean>(RuicherApplication.appContext, ArcStateBean.class);
		}
		return arcStateManager;
	}

	public static BaseManager<SmartHomeBean> getSmartHomeManager() {
		if (smartHomeManager == null) {
			smartHomeManager = new BaseManager<SmartHomeBean>(RuicherApplication.appContext, SmartHomeBean.class);
		}
		return smartHomeManager;
	}

	public static RcRemoteManager getRcRemoteManager() {
		if (rcRemoteManager == null) {
			rcRemoteManager = new RcRemoteManager(RuicherApplication.appContext, RcRemoteBean.class);
		}
		return rcRemoteManager;
	}

	public static RcModelManager getRcModelManager() {
		if (rcModelManager == null) {
			rcModelManager = new RcModelManager(RuicherApplication.appContext, RcModelBean.class);
		}
		return rcModelManager;
	}

	public static BaseManager<AppVersionBean> getAppVersionManager() {
		if (appVersionManager == null) {
			appVersionManager = new BaseManager<AppVersionBean>(RuicherApplication.appContext, AppVersionBean.class);
		}
		return appVersionManager;
	}

	/**
	 * HeartManager.getCurAppLastHeart reads and seeds its per-process row through this cached
	 * instance.
	 */
	public static HeartManager getHeartManager() {
		if (heartManager == null) {
			heartManager = new HeartManager(RuicherApplication.appContext, HeartBean.class);
		}
		return heartManager;
	}

	public static RcCodeManager getRcCodeManager() {
		if (rcCodeManager == null) {
			rcCodeManager = new RcCodeManager(RuicherApplication.appContext, Rccode.class);
		}
		return rcCodeManager;
	}

	public static CameraDirManager getCameraDirManager() {
		if (cameraDirManager == null) {
			cameraDirManager = new CameraDirManager(RuicherApplication.appContext, CameraDir.class);
		}
		return cameraDirManager;
	}
	
	/**
	 * CustomKeyManager.delByCid runs its delete through this getter, so this cached instance does
	 * the deletion whichever CustomKeyManager object receives the call.
	 */
	public static CustomKeyManager getCustomKeyManager() {
		if (customKeyManager == null) {
			customKeyManager = new CustomKeyManager(RuicherApplication.appContext, CustomKeyBean.class);
		}
		return customKeyManager;
	}

	/**
	 * 获取默认baseManager
	 * 
	 * @return
	 */
	public static BaseManager getBaseManager(Class clazz) {
		// Returns a new, uncached manager on every call, so two calls with the same class give two
		// distinct objects. The raw types leave the bean type to the caller, with no compile-time
		// check.
		return new BaseManager(RuicherApplication.appContext, clazz);
	}

	/**
	 * 获取触屏开关管理类
	 * 
	 * @return
	 */
	public static BaseManager<TouchSwitchBean> getTouchSwitchManager() {
		if (touchSwitchManager == null) {
			// Caches the first instance from getBaseManager so later calls share it. The raw
			// BaseManager returned there is assigned to the typed field without a checked cast.
			touchSwitchManager = getBaseManager(TouchSwitchBean.class);
		}
		return touchSwitchManager;
	}

}
