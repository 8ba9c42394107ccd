/*
 * Binds a scanned Bluetooth device to the user's account. onResult parses a scan result into a
 * device MAC, a description and a class. Once the view is created it shows those values and sends
 * a bind request at once, and readMsg handles the replies. A successful bind reply closes the
 * screen with a toast. A reservation-info reply closes it and opens a power-control or reservation
 * screen built from that reply. The fields written by onResult are read by onCoreViewCreated and
 * add, so onResult must run before the view is created for the request to go out without a button
 * press.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import Common.PBMessage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.fragment.bespeak.FragAddBespeak;
import com.pelsatra.ruicher.net.controller.AddDeviceController;
import com.pelsatra.ruicher.net.controller.BespeakController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.view.RcEditText;

import roboguice.inject.InjectView;

public class FragAddDeviceBle extends BaseFragment {

	/**
	 * Device id taken from the scan result; while it is null or empty, add sends nothing.
	 */
	private String deviceMac;

	private String deviceDsc;
	
	private String bluetoothMac;

	/**
	 * Device class sent with the bind request; onResult sets 271 for the hce scan type and 0 for
	 * the parsed types.
	 */
	private int clazz = 0;

	@InjectView(R.id.frag_add_device_2_edit_name)
	private RcEditText editText;

	@InjectView(R.id.frag_add_device_2_mac)
	private TextView textMac;
	
	@InjectView(R.id.add_device_ble_error_tip)
	private TextView textView;

	@Override
	public View onCoreCreateView(LayoutInflater layoutInflater,
			ViewGroup viewGroup, Bundle bundle) {
		View view = layoutInflater.inflate(R.layout.frag_add_device_ble, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle(mContext.getString(R.string.tianjiayingjian));
		setTitleLeftVisiable(true, getString(R.string.btn_back), getResources()
				.getDrawable(R.drawable.bg_btn_left));
		// The name field is display-only here; it is filled from deviceDsc and cannot be edited.
		editText.setEnabled(false);
		if (!StringUtil.isEmpty(deviceDsc)) {
			editText.setText(deviceDsc);
			textMac.setText("编号:" + deviceMac);
		}
		try {

			// Shows the tip only when the current group, whose id is read from preferences,
			// belongs to another account; any failure, such as no group for that id, is logged and
			// leaves the tip as laid out.
			long curGroupId = PreferenceUtil.getLong("curGroupId");
			GroupBean mcurDeviceGroup = ManagerFactory.getGroupManager()
					.getObjectById(curGroupId);
			if (mcurDeviceGroup.getOwnerAcctid() != UserManager.user
					.getAcctid()) {
				textView.setVisibility(View.VISIBLE);
			 } else {
				 textView.setVisibility(View.GONE);
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The bind request goes out as soon as the view is ready, if a MAC was scanned. The button
		// only resends it.
		add();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.frag_add_device_2_btn:
			add();
			break;
		}
	}

	private void add() {
		if (StringUtil.isEmpty(deviceMac)) {
			return;
		}
		// The dialog stays up until readMsg receives any message, which closes it before decoding.
		showProgressDialog();
		AddDeviceController.addDeviceBleBingRequest(deviceMac, clazz);
	}

	@Override
	public void readMsg(Object obj) {
		try {
			closeProgressAllDialog();
			// Each incoming message is offered to both decoders in turn; the bind decoder's error
			// callback is empty, so a failed bind leaves the user on this screen with no message.
			AddDeviceController.addDeviceBleBingResponse(obj,
					new DecodeListener() {

						@Override
						public void onSuccess(Object obj) {
							LsToast.show(getResources().getString(
									R.string.shebeibangdingchenggong));
							onBack();
						}

						@Override
						public void onError(Object obj) {
						}
					});
			BespeakController.hasReserveDeviceInfS(obj,
					new DecodeListener() {

						@Override
						public void onSuccess(Object obj) {
							// Leaves this screen first, then builds a ControlModel from the reply
							// to open the next screen.
							onBack();
							PBMessage.ReserveDeviceInfS responseS = (PBMessage.ReserveDeviceInfS) obj;
							ControlModel controlModel = new ControlModel();
							ChannelBean channelBean = new ChannelBean();
							if (responseS.hasDelayTime()) {
								channelBean.setStateTime(responseS.getDelayTime());
							}
							channelBean.setDeviceMac(responseS.getMac());
							channelBean.setChannelNumber(responseS.getChannel());
							channelBean.setChannelNickName(responseS.getName());
							channelBean.setDeviceclas(responseS.getClas());
							
							// The key joins MAC and channel with an underscore, e.g. MAC A1B2 and
							// channel 3 give A1B2_3.
							String onlyCode = "";
							onlyCode = channelBean.getDeviceMac() + "_"
									+ channelBean.getChannelNumber();

							controlModel.setOnlyCode(onlyCode);
							controlModel.setBean(channelBean);
							controlModel.setName(channelBean.getChannelNickName());
							// A control reply opens a screen only for class 202; any other class
							// does nothing beyond the earlier onBack.
							if (responseS.getType() == 1) { // 控制
								if (responseS.getClas() == 202) {
									FragDetailPowerDeviceBLE fragment = new FragDetailPowerDeviceBLE();
									fragment.setControlModel(controlModel);
									fragment.setRoleNo(0);
									if (responseS.hasTimeLeft()) {
										fragment.setTimeLeft(responseS.getTimeLeft());
									}
									showFrag(fragment);
									// Passes on the bundle kept by the last onResult call, which
									// is null if onResult never ran.
									fragment.onResult(bundle);
								}
							} else if (responseS.getType() == 2) {// 预约
								FragAddBespeak fragment = new FragAddBespeak();
								fragment.setChannelBean(channelBean, controlModel);
								showFrag(fragment);
							}

						}

						@Override
						public void onError(Object obj) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Bundle bundle;

	@Override
	public void onResult(Bundle bundle) {
		// Kept so a power-control screen opened later from readMsg receives the same bundle.
		this.bundle = bundle;
		if (bundle != null && bundle.containsKey("result")
				&& bundle.containsKey("type")) {
			String result = bundle.getString("result");
			LogUtils.e(TAG, "result = " + result);

			// For the hce type the raw result is the MAC itself; other types must be
			// pipe-separated, e.g. RC|DPM|002|mac|twelve hex digits, or RC|SMOKE|001|mac. Too few
			// fields throw an index exception that the catch below logs, keeping the earlier
			// values.
			if (bundle.getString("type").equals("hce")) {
				deviceMac = result;
				deviceDsc = "海思风机";
				clazz = 271;
			} else {
				if (!StringUtil.isEmpty(result)) {
					try {

						String[] rs = result.split("\\|");
						if (rs[0].equals("RC") && rs[1].equals("DPM")
								&& rs[2].equals("002")) {
							if (!StringUtil.isEmpty(rs[4])) {
								String bmc = rs[4]; // 6064 0591 643B
								deviceMac = rs[3];
								deviceDsc = "设备电源管理BLE";
								clazz = 0;
								// A 12-character value is split into six colon-separated pairs, so
								// 60640591643B becomes 60:64:05:91:64:3B; any other length leaves
								// bluetoothMac unchanged.
								if (bmc.length() == "60640591643B".length()) {
									bluetoothMac = "";
									int i = -1;
									bluetoothMac += bmc.charAt(++i);
									bluetoothMac += bmc.charAt(++i);
									bluetoothMac += ":";

									bluetoothMac += bmc.charAt(++i);
									bluetoothMac += bmc.charAt(++i);
									bluetoothMac += ":";

									bluetoothMac += bmc.charAt(++i);
									bluetoothMac += bmc.charAt(++i);
									bluetoothMac += ":";

									bluetoothMac += bmc.charAt(++i);
									bluetoothMac += bmc.charAt(++i);
									bluetoothMac += ":";

									bluetoothMac += bmc.charAt(++i);
									bluetoothMac += bmc.charAt(++i);
									bluetoothMac += ":";
									
									bluetoothMac += bmc.charAt(++i);
									bluetoothMac += bmc.charAt(++i);
									LogUtils.e(TAG, "bluetoothMac = " + bluetoothMac);
								}
							}
						} else if (rs[0].equals("RC") && rs[1].equals("SMOKE")
								&& rs[2].equals("001")) {
							deviceMac = rs[3];
							deviceDsc = "香烟烟雾报警器";
							clazz = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
