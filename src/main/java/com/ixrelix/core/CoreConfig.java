package com.ixrelix.core;

import com.ixrelix.core.frame.MenusPosition;

/**
 * Settings shared by the core library; the application sets menuPos before MainActivity starts.
 */
public class CoreConfig {
	// Socket连接成功 / 断开 广播标识
	public static final String TCP_STATUS_ACTIVE_ACTION = "com.ixrelix.core.TCP_STATUS_ACTIVE";
	public static final String TCP_STATUS_CLOSE_ACTION = "com.ixrelix.core.TCP_STATUS_CLOSE";
	// 主动断开标识
	public static boolean isActiveBreak = false;
	// 菜单位置
	public static MenusPosition menuPos = MenusPosition.BOTTOM;
}
