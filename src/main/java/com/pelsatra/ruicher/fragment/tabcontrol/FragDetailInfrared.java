/*
 * Shows one sensor channel as a detail page. By channel number it shows a two-digit temperature or
 * humidity reading built from digit images, or a text description of illumination, and colors the
 * header for that channel. setControlModel must run before the view is created, because
 * onCoreViewCreated calls refreshStatus, which reads channelBean. Incoming messages do not carry
 * the reading themselves: readMsg reloads the channel from the database by MAC and channel number
 * and redraws. The settings button and the title-bar right button both open FragSetting for the
 * same channel.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcTextView;

import java.net.InetSocketAddress;

import roboguice.inject.InjectView;

/**
 * 红外传感器
 */
public class FragDetailInfrared extends BaseFragment {

	/**
	 * Tens digit image. For single-digit values it is set INVISIBLE rather than GONE, so the units
	 * digit keeps its place.
	 */
	@InjectView(R.id.frag_detail_num_icon0 )
	private ImageView num0Image;// 数字图片1

	@InjectView(R.id.frag_detail_num_icon1 )
	private ImageView num1Image; // 数字图片2
	@InjectView(R.id.frag_detail_text )
	private RcTextView text; // 文字内容
	@InjectView(R.id.frag_detail_unit )
	private RcTextView unit; // 单位

	@InjectView(R.id.frag_detail_logo )
	private ImageView logo; // 状态logo
	@InjectView(R.id.frag_detail_panel )
	private RelativeLayout headPanel; // 头部背景
	// 所操作的通道bean
	private ChannelBean channelBean;
	/**
	 * Set together with channelBean in setControlModel. It supplies the page title and is passed
	 * on to FragSetting.
	 */
	private ControlModel controlModel;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_datile_infrared, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		// Default title, replaced below by the model's name when a model has been set.
		setTitle(mContext.getString(R.string.chuanganqi));
		setTitleLeftVisiable(true, getString(R.string.btn_back),
				getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(true,"",
				getResources().getDrawable(R.mipmap.custom_key_logo_set));
		// 标题
		if (null != controlModel) {
			setTitle(controlModel.getName());
		}
		refreshStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;

		case R.id.app_right:
		case R.id.frag_detail_infrared_set_btn:// 设置
			FragSetting fragSetting = new FragSetting();
			fragSetting.setChannelBean(channelBean,controlModel);
			showFrag(fragSetting);
			break;

		default:
			break;
		}
	}

	/**
	 * @param num
	 *            (作用: 由图片显示两位数字数值)
	 */
	public void setNum(int num) {
		// For 37 this gives tens 3 and units 7. For 5 it gives tens 0, so only the units image is
		// shown.
		int num0 = num / 10; // 十位
		int num1 = num % 10; // 个位
		// 设置十位
		if (num0 != 0) {
			num0Image.setImageResource(Utils.getNumIcon(num0));
			num0Image.setVisibility(View.VISIBLE);
		} else {
			num0Image.setVisibility(View.INVISIBLE);
		}
		// 设置个位
		num1Image.setImageResource(Utils.getNumIcon(num1));
		num1Image.setVisibility(View.VISIBLE);
	}

	/**
	 * 刷新通道状态
	 */
	public void refreshStatus() {
		// Channel 0 is temperature, 1 is humidity and 2 is illumination. Any other number leaves
		// the text, digits and logo as they were and only recolors the header.
		switch (channelBean.getChannelNumber()) {
		// 温度
		case 0:
			text.setVisibility(View.GONE);
			unit.setVisibility(View.VISIBLE);
			unit.setText("℃");
			setNum(channelBean.getTemperature());

			// 设置状态标识图标
			logo.setImageResource(R.mipmap.img_wenduji);
			break;
		// 湿度
		case 1:
			text.setVisibility(View.GONE);
			unit.setVisibility(View.VISIBLE);
			unit.setText("%");
			setNum(channelBean.getHimudity());

			// 设置状态标识图标
			logo.setImageResource(R.mipmap.img_shiduji);
			break;
		// 光照
		case 2:
			text.setVisibility(View.VISIBLE);
			unit.setVisibility(View.GONE);
			// Both digit images are removed (GONE) so the text description takes their place. The
			// temperature and humidity cases make them visible again through setNum.
			num0Image.setVisibility(View.GONE);
			num1Image.setVisibility(View.GONE);
			text.setText(Utils.getSunDsc(channelBean.getIllumination()));

			// 设置状态标识图标
			logo.setImageResource(R.mipmap.img_guangzhao);
			break;
		}
		// Runs for every channel number, including ones that no case matched.
		headPanel.setBackgroundColor( getResources().getColor( Utils.getBgColor(channelBean.getChannelNumber())));
	}

	@Override
	public void readMsg(Object msg) {
		// The message content is ignored and the current values are re-read from the database. If
		// no row matches, the old bean is kept and redrawn. Any exception, such as one from a null
		// channelBean, is printed and swallowed.
		try {
			// 从数据库重新读取通道信息
			String mac = channelBean.getDeviceMac();
			int channelNum = channelBean.getChannelNumber();
			ChannelBean channel = ManagerFactory.getChannelManager()
					.getChannelBeanByMacNum(mac, channelNum);

			if (null != channel) {
				channelBean = channel;
			}
			refreshStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same reload and redraw as readMsg(Object), for messages that also carry a sender address;
	 * the address is ignored.
	 */
	public void readMsg(Object msg, InetSocketAddress address) {
		try {
			// 从数据库重新读取通道信息
			String mac = channelBean.getDeviceMac();
			int channelNum = channelBean.getChannelNumber();
			ChannelBean channel = ManagerFactory.getChannelManager()
					.getChannelBeanByMacNum(mac, channelNum);

			if (null != channel) {
				channelBean = channel;
			}
			refreshStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ControlModel getControlModel() {
		return controlModel;
	}

	public void setControlModel(ControlModel controlModel) {
		this.controlModel = controlModel;
		// The model's bean is cast to ChannelBean, so a model holding another bean type throws
		// ClassCastException here.
		this.channelBean = (ChannelBean) controlModel.getBean();
	}
}
