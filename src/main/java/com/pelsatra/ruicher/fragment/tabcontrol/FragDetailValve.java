/*
 * Shows a valve-style channel's on/off state, sends a toggle request when the switch is pressed,
 * and redraws when update messages arrive. setControlModel must run before the view is created,
 * because channelBean is taken from the model and every handler reads it. clickSwitch only sends
 * the request and stamps `time`; the images change later, when readMsg reloads the channel from
 * the channel manager. If that update comes within RuicherConfig.delayTime of the last press,
 * Utils.RockPhone is called. Items in the title-bar popup are routed into the same onClick as the
 * on-screen buttons.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.extension.PopuwindowCustomKey;
import com.pelsatra.ruicher.net.controller.TabControlController;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;

import roboguice.inject.InjectView;

public class FragDetailValve extends BaseFragment {

	@InjectView(R.id.frag_detail_switch_btn)
	private ImageButton switchBtn;
	@InjectView(R.id.frag_detail_switch_icon)
	private ImageView switchIcon;

	/**
	 * Taken from controlModel.getBean() in setControlModel; its channel state decides which value
	 * the next toggle sends.
	 */
	private ChannelBean channelBean;
	private ControlModel controlModel;

	private PopuwindowCustomKey popuwindowCustomKey;

	/**
	 * Wall-clock milliseconds of the last switch press. It stays 0 until the first press, so
	 * updates before any press give a very large difference in readMsg.
	 */
	private long time = 0;
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_datile_valve, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {

		setTitle(Utils.getDeviceDsc(161));
		setTitleLeftVisiable(true, getString(R.string.btn_back),
				getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.app_right_more));

		// When a model is set, its name replaces the device-description title set just above, and
		// the switch images start from its on flag.
		if (controlModel != null){
			setSwitchStatus(controlModel.isOn());
			setTitle(controlModel.getName());
		}

		// Every popup click is forwarded to this fragment's onClick, so popup items and on-screen
		// buttons share the same cases.
		popuwindowCustomKey = new PopuwindowCustomKey(mContext, false);
		popuwindowCustomKey.setListener(new PopuwindowCustomKey.PopuwindownListener() {

			@Override
			public void onClick(View v) {
				FragDetailValve.this.onClick(v);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_left:
				onBack();
				break;
			// The settings screen opens from either the button or the popup item, and receives
			// both the channel and the model.
			case R.id.frag_detail_set_btn:
			case R.id.popu_custom_key_set_layout:
				FragSetting fragSetting = new FragSetting();
				fragSetting.setChannelBean(channelBean, controlModel);
				showFrag(fragSetting);
				break;
			case R.id.frag_detail_switch_btn:
				clickSwitch();
				break;
			case R.id.app_right:
				popuwindowCustomKey.showPopupWindow(v);
				break;
			case R.id.frag_detail_time_btn:
			case R.id.popu_custom_key_time_layout:
				FragSetTime fragSetTime = new FragSetTime();
				fragSetTime.setChannelBean(channelBean);
				showFrag(fragSetTime);
				break;
			default:
				break;
		}
	}

	@Override
	public void refreshView() {
		// Looks up the stored copy by mac and channel number. Its nickname is used if present;
		// otherwise a fixed fallback title is shown.
		if (channelBean != null) {
			ChannelBean cb = ManagerFactory.getChannelManager().getChannelBeanByMacNum(channelBean.getDeviceMac(), channelBean.getChannelNumber());
			if (cb != null && cb.getChannelNickName() != null) {
				setTitle(cb.getChannelNickName());
			} else {
				setTitle("睿橙设备");
			}
		}
	}

	private void setSwitchStatus(boolean status){
		// true shows the on pair of images and false the off pair. The switch icon and the button
		// image are always changed together.
		if (status){
			switchIcon.setImageResource(R.mipmap.icon_on);
			switchBtn.setImageResource(R.mipmap.detail_valve_on);
		}else{
			switchIcon.setImageResource(R.mipmap.icon_off);
			switchBtn.setImageResource(R.mipmap.detail_valve_off);
		}
	}

	private void clickSwitch(){
		// The requested state inverts the current one: 0 sends 1, and any other value sends 0, so
		// state 1 sends 0. Device class 81 uses the three-way request and all others the plain
		// one. The local state is not changed here; it is updated in readMsg.
		if (channelBean.getDeviceclas() == 81){
			TabControlController.channelOperationThreeWayRequestCS(channelBean.getDeviceMac(), channelBean.getChannelNumber(), channelBean.getChannelState() == 0 ? 1 : 0);
		}else {
			TabControlController.channelOperationRequestCS(channelBean.getDeviceMac(), channelBean.getChannelNumber(), channelBean.getChannelState() == 0 ? 1 : 0);
		}
		// Stamped after the request is sent, so readMsg can measure how soon the update followed
		// the press.
		time = System.currentTimeMillis();
	}

	@Override
	public void readMsg(Object msg) {
		try {
			// The message content is not used. The channel is re-read from the channel manager,
			// and any exception, such as a failed lookup, is caught and printed.
			String mac = channelBean.getDeviceMac();
			int channelNum = channelBean.getChannelNumber();
			ChannelBean channel = ManagerFactory.getChannelManager().getChannelBeanByMacNum(mac, channelNum);
			channelBean.setChannelState(channel.getChannelState());
			// Only state 1 shows as on; every other value shows as off.
			setSwitchStatus(channel.getChannelState() == 1);
			long dratime = System.currentTimeMillis() - time;
			if (dratime < RuicherConfig.delayTime){
				Utils.RockPhone(mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void readMsg(Object... msg) {

		try {
			String mac = channelBean.getDeviceMac();
			int channelNum = channelBean.getChannelNumber();
			// Unlike the single-argument form, this one returns early on an empty mac and
			// upper-cases the mac before the lookup.
			if (StringUtil.isEmpty(mac)){
				return;
			}
			ChannelBean channel = ManagerFactory.getChannelManager().getChannelBeanByMacNum(mac.toUpperCase(), channelNum);
			channelBean.setChannelState(channel.getChannelState());
			setSwitchStatus(channel.getChannelState() == 1);
			long dratime = System.currentTimeMillis() - time;
			if (dratime < RuicherConfig.delayTime){
				Utils.RockPhone(mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ControlModel getControlModel() {
		return controlModel;
	}

	/**
	 * controlModel must be non-null, and its bean must be a ChannelBean, or the cast fails.
	 */
	public void setControlModel(ControlModel controlModel) {
		this.controlModel = controlModel;
		channelBean = (ChannelBean) controlModel.getBean();
	}
}
