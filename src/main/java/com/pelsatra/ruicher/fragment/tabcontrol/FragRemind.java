/*
 * Settings screen that turns the notification flag on or off for either a channel or an infrared
 * device. Exactly one target is meant to be set before the view is created: a channelBean takes
 * the channel path, and otherwise infraredBean is used. The header shows the chosen target's name,
 * description, mac or id, and icon. The switch starts from its stored noticeInfo. Each toggle
 * sends a request, and the response handler re-reads the channel from the channel manager and
 * shows a toast.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.alanapi.switchbutton.SwitchButton;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.net.controller.SetController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcTextView;

import roboguice.inject.InjectView;

public class FragRemind extends BaseFragment {
	
	@InjectView(R.id.frag_set_remind_switch)
	private SwitchButton switchButton;
	
	@InjectView(R.id.frag_set_time_dsc)
	private RcTextView dsc;
	@InjectView(R.id.frag_set_time_name)
	private RcTextView name;
	@InjectView(R.id.frag_set_time_mac)
	private RcTextView mac;
	@InjectView(R.id.frag_set_time_icon)
	private ImageView icon;
	
	private ChannelBean channelBean;
	private InfraredBean infraredBean;

	
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frag_set_remind, null);
		
		
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		
		setTitle(getString(R.string.tv_set2_info));
		setTitleLeftVisiable(true, getString(R.string.btn_back),
				getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(false, null);
		
		
		// With no channel set, infraredBean must be non-null. Its control id is shown where a
		// channel's mac would go.
		if(channelBean == null){
			name.setText(mContext.getString(R.string.shebeimingcheng) +  infraredBean.getName());
			dsc.setText(Utils.getDeviceDsc(31));
			mac.setText(infraredBean.getControlId() + "");
			icon.setImageResource(Utils.getIconSet(infraredBean.getIconSn()));
			switchButton.setCheckedImmediately(infraredBean.getNoticeInfo() == 1 ? true : false);
			
		}else {
			name.setText(mContext.getString(R.string.shebeimingcheng) +  channelBean.getChannelNickName());
			dsc.setText(Utils.getDeviceDsc(channelBean.getDeviceclas()));
			mac.setText(channelBean.getDeviceMac() + "");
			// An icon number of 0 means no icon was chosen, so the icon for the device class is
			// used instead.
			if (channelBean.getIconSn() == 0){
				icon.setImageResource(Utils.getDeviceIcon(channelBean.getDeviceclas()));
			}else {
				icon.setImageResource(Utils.getIconSet(channelBean.getIconSn()));
			}
			// The passed-in bean is replaced by the stored copy when one exists, so the switch
			// reflects the stored notice flag.
			ChannelBean cb = ManagerFactory.getChannelManager().getChannelBeanByMacNum(channelBean.getDeviceMac(),channelBean.getChannelNumber());
			if(cb != null){
				channelBean = cb;
			}
			// Only noticeInfo 1 shows as checked; any other value shows as unchecked.
			switchButton.setCheckedImmediately(channelBean.getNoticeInfo() == 1 ? true : false);
		}
		
		// The listener is attached after the initial state is set, so setting the initial state
		// does not send a request.
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				sendSwitch(isChecked);
			}
		});
	}
	
	
	private void sendSwitch(boolean bRemind){
			// An infrared device is addressed by its id (type 2), a channel by mac and number.
			if(channelBean == null){
				SetController.setNoticeFlagRequest(2, null, 0, infraredBean.getControlId(), bRemind);
				return;
			}
			// The channel form leaves the id as 0L and identifies the target by mac and channel
			// number.
			SetController.setNoticeFlagRequest(1,
					channelBean.getDeviceMac(), channelBean.getChannelNumber() ,
					0L, bRemind);
	}
	
	@Override
	public void readMsg(Object msg) {
		try {
		SetController.setNoticeFlagResponse((byte[]) msg,new DecodeListener() {
			
			@Override
			public void onSuccess(Object o) {
				// After a successful response, the local channel is swapped for the stored copy
				// when the lookup finds one.
				if(channelBean != null){
					ChannelBean cb = ManagerFactory.getChannelManager().getChannelBeanByMacNum(channelBean.getDeviceMac(),channelBean.getChannelNumber());
					if(cb != null){
						channelBean = cb;
					}
				}
				// The toast reports the switch's current checked state, not anything read from the
				// response.
				LsToast.show("信息提醒设置" + (switchButton.isChecked() ? "已开启" : "已关闭"));
			}
			
			@Override
			public void onError(Object o) {
				// On error, open progress dialogs are closed and the error object's text is shown.
				// The switch stays in its toggled position.
				closeProgressAllDialog();
				LsToast.show(o.toString());
			}
		});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		default:
			break;
		}

	}
	
	public ChannelBean getChannelBean() {
		return channelBean;
	}

	/**
	 * Call this or setInfraredBean before the view is created. A non-null channel takes priority
	 * over the infrared device.
	 */
	public void setChannelBean(ChannelBean channelBean) {
		this.channelBean = channelBean;
	}

	public InfraredBean getInfraredBean() {
		return infraredBean;
	}

	public void setInfraredBean(InfraredBean infraredBean) {
		this.infraredBean = infraredBean;
	}

}
