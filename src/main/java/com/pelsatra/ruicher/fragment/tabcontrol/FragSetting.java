/*
 * Builds the settings screen for one device, which is a channel, an infrared control or a touch
 * switch, depending on which setter was called before the view is created. onCoreViewCreated
 * reloads the channel from the database and fills the name, description, identifier and room
 * labels. It also picks an icon, shows only the panels that fit the device class, and wires a "pin
 * to top" switch that is kept in preferences. onClick opens dialogs or child fragments for the
 * device and builds home-screen shortcuts or widget settings. Rename, delay-time and TV-binding
 * requests show a progress dialog, and readMsg hands every incoming message to all three response
 * decoders, whose listeners close the dialog and update the view.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertEditDialog;

import com.alanapi.switchbutton.SwitchButton;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;
import com.ixrelix.core.utils.shortcut.ShortcutSuperUtils;
import com.ixrelix.core.utils.shortcut.ShortcutUtils;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.ShortcutActivity;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.TabControlManager;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.dialog.RcChooseDialog;
import com.pelsatra.ruicher.fragment.bespeak.FragBespeak;
import com.pelsatra.ruicher.net.controller.OperateController;
import com.pelsatra.ruicher.net.controller.RemoteController;
import com.pelsatra.ruicher.net.controller.SetController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.ShortcutUtil;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcTextView;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Device branches test channelBean, infraredBean and touchSwitchBean in a fixed order, which
 * differs between view setup (channel first) and most click handlers (infrared first), so only one
 * of them is meant to be set.
 */
public class FragSetting extends BaseFragment{
	@InjectView(R.id.frag_set_time_name) RcTextView name;
	@InjectView(R.id.frag_set_time_icon) ImageView icon;
	@InjectView(R.id.frag_set_time_dsc) RcTextView dsc;
	@InjectView(R.id.frag_set_time_mac) RcTextView mac;
	@InjectView(R.id.frag_set_setting_room_name) RcTextView groupName;
	@InjectView(R.id.frag_set_setting_info) RelativeLayout remindPanel;
	@InjectView(R.id.frag_set_setting_time) RelativeLayout delayTimePanel;
	@InjectView(R.id.frag_set_setting_time_name) RcTextView delayTimeEdit;
	@InjectView(R.id.frag_set_setting_tv) RelativeLayout tvPanel;
	@InjectView(R.id.frag_set_setting_password) RelativeLayout passwordPanel;
	@InjectView(R.id.frag_set_setting_temporary_password) RelativeLayout tmpPasswordPanel;
	@InjectView(R.id.frag_set_setting_electric) RelativeLayout switchPanel;
	@InjectView(R.id.frag_set_setting_yuyue) RelativeLayout yuyuePanel;
	@InjectView(R.id.frag_set_setting_update_customkey_panel) RelativeLayout customKeyLayout;
	@InjectView(R.id.frag_set_setting_switch) SwitchButton switchButton;
	@InjectView(R.id.frag_set_setting_top_switch) SwitchButton switchButtonTop;
	/**
	 * Set with controlModel through setChannelBean, and replaced by the database copy on view
	 * creation and refresh when a row with the same MAC and channel number exists.
	 */
	private ChannelBean channelBean;
	private InfraredBean infraredBean;
	private TouchSwitchBean touchSwitchBean;
	private GroupBean curDeviceGroup;
	/**
	 * Created on the first TV-binding click and reused afterwards, so its items reflect the device
	 * list as it was at that first click.
	 */
	private RcChooseDialog chooseDialog;
	/**
	 * When present, its onlyCode replaces the one built from the bean, which changes the
	 * preference key behind the top switch.
	 */
	private ControlModel controlModel;
	private boolean isReNew = false;
	/**
	 * Preference key "set_top_" plus onlyCode; only the presence of the key decides the switch
	 * state, not the stored time.
	 */
	private String topKey;
	/**
	 * Parallel to ids: the label at index i in the choose dialog binds the control id at index i
	 * of ids, where id 0 means unbind.
	 */
	private List<String> stringList = new ArrayList<>();
	private List<Long> ids = new ArrayList<>();
	/**
	 * Shortcut and widget label filled by initNameRid from the name view text.
	 */
	private String nameStr;
	/**
	 * Device code for the shortcut intent and widget preferences; for MAC "AB" and channel 1 it is
	 * "AB_1", or "211_AB" when the class is 211.
	 */
	private String code;
	private int clas = 0;
	/**
	 * Drawable resource id read from the icon view in initNameRid, used as the shortcut bitmap and
	 * widget icon.
	 */
	private int rid;
	/**
	 * Per-device identifier that keys the top-switch preference: "mac_channel" for channels, the
	 * control id for infrared, the switch id for touch switches.
	 */
	private String onlyCode;


	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's own root layout_ attributes are not applied
		// against a parent here.
		View view = inflater.inflate(R.layout.frag_set_setting, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle(getString(R.string.btn_set));
		setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(false, null);
		if (channelBean != null) {
			// Reload so the labels and icon reflect the stored row rather than the possibly stale
			// bean passed in by the caller.
			ChannelBean channelBeanTmp = ManagerFactory.getChannelManager().
					getChannelBeanByMacNum(channelBean.getDeviceMac(), channelBean.getChannelNumber());
			if (channelBeanTmp != null) {
				channelBean = channelBeanTmp;
			}
			// For MAC "AB" and channel 2 this gives "AB_2", the same shape initNameRid uses for
			// code.
			onlyCode = channelBean.getDeviceMac() + "_" + channelBean.getChannelNumber();
			curDeviceGroup = ManagerFactory.getGroupManager().getObjectById(channelBean.getGroupId());
			// initNameRid strips this exact prefix back off the view text to recover the bare
			// device name, so the two must stay in step.
			name.setText(mContext.getString(R.string.shebeimingcheng) + channelBean.getChannelNickName());
			dsc.setText(Utils.getDeviceDsc(channelBean.getDeviceclas()));
			mac.setText("" + channelBean.getDeviceMac());
			// The reminder panel is shown only for the device classes listed here and hidden for
			// every other class.
			if(channelBean.getDeviceclas() == 71 ||
					channelBean.getDeviceclas() == 72 ||
					channelBean.getDeviceclas() == 41 ||
					channelBean.getDeviceclas() == 171 ||
					channelBean.getDeviceclas() == 61 ||
					channelBean.getDeviceclas() == 63 ||
					channelBean.getDeviceclas() == 62 ||
					channelBean.getDeviceclas() == 261 ||
					channelBean.getDeviceclas() == 231 ||
					channelBean.getDeviceclas() == 232 ||
					channelBean.getDeviceclas() == 236 ||
					channelBean.getDeviceclas() == 233 ||
					channelBean.getDeviceclas() == 234 ||
					channelBean.getDeviceclas() == 235){
				remindPanel.setVisibility(View.VISIBLE);
			}else {
				remindPanel.setVisibility(View.GONE);
			}
			// The delay-time panel belongs only to class 202; the stored value is shown in seconds
			// with a suffix.
			if(channelBean.getDeviceclas() == 202){
				delayTimePanel.setVisibility(View.VISIBLE);
				delayTimeEdit.setText(channelBean.getStateTime() + "秒");
			}else{
				delayTimePanel.setVisibility(View.GONE);
			}
			// Chooses a default icon per device class, and for some classes also reveals extra
			// panels; cases 232, 236 and 202 set no icon, so the layout icon stays unless iconSn
			// is positive.
			switch (channelBean.getDeviceclas()) {
				case 31:
					// Class 31 picks the icon by channel number 0, 1 or 2; any other channel
					// number keeps the current icon.
					if(channelBean.getChannelNumber() == 0){
						icon.setImageResource(Utils.getIconSet(5));
					}else if(channelBean.getChannelNumber() == 1){
						icon.setImageResource(Utils.getIconSet(3));
					}else if(channelBean.getChannelNumber() == 2){
						icon.setImageResource(Utils.getIconSet(21));
					}
					break;
				case 11:
					icon.setImageResource(Utils.getIconSet(1));
					break;
				case 121:
					icon.setImageResource(Utils.getIconSet(2));
					break;
				case 101:
				case 102:
					icon.setImageResource(Utils.getIconSet(63));
					break;
				case 22:
					icon.setImageResource(Utils.getIconSet(4));
					break;
				case 151:
					icon.setImageResource(Utils.getIconSet(25));
					break;
				case 231:
				case 234:
					icon.setImageResource(Utils.getIconSet(13));
					passwordPanel.setVisibility(View.VISIBLE);
					tmpPasswordPanel.setVisibility(View.VISIBLE);
					break;
				case 232:
					yuyuePanel.setVisibility(View.VISIBLE);
					break;
				case 236:
					yuyuePanel.setVisibility(View.VISIBLE);
					break;
				case 202:
					yuyuePanel.setVisibility(View.VISIBLE);
					break;
				case 235:
					icon.setImageResource(Utils.getIconSet(13));
					passwordPanel.setVisibility(View.VISIBLE);
					tmpPasswordPanel.setVisibility(View.VISIBLE);
					yuyuePanel.setVisibility(View.VISIBLE);
					break;
				case 181:
					icon.setImageResource(Utils.getDeviceIcon(181));
					switchPanel.setVisibility(View.VISIBLE);
					int dir = channelBean.getCurtainsDir();
					// Direction 0 maps to checked; the state is set before the listener is
					// attached, so showing the screen sends no command.
					if (dir == 0) {
						switchButton.setCheckedImmediately(true);
					} else {
						switchButton.setCheckedImmediately(false);
					}
					switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Each toggle sends one of two fixed frames to the device MAC through
							// OperateController.
							if(isChecked){
								OperateController.operateOpen(channelBean.getDeviceMac(), "55FEFE02030100D227");
							}else{
								OperateController.operateOpen(channelBean.getDeviceMac(), "55FEFE0203010113E7");
							}
						}
					});
					break;
				default:
					icon.setImageResource(Utils.getDeviceIcon(channelBean.getDeviceclas()));
					break;
			}
			// A positive custom icon index overrides whatever class icon was chosen above.
			if (channelBean.getIconSn() > 0) {
				icon.setImageResource(Utils.getIconSet(channelBean.getIconSn()));
			}
		}else if (infraredBean != null) {
			onlyCode =  infraredBean.getControlId() + "";
			curDeviceGroup = ManagerFactory.getGroupManager().getObjectById(infraredBean.getGroupId());
			name.setText(mContext.getString(R.string.shebeimingcheng) + infraredBean.getName());
			dsc.setText(Utils.getDeviceDsc(31));
			mac.setText("" + infraredBean.getControlId());
			// TV panel shows for types 3 and 4 and hides for other types, except type 5, which
			// keeps the visibility from the layout.
			if(infraredBean.getType() == 3 || infraredBean.getType() == 4){
				tvPanel.setVisibility(View.VISIBLE);
			}else if(infraredBean.getType() != 5){
				tvPanel.setVisibility(View.GONE);
			}
			// With no custom icon only types 1 to 4 get a default; other types keep the layout
			// icon.
			if(infraredBean.getIconSn() == 0){
				switch (infraredBean.getType()) {
					case 1:
						icon.setImageResource(Utils.getIconSet(12));
						break;
					case 2:
					case 3:
					case 4:
						icon.setImageResource(Utils.getIconSet(7));
						break;
				}
			}else{
				icon.setImageResource(Utils.getIconSet(infraredBean.getIconSn()));
			}
		}else if(touchSwitchBean != null){
			onlyCode = touchSwitchBean.getSwitchId() + "";
			curDeviceGroup = ManagerFactory.getGroupManager().getObjectById(touchSwitchBean.getGroupId());
			name.setText(mContext.getString(R.string.shebeimingcheng) + touchSwitchBean.getName());
			dsc.setText(Utils.getDeviceDsc(191));
			// For touch switches the identifier label shows the switch key rather than a MAC.
			mac.setText(touchSwitchBean.getKey());
			tvPanel.setVisibility(View.GONE);
			if(touchSwitchBean.getIconSn() == 0){
				icon.setImageResource(Utils.getIconSet(4));
			}else{
				icon.setImageResource(Utils.getIconSet(touchSwitchBean.getIconSn()));
			}
		}
		// Falls back to the current group when no bean is set or its group id is not found.
		if(curDeviceGroup == null){
			curDeviceGroup = ManagerFactory.getGroupManager().getCurGroup();
		}
		// Local variable that shadows the nameStr field, so the shortcut name is not touched here.
		String nameStr = curDeviceGroup.getGroupName();
		// The built-in default group name is swapped for the localized my_room string.
		if(nameStr.equals("我的房屋")){
			nameStr = mContext.getString(R.string.my_room);
		}
		groupName.setText(nameStr);
		if(controlModel != null){
			onlyCode = controlModel.getOnlyCode();
		}
		topKey = "set_top_" + onlyCode;
		// The top switch is on exactly when the preference key exists.
		if(PreferenceUtil.contains(topKey)){
			switchButtonTop.setCheckedImmediately(true);
		}else{
			switchButtonTop.setCheckedImmediately(false);
		}
		// Attached after the initial state is set, so opening the screen writes nothing; checking
		// stores the current time in milliseconds under topKey and unchecking removes the key.
		switchButtonTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b){
					PreferenceUtil.putLong(topKey, System.currentTimeMillis());
				}else{
					PreferenceUtil.removeString(topKey);
				}
			}
		});
	}

	@Override
	public void refreshView() {
		if (channelBean != null) {
			ChannelBean channelBeanTmp = ManagerFactory.getChannelManager().
					getChannelBeanByMacNum(channelBean.getDeviceMac(), channelBean.getChannelNumber());
			if (channelBeanTmp != null) {
				channelBean = channelBeanTmp;
			}
			if(channelBean != null){
				switch (channelBean.getDeviceclas()) {
					case 31:
						if(channelBean.getChannelNumber() == 0){
							icon.setImageResource(Utils.getIconSet(5));
						}else if(channelBean.getChannelNumber() == 1){
							icon.setImageResource(Utils.getIconSet(3));
						}else if(channelBean.getChannelNumber() == 2){
							icon.setImageResource(Utils.getIconSet(21));
						}
						break;
					case 11:
						icon.setImageResource(Utils.getIconSet(1));
						break;
					case 121:
						icon.setImageResource(Utils.getIconSet(2));
						break;
					case 102:
					case 101:
						icon.setImageResource(Utils.getIconSet(63));
						break;
					case 22:
						icon.setImageResource(Utils.getIconSet(4));
						break;
					case 151:
						icon.setImageResource(Utils.getIconSet(25));
						break;
					case 231:
						icon.setImageResource(Utils.getIconSet(13));
						break;
				}
				if (channelBean.getIconSn() > 0) {
					icon.setImageResource(Utils.getIconSet(channelBean.getIconSn()));
				}
			}
		}else if (infraredBean != null) {
			InfraredBean infraredBeanTmp = ManagerFactory.getInfraredManager().getObjectById(infraredBean.getControlId());
			if(infraredBeanTmp != null){
				infraredBean = infraredBeanTmp;
			}
			if(infraredBean.getIconSn() == 0){
				icon.setImageResource(Utils.getIconSet(12));
			}else{
				icon.setImageResource(Utils.getIconSet(infraredBean.getIconSn()));
			}
		}else if(touchSwitchBean != null){
			TouchSwitchBean touchSwitchBeanTmp = (TouchSwitchBean) ManagerFactory.getBaseManager(TouchSwitchBean.class).getObjectById(touchSwitchBean.getSwitchId());
			if(touchSwitchBeanTmp != null){
				touchSwitchBean = touchSwitchBeanTmp;
			}
			if(touchSwitchBean.getIconSn() == 0){
				icon.setImageResource(Utils.getIconSet(4));
			}else{
				icon.setImageResource(Utils.getIconSet(touchSwitchBean.getIconSn()));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_left:
				onBack();
				break;
			case R.id.frag_set_setting_rename:
				// Pre-fills the dialog with the current name, checking infrared first.
				String nickName = "";
				if (infraredBean != null) {
					nickName = infraredBean.getName();
				} else if (channelBean != null) {
					nickName = channelBean.getChannelNickName();
				}else if (touchSwitchBean != null){
					nickName = touchSwitchBean.getName();
				}
				final SweetAlertEditDialog changeNameDialog = new SweetAlertEditDialog(mContext);
				changeNameDialog.setContentText(nickName);
				changeNameDialog.setConfirmText(getString(R.string.sure));
				changeNameDialog.setCancelText(getString(R.string.cancel));
				changeNameDialog.setConfirmClickListener(new SweetAlertEditDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertEditDialog sweetAlertDialog) {
						// An empty entry keeps the dialog open with a toast; otherwise the name is
						// written to the local bean before the server answers, and readMsg later
						// redraws the label from that bean.
						String name = sweetAlertDialog.getContentText();
						if (!StringUtil.isEmpty(name)) {
							if (infraredBean != null) {
								infraredBean.setName(name);
							} else if (channelBean != null) {
								channelBean.setChannelNickName(name);
							}else if (touchSwitchBean != null){
								touchSwitchBean.setName(name);
							}
							// The edit dialog closes before changeName shows the progress dialog.
							sweetAlertDialog.cancel();
							changeName();
						} else {
							LsToast.show(mContext.getString(R.string.qingshurumingcheng));
						}
					}
				});
				changeNameDialog.show();
				changeNameDialog.setTitleText(mContext.getString(R.string.xiugaishebeimingzi));
				break;
			case R.id.frag_set_setting_room:
				// Only the owner account of the device's group may move it; others get a toast and
				// nothing opens.
				if(curDeviceGroup.getOwnerAcctid() != UserManager.user.getAcctid()){
					LsToast.show(mContext.getString(R.string.ninbushidangqianfangwu));
					break;
				}
				FragSetRoom fragSetRoom = new FragSetRoom();
				if (infraredBean != null) {
					fragSetRoom.setInfraredBean(infraredBean);
				} else if (channelBean != null) {
					fragSetRoom.setChannelBean(channelBean);
				}else if (touchSwitchBean != null){
					fragSetRoom.setTouchSwitchBean(touchSwitchBean);
				}
				showFrag(fragSetRoom);
				break;

			case R.id.frag_set_setting_password:
				if(curDeviceGroup.getOwnerAcctid() != UserManager.user.getAcctid()){
					LsToast.show("您不是该设备的拥有者，不能修改密码！");
					break;
				}
				FragSetPassword fragSetPassword = new FragSetPassword();
				fragSetPassword.setChannelBean(channelBean);
				showFrag(fragSetPassword);
				break;

			case R.id.frag_set_setting_log:
				FragSetLog fragSetLog = new FragSetLog();
				if(infraredBean != null){
					fragSetLog.setInfraredBean(infraredBean);
				}else if(channelBean != null){
					fragSetLog.setChannelBean(channelBean);
				}else if(touchSwitchBean != null){
					fragSetLog.setTouchSwitchBean(touchSwitchBean);
				}
				showFrag(fragSetLog);
				break;
			case R.id.frag_set_setting_shortcut:
				// The flag defaults to true, so the permission hint appears until its confirm
				// button is pressed once, which clears the flag and then adds the shortcut.
				if(PreferenceUtil.getBoolean("isFirstShortCut",true)){
					final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
					sweetAlertDialog.setContentText("如果您是第一次使用该功能，请前往系统权限管理里，开启睿橙管家的添加桌面快捷方式的权限！");
					sweetAlertDialog.setTitleText(mContext.getString(R.string.zhongyaotishi));
					sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweet) {
							sweetAlertDialog.dismiss();
							PreferenceUtil.putBoolean("isFirstShortCut",false);
							addShortcutTest();
						}
					});
					sweetAlertDialog.show();
					break;
				}
				addShortcutTest();
				break;

			case R.id.frag_set_setting_tv:
				int defalutPos = -1;
				// The item lists are built only with the dialog, so later clicks show the cached
				// lists.
				if(chooseDialog == null){
					stringList.clear();
					ids.clear();
					// An unbind entry with id 0 is placed first, only when a TV is already bound.
					if(infraredBean.getBindTV() > 0){
						stringList.add(mContext.getString(R.string.jiebangyaokongqi));
						ids.add(0L);
					}
					// Candidates are the infrared controls of type 2 found in the tab control
					// list.
					for (ControlModel controlModel : TabControlManager.getControlList()) {
						if(controlModel.getBean() instanceof InfraredBean){
							InfraredBean bean = (InfraredBean) controlModel.getBean();
							if(bean.getType() == 2){
								stringList.add(bean.getName());
								ids.add(bean.getControlId());
							}
						}
					}
					chooseDialog = new RcChooseDialog(mContext, stringList);
					chooseDialog.setListener(new RcChooseDialog.ChooseBtnListener() {
						@Override
						public void onclick(View v, Integer[] cehcks) {
							if(chooseDialog.isChooseItem()){
								// The chosen index is checked against ids before use; with a TV
								// bound, picking index 0 sends id 0, the unbind entry.
								if(cehcks[0] < ids.size()){
									long id = ids.get(cehcks[0]);
									showProgressDialog();
									RemoteController.modifyInfrareBindTvRequest(infraredBean.getControlId(), id);
								}
							}else{
								LsToast.show(mContext.getString(R.string.qingxuanze));
							}
						}
					});
					// Preselects the current binding; the Long from ids unboxes against the long,
					// so values compare numerically, and the last match wins.
					if(infraredBean.getBindTV() > 0){
						for (int i = 0; i < ids.size(); i++) {
							if(ids.get(i) == infraredBean.getBindTV()){
								defalutPos = i;
							}
						}
					}
					if(defalutPos > -1){
						chooseDialog.setDefaultValue(defalutPos);
					}
				}
				chooseDialog.show();
				break;
			case R.id.frag_set_setting_time:
				if(curDeviceGroup.getOwnerAcctid() != UserManager.user.getAcctid()){
					LsToast.show("您不是当前房屋的拥有者，不能修改设备时间");
					break;
				}
				final SweetAlertEditDialog changeTimeDialog = new SweetAlertEditDialog(mContext);
				changeTimeDialog.setContentText(channelBean.getStateTime() + "");
				changeTimeDialog.setConfirmText(getString(R.string.sure));
				changeTimeDialog.setCancelText(getString(R.string.cancel));
				changeTimeDialog.setConfirmClickListener(new SweetAlertEditDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertEditDialog sweetAlertDialog) {
						String numStr = sweetAlertDialog.getContentText();
						// Digits only; BigInteger parses input of any length, and a bit length of
						// 32 or more becomes -1 so it falls outside the range. For example, "20"
						// is accepted, "300" is rejected by the range test, and "99999999999" has
						// bit length 37 and is rejected.
						if (StringUtil.isAllNumber(numStr)) {
							BigInteger bigNum = new BigInteger(numStr);
							int num = bigNum.bitLength() < 32 ? bigNum.intValue() : -1;
							if (num >= 0 && num <= 255) {
								// The new delay is kept on the bean before the request, and
								// readMsg shows it once the device confirms.
								channelBean.setStateTime(num);
								sweetAlertDialog.cancel();
								changeTime();
							} else {
								LsToast.show("请输入合理时间（0~255），0断开蓝牙立即关闭，255断开蓝牙不关闭");
							}
						} else {
							LsToast.show("请输入合理时间（0~255），0断开蓝牙立即关闭，255断开蓝牙不关闭");
						}
					}
				});
				changeTimeDialog.show();
				changeTimeDialog.setTitleText("修改设备延时");
				break;

			case R.id.frag_set_setting_info://设备提醒
				// Touch switches pass no bean to the reminder fragment.
				FragRemind fragRemind = new FragRemind();
				if (infraredBean != null) {
					fragRemind.setInfraredBean(infraredBean);
				} else if (channelBean != null) {
					fragRemind.setChannelBean(channelBean);
				}else if (touchSwitchBean != null){

				}
				showFrag(fragRemind);
				break;
			case R.id.frag_set_setting_icon:
				FragChangeIcon fragChangeIcon = new FragChangeIcon();
				if (infraredBean != null) {
					fragChangeIcon.setInfraredBean(infraredBean);
				} else if (channelBean != null) {
					fragChangeIcon.setChannelBean(channelBean);
				}else if (touchSwitchBean != null){
					fragChangeIcon.setTouchSwitchBean(touchSwitchBean);
				}
				showFrag(fragChangeIcon);
				break;
			case R.id.frag_set_setting_temporary_password:
				FragSetPassword tmpFragSetPassword = new FragSetPassword();
				tmpFragSetPassword.setChannelBean(channelBean);
				tmpFragSetPassword.setShowType(1);
				showFrag(tmpFragSetPassword);
				break;
			case R.id.frag_set_setting_yuyue:
				FragBespeak fragBespeak = new FragBespeak();
				// The booking fragment gets the same channel and controlModel plus the isReNew
				// flag unchanged.
				fragBespeak.setChannelBean(channelBean,controlModel);
				fragBespeak.setReNew(isReNew);
				showFrag(fragBespeak);
				break;
			case R.id.frag_set_setting_desktop:
				addDeskTop();
				break;
			default:
				break;
		}
	}


	/**
	 * Only records the name, icon id, code and class under fixed remoteViews_ preference keys,
	 * then confirms with a toast; nothing is placed on the home screen here.
	 */
	public void addDeskTop(){
		initNameRid();
		PreferenceUtil.putString("remoteViews_name",nameStr);
		PreferenceUtil.putInt("remoteViews_rid",rid);
		PreferenceUtil.putString("remoteViews_code",code);
		PreferenceUtil.putInt("remoteViews_clas",clas);
		LsToast.show("桌面快捷控制部件已经初始化完成。");

	}

	public void addShortcutTest(){
		initNameRid();
		// A shortcut is added only when none with this name and intent exists.
		if(!ShortcutSuperUtils.isShortCutExist(mContext, nameStr, getShortCutIntent())){
			ShortcutUtils.addShortcut(mContext,getShortCutIntent(), nameStr, false, BitmapFactory.decodeResource(getResources(),rid));
		}else{
			LsToast.show("快捷方式已经存在");
		}

		// Runs whether or not the shortcut above existed, with the same intent, name and icon id.
		ShortcutUtil.setupShortcuts(getActivity(), getShortCutIntent(), nameStr, rid);

	}

	/**
	 * initNameRid must run first, since the extra "RC|SHORTCUT|001|" plus code uses the field it
	 * fills.
	 */
	private Intent getShortCutIntent(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setClass(mContext, ShortcutActivity.class);
		intent.putExtra("fragShortCut", "RC|SHORTCUT|001|" + code);
		return intent;
	}
	/**
	 * Fills rid, nameStr, clas and code from the icon view, the name label and the current bean; a
	 * later call overwrites all four.
	 */
	private void initNameRid(){
		// read the current image resource id of the icon view via reflection
		Field[] fields = icon.getClass()
				.getDeclaredFields();
		// getDeclaredFields covers only the view's runtime class itself; if no field named
		// mResource is found or access fails, rid keeps its previous value.
		for (Field f : fields) {
			if (f.getName().equals("mResource")) {
				f.setAccessible(true);
				try {
					rid = f.getInt(icon);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		// Removes the display prefix, so a label of the prefix followed by "Lamp" becomes "Lamp".
		String mShortcutName = name.getText().toString();
		nameStr = mShortcutName.replace(mContext.getString(R.string.shebeimingcheng),"");

		if(channelBean != null){
			clas = channelBean.getDeviceclas();
			code = channelBean.getDeviceMac() + "_" + channelBean.getChannelNumber();
			// Class 211 uses "211_" plus the MAC instead of the MAC and channel form.
			if(channelBean.getDeviceclas() == 211){
				code = "211_"+ channelBean.getDeviceMac();
			}

		}else if(infraredBean != null){
			// Infrared and touch switches have no class of their own, so fixed classes 31 and 191
			// are used, matching the descriptions shown for them.
			clas = 31;
			code = infraredBean.getControlId() + "";

		}else if(touchSwitchBean != null){
			clas = 191;
			code = touchSwitchBean.getSwitchId() +"";
		}

	}

	/**
	 * Sends the rename through one request shape for all kinds: fields for other kinds stay null
	 * or 0, so an infrared rename sends a null MAC, channel 0, its control id and switch id 0.
	 */
	private void changeName() {
		String mac = null;
		int channelNum = 0;
		long infraredId = 0;
		long switchId = 0;
		String name = null;
		if (infraredBean != null) {
			infraredId = infraredBean.getControlId();
			name = infraredBean.getName();
		} else if (channelBean != null) {
			mac = channelBean.getDeviceMac();
			channelNum = channelBean.getChannelNumber();
			name = channelBean.getChannelNickName();
		}else if(touchSwitchBean != null){
			switchId = touchSwitchBean.getSwitchId();
			// Touch switches send their own channel in the channel slot, next to their switch id.
			channelNum = touchSwitchBean.getChannel();
			name = touchSwitchBean.getName();
		}
		showProgressDialog();
		SetController.modifyDeviceChannelRequest(mac, channelNum, infraredId, name,switchId);
	}

	private void changeTime() {
		showProgressDialog();
		SetController.modifyDeviceTimeRequest(channelBean.getDeviceMac(), channelBean.getStateTime());
	}

	@Override
	public void readMsg(Object msg) {
		try {
			SetController.modifyDeviceChannelResponse((byte[]) msg, new DecodeListener() {
				@Override
				public void onSuccess(Object o) {//设备修改
					// Redraws the label from the bean already renamed in the dialog listener.
					closeProgressAllDialog();
					if (channelBean != null) {
						name.setText(mContext.getString(R.string.shebeimingcheng) + channelBean.getChannelNickName());
					} else if (infraredBean != null) {
						name.setText(mContext.getString(R.string.shebeimingcheng) + infraredBean.getName());
					} else if (touchSwitchBean != null){
						name.setText(mContext.getString(R.string.shebeimingcheng) + touchSwitchBean.getName());
					}
				}

				@Override
				public void onError(Object o) {
					closeProgressAllDialog();
					LsToast.show(o.toString());
				}
			});
			SetController.modifyDeviceTimeReponse((byte[]) msg, new DecodeListener() {
				@Override
				public void onSuccess(Object o) {
					closeProgressAllDialog();
					if (channelBean != null) {
						delayTimeEdit.setText(channelBean.getStateTime() + "秒");
					}
				}

				@Override
				public void onError(Object o) {
					closeProgressAllDialog();
					LsToast.show(o.toString());
				}
			});
			RemoteController.modifyInfrareBindTvReponse((byte[]) msg, new DecodeListener() {
				@Override
				public void onSuccess(Object o) {
					closeProgressAllDialog();
					// Closes the choose dialog on a successful binding; the dialog stays cached
					// for later clicks.
					if(chooseDialog != null && chooseDialog.isShowing()){
						chooseDialog.cancel();
					}
				}

				@Override
				public void onError(Object o) {
					closeProgressAllDialog();
					LsToast.show(o.toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ChannelBean getChannelBean() {
		return channelBean;
	}

	/**
	 * Must be called before the view is created, since onCoreViewCreated reads both values.
	 */
	public void setChannelBean(ChannelBean channelBean,ControlModel controlModel) {
		this.channelBean = channelBean;
		this.controlModel = controlModel;
	}

	public InfraredBean getInfraredBean() {
		return infraredBean;
	}

	public void setInfraredBean(InfraredBean infraredBean) {
		this.infraredBean = infraredBean;
	}

	public TouchSwitchBean getTouchSwitchBean() {
		return touchSwitchBean;
	}

	public void setTouchSwitchBean(TouchSwitchBean touchSwitchBean) {
		this.touchSwitchBean = touchSwitchBean;
	}

	public boolean isReNew() {
		return isReNew;
	}

	/**
	 * Only stored here and passed on to the booking fragment.
	 */
	public void setReNew(boolean reNew) {
		isReNew = reNew;
	}

}
