/*
 * Shows the live readings of one power-metering channel and lets the user switch it and pair a
 * Bluetooth reader with it. onCoreViewCreated builds eight label/value rows, and init starts a
 * Bluetooth scan that mHandler repeats every 12 s. A scanned QR code arrives in onResult, which
 * sets bluetoothMac and sends a type-1 request through PowerController. readMsg handles the reply
 * and may call connectBluetooth, and the Bluetooth callbacks then swap the scan and switch buttons
 * and update the status row. mHandler messages 0, 1 and 11 drive the scan loop, connect retries
 * and the enable-Bluetooth dialog, and onBack removes all three.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import Common.PBMessage;

import Operator.PBOperator;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.net.controller.PowerController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.BleUtil;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;
import com.scanzbar.zbar.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Description: 电量设备详情界面
 */
public class FragDetailPowerDevice extends BaseFragment implements BleUtil.BTUtilListener{

	/**
	 * Request code passed with the QR capture activity; its result is delivered through onResult.
	 */
	public final static int SCANNIN_GREQUEST_CODE = 1;

	@InjectView(R.id.frag_detail_power_device_switch)
	private ImageView imageViewSwitch;
	private LayoutInflater layoutInflater;

	@InjectView(R.id.frag_detail_power_device_left_panel)
	private LinearLayout leftPanel;
	@InjectView(R.id.frag_detail_power_device_right_panel)
	private LinearLayout rightPanel;
	@InjectView(R.id.frag_detail_power_device_btn_scan)
	private ImageView btnSacn;
	@InjectView(R.id.frag_detail_power_device_btn_switch)
	private ImageView btnSwitch;

	/**
	 * Set through setControlModel before the view is created; channelBean is the same model's bean
	 * cast to ChannelBean, and most methods below use it without a null check.
	 */
	private ControlModel controlModel;
	private ChannelBean channelBean;

	/**
	 * Colon-separated Bluetooth address: restored from preferences in onCoreViewCreated, or built
	 * from a scanned QR code in onResult, then compared with device addresses.
	 */
	private String bluetoothMac;

	private BleUtil bleUtil;
	private BluetoothDevice curBluetoothDevice;

	/**
	 * Devices reported by scans, keyed by address; a later report for the same address replaces
	 * the earlier device.
	 */
	private Map<String , BluetoothDevice> rcBluetoothMap = new HashMap<String , BluetoothDevice>();

	private boolean isClear = false;
	/**
	 * Indices 0-3 are the left column (voltage, power factor, active power, total energy) and 4-7
	 * the right (current, frequency, CO2, Bluetooth status); the last entry is always the status
	 * cell.
	 */
	private List<TextView> listValueText = new ArrayList<TextView>();
	private SweetAlertDialog sweetAlertDialog;

	/**
	 * Message 0 rescans every 12 s, message 1 retries connectBluetooth, and message 11 shows a
	 * dialog asking the user to turn Bluetooth on.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (bleUtil != null){
					bleUtil.scanLeDevice(true);
					// Reschedules itself, so scanning continues until onBack removes message 0.
					mHandler.sendEmptyMessageDelayed(0, 12000);
				}
				break;
			case 1:
				connectBluetooth();
				break;
			case 11:
				// Reuses the dialog while one is already showing, so repeated message 11 does not
				// stack dialogs.
				if (sweetAlertDialog == null || !sweetAlertDialog.isShowing()){
					sweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
					sweetAlertDialog.setTitleText("请手动打开蓝牙");
					sweetAlertDialog.setContentText("由于睿橙管家无法打开您的蓝牙，所以无法使用该功能，请您手动开启蓝牙。");
				}
				sweetAlertDialog.show();
				break;
			}
		}
	};
	/**
	 * Counts connect attempts where no remote device was obtained; connectBluetooth retries up to
	 * five times and resets it on the sixth.
	 */
	private int scanCount = 0;
	/**
	 * Set when connectBluetooth finds the adapter disabled, so stateOn knows to resume connecting.
	 */
	private boolean isTurnOnConnectBle = false;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_detail_power_device , null);
		// Kept for inflating the value rows in onCoreViewCreated.
		this.layoutInflater = inflater;
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		if (controlModel != null){
			setTitle(controlModel.getName());
			// Restores the address that onConnected saved for this device, so an earlier pairing
			// can be reused.
			bluetoothMac = PreferenceUtil.getString("bluetoothMac_" + channelBean.getDeviceMac().toUpperCase());
		}else{
			setTitle(Utils.getDeviceDsc(201));
		}
		setTitleLeftVisiable(true, getString(R.string.btn_back),
				getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.custom_key_logo_set));
		try{
			// Keeps the screen on while readings are shown; onBack clears the flag.
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}catch (Exception e){
			e.printStackTrace();
		}
		for (int i = 0 ; i < 4 ; i ++){
			View viewItem = layoutInflater.inflate(R.layout.frag_detail_power_item_dsc , null);
			switch (i){
				case 0:
					((TextView) viewItem.findViewWithTag("name")).setText("电压：");
					break;
				case 1:
					((TextView) viewItem.findViewWithTag("name")).setText("功率因数：");
					break;
				case 2:
					((TextView) viewItem.findViewWithTag("name")).setText("有功功率：");
					break;
				case 3:
					((TextView) viewItem.findViewWithTag("name")).setText("有功总电能：");
					break;
			}
			// Appended in row order, so indices 0-3 line up with the labels set above.
			listValueText.add((TextView) viewItem.findViewWithTag("value"));
			leftPanel.addView(viewItem);

		}
		for (int i = 0 ; i < 4 ; i ++){
			View viewItem = layoutInflater.inflate(R.layout.frag_detail_power_item_dsc , null);
			switch (i){
				case 0:
					((TextView) viewItem.findViewWithTag("name")).setText("电流：");
					break;
				case 1:
					((TextView) viewItem.findViewWithTag("name")).setText("频率：");
					break;
				case 2:
					((TextView) viewItem.findViewWithTag("name")).setText("二氧化碳排量：");
					break;
				case 3:
					((TextView) viewItem.findViewWithTag("name")).setText("蓝牙连接状态：");
					break;
			}
			// Right column values become indices 4-7; index 7 is the Bluetooth status cell written
			// through size() - 1.
			listValueText.add((TextView) viewItem.findViewWithTag("value"));
			rightPanel.addView(viewItem);

		}
		// Must follow the row building, because initBtnStatus writes into listValueText.
		init();
		initSwitchState();
		if (channelBean != null){
			decodeInfo(channelBean.getInfo());
		}
	}

	private void init(){
		// Only the first call creates the BleUtil instance, registers this fragment as listener
		// and starts the scan loop; later calls only refresh the buttons.
		if (bleUtil == null){
			bleUtil = BleUtil.getInstance();
			bleUtil.setBTUtilListener(this);
			bleUtil.setContext(mContext);
			mHandler.sendEmptyMessage(0);
		}
		try{
			// Shows the connected state only if the shared connection is to this device's saved
			// address; any exception is only printed, leaving the buttons as inflated.
			if (BleUtil.isConnected && bleUtil.getmCurDevice().getAddress().equals(bluetoothMac)){
				initBtnStatus(true);
			}else{
				initBtnStatus(false);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	private void initBtnStatus(final boolean isConnected){
		try {
			// Runs on the UI thread so it can be called from BleUtil callbacks as well as from
			// view setup.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isConnected) {
						btnSacn.setVisibility(View.GONE);
						btnSwitch.setVisibility(View.VISIBLE);
						listValueText.get(listValueText.size() - 1).setText("已连接");
						// Once connected, sends the same request as connectBluetoothCheck but with
						// type 2.
						PowerController.requestPowerDevice(channelBean.getDeviceMac(), channelBean.getChannelNumber(), 2);
					} else {
						btnSacn.setVisibility(View.VISIBLE);
						btnSwitch.setVisibility(View.GONE);
						// Clears every reading but keeps the status cell at the last index.
						for (int i = 0; i < listValueText.size() - 1; i++) {
							listValueText.get(i).setText("");
						}
						listValueText.get(listValueText.size() - 1).setText("已断开");
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void initSwitchState(){
		if (channelBean != null){
			// State 0 selects the off images; any other state counts as on.
			if (channelBean.getChannelState() == 0){
				imageViewSwitch.setImageResource(R.mipmap.icon_off);
				btnSwitch.setImageResource(R.mipmap.frag_detail_power_device_img_btn_swtich_off);
			}else{
				imageViewSwitch.setImageResource(R.mipmap.icon_on);
				btnSwitch.setImageResource(R.mipmap.frag_detail_power_device_img_btn_swtich);
			}
			decodeInfo(channelBean.getInfo());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.app_left:
				onBack();
				break;
			case R.id.app_right:
				FragSetting frag = new FragSetting();
				frag.setChannelBean(channelBean , controlModel);
				showFrag(frag);
				break;
			case R.id.frag_detail_power_device_btn_switch:
				// Turning on (state 0) sends operation 1 at once; turning off sends 0 only after
				// the user confirms the dialog.
				if (channelBean.getChannelState() ==  0){
					PowerController.requestOperationDevice(channelBean.getDeviceMac() , channelBean.getChannelNumber() , 1);
				}else{
					new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
							.setTitleText("确定关闭设备电源？")
							.setContentText("")
							.setCancelText(mContext
									.getString(R.string.cancel))
							.setConfirmText(
									mContext.getString(R.string.sure))
							.showCancelButton(true)
							.setCancelClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												SweetAlertDialog sDialog) {
											sDialog.cancel();
										}
									})
							.setConfirmClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												SweetAlertDialog sDialog) {
											PowerController.requestOperationDevice(channelBean.getDeviceMac() , channelBean.getChannelNumber() , 0);
											sDialog.cancel();
										}
									}).show();
				}
				break;
			case R.id.frag_detail_power_device_btn_scan:
				Intent intent = new Intent(mContext, CaptureActivity.class);
				// The scanned text comes back through onResult.
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onBack() {
		// Stops the repeating scan and the scanner itself, and drops pending retries and the
		// Bluetooth dialog so none fire after leaving.
		if (mHandler.hasMessages(0)){
			mHandler.removeMessages(0);
			bleUtil.scanLeDevice(false);
		}
		if (mHandler.hasMessages(11)){
			mHandler.removeMessages(11);
		}
		if (mHandler.hasMessages(1)){
			mHandler.removeMessages(1);
		}

		try{
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}catch (Exception e){
			e.printStackTrace();
		}
		return super.onBack();
	}

	@Override
	public void onResult(Bundle bundle) {
		if (bundle != null && bundle.containsKey("result") && bundle.containsKey("type")){
			String result = bundle.getString("result");
			LogUtils.e(TAG , "result = " + result);
			bundle.getString("type");
			if (!StringUtil.isEmpty(result)){
				try{
					// Expects "RC|DPM|001|<uppercase device MAC>|<12-char Bluetooth MAC>"; fewer
					// fields throw, and the catch below ignores the scan.
					String[] rs = result.split("\\|");
					if (rs[0].equals("RC") && rs[1].equals("DPM") && rs[2].equals("001") && rs[3].equals(channelBean.getDeviceMac().toUpperCase())){
						if (StringUtil.isEmpty(rs[4])){
							if (rs[4].equals(bluetoothMac.toUpperCase().replace(":" , ""))){
								connectBluetoothCheck();
							}
						}else{
							String scannedMac = rs[4];
							// Inserts a colon after every two characters: "A1B2C3D4E5F6" becomes
							// "A1:B2:C3:D4:E5:F6", the last pair getting no colon; the loop runs
							// with i = 0, 2, …, 10.
							if (scannedMac.length() == "60640591643B".length()){
								String tempMac = "";
								int index = 0;
								// 每两位之间插入冒号，组成蓝牙MAC地址
								for (int i = 0 ; i < "60640591643B".length(); i +=2){
									if (i + 2 < "60640591643B".length()){
										tempMac = tempMac + scannedMac.charAt(index++) + scannedMac.charAt(index ++) + ":";
									}else{
										tempMac = tempMac + scannedMac.charAt(index++) + scannedMac.charAt(index ++);
									}
								}
								bluetoothMac = tempMac;
								LogUtils.e(TAG , "bluetoothMac = " + bluetoothMac);
								// The new address is not saved here; onConnected saves it once the
								// link succeeds.
								connectBluetoothCheck();
							}
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * info is a hex string of at least 40 characters holding eight fields: 4 characters each,
	 * except the total energy (12-20) and CO2 (24-32) fields of 8; short or null input throws and
	 * leaves earlier readings in place.
	 */
	private void decodeInfo(String info){
		try{
			LogUtils.e(TAG , "info = " + info);
			// 电压
			int num1 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(0 , 4)), true), 0);
			// 电流
			int num2 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(4 , 8)), true), 0);
			// 有功功率
			int num3 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(8 , 12)), true), 0);
			// 有功总电能
			int num4 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(12 , 20)), true), 0);
			// 功率因数
			int num5 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(20, 24)), true), 0);
			// 二氧化碳排量
			int num6 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(24 , 32)), true), 0);
			// Decoded and logged only; no row shows this field.
			int num7 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(32 , 36)), true), 0);
			// 频率
			int num8 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(36 , 40)), true), 0);
			// 电压
			listValueText.get(0).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat(num1 * 1.0f / 100 , 2) + " V");
			// 电流
			listValueText.get(4).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat(num2 * 1.0f / 100 , 2) + " A");
			// 有功功率
			listValueText.get(2).setText(num3 + " W");
			// 有功电能
			listValueText.get(3).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat(num4 * 1.0f / 3200 , 2) + " kWh");
			// 功率因数
			listValueText.get(1).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat(num5 * 1.0f / 1000 , 2) + "");
			// 二氧化碳排量
			listValueText.get(6).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat(num6 * 1.0f / 1000 , 2) + " Kg");
			// 频率
			listValueText.get(5).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat(num8 * 1.0f / 100 , 2) + " Hz");
			LogUtils.e(TAG , "num1 = " + num1 + " num2 = " + num2 + " num3 = " + num3 + " num4 = " + num4+ " num5 = " + num5 + " num6 = " + num6 + " num7 = " + num7 + " num8 = " + num8);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 接收消息
	 *
	 * @param msg
	 */
	@Override
	public void readMsg(final Object msg) {
		try {
			// Every incoming message is passed to both response decoders in turn.
			PowerController.responsePowerDevice(msg, new DecodeListener() {
				@Override
				public void onSuccess(Object bean) {
					closeProgressAllDialog();
					PBMessage.DedicateDeviceRequestCS request = (PBMessage.DedicateDeviceRequestCS) bean;
					// Type 1 answers connectBluetoothCheck; state 2 means the device is held, by
					// another account if the dedicate id differs; any other state starts the
					// Bluetooth connection.
					if (request.getType() == 1) {
						if (request.getState() == 2) {
							if (request.getDedicateId() != UserManager.user.getAcctid()) {
								LsToast.show("设备已经被占用：" + request.getInf());
							} else {
								LsToast.show("设备已连接");
							}
						} else {
							connectBluetooth();
						}
					}
				}

				@Override
				public void onError(Object bean) {
					closeProgressAllDialog();
				}
			});
			PowerController.responseOperateDevice(msg , new DecodeListener() {
				@Override
				public void onSuccess(Object bean) {
					closeProgressAllDialog();
					PBOperator.ChannelOperationRequestCS request = (PBOperator.ChannelOperationRequestCS) bean;
					// Applied only when the reply is for this device and channel and carries info;
					// the bean is then updated and the switch images refreshed.
					if (request.getDeviceMac().equals(channelBean.getDeviceMac()) && request.getDeviceChannel() == channelBean.getChannelNumber()
							&& request.hasInfo()){
						String info = request.getInfo();
						decodeInfo(info);
						LogUtils.e(TAG , "info = " + info);
						channelBean.setChannelState(request.getState());
						channelBean.setBluetooth(request.getBluetooth());
						channelBean.setInfo(request.getInfo());
						initSwitchState();
					}
				}

				@Override
				public void onError(Object bean) {
					closeProgressAllDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public ControlModel getControlModel() {
		return controlModel;
	}

	/**
	 * 设置设备Model
	 * @param controlModel
	 */
	public void setControlModel(ControlModel controlModel) {
		this.controlModel = controlModel;
		// The bean must be a ChannelBean, or the cast throws.
		channelBean = ((ChannelBean)controlModel.getBean());
	}

	private void connectBluetooth(){
		// Adapter disabled: retries in 3 s (message 1) and shows the enable-Bluetooth dialog after
		// 15 s (5 × 3000 ms) unless one is already pending.
		if (bleUtil != null && bleUtil.getmBtAdapter() != null && !bleUtil.getmBtAdapter().isEnabled()){
			bleUtil = BleUtil.getInstance();
			bleUtil.setBTUtilListener(this);
			bleUtil.setContext(mContext);
			LsToast.show("正在打开蓝牙，请稍后……");
			isTurnOnConnectBle = true;
			mHandler.sendEmptyMessageDelayed(1, 3000);
			if (!mHandler.hasMessages(11)){
				mHandler.sendEmptyMessageDelayed(11 , 5 * 3000);
			}
		}else{
			// Adapter usable: cancels the pending dialog; a scanned device for the address is
			// preferred over looking it up by address.
			if (mHandler.hasMessages(11)){
				mHandler.removeMessages(11);
			}
			if (!StringUtil.isEmpty(bluetoothMac) && rcBluetoothMap.containsKey(bluetoothMac)){
				LsToast.show("发送连接请求，请稍后……");
				curBluetoothDevice = rcBluetoothMap.get(bluetoothMac);
				bleUtil.connectLeDevice(curBluetoothDevice);
			}else{
				// A visible switch button means initBtnStatus already set the connected state.
				if (btnSwitch.getVisibility() == View.VISIBLE){
					LsToast.show("当前设备已连接！");
				}else{
					curBluetoothDevice = bleUtil.getmBtAdapter().getRemoteDevice(bluetoothMac);
					if (curBluetoothDevice != null){
						bleUtil.connectLeDevice(curBluetoothDevice);
					}else{
						scanCount ++;
						// Attempts 1-5 retry after 5 s; the sixth resets the count and tells the
						// user, on Android 6.0 and later, that location and Bluetooth must both be
						// on, since BLE scanning needs location there.
						if (scanCount < 6){
							mHandler.sendEmptyMessageDelayed(1 ,  5000);
							LsToast.show("正在扫描附近设备，请稍后……");
						}else{
							scanCount = 0;
							if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
								new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
										.setTitleText("请手动开启定位和蓝牙")
										.setContentText("请您确保GPS定位和蓝牙已开启后，再重新扫描二维码连接！")
										.setCancelText(mContext
												.getString(R.string.cancel))
										.setConfirmText(
												mContext.getString(R.string.sure))
										.showCancelButton(true)
										.setCancelClickListener(
												new SweetAlertDialog.OnSweetClickListener() {
													@Override
													public void onClick(
															SweetAlertDialog sDialog) {
														sDialog.cancel();
													}
												})
										.setConfirmClickListener(
												new SweetAlertDialog.OnSweetClickListener() {
													@Override
													public void onClick(
															SweetAlertDialog sDialog) {
														sDialog.cancel();
													}
												}).show();
							}else{
								LsToast.show("未扫描到附近设备");
							}
						}
					}
				}
			}
		}
	}

	private void connectBluetoothCheck(){
		// Type-1 request for the channel; the reply is handled in readMsg, which may start
		// connectBluetooth.
		PowerController.requestPowerDevice(channelBean.getDeviceMac(), channelBean.getChannelNumber(), 1);
	}

	@Override
	public void onLeScanStart() {

	}

	@Override
	public void onLeScanStop() {

	}

	@Override
	public void onLeScanDevices(List<BluetoothDevice> listDevice) {
		for (BluetoothDevice bluetoothDevice : listDevice){
			String name = bluetoothDevice.getName();
			String mac = bluetoothDevice.getAddress();
			// The class is only logged.
			int type = bluetoothDevice.getBluetoothClass().getDeviceClass();
			LogUtils.e("蓝牙" , "name = " + name + " mac = " + mac + " type = " + type);
			// Both branches put the same entry, so the newest report for an address always wins.
			if (rcBluetoothMap.containsKey(mac)){
				rcBluetoothMap.put(mac , bluetoothDevice);
			}else{
				rcBluetoothMap.put(mac , bluetoothDevice);
			}
		}
	}

	@Override
	public void onConnected(BluetoothDevice mCurDevice) {
		LsToast.show("蓝牙已经连接成功！");
		LogUtils.e("蓝牙", "蓝牙已经连接成功！");
		BleUtil.isConnected = true;
		// Saves the address only when the connected device is the expected one, so
		// onCoreViewCreated can restore it next time.
		if (mCurDevice.getAddress().equals(bluetoothMac)){
			PreferenceUtil.putString("bluetoothMac_" + channelBean.getDeviceMac().toUpperCase() , mCurDevice.getAddress());
		}
		initBtnStatus(true);
	}

	@Override
	public void onDisConnected(BluetoothDevice mCurDevice) {
		LsToast.show("蓝牙已断开连接！");
		// Static flag shared with init, which reads it to pick the initial button state.
		BleUtil.isConnected = false;
		LogUtils.e("蓝牙", "onDisConnected！");
		initBtnStatus(false);
	}

	@Override
	public void onConnecting(BluetoothDevice mCurDevice) {
		LsToast.show("连接中……");
		// Writes the status cell at the last index, as initBtnStatus does.
		listValueText.get(listValueText.size() - 1).setText("连接中");
		listValueText.get(listValueText.size() - 1).postInvalidate();

		LogUtils.e("蓝牙", "onConnecting！");
	}

	@Override
	public void onDisConnecting(BluetoothDevice mCurDevice) {
		LsToast.show("断开中……");
		listValueText.get(listValueText.size() - 1).setText("断开中");
		listValueText.get(listValueText.size() - 1).postInvalidate();
		LogUtils.e("蓝牙", "onDisConnecting！");
	}

	@Override
	public void onStrength(int rssi) {
		LogUtils.e("蓝牙", "onStrength！");
	}

	@Override
	public void onModel(int model) {
		LsToast.show("onModel！");
		LogUtils.e("蓝牙", "onModel！");
	}

	@Override
	public void receiveMsg(byte[] ss) {

	}

	@Override
	public void stateOff() {

	}

	@Override
	public void stateTurningOff() {

	}

	@Override
	public void stateOn() {
		// Acts only when connectBluetooth asked for the adapter to be enabled; cancels the 3 s
		// retry and connects at once.
		if (isTurnOnConnectBle){
			if (mHandler.hasMessages(1)){
				mHandler.removeMessages(1);
			}
			connectBluetooth();
		}
	}

	@Override
	public void stateTurningOn() {

	}
}
