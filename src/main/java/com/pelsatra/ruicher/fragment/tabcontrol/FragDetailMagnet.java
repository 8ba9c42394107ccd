/*
 * Detail page for a switch-type channel that shows its on/off state with a status icon and a
 * switch image. The initial state comes from the control model given to setControlModel, which
 * must run before the view is created. Later messages trigger a database reload of the channel by
 * MAC and channel number, and only its channel state is copied into channelBean; a state of 1
 * counts as on. On creation the page also requests the channel's manual alarm information.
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
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.net.controller.SetController;
import com.pelsatra.ruicher.util.StringUtil;

import roboguice.inject.InjectView;

public class FragDetailMagnet extends BaseFragment {

	@InjectView(R.id.frag_detail_switch_icon )  private ImageView switchIcon; // 开关状态
	@InjectView(R.id.frag_detail_switch_btn )  private ImageButton switchBtn; // 开关按钮

	// 所操作的通道bean
	private ChannelBean channelBean;
	private ControlModel controlModel;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_datile_magnet, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		// 标题
		setTitle("门磁");
		setTitleLeftVisiable(true, getString(R.string.btn_back),
				getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(true,"",
				getResources().getDrawable(R.mipmap.custom_key_logo_set));
		if (null != controlModel) {
			// Initial state comes from the model. setSwitchStatus reads channelBean, which
			// setControlModel filled from this same model.
			setSwitchStatus(controlModel.isOn());
			setTitle(controlModel.getName());
		}

		// 获取手动告警器信息信息
		if (null != channelBean) {
			SetController.ManualAlarmRequestCS(channelBean.getDeviceMac(),
					channelBean.getChannelNumber(),0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;

		case R.id.app_right:
		case R.id.frag_detail_set_btn:// 设置
			FragSetting fragSetting = new FragSetting();
			fragSetting.setChannelBean(channelBean,controlModel);
			showFrag(fragSetting);
			break;

		default:
			break;
		}
	}

	@Override
	public void refreshView() {
		// 刷新
		if (null != channelBean) {
			// The title comes from the stored nickname, falling back to a default device title
			// when the channel or its nickname is missing.
			ChannelBean cb = ManagerFactory.getChannelManager()
					.getChannelBeanByMacNum(channelBean.getDeviceMac(),
							channelBean.getChannelNumber());
			if (null != cb && cb.getChannelNickName() != null) {
				setTitle(cb.getChannelNickName());
			} else {
				setTitle("睿橙设备");
			}
		}
	}

	// 设置开关按钮状态
	private void setSwitchStatus(boolean status) {
		if (status) {
			switchIcon.setImageResource(R.mipmap.icon_on);
			// Device class 11 uses the socket switch images and every other class uses the magnet
			// images. The status icon is the same for both.
			if (channelBean.getDeviceclas() == 11){
				switchBtn.setImageResource(R.mipmap.hardware_socketon);
			}else{
				switchBtn.setImageResource(R.mipmap.detail_magnet_on);
			}
		} else {
			switchIcon.setImageResource(R.mipmap.icon_off);
			if (channelBean.getDeviceclas() == 11){
				switchBtn.setImageResource(R.mipmap.hardware_socketoff);
			}else{
				switchBtn.setImageResource(R.mipmap.detail_magnet_off);
			}
		}
	}

	@Override
	public void readMsg(Object msg) {
		try {
			// 从数据库读取通道状态
			String mac = channelBean.getDeviceMac();
			int channelNum = channelBean.getChannelNumber();
			ChannelBean channel = ManagerFactory.getChannelManager()
					.getChannelBeanByMacNum(mac, channelNum);
			// Only the state is copied into the existing bean. If the lookup finds no row, channel
			// is null, and the resulting exception is printed and swallowed, leaving the display
			// unchanged.
			channelBean.setChannelState(channel.getChannelState());
			setSwitchStatus(channel.getChannelState() == 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void readMsg(Object... msg) {
		try {
			String mac = channelBean.getDeviceMac();
			int channelNum = channelBean.getChannelNumber();
			if (!StringUtil.isEmpty(mac)) {
				ChannelBean channel = ManagerFactory.getChannelManager()
						.getChannelBeanByMacNum(mac.toUpperCase(), channelNum);
				channelBean.setChannelState(channel.getChannelState());
				setSwitchStatus(channel.getChannelState() == 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ControlModel getControlModel() {
		return controlModel;
	}

	public void setControlModel(ControlModel controlModel) {
		this.controlModel = controlModel;
		this.channelBean = (ChannelBean) controlModel.getBean();
	}
}
