/*
 * Shows a channel's state value as up to two digit images beside a looping animation, with a
 * title-bar route to the settings screen. setControlModel must run before the view is created,
 * because onCoreViewCreated reads channelBean directly. readMsg is empty, so the number is set
 * only once, when the view is created.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.util.Utils;

import roboguice.inject.InjectView;

public class FragDetailVoice extends BaseFragment {

	@InjectView(R.id.frag_detail_voice_img)
	private ImageView imageView;
	@InjectView(R.id.frag_detail_num_icon0)
	private ImageView num0Image;
	@InjectView(R.id.frag_detail_num_icon1)
	private ImageView num1Image;

	private ChannelBean channelBean;
	private ControlModel controlModel;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_datile_voice, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {

		setTitle("拾音器");
		setTitleLeftVisiable(true, getString(R.string.btn_back),
				getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.custom_key_logo_set));

		if (controlModel != null)
			setTitle(controlModel.getName());

		// The image's drawable must be an AnimationDrawable for this cast to work;
		// setOneShot(false) makes it loop instead of stopping on the last frame.
		AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
		anim.setOneShot(false);
		anim.start();
		
		
		// channelBean has to be set by now, so setControlModel must already have been called.
		setNum(channelBean.getChannelState());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_left:
				onBack();
				break;
			case R.id.app_right:
			case R.id.frag_detail_set_btn:
				FragSetting fragSetting = new FragSetting();
				fragSetting.setChannelBean(channelBean, controlModel);
				showFrag(fragSetting);
				break;
			default:
				break;
		}
	}

	/**
	 * Incoming messages are ignored, so the digits keep the value shown when the view was created.
	 */
	@Override
	public void readMsg(Object msg) {
	}

	/**
	 * Values above 99 are capped at 99. The tens image is hidden with INVISIBLE, which keeps its
	 * space, when the tens digit is 0. For example, 7 shows only 7, 42 shows 4 and 2, and 150
	 * shows 9 and 9.
	 */
	public void setNum(int num) {
		if (num > 99)
			num = 99;
		int num0 = num / 10;
		int num1 = num % 10;

		if (num0 != 0) {
			num0Image.setImageResource(Utils.getNumIcon(num0));
			num0Image.setVisibility(View.VISIBLE);
		} else {
			num0Image.setVisibility(View.INVISIBLE);
		}

		num1Image.setImageResource(Utils.getNumIcon(num1));
		num1Image.setVisibility(View.VISIBLE);

	}

	@Override
	public void refreshView() {
		if (channelBean != null) {
			ChannelBean cb = ManagerFactory.getChannelManager().getChannelBeanByMacNum(channelBean.getDeviceMac(), channelBean.getChannelNumber());
			if (cb != null && cb.getChannelNickName() != null) {
				setTitle(cb.getChannelNickName());
			} else {
				setTitle("拾音器");
			}
		}
	}

	public ControlModel getControlModel() {
		return controlModel;
	}

	/**
	 * controlModel must be non-null, and its bean must be a ChannelBean.
	 */
	public void setControlModel(ControlModel controlModel) {
		this.controlModel = controlModel;
		channelBean = (ChannelBean) controlModel.getBean();
	}
}
