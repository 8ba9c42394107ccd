/*
 * Drives a detail page for one Bluetooth LE power channel: it shows eight label/value rows, finds
 * the device through the shared BleUtil singleton, connects, sends control frames and turns
 * reassembled device packets into readings and server reports. A connection attempt starts either
 * from a scanned QR code or from the server's occupancy reply to a type 1 request, which calls
 * connectBluetooth and arms a 15 second failure timeout. Timed work runs as Handler messages: 0
 * repeats the scan, 1 retries a connect, 3 repeats the renewal query, 4 ticks the reservation
 * countdown, 5 and 10 raise warnings, and 404 reports a failed connection. The fields timeLeft,
 * countDownTime and the warning flags are shared by server replies, device packets and the
 * countdown. setControlModel has to be called before the view is built, because onCoreViewCreated
 * reads channelBean from it.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import Common.PBMessage;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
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
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.fragment.bespeak.FragAddBespeak;
import com.pelsatra.ruicher.net.controller.BespeakController;
import com.pelsatra.ruicher.net.controller.CommonController;
import com.pelsatra.ruicher.net.controller.PowerController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.BleUtil;
import com.pelsatra.ruicher.util.RcEncryption;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;
import com.scanzbar.zbar.CaptureActivity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Registers itself as the BleUtil listener, so scan, connection-state and data callbacks from the
 * shared instance reach this fragment; init, connectBluetooth and onConnected each rebind the
 * listener and context, so the most recently shown page receives them.
 */
public class FragDetailPowerDeviceBLE extends BaseFragment implements BleUtil.BTUtilListener {
    @InjectView(R.id.frag_detail_power_device_left_panel)
    private LinearLayout leftPanel;
    @InjectView(R.id.frag_detail_power_device_right_panel)
    private LinearLayout rightPanel;
    @InjectView(R.id.frag_detail_power_device_switch)
    private ImageView imageViewSwitch;
    @InjectView(R.id.frag_detail_power_device_btn_switch)
    private ImageView btnSwitch;
    @InjectView(R.id.frag_detail_power_device_btn_scan)
    private ImageView btnSacn;

    private ControlModel controlModel;
    private ChannelBean channelBean;
    private LayoutInflater layoutInflater;
	/**
	 * Colon-separated address of the target device. It is read from preferences under
	 * "bluetoothMac_" plus the upper-case device MAC, replaced by the address in a scanned QR
	 * code, and stored again when a connection to that address succeeds.
	 */
	private String bluetoothMac;  //蓝牙MAC
	private long connectBleTime = 0;
	/**
	 * Seconds of reservation time the device reports; -1 until the first time packet arrives, then
	 * decremented once per second by countDownTime().
	 */
	private int countDownTime = -1;  //倒计时时间
	private BleUtil bleUtil;
	private BluetoothDevice curBluetoothDevice;
	/**
	 * Every device seen by a scan, keyed by its address; connectBluetooth checks this map to tell
	 * whether the target has been seen nearby.
	 */
	private Map<String,BluetoothDevice> rcBluetoothMap = new HashMap<>();
	private boolean isClear=false;
	/**
	 * Value views in the order they were added: 0 to 3 are the left panel (voltage, power factor,
	 * active power, total energy) and 4 to 7 the right panel (current, frequency, CO2, connection
	 * status). decodeInfo and the status updates depend on this indexing.
	 */
	private List<TextView> listValueText = new ArrayList<>();
	/**
	 * Source of the one random byte placed in every control frame and passed to the encoder.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

    // 借用者信息
    private String lastConnectInfo;
    /**
     * The latest warning dialog, kept so that showWarringMsg can cancel it before showing a new
     * one and the two warnings do not stack.
     */
    SweetAlertDialog sweetAlertDialog;
    /**
     * Role from the server or setRoleNo. 0 makes the right title button book or renew a
     * reservation; any other value opens settings. Roles 1 and 2 are offered always-on mode when
     * switching on.
     */
    private int roleNo;
	
	public static final int SCANNIN_GREQUEST_CODE = 1; //二维码
	/**
	 * Base text of the connection failure dialog; message 404 adds a third reason when
	 * lastConnectInfo names another user.
	 */
	private String tips = "蓝牙连接失败，可能有以下原因造成：\n1.设备未上电；\n2.距离设备较远超出蓝牙连接范围；\n";

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_detail_power_device, null);
        // Kept so that onCoreViewCreated can inflate the reading rows.
        layoutInflater = inflater;
        return view;
    }

    /**
     * Seconds before message 404 reports a failed connection; it is scheduled as connectTime *
     * 1000 = 15000 ms.
     */
    private int connectTime = 15;

    private void initRightBtn() {
        // Role 0 also sets isReNew, so the booking page opens in renewal mode. This runs on view
        // creation and again whenever a server reply carries a role.
        if (roleNo == 0) {
            // 预约
            isReNew = true;
            setTitleRightVisiable(true, "续约", null);
        } else {
            setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.custom_key_logo_set));
        }
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // Without a control model the title falls back to the description for device type 201 and
        // bluetoothMac stays unset, so a QR scan is needed before any connection.
        if (null != controlModel) {
            setTitle(controlModel.getName());
            bluetoothMac = PreferenceUtil.getString("bluetoothMac_"+channelBean.getDeviceMac().toUpperCase());
        } else {
            setTitle(Utils.getDeviceDsc(201));
        }

        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        initRightBtn();

        try {
            // Keeps the screen on while the page is open; onBack clears the flag.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The order of these inserts fixes the listValueText indices 0 to 3 that decodeInfo writes
        // to.
        for (int i = 0; i < 4; i++) {
            View itemView = layoutInflater.inflate(R.layout.frag_detail_power_item_dsc, null);
            switch (i) {
                case 0:
                    ((TextView)itemView.findViewWithTag("name")).setText("电压：");
                    break;
                case 1:
                    ((TextView)itemView.findViewWithTag("name")).setText("功率因数：");
                    break;
                case 2:
                    ((TextView)itemView.findViewWithTag("name")).setText("有功功率：");
                    break;
                case 3:
                    ((TextView)itemView.findViewWithTag("name")).setText("有功总电能：");
                    break;
            }
            listValueText.add((TextView) itemView.findViewWithTag("value"));
            leftPanel.addView(itemView);
        }

        // The right panel rows become indices 4 to 7; the last one, index 7, is the connection
        // status that initBtnStatus and the connecting callbacks set.
        for (int i = 0; i < 4; i++) {
            View itemView = layoutInflater.inflate(R.layout.frag_detail_power_item_dsc, null);
            switch (i) {
                case 0:
                    ((TextView)itemView.findViewWithTag("name")).setText("电流：");
                    break;
                case 1:
                    ((TextView)itemView.findViewWithTag("name")).setText("频率：");
                    break;
                case 2:
                    ((TextView)itemView.findViewWithTag("name")).setText("二氧化碳排量：");
                    break;
                case 3:
                    ((TextView)itemView.findViewWithTag("name")).setText("蓝牙连接状态：");
                    break;
            }
            listValueText.add((TextView) itemView.findViewWithTag("value"));
            rightPanel.addView(itemView);
        }
        // init has to run after both panels are filled, because it may replay the cached packet
        // into the value rows right away.
        init();
        initSwitchState();
    }
  
    private void init() {
  		// Both branches bind the singleton to this fragment and start the scan loop with message
  		// 0; only the first also fetches the instance.
  		if(bleUtil == null){
  			bleUtil = BleUtil.getInstance();
  			bleUtil.setBTUtilListener(this);
  			bleUtil.setContext(mContext);
  			mHandler.sendEmptyMessage(0);
  		}else{
  			bleUtil.setBTUtilListener(this);
  			bleUtil.setContext(mContext);
  			mHandler.sendEmptyMessage(0);
  		}
  		try {
  			// When the shared connection is already open to this page's device, the connected
  			// buttons are restored and the last cached packet is replayed through receiveMsg, so
  			// readings show without waiting for a new notification. Any exception here, for
  			// example when there is no current device, is printed and the buttons are left as they
  			// are.
  			if(bleUtil.isConnected && bleUtil.getmCurDevice().getAddress().equals(bluetoothMac)){
  				initBtnStatus(true);
  				if(bleUtil.getLastBytes() != null){
  					receiveMsg(bleUtil.getLastBytes());
				}
  			}else{
  				initBtnStatus(false);
  			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    private void initBtnStatus(final boolean isConnected){
    	try {
    		// Posts to the UI thread so that Bluetooth callbacks can call it. Connected hides the
    		// scan button and shows the switch. Disconnected does the reverse, clears rows 0 to 6
    		// and sets only the status row.
    		getActivity().runOnUiThread(new Runnable() {
    			public void run() {
    				if(isConnected){
    					btnSacn.setVisibility(View.GONE);
    					btnSwitch.setVisibility(View.VISIBLE);
    					listValueText.get(listValueText.size()-1).setText("已连接");
    				}else{
    					btnSacn.setVisibility(View.VISIBLE);
    					btnSwitch.setVisibility(View.GONE);
    					for (int i = 0; i < listValueText.size()-1; i++) {
    						listValueText.get(i).setText("");
						}
    					listValueText.get(listValueText.size()-1).setText("已断开");
    				}
    			}
    		});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    private void initSwitchState() {
    	// Channel state 0 shows the off images; every other state value shows the on images, on
    	// both the indicator and the switch button.
    	if (null != getActivity()) {
    		getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if(channelBean != null){
						 if (channelBean.getChannelState() == 0) {
							 imageViewSwitch.setImageResource(R.mipmap.icon_off);
							 btnSwitch.setImageResource(R.mipmap.frag_detail_power_device_img_btn_swtich_off);
						 }else {
							imageViewSwitch.setImageResource(R.mipmap.icon_on);
							btnSwitch.setImageResource(R.mipmap.frag_detail_power_device_img_btn_swtich);
						 }
					 }
				}
			});
		}
	}

    @Override
    public void refreshView() {
        // Reloads the channel by device MAC and channel number so the switch dialogs see the
        // current state; a null lookup keeps the old bean.
        super.refreshView();

        if (null != channelBean) {
            ChannelBean channelBeanTmp = ManagerFactory.getChannelManager().getChannelBeanByMacNum(channelBean.getDeviceMac(), channelBean.getChannelNumber());
            if (null != channelBeanTmp) {
                channelBean = channelBeanTmp;
            }
        }
    }

    // 直接连接蓝牙
    private boolean isTurnOnConnectBle = false;
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.app_right:
                if (roleNo == 0) {
                    // 预约
                    FragAddBespeak fragAddBespeak = new FragAddBespeak();
                    fragAddBespeak.setChannelBean(channelBean, controlModel);
                    // setRenew is only called when isReNew is true; otherwise the booking page
                    // keeps its own default.
                    if (isReNew) {
                    	fragAddBespeak.setRenew(isReNew);
                    }
                    showFrag(fragAddBespeak);

                } else {
                    // 设置
                    FragSetting fragSetting = new FragSetting();
                    fragSetting.setChannelBean(channelBean, controlModel);
                    fragSetting.setReNew(isReNew);
                    showFrag(fragSetting);
                }
                break;
            case R.id.frag_detail_power_device_btn_switch:
                // 开关
                if (channelBean.getChannelState() == 0 && (roleNo == 1 || roleNo == 2)) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("是否开启常开模式？")
                    .setContentText("")
                    .setCancelText("否")
                    .setConfirmText("是")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                        	control(1,channelBean.getStateTime());  //打开
                            sDialog.cancel();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                        	 control(4,channelBean.getStateTime());  //设置常开
                            sDialog.cancel();
                        }
                    })
                    .show();
				}else {
					String msg = "";
					if (channelBean.getChannelState() == 0) {
						msg = "确定开启设备电源？";
					}else {
						msg = "确定关闭设备电源？";
					}
					  new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
		                    .setTitleText(msg)
		                    .setContentText("")
		                    .setCancelText(mContext.getString(R.string.cancel))
		                    .setConfirmText(mContext.getString(R.string.sure))
		                    .showCancelButton(true)
		                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

		                        @Override
		                        public void onClick(SweetAlertDialog sDialog) {
		                            sDialog.cancel();
		                        }
		                    })
		                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
		                        @Override
		                        public void onClick(SweetAlertDialog sDialog) {
		                        	// The state is read again when the user confirms, so the
		                        	// command matches the state at that moment rather than when
		                        	// the dialog opened.
		                        	if (channelBean.getChannelState() == 0) {
		                        		 control(1,channelBean.getStateTime());  //打开
									}else {
		                        		control(0,channelBean.getStateTime());  //关闭
									}
		                            sDialog.cancel();
		                        }
		                    })
		                    .show();
				}
				
                break;
            case R.id.frag_detail_power_device_btn_scan:
            	//扫码
            	Intent intent = new Intent(mContext,CaptureActivity.class);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);  
                break;
        }
    }

    @Override
    public boolean onBack() {
    	// Stops the scan when the scan loop is pending. removeCallbacksAndMessages(null) then also
    	// drops the renewal (3) and countdown (4) messages, so no timer fires after the page is
    	// left.
    	if(mHandler.hasMessages(0)){
    		mHandler.removeMessages(0);
    		bleUtil.scanLeDevice(false);
    	}
    	if(mHandler.hasMessages(11)){
    		mHandler.removeMessages(11);
    	}
    	if(mHandler.hasMessages(1)){
    		mHandler.removeMessages(1);
    	}
    	if(mHandler.hasMessages(404)){
    		mHandler.removeMessages(404);
    	}
    	mHandler.removeCallbacksAndMessages(null);
    	try {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return super.onBack();
    }

    /**
     * 蓝牙控制
     */
    private  void control(int channelState,int time) {
		// Builds and sends one control frame: DA DA, a length byte (08 for state 2, otherwise 09),
		// FE FF 01, the random byte, the key byte from the encoder, the encrypted payload and DE
		// DE. The 12- or 13-byte array only fits if encode returns as many bytes as controlByte. A
		// negative time sends nothing, so control(5, -1) does nothing.
		if(time < 0){
			return;
		}
		LogUtils.e(TAG , "time = "+time );
		byte bytes[] ;
		if(channelState == 2 ){
			bytes = new byte[12];
		}else{
			bytes = new byte[13];
		}
		int curIndex;
		curIndex=0;
		byte[] randByte = new byte[1];
		// nextInt(250) gives 0 to 249, so rand lies between -128 and 121 and fits a signed byte
		// unchanged.
		int rand = RANDOM.nextInt(250) - 128;
		randByte[0] = (byte) rand;
		
		bytes[curIndex++] = (byte) 0xDA;
		bytes[curIndex++]= (byte) 0xDA;
		if(channelState == 2 ){
			bytes[curIndex++]= (byte) 0x08;
		}else{
			bytes[curIndex++]= (byte) 0x09;
		}
	
		bytes[curIndex++]= (byte) 0xFE;
		bytes[curIndex++]= (byte) 0xFF;
		bytes[curIndex++]= (byte) 0x01;
		
		bytes[curIndex++]= (byte) rand;
		
		// One-element array passed to encode; its first element is then written into the frame as
		// the key byte.
		byte[] encodeBytes = new byte[1];
		
		byte[] controlByte ;
		if(channelState == 2 ){
			controlByte = new byte[2];
		}else{
			controlByte = new byte[3];
		}
		
		// Payload byte 0 is the command: 4 for always-on, 5 for reservation time, and 1 for every
		// plain switch command, whose state then goes into byte 1.
		int control ;
		if(channelState == 4){  //设置常开
			control = 4;
		}else if(channelState == 5){  //预约模式
			control = 5;
		}else{
			control = 1;
		}
		controlByte[0] =  (byte)control ;
		if(channelState == 4){
			// Always-on sends the fixed pair 120, 0 and ignores time.
			controlByte[1] =  (byte)120 ;
			controlByte[2] =  (byte)0 ;
		}else if(channelState == 5){
			// Reservation mode sends elements 3 and 2 of intToByteArray(time). Setting timeLeft to
			// -1 consumes the value, so the delayed send in onConnected does not send it again
			// until a server reply stores a new one.
			byte[] btimes = StringUtil.intToByteArray(time);
			controlByte[1] =  btimes[3];
			controlByte[2] =  btimes[2];
			timeLeft =  -1;
		}else{
			// Plain switching puts the state in byte 1 and, except for state 2, the time cut to
			// one byte in byte 2; control(1, 30) gives the payload 1, 1, 30.
			controlByte[1] =  (byte)channelState ;
			if(channelState != 2){
				controlByte[2] =  (byte)time ;
			}
		}
	
		
		byte[] bytesEc = RcEncryption.encode(randByte,encodeBytes,controlByte);
		bytes[curIndex++]= encodeBytes[0];
		for (byte b : bytesEc) {
			bytes[curIndex++] = b;
		}
		
		bytes[curIndex++]= (byte) 0xDE;
		bytes[curIndex++]= (byte) 0xDE;
		
		bleUtil.sendMsg(bytes);
		 LogUtils.e(TAG , "蓝牙发送："+ StringUtil.bytesToHexString(bytes));
	}

 
	
	@Override  
    public void onResult(Bundle bundle) {  
        // Expects QR text "RC|DPM|002|<device MAC>|<Bluetooth MAC>". A code for a different device
        // is rejected with a toast, and a short split throws and is only printed.
        if (bundle == null || !bundle.containsKey("result") || !bundle.containsKey("type")){
            return;
        }
        String result = bundle.getString("result");
        LogUtils.e(TAG, "result = "+result);
        String type = bundle.getString("type");
        if(StringUtil.isEmpty(result)){
        	return;
        }
		try {
			String[] rs = result.split("\\|");
			if( rs[0].equals("RC") && rs[1].equals("DPM") && rs[2].equals("002") ){
				if(!rs[3].equals(channelBean.getDeviceMac().toUpperCase())){
					LsToast.show("不是当前设备二维码！");
					return;
				}
				if(!StringUtil.isEmpty(rs[4])){
					// Only a 12-character address is taken; colons are inserted after each pair,
					// so "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF". Then an occupancy request
					// goes out and the scan loop restarts; the server's reply in readMsg starts
					// the connection.
					if(rs[4].length() == "AABBCCDDEEFF".length()){
						bluetoothMac = "";
						bluetoothMac += rs[4].charAt(0);
						bluetoothMac += rs[4].charAt(1);
						bluetoothMac += ":";
						bluetoothMac += rs[4].charAt(2);
						bluetoothMac += rs[4].charAt(3);
						bluetoothMac += ":";
						bluetoothMac += rs[4].charAt(4);
						bluetoothMac += rs[4].charAt(5);
						bluetoothMac += ":";
						bluetoothMac += rs[4].charAt(6);
						bluetoothMac += rs[4].charAt(7);
						bluetoothMac += ":";
						bluetoothMac += rs[4].charAt(8);
						bluetoothMac += rs[4].charAt(9);
						bluetoothMac += ":";
						bluetoothMac += rs[4].charAt(10);
						bluetoothMac += rs[4].charAt(11);
						LogUtils.e(TAG, "bluetoothMac = " + bluetoothMac);
						connectBluetoothCheck();
						mHandler.sendEmptyMessage(0);
					}
				}else if(rs[4].equals(bluetoothMac.toUpperCase().replace(":", ""))){
					connectBluetoothCheck();
					mHandler.sendEmptyMessage(0);
				}
			}else{
			    LsToast.show("不是当前设备二维码！");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private  void decodeInfo(final String info){
		// info is the 40-character hex form of the 20-byte block. Each slice becomes an integer
		// through buwei and bytesToInt2 and is scaled into its row: for example num1 = 22050 gives
		// 22050 / 100 = 220.5 V, and num4 is divided by 3200 for kWh. num7 is only logged, and row
		// 7 (status) is left alone. A short or malformed string throws and is printed, leaving the
		// rows unchanged.
		if (null != getActivity()) {
    		getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						LogUtils.e(TAG, "info = "+info);
						int num1 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(0, 4)), true),0);
						int num2 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(4, 8)), true),0);
						int num3 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(8, 12)), true),0);
						int num4 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(12, 20)), true),0);
						int num5 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(20, 24)), true),0);
						int num6 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(24, 32)), true),0);
						int num7 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(32, 36)), true),0);
						int num8 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(36, 40)), true),0);
						listValueText.get(0).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat(num1 *1f/100f,2)+" V");
						listValueText.get(4).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat(num2 * 1f / 100f, 2) + " A");
						listValueText.get(2).setText(num3 + " W");
						listValueText.get(3).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat(num4 * 1f / 3200f, 2) + " kWh");
						listValueText.get(1).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat(num5 * 1f / 1000f, 2) + "");
						listValueText.get(6).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat(num6*1f/1000f,2)+" Kg");
						listValueText.get(5).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat(num8*1f/100f,2)+" Hz");
						LogUtils.e(TAG, "num1 = "+num1 +" num2 = "+num2 +
								" num3 = "+num3 +" num4 = "+num4 +" num5 = "+num5 +
								" num6 = "+num6 +" num7 = "+num7 +" num8 = "+num8 
								);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	 		
	}

	/**
	 * True while a reservation countdown is running or for role 0; passed to the booking and
	 * settings pages to choose renewal mode.
	 */
	private boolean isReNew = false;
	@Override
    public void readMsg(Object obj) {
        try {
            //设备占用请求的返回
            PowerController.responsePowerDevice(obj, new DecodeListener() {
                @Override
                public void onSuccess(Object data) {
                    closeProgressAllDialog();
                    PBMessage.DedicateDeviceRequestCS responseS = (PBMessage.DedicateDeviceRequestCS) data;

                    if (responseS.hasRoleNo()) {
                        roleNo = responseS.getRoleNo();
                        initRightBtn();
                    }

                    // Replies of type 1 answer connectBluetoothCheck. Every branch connects and
                    // arms the 15 second failure message; the branch for state 2 held by an
                    // account other than the current user also keeps that holder's info for the
                    // failure dialog.
                    if (responseS.getType() == 1) {
                        lastConnectInfo = null;
                        if (responseS.getState() == 2) {
                            if (responseS.getDedicateId() != UserManager.user.getAcctid()){
                                lastConnectInfo = responseS.getInf();
                                connectBluetooth();
                                mHandler.sendEmptyMessageDelayed(404, connectTime * 1000);
                            }else {
                            	 connectBluetooth();
                                 mHandler.sendEmptyMessageDelayed(404, connectTime * 1000);
							}
                        } else {
                            connectBluetooth();
                            mHandler.sendEmptyMessageDelayed(404, connectTime * 1000);
                        }
                    }
                }

                @Override
                public void onError(Object data) {
                    closeProgressAllDialog();
                }
            });

            //查询预约续约信息
            BespeakController.QueryRenewalResponse(obj, new DecodeListener() {
                @Override
                public void onSuccess(Object data) {
                    PBMessage.QueryRenewalCS responseS = (PBMessage.QueryRenewalCS) data;
                    if ((responseS.getState() == 4
                    		|| responseS.getState() == 1) && responseS.hasTimeLeft()) {
                    	// The warning flags are cleared only when more than 600 or 300 seconds
                    	// remain, so a renewal lets the ten- and five-minute warnings fire again.
                    	// The time is then sent to the device, and control resets timeLeft to -1.
                    	timeLeft = responseS.getTimeLeft();
        				if(timeLeft > 300){
        					warringFiveMinutes = false;
        				}
        				if(timeLeft > 600){
        					warringTenMinutes = false;
        				}
                    	LogUtils.e(TAG, "预约模式设置 timeLeft = "+timeLeft);
                    	control(5, timeLeft);
                    }
                }

                @Override
                public void onError(Object data) {
                    closeProgressAllDialog();
                    LsToast.show("提交出错：" + data.toString());
                }
            });

            //更新预约续约信息
            BespeakController.RefreshReserveTimeS(obj, new DecodeListener() {
                @Override
                public void onSuccess(Object data) {
                    final PBMessage.RefreshReserveTimeS responseS = (PBMessage.RefreshReserveTimeS) data;
                    if (responseS.hasTimeLeft()) {
                    	// Waits five seconds on a worker thread before storing the time and
                    	// sending it, so control and the Bluetooth write run off the UI thread.
                    	new Thread(){
                        	public void run() {
                        		try {
									Thread.sleep(5000);
                        	    	timeLeft = responseS.getTimeLeft();
                        	    	 LogUtils.e(TAG, "预约模式设置 timeLeft = "+timeLeft);
                                  	control(5, timeLeft);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
                        	  
                        	};
                        }.start();
					}
                }

                @Override
                public void onError(Object data) {
                    closeProgressAllDialog();
                    LsToast.show("提交出错：" + data.toString());
                }
            });

            //续约返回
            CommonController.CommonMessage(obj, new DecodeListener() {
                @Override
                public void onSuccess(Object data) {
                    PBMessage.SendRetCodeS responseS = (PBMessage.SendRetCodeS) data;
                    // Code 130 opens the booking page as a new booking, not a renewal.
                    if (responseS.hasCode() && responseS.getCode() == 130) {
                        //返回130 打开预约页面
                        FragAddBespeak fragAddBespeak = new FragAddBespeak();
                        fragAddBespeak.setChannelBean(channelBean, controlModel);
                        fragAddBespeak.setRenew(false);
                        showFrag(fragAddBespeak);
                    }
                }

                @Override
                public void onError(Object data) {
                    closeProgressAllDialog();
                    LsToast.show("出错：" + data.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ControlModel getControlModel() {
        return controlModel;
    }

    public void setControlModel(ControlModel controlModel) {
        this.controlModel = controlModel;
        // The bean is cast from the model, so it has to be a ChannelBean; it is used for the MAC,
        // channel number and state throughout.
        channelBean = (ChannelBean)controlModel.getBean();
    }

    private void connectBluetooth() {
    	// Marks that a connection is wanted, which lets scan results and stateOn start or retry
    	// it. With the adapter off it only waits, keeping a single pending message 11 for 15
    	// seconds.
    	isTurnOnConnectBle = true;
    	if(bleUtil != null && bleUtil.getmBtAdapter() != null && !bleUtil.getmBtAdapter().isEnabled()){
    		bleUtil = BleUtil.getInstance();
    		bleUtil.setBTUtilListener(this);
    		bleUtil.setContext(mContext);
			LsToast.show("正在打开蓝牙，请稍后……");
			if(!mHandler.hasMessages(11)){
				mHandler.sendEmptyMessageDelayed(11, 15000);
			}
    	}else{
    		if(mHandler.hasMessages(11)){
    			mHandler.removeMessages(11);
    		}
    		// When a scan has already seen the target, the device is taken from the adapter by
    		// address, falling back to the scanned object, and connected.
    		if(!StringUtil.isEmpty(bluetoothMac) && rcBluetoothMap.containsKey(bluetoothMac)){
    			LsToast.show("发送连接请求，请稍后……");
    			try {
    				curBluetoothDevice = bleUtil.getmBtAdapter().getRemoteDevice(bluetoothMac);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			if(curBluetoothDevice == null){
    				curBluetoothDevice = rcBluetoothMap.get(bluetoothMac);
    			}
    			bleUtil.connectLeDevice(curBluetoothDevice);
    		}else{
    			//检查是否有按钮
    			if(btnSwitch.getVisibility() == View.VISIBLE){
    				LsToast.show("当前设备已连接！");
    			}else{
    				try {
    					curBluetoothDevice = bleUtil.getmBtAdapter().getRemoteDevice(bluetoothMac);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				if(curBluetoothDevice != null){
    					bleUtil.connectLeDevice(curBluetoothDevice);
    				}else{
    					scanCount++;
    					if(scanCount < 3)
    					{
    						mHandler.sendEmptyMessageDelayed(1,5000);
    						LsToast.show("正在扫描附近设备，请稍后……");
    					}else{
    						scanCount=0;
    					}
    				}
    			}
    		}
		}
	}
    

    /**
     * Retry counter for connectBluetooth; reset to 0 after the third failed attempt.
     */
    private int scanCount = 0;
	@Override
	public void onLeScanStart() {
	}

	@Override
	public void onLeScanStop() {
	}

	@Override
	public void onLeScanDevices(List<BluetoothDevice> listDevice) {
		for (BluetoothDevice bluetoothDevice : listDevice) {
			String bluetoothnName = bluetoothDevice.getName();
			String mac = bluetoothDevice.getAddress();
			int type = bluetoothDevice.getBluetoothClass().getDeviceClass();
 			LogUtils.e("蓝牙", "name = "+bluetoothnName+" mac = "+mac+" type = "+type);
 			// Both branches store the latest object for the address, so a rescan replaces the
 			// earlier entry.
 			if(rcBluetoothMap.containsKey(mac)){
 				rcBluetoothMap.put(mac, bluetoothDevice);
 	    	}else{
 	    		rcBluetoothMap.put(mac, bluetoothDevice);
 	    	}
 			// The target is connected only if a connection was requested. The scan loop and
 			// pending retry are cancelled and scanning stops, so the match is acted on once.
 			if(mac.equalsIgnoreCase(bluetoothMac) && isTurnOnConnectBle){
 				connectBluetooth();
 				if(mHandler.hasMessages(0)){
 					mHandler.removeMessages(0);
 				}
 				if(mHandler.hasMessages(1)){
 					mHandler.removeMessages(1);
 				}
 				bleUtil.scanLeDevice(false);
 				break;
 			}
 			
		}
	}

	@Override
	public void onConnected(BluetoothDevice mCurDevice) {
		// Cancels the 15 second failure message, then reports a type 2 occupancy to the server.
		if(mHandler != null && mHandler.hasMessages(404)){
        	mHandler.removeMessages(404);
        }

		LsToast.show("蓝牙已经连接成功！");
		LogUtils.e("蓝牙", "蓝牙已经连接成功！");
		connectBleTime = System.currentTimeMillis();
		PowerController.requestPowerDevice(channelBean.getDeviceMac(), channelBean.getChannelNumber(), 2);
        bleUtil.setBTUtilListener(this);
		bleUtil.setContext(mContext);
		bleUtil.isConnected = true;
		// Clearing the cached packet makes the first packet after connecting count as new, so its
		// state and readings are reported to the server.
		bleUtil.setLastBytes(null);
		// The address is saved only when it equals the requested one, so the next visit finds the
		// device without a QR scan.
		if(mCurDevice.getAddress().equals(bluetoothMac)){
			PreferenceUtil.putString("bluetoothMac_"+channelBean.getDeviceMac().toUpperCase(), mCurDevice.getAddress());
		}
		initBtnStatus(true);
		//5秒后下发剩余预约时间
    	new Thread(){
        	public void run() {
        		try {
        			Thread.sleep(5000);
        			if(timeLeft > 0){
        				LogUtils.e(TAG, "预约模式设置 timeLeft = "+timeLeft);
                     	control(5, timeLeft);
        			}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
  
        	};
        }.start();
	}
	
	@Override
	public void onDisConnected(BluetoothDevice mCurDevice) {
		LsToast.show("蓝牙已断开连接！");
		// Resets the shared flag and cache, so a page opened later does not treat the link as live
		// or replay stale data.
		bleUtil.isConnected = false;
		bleUtil.setLastBytes(null);
		LogUtils.e("蓝牙", "onDisConnected！");
		initBtnStatus(false);
		//蓝牙中断且通道处于开启状态时，上报蓝牙状态
		if (channelBean != null && channelBean.getChannelState() == 1) {
			PowerController.requestBleStatus(channelBean.getDeviceMac(), channelBean.getChannelNumber(), 0);
		}
	}

	@Override
	public void onConnecting(BluetoothDevice mCurDevice) {
		LsToast.show("连接中……");
		// Writes the connecting text into row 7, the last row.
		listValueText.get(listValueText.size()-1).setText("连接中");
		listValueText.get(listValueText.size()-1).postInvalidate();
		LogUtils.e("蓝牙", "onConnecting！");
	}

	@Override
	public void onDisConnecting(BluetoothDevice mCurDevice) {
		LsToast.show("断开中……");
		listValueText.get(listValueText.size()-1).setText("断开中");
		listValueText.get(listValueText.size()-1).postInvalidate();
		LogUtils.e("蓝牙", "onDisConnecting！");
	}

	@Override
	public void onStrength(int Strength) {
		// 强度
		LogUtils.e("蓝牙", "onStrength！");
	}

	@Override
	public void onModel(int modelType) {
		LsToast.show("onModel！");
		LogUtils.e("蓝牙", "onModel！");
	}
	/**
	 * Reassembly buffer and write position; both persist between receiveMsg calls so that a packet
	 * can span several notifications.
	 */
	private byte[] bleMsg = null;
	private  int pos = 0;
	/**
	 * Reservation seconds waiting to be sent to the device; -1 means none. control(5, ...)
	 * consumes it, and setTimeLeft or server replies fill it.
	 */
	private int timeLeft = -1;
	
	
	@Override
	public void receiveMsg(byte[] bytesMsg) {
		try {
			// Packets from any device other than the target address are ignored.
			String mac = bleUtil.getmCurDevice().getAddress();
			if(!mac.equals(bluetoothMac)){
				return;
			}
			LogUtils.e(TAG, "蓝牙回传bytes = " + StringUtil.bytesToHexString(bytesMsg));
			boolean isOK = false;
			// Bytes 1 and 2, padded with two zeros, form the class value. 202 starts a new packet
			// whose total length is bytesMsg[0] & 0xff; any other value is a continuation appended
			// at pos. With a header giving 30 and 20 bytes per notification, the first chunk stops
			// at pos 20 and the second completes the packet at pos 30.
			byte[] curClass = new byte[4];
			curClass[0] = bytesMsg[1];
			curClass[1] = bytesMsg[2];
			curClass[2] = 0;
			curClass[3] = 0;
			int clazz = StringUtil.bytesToInt(curClass, 0);
			LogUtils.e(TAG , "clazz = "+clazz);
			if(clazz == 202){
				int len = (bytesMsg[0] & 0xff);
				bleMsg = new byte[len];
				pos = 0;
				for (byte b : bytesMsg) {
					bleMsg[pos] = b;
					pos++;
					if(pos == bleMsg.length){
						isOK = true;
						break;
					}
				}
			}else{
				for (byte b : bytesMsg) {
					bleMsg[pos] = b;
					pos++;
					if(pos == bleMsg.length){
						isOK = true;
						break;
					}
				}
			}
			
			if(isOK){
				LogUtils.e(TAG,"蓝牙回传拼包后 = "+StringUtil.bytesToHexString(bleMsg));
				byte[] bytes = bleMsg;
				// Byte 4 and byte 5 are passed with the bytes after offset 6 to decode. The packet
				// is accepted only when decode returns the same byte as byte 5. Decrypted byte 0
				// is the command and byte 1 the switch state.
				byte pri = bytes[4];
				byte key = bytes[5];
				byte[] byteslast = new byte[bleMsg.length - 6];
				System.arraycopy(bytes, 6, byteslast, 0, byteslast.length);
				byte ket_2  =	RcEncryption.decode(pri, key, byteslast);
				if(key == ket_2){
					LogUtils.e(TAG, "解密成功");
					byte cmd = byteslast[0];
					byte curClickState = byteslast[1];
		            //向服务器上报开关状态
					if (cmd == 2) {
						//与上一包不同时才上报
						if (bleUtil.getLastBytes() == null
								|| !StringUtil.bytesToHexString(bleMsg).equals(StringUtil.bytesToHexString(bleUtil.getLastBytes()))) {
							// The switch state is reported with mode 2 for command 2 and mode 3
							// for command 4, and only when the packet's hex differs from the
							// cached previous packet, so repeated identical notifications are not
							// sent to the server again.
							PowerController.requestOperationDevice(channelBean.getDeviceMac(), channelBean.getChannelNumber(), curClickState, 2);
						}
					} else if (cmd == 4) {
						if (bleUtil.getLastBytes() == null
								|| !StringUtil.bytesToHexString(bleMsg).equals(StringUtil.bytesToHexString(bleUtil.getLastBytes()))) {
							PowerController.requestOperationDevice(channelBean.getDeviceMac(), channelBean.getChannelNumber(), curClickState, 3);
						}
					}
					// Clearing isTurnOnConnectBle stops later scan matches from reconnecting to a
					// device that has just been switched off.
					if (cmd == 2 && curClickState == 0) {  //关闭时断开蓝牙
						bleUtil.disConnGatt();
						isTurnOnConnectBle = false;
						bleUtil.isConnected = false;
						initBtnStatus(false);
						bleUtil.setInfo(null);
						bleUtil.setLastBytes(null);
					}
					
					if(channelBean != null){
						channelBean.setChannelState(curClickState);
						initSwitchState();
					}
					
					byte state = byteslast[2];
					byte[] info = new byte[20];
					// The 20-byte reading block starts at decrypted offset 3; shorter packets skip
					// readings and time but still become the cached packet below.
					if(byteslast.length >= 3 + info.length){
						System.arraycopy(byteslast, 3, info, 0, info.length);
						String infoBytesStr = StringUtil.bytesToHexString(info);
						LogUtils.e(TAG, "电器参数info = "+ infoBytesStr);
						// The hex is stored on the shared BleUtil, displayed, and uploaded only
						// when the packet changed.
						bleUtil.setInfo(infoBytesStr);
		                decodeInfo(infoBytesStr);
		                if (bleUtil.getLastBytes() == null
		                		|| !StringUtil.bytesToHexString(bleMsg).equals(StringUtil.bytesToHexString(bleUtil.getLastBytes()))) {
		                	PowerController.uploadBleInfo(channelBean.getDeviceMac(), channelBean.getChannelNumber(), infoBytesStr);
						}
		                // With byte 3 equal to 2 and command 1, the last two decrypted bytes give
		                // the remaining seconds. Values under 65500 start the countdown, and the
		                // windows 586 to 599 and 286 to 299 raise each warning once through its
		                // flag.
		                if (bleMsg[3] == 2) {
							if (cmd == 1) {  //更新剩余时间
								byte[] surplus = new byte[4];
								surplus[0] = byteslast[byteslast.length - 2];
								surplus[1] = byteslast[byteslast.length - 1];
								surplus[2] = 0;
								surplus[3] = 0;
								int tag = StringUtil.bytesToInt(surplus, 0);
								LogUtils.e(TAG, "剩余时间："+tag);
								
								countDownTime = tag;
								if (countDownTime < 65500) {
									mHandler.sendEmptyMessage(4);
								}
								if (tag < 600 && tag > 585 && !warringTenMinutes) {
									warringTenMinutes = true;
						    		mHandler.sendEmptyMessage(10);
								}else if( tag < 300 && tag > 285 && !warringFiveMinutes){
									warringFiveMinutes = true;
						    		mHandler.sendEmptyMessage(5);
								}
							}
						}
					}
					// The packet is cached last, because every comparison above has to see the
					// previous packet.
					bleUtil.setLastBytes(bleMsg);
				}else{
					LogUtils.e(TAG, "解密失败");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set when a warning is shown so it appears once per window; the renewal query reply clears
	 * them when more time is granted.
	 */
	private boolean warringTenMinutes = false;
	private boolean warringFiveMinutes = false;
	private void requestRenew() {
		// Removing message 3 first keeps a single renewal timer; each call queries the server and
		// schedules another query 20 seconds later.
		if (mHandler.hasMessages(3)) {
            mHandler.removeMessages(3);
        }
		BespeakController.QueryRenewalRequest(channelBean.getDeviceMac(), channelBean.getChannelNumber());
        mHandler.sendEmptyMessageDelayed(3, 20000);
	}
	private void countDownTime() {
		// Message 4 is re-armed for one second before the check, which also makes every packet
		// that sends message 4 restart the timer instead of adding a second one. At 660 seconds it
		// queries renewal; at 600 and 300 it also warns; below 600 it queries on multiples of 3
		// when no query is pending. For example 601 drops to 600 and raises the ten-minute
		// warning.
		if (mHandler.hasMessages(4)) {
            mHandler.removeMessages(4);
        }
		mHandler.sendEmptyMessageDelayed(4, 1000);
		if (countDownTime > 0) {
			countDownTime--;
			LogUtils.e(TAG, "倒计时："+countDownTime);
			
			if (countDownTime == 11*60) {
				requestRenew();
			}else  if (countDownTime == 10 * 60) {
				warringTenMinutes = true;
				mHandler.sendEmptyMessage(10);
				requestRenew();
			}else  if (countDownTime == 5 * 60) {
				warringFiveMinutes = true;
				mHandler.sendEmptyMessage(5);
				requestRenew();
			}else if (countDownTime < 10 * 60 && countDownTime % 3 == 0){
				if (!mHandler.hasMessages(3)) {
					requestRenew();
				}
			}
			isReNew = true;
		}else {
			// At zero both timers stop, renewal mode ends and the title button switches back to
			// booking.
			if (mHandler.hasMessages(3)) {
	            mHandler.removeMessages(3);
	        }
			if (mHandler.hasMessages(4)) {
				mHandler.removeMessages(4);
			}
			isReNew = false;
			setTitleRightVisiable(true, "预约", null);
		}
	}

    /**
     * Created with the no-argument constructor, so the handler uses the looper of the thread that
     * creates the fragment, and every case below runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 404:
                    // Here tips is the field; the local named tips in case 5 is declared later in
                    // the switch.
                    String msgStr = tips;
                    if(!StringUtil.isEmpty(lastConnectInfo)){
                    	msgStr +="3."+lastConnectInfo+"可能正在使用！";
                    }
                    showFailDialog(msgStr);
                    break;
                case 0:
                	 //搜索设备
                	if(bleUtil != null){
                		// The scan loop restarts scanning every 12 seconds until onBack, stateOff
                		// or a matching scan result removes message 0.
                		bleUtil.scanLeDevice(true);
                		mHandler.sendEmptyMessageDelayed(0, 12000);
                	}
                	break;
                case 1:
                	connectBluetooth();
                	break;
                case 3:  //续约
                	requestRenew();
                	break;
                case 4:  //倒计时
                	countDownTime();
                	break;
                case 5:  //预约模式下请求倒计时剩余时间小于5分钟提醒重新下发
                	String tips = "设备还有5分钟就要关闭了，如果需要继续使用请点击续约！";
                	showWarringMsg(tips);
                	sendNotice(tips);
                	warringFiveMinutes = true;
                	break;
                case 10:  //预约模式下请求倒计时剩余时间小于10分钟提醒重新下发
                	String tips1 = "设备还有10分钟就要关闭了，如果需要继续使用请点击续约！";
                	showWarringMsg(tips1);
                	sendNotice(tips1);
                    // The ten-minute warning also starts the renewal query at once, unlike the
                    // five-minute one.
                    requestRenew();
                	warringTenMinutes = true;
                	break;
            }
        }
    };


    private void showWarringMsg(String tips) {
        // Cancelling the earlier dialog keeps at most one warning on screen.
        if (sweetAlertDialog != null) {
            sweetAlertDialog.cancel();
        }
        sweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setTitleText("重要提示");
        sweetAlertDialog.setCancelText(mContext.getString(R.string.cancel));
        sweetAlertDialog.setConfirmText(mContext.getString(R.string.sure));
        sweetAlertDialog.showCancelButton(false);
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
            }
        });
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
            }
        });
        sweetAlertDialog.setContentText(tips);
        sweetAlertDialog.show();
    }

    /**
     * 发送通知.
     */
    private void sendNotice(String msg){
    	 // Always posts with id 1, so a later warning replaces the earlier notification.
    	 NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
         NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(RuicherApplication.getInstance());
         mBuilder.setTicker(msg);
         mBuilder.setSmallIcon(R.mipmap.ic_launcher);
         mBuilder.setContentTitle("设备关闭提醒");
         mBuilder.setContentText(msg);
         mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
         mBuilder.setNumber(1);
         mBuilder.setOngoing(false);
         Notification notification = mBuilder.getNotification(); // support-v4 r7 names build() so
         nm.notify(1, notification);
    }

    private void showFailDialog(String msgStr) {
        // The GATT disconnect happens only when an activity is present to show the dialog.
        if (null != getActivity()) {
            new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("连接失败")
                    .setContentText(msgStr)
                    .setCancelText(mContext.getString(R.string.cancel))
                    .setConfirmText(mContext.getString(R.string.sure))
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }
                    })
                    .show();
            bleUtil.disConnGatt();
        }
    }

    /**
     * 扫码后请求连接设备
     */
    private void connectBluetoothCheck(){
        // Type 1 asks the server to occupy the channel; the reply in readMsg starts the connection
        // and the failure timeout.
        PowerController.requestPowerDevice(channelBean.getDeviceMac(), channelBean.getChannelNumber(), 1);
    }

    @Override
    public void stateOff() {
        // With the adapter off, the scan loop and connect retry are stopped; isTurnOnConnectBle
        // keeps its value so stateOn can resume.
        if(mHandler.hasMessages(0)){
            mHandler.removeMessages(0);
        }
        if(mHandler.hasMessages(1)){
            mHandler.removeMessages(1);
        }
    }

    @Override
    public void stateTurningOff() {

    }

    @Override
    public void stateOn() {
        // Restarts the scan loop. If a connection was wanted, any pending retry is dropped and the
        // connection is attempted at once.
        mHandler.sendEmptyMessage(0);
        if (isTurnOnConnectBle) {
        	if(mHandler.hasMessages(1)){
        		mHandler.removeMessages(1);
			}
            connectBluetooth();
        }
    }

    @Override
    public void stateTurningOn() {

    }

    public int getRoleNo() {
        return roleNo;
    }

    /**
     * Has to be set before the view is created so that initRightBtn shows the right button; server
     * replies may replace it.
     */
    public void setRoleNo(int roleNo) {
        this.roleNo = roleNo;
    }

	public int getTimeLeft() {
		return timeLeft;
	}

	/**
	 * A positive value here is sent to the device five seconds after it connects.
	 */
	public void setTimeLeft(int timeLeft) {
		this.timeLeft = timeLeft;
	}
}
