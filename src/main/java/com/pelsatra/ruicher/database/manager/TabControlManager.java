/*
 * Builds the flat list of ControlModel tiles for the device screen. Channel, touch switch and
 * infrared beans are read from their managers, either filtered by the current group id from
 * preferences or taken as all rows. getControlList2 then turns each bean into a model carrying a
 * unique code, name, online and on flags, background colour and icon. Channel models come first,
 * then touch switches, then infrared ones, and an infrared model borrows the online state of a
 * channel with the same MAC when there is one. cacheListModel instead takes a ready list from
 * whichever login or refresh cache is present. Every method is static and the class keeps no
 * state.
 */
package com.pelsatra.ruicher.database.manager;

import com.ixrelix.core.database.BaseManager;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.cache.TabControlManagerLogin;
import com.pelsatra.ruicher.cache.TabControlManagerRefresh;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabControlManager {


	public static final String TAG = "TabControlManager";


	/**
	 * Ignores its argument. It returns the TabControlManagerRefresh list when playerInfoCache is
	 * set, otherwise the TabControlManagerLogin list when loginInfoCache is set, otherwise an
	 * empty list. The player cache wins when both caches are set.
	 */
	public static List<ControlModel> cacheListModel(List<ControlModel> listData) {
		long time = System.currentTimeMillis();
		List<ControlModel> controlModelList = new ArrayList<ControlModel>();
		// Records which branch ran, for the log line only: 0 means neither cache, 1 the refresh
		// cache and 2 the login cache.
		int a = 0;
		if (RuicherConfig.playerInfoCache != null) {
			a = 1;
			controlModelList = TabControlManagerRefresh.getControlList();
		} else if (RuicherConfig.loginInfoCache != null) {
			a = 2;
			controlModelList = TabControlManagerLogin.getControlList();
		}
		// Logs the elapsed milliseconds and the list size at error level, so the line shows even
		// when lower log levels are filtered.
		LogUtils.e(TAG, "解析耗时：" + (System.currentTimeMillis() - time) + "毫秒 a = " + a + " controlModelList.size() = " + controlModelList.size());
		return controlModelList;
	}


	/**
	 * 获取控制列表（无UI操作，全部计算过程）
	 */
	public static List<ControlModel> getControlList() {
		// Defaults to filtering every query by the current group.
		return getControlList(true);
	}


	/**
	 * 获取控制列表（无UI操作，全部计算过程）
	 */
	public static List<ControlModel> getControlList(boolean hasGroupId) {
		//多个通道
		List<ChannelBean> listChannelBeanAll = null;
		// The channel table is queried twice with the same group filter, once ordered by sort and
		// once by deviceMac. getControlList2 takes class 31 channels only from the first list and
		// every other class only from the second, so each channel appears once. Class 31 channels
		// follow the sort order and the rest follow MAC order.
		List<ChannelBean> listChannelBeanInfrared = null;
		Map<String, Object> mapChannel = new HashMap<String, Object>();
		if (hasGroupId) {
			// The group id is read from preferences under curGroupId, and each of the three
			// queries reads it again separately.
			mapChannel.put("groupId", PreferenceUtil.getLong("curGroupId"));
			listChannelBeanInfrared = ManagerFactory.getChannelManager().getListByParams(mapChannel, "sort", false);
			listChannelBeanAll = ManagerFactory.getChannelManager().getListByParams(mapChannel, "deviceMac", true);
		} else {
			try {
				// Without a group filter the first list is empty, so getControlList2 adds no class
				// 31 channel at all in this mode.
				listChannelBeanInfrared = new ArrayList<ChannelBean>();
				listChannelBeanAll = ManagerFactory.getChannelManager().dao.queryForAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//触摸开关列表
		BaseManager managerSwitchBean = ManagerFactory.getBaseManager(TouchSwitchBean.class);
		Map<String, Object> mapSwitchBean = new HashMap<String, Object>();
		List<TouchSwitchBean> listSwitchBean = null;
		if (hasGroupId) {
			mapSwitchBean.put("groupId", PreferenceUtil.getLong("curGroupId"));
			// Touch switches are ordered by switchId, and their models keep that order.
			listSwitchBean = managerSwitchBean.getListByParams(mapSwitchBean, "switchId", true);
		} else {
			// This empty list is kept if queryForAll throws, so the switch loop then adds nothing.
			listSwitchBean = new ArrayList<TouchSwitchBean>();
			try {
				listSwitchBean = managerSwitchBean.dao.queryForAll();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		//获取红外设备列表
		Map<String, Object> map = new HashMap<String, Object>();
		List<InfraredBean> listInfraredBean = null;
		if (hasGroupId) {
			map.put("groupId", PreferenceUtil.getLong("curGroupId"));
			// Infrared beans are ordered by controlId.
			listInfraredBean = ManagerFactory.getInfraredManager().getListByParams(map, "controlId", true);
		} else {
			try {
				listInfraredBean = ManagerFactory.getInfraredManager().dao.queryForAll();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		//获取完毕参数后调用静态计算方法进行数据计算
		return getControlList2(listChannelBeanInfrared, listChannelBeanAll, listSwitchBean, listInfraredBean);
	}


	/**
	 * Does pure conversion with no database access. It merges the two channel lists, then appends
	 * one model per touch switch and one per infrared bean, in input order. All four lists must be
	 * non-null, and an empty list simply adds no models.
	 */
	public static List<ControlModel> getControlList2(List<ChannelBean> listChannelBeanInfrared, List<ChannelBean> listChannelBeanAll, List<TouchSwitchBean>
			listSwitchBean, List<InfraredBean> listInfraredBean) {

		// Maps each lowercase device MAC to the online flag of the last channel seen with that
		// MAC, so a later channel of the same device overwrites an earlier one. Only the infrared
		// loop reads it.
		Map<String, Boolean> macOnLineStatus = new HashMap<String, Boolean>();
		List<ControlModel> controlModelList = new ArrayList<ControlModel>();

		List<ChannelBean> listChannelBean = new ArrayList<ChannelBean>();
		// Class 31 channels go in first, so the final order is class 31 channels, other channels,
		// touch switches, infrared.
		for (ChannelBean channelBean : listChannelBeanInfrared) {
			if (channelBean.getDeviceclas() == 31) {
				listChannelBean.add(channelBean);
			}
		}
		for (ChannelBean channelBean : listChannelBeanAll) {
			if (channelBean.getDeviceclas() != 31) {
				listChannelBean.add(channelBean);
			}
		}

		if (listChannelBean != null) {
			for (ChannelBean channelBean : listChannelBean) {
				ControlModel controlModel = new ControlModel();
				// The default unique code is the MAC, an underscore and the channel number. For
				// example, MAC AA with channel 2 gives AA_2. Class 211 replaces this further down.
				controlModel.setOnlyCode(channelBean.getDeviceMac() + "_" + channelBean.getChannelNumber());
				controlModel.setBean(channelBean);
				controlModel.setName(channelBean.getChannelNickName());
				// A channel is online only when its state equals 1. Any other value counts as
				// offline.
				controlModel.setOnline(channelBean.getState() == 1 ? true : false);
				// The MAC is lowercased so the infrared lookup matches whatever case either table
				// stores.
				macOnLineStatus.put(channelBean.getDeviceMac().toLowerCase(), controlModel.isOnline());

				// Class 31 models are always on and are coloured by channel number rather than by
				// class. Channel 0 shows the temperature in ℃, channel 1 the humidity in %, and
				// channel 2 the description from Utils.getSunDsc with no unit. Any other channel
				// number gets no value, unit or icon here.
				if (channelBean.getDeviceclas() == 31) {
					controlModel.setOn(true);
					controlModel.setBgColor(Utils.getBgColor(channelBean.getChannelNumber()));
					switch (channelBean.getChannelNumber()) {
						case 0://温度
							controlModel.setValue(channelBean.getTemperature() + "");
							controlModel.setUnit("℃");
							// An iconSn of 0 selects the case's built-in default icon, and any
							// other value is mapped through Utils.getIcon. Every branch below uses
							// the same rule.
							if (channelBean.getIconSn() == 0) {
								controlModel.setIconSn(R.mipmap.icon__05);
							} else {
								controlModel.setIconSn(Utils.getIcon(channelBean.getIconSn()));
							}
							break;
						case 1://湿度
							controlModel.setValue(channelBean.getHimudity() + "");
							controlModel.setUnit("%");
							if (channelBean.getIconSn() == 0) {
								controlModel.setIconSn(R.mipmap.icon__03);
							} else {
								controlModel.setIconSn(Utils.getIcon(channelBean.getIconSn()));
							}
							break;
						case 2://光照
							controlModel.setValue(Utils.getSunDsc(channelBean.getIllumination()) + "");
							controlModel.setUnit("");
							if (channelBean.getIconSn() == 0) {
								controlModel.setIconSn(R.mipmap.icon__21);
							} else {
								controlModel.setIconSn(Utils.getIcon(channelBean.getIconSn()));
							}
							break;
					}
				} else if (channelBean.getDeviceclas() == 22 || channelBean.getDeviceclas() == 141 || channelBean.getDeviceclas() == 91) {
					controlModel.setBgColor(Utils.getBgColor(channelBean.getDeviceclas()));
					if (channelBean.getIconSn() == 0) {
						controlModel.setIconSn(R.mipmap.icon__04);
					} else {
						controlModel.setIconSn(Utils.getIcon(channelBean.getIconSn()));
					}
					// The model is on only when channelState equals 1. Most branches below use the
					// same test.
					controlModel.setOn(channelBean.getChannelState() == 1);
				} else if (channelBean.getDeviceclas() == 101 || channelBean.getDeviceclas() == 102 || channelBean.getDeviceclas() == 131) {
					controlModel.setBgColor(Utils.getBgColor(channelBean.getDeviceclas()));
					if (channelBean.getIconSn() == 0) {
						controlModel.setIconSn(R.mipmap.icon__54);
					} else {
						controlModel.setIconSn(Utils.getIcon(channelBean.getIconSn()));
					}
					// These three classes are always shown as off, whatever channelState holds.
					controlModel.setOn(false);
				} else if (channelBean.getDeviceclas() == 11) {
					controlModel.setBgColor(Utils.getBgColor(channelBean.getDeviceclas()));
					if (channelBean.getIconSn() == 0) {
						controlModel.setIconSn(R.mipmap.icon__01);
					} else {
						controlModel.setIconSn(Utils.getIcon(channelBean.getIconSn()));
					}
					controlModel.setOn(channelBean.getChannelState() == 1);
				} else if (channelBean.getDeviceclas() == 81) {
					controlModel.setBgColor(Utils.getBgColor(channelBean.getDeviceclas()));
					if (channelBean.getIconSn() == 0) {
						controlModel.setIconSn(R.mipmap.icon__04);
					} else {
						controlModel.setIconSn(Utils.getIcon(channelBean.getIconSn()));
					}
					controlModel.setOn(channelBean.getChannelState() == 1);
				} else if (channelBean.getDeviceclas() == 41) {
					controlModel.setBgColor(Utils.getBgColor(channelBean.getDeviceclas()));

					if (channelBean.getIconSn() == 0) {
						controlModel.setIconSn(R.mipmap.icon__06);
					} else {
						controlModel.setIconSn(Utils.getIcon(channelBean.getIconSn()));
					}
					controlModel.setOn(channelBean.getChannelState() == 1);
				} else if (channelBean.getDeviceclas() == 151) {
					controlModel.setBgColor(Utils.getBgColor(channelBean.getDeviceclas()));

					if (channelBean.getIconSn() == 0) {
						controlModel.setIconSn(R.mipmap.icon__57);
					} else {
						controlModel.setIconSn(Utils.getIcon(channelBean.getIconSn()));
					}
					// This class is always shown as on, whatever channelState holds.
					controlModel.setOn(true);
				} else if (channelBean.getDeviceclas() == 161) {
					controlModel.setBgColor(Utils.getBgColor(channelBean.getDeviceclas()));

					if (channelBean.getIconSn() == 0) {
						controlModel.setIconSn(R.mipmap.icon__45);
					} else {
						controlModel.setIconSn(Utils.getIcon(channelBean.getIconSn()));
					}
					controlModel.setOn(channelBean.getChannelState() == 1);
				} else if (channelBean.getDeviceclas() == 71 || channelBean.getDeviceclas() == 72) {
					// Classes 71 and 72 both take the background colour of 71.
					controlModel.setBgColor(Utils.getBgColor(71));
					if (channelBean.getIconSn() == 0) {
						controlModel.setIconSn(R.mipmap.icon__13);
					} else {
						controlModel.setIconSn(Utils.getIcon(channelBean.getIconSn()));
					}
					controlModel.setOn(channelBean.getChannelState() == 1);
				} else if (channelBean.getDeviceclas() == 61 || channelBean.getDeviceclas() == 62 || channelBean.getDeviceclas() == 63) {
					controlModel.setBgColor(Utils.getBgColor(channelBean.getDeviceclas()));
					if (channelBean.getIconSn() == 0) {
						controlModel.setIconSn(R.mipmap.icon__15);
					} else {
						controlModel.setIconSn(Utils.getIcon(channelBean.getIconSn()));
					}
					controlModel.setOn(channelBean.getChannelState() == 1);
				} else if (channelBean.getDeviceclas() == 261) {
					controlModel.setBgColor(Utils.getBgColor(channelBean.getDeviceclas()));
					if (channelBean.getIconSn() == 0) {
						controlModel.setIconSn(R.mipmap.icon__35);
					} else {
						controlModel.setIconSn(Utils.getIcon(channelBean.getIconSn()));
					}
					controlModel.setOn(channelBean.getChannelState() == 1);
				} else if (channelBean.getDeviceclas() == 171) {
					controlModel.setBgColor(Utils.getBgColor(channelBean.getDeviceclas()));
					if (channelBean.getIconSn() == 0) {
						controlModel.setIconSn(R.mipmap.icon__38);
					} else {
						controlModel.setIconSn(Utils.getIcon(channelBean.getIconSn()));
					}
					controlModel.setOn(channelBean.getChannelState() == 1);
				} else if (channelBean.getDeviceclas() == 122 || channelBean.getDeviceclas() == 123) {
					controlModel.setBgColor(Utils.getBgColor(channelBean.getDeviceclas()));
					if (channelBean.getIconSn() == 0) {
						controlModel.setIconSn(R.mipmap.icon__02);
					} else {
						controlModel.setIconSn(Utils.getIcon(channelBean.getIconSn()));
					}
					// Classes 122 and 123 are always shown as on.
					controlModel.setOn(true);
				} else if (channelBean.getDeviceclas() == 181) {
					controlModel.setBgColor(Utils.getBgColor(channelBean.getDeviceclas()));
					if (channelBean.getIconSn() == 0) {
						controlModel.setIconSn(R.mipmap.icon__22);
					} else {
						controlModel.setIconSn(Utils.getIcon(channelBean.getIconSn()));
					}
					// state ends up true only for channelState 1, and stays false for 0 or any
					// other value. The raw channelState is also kept as the value text, so 2
					// becomes "2".
					boolean state = false;
					if (channelBean.getChannelState() == 1) {
						state = true;
					} else if (channelBean.getChannelState() == 0) {
						state = false;
					}
					controlModel.setValue(channelBean.getChannelState() + "");
					controlModel.setOn(state);
				} else if (channelBean.getDeviceclas() == 211) {
					// Sets online to true whatever the channel state is, which overrides the
					// state-based flag set above. Name and bean are assigned again with the same
					// values.
					controlModel.setName(channelBean.getChannelNickName());
					controlModel.setOnline(true);
					controlModel.setBean(channelBean);
					controlModel.setBgColor(Utils.getBgColor(channelBean.getDeviceclas()));

					if (channelBean.getIconSn() == 0) {
						controlModel.setIconSn(R.mipmap.icon__59);
					} else {
						controlModel.setIconSn(Utils.getIcon(channelBean.getIconSn()));
					}
					boolean state = false;
					if (channelBean.getChannelState() == 1) {
						state = true;
					} else if (channelBean.getChannelState() == 0) {
						state = false;
					}
					controlModel.setOn(state);
					// Also clears the plan flag, which no other branch touches.
					controlModel.setHasPlan(false);
					// The unique code uses the MAC alone. For example, MAC AA gives 211_AA, so two
					// channels of one such device share a code.
					controlModel.setOnlyCode("211_" + channelBean.getDeviceMac());
				} else {
					// Any class not listed above is coloured by its class and, with iconSn 0, gets
					// its default icon from Utils.getDeviceIcon by class.
					controlModel.setBgColor(Utils.getBgColor(channelBean.getDeviceclas()));

					if (channelBean.getIconSn() == 0) {
						controlModel.setIconSn(Utils.getDeviceIcon(channelBean.getDeviceclas()));
					} else {
						controlModel.setIconSn(Utils.getIcon(channelBean.getIconSn()));
					}
					controlModel.setOn(channelBean.getChannelState() == 1);
				}

				controlModelList.add(controlModel);
			}
		}
		//触摸开关
		for (TouchSwitchBean switchBean : listSwitchBean) {
			ControlModel controlModel = new ControlModel();
			controlModel.setOnlyCode(switchBean.getSwitchId() + "");
			controlModel.setBean(switchBean);
			controlModel.setBgColor(Utils.getBgColor(191));
			controlModel.setName(switchBean.getName());
			if (switchBean.getIconSn() == 0) {
				controlModel.setIconSn(Utils.getDeviceIcon(191));
			} else {
				controlModel.setIconSn(Utils.getIcon(switchBean.getIconSn()));
			}
			controlModel.setOnline(switchBean.getState() == 1);
			controlModel.setOn(switchBean.getChannelState() == 1);
			controlModel.setValue("");
			controlModel.setUnit("");
			controlModelList.add(controlModel);
		}

		//红外
		for (InfraredBean infraredBean : listInfraredBean) {
			ControlModel controlModel = new ControlModel();
			controlModel.setOnlyCode(infraredBean.getControlId() + "");
			controlModel.setBean(infraredBean);
			controlModel.setBgColor(Utils.getBgColor(2001));
			controlModel.setName(infraredBean.getName());
			if (infraredBean.getIconSn() == 0) {
				switch (infraredBean.getType()) {
					case 1:
						controlModel.setIconSn(R.mipmap.icon__12);
						break;
					case 2:
					case 3:
					case 4:
						controlModel.setIconSn(R.mipmap.icon__07);
						break;
					default:
						controlModel.setIconSn(R.mipmap.icon__52);
						break;
				}

			} else {
				controlModel.setIconSn(Utils.getIcon(infraredBean.getIconSn()));
			}
			//优先使用同一MAC通道记录的在线状态，否则使用自身状态
			if (!StringUtil.isEmpty(infraredBean.getMac()) && macOnLineStatus.containsKey(infraredBean.getMac().toLowerCase()) && macOnLineStatus.get(infraredBean.getMac().toLowerCase()) != null) {
				// For example, an infrared bean with MAC AA:BB, state 0, and a channel recorded as
				// aa:bb online, is shown online. An empty MAC, or one matching no channel, falls
				// back to state equal to 1.
				controlModel.setOnline(macOnLineStatus.get(infraredBean.getMac().toLowerCase()));
			} else {
				controlModel.setOnline(infraredBean.getState() == 1);
			}
			controlModel.setOn(true);
			controlModel.setValue("");
			controlModel.setUnit("");
			controlModelList.add(controlModel);
		}

		return controlModelList;
	}

}
