/*
 * Drives a magnetic door lock screen that opens the lock either by a network channel command or
 * over Bluetooth LE. The switch button sends a channel-operation request, and readMsg refreshes
 * the icons from the stored channel state. A scanned QR code supplies the lock's Bluetooth
 * address, which goes to a server authorization request unless it is on the exempt list; an
 * authorized reply starts connectBluetooth. A Handler keyed by message codes 0 to 5 and 11
 * schedules repeated scans, retries, auto-disconnect and timeouts, while the BleUtil listener
 * callbacks move the flow on: a connection queues the open-door send, and receiveMsg checks the
 * lock's reply. setControlModel must run before the view is created, because channelBean comes
 * from it.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import Operator.PBOperator;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.extension.PopuwindowCustomKey;
import com.pelsatra.ruicher.net.controller.OperateController;
import com.pelsatra.ruicher.net.controller.TabControlController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.BleUtil;
import com.pelsatra.ruicher.util.RcEncryption;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;
import com.scanzbar.zbar.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class FragDetailMagneticLock extends BaseFragment implements BleUtil.BTUtilListener {
    @InjectView(R.id.frag_detail_bluetooth_text) private TextView blueToothTextView;
    @InjectView(R.id.frag_detail_switch_btn) private ImageView switchBtn;
    @InjectView(R.id.frag_detail_switch_icon) private ImageView switchIcon;
    /**
     * Shared BleUtil singleton, bound lazily in init and bound again in connectBluetooth when the
     * adapter is off; this fragment registers itself as its listener and clears that in onDestroy.
     */
    private BleUtil bleUtil;
    private PopuwindowCustomKey popuwindowCustomKey;
    private ControlModel controlModel;
    private ChannelBean channelBean;
    private SweetAlertDialog sweetAlertDialog;
    /**
     * Colon-separated Bluetooth address built in onResult from a scanned QR code; it stays null
     * until a code is parsed, so the checks test it with StringUtil.isEmpty first.
     */
    private String bluetoothMac;
    /**
     * 免认证名单
     */
    private List<String> noNetCheckMacList = new ArrayList<String>() {{
        // Entries are kept without colons, because every lookup strips ':' from bluetoothMac
        // before calling contains.
        add("E0E5CFB2F36C");
        add("3CA308938587");
    }};
    /**
     * Device last handed to connectLeDevice, taken from the adapter by address or, if that gives
     * null, from the scan map.
     */
    private BluetoothDevice curBluetoothDevice;
    /**
     * Each step of the connection flow is a message code here, so it can be delayed, replaced or
     * cancelled; with no Looper argument the Handler binds to the looper of the thread that builds
     * the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Code 0 starts a scan and reposts itself every 12 seconds, so scanning repeats
                // until some path removes message 0; a null bleUtil ends the loop.
                case 0:
                    if (bleUtil != null) {
                        bleUtil.scanLeDevice(true);
                        mHandler.sendEmptyMessageDelayed(0, 12000);
                    }
                    break;
                // Code 1 retries the connect attempt; connectBluetooth posts it while the target
                // is not yet in the scan map.
                case 1:
                    connectBluetooth();
                    break;
                // Code 2 is the auto-disconnect posted 10 seconds after a connection is reported.
                case 2:
                    disConnectBluetooth();
                    break;
                case 3:// 发送开锁
                    // The unlock frame is addressed with the channel's device MAC, not with the
                    // Bluetooth address.
                    sendOpenDoorByBluetooth(channelBean.getDeviceMac());
                    break;
                case 4:// 必须认证的蓝牙后台认证
                    // Same test as connectBluetoothCheck: "AA:BB:CC:DD:EE:FF" is looked up as
                    // "AABBCCDDEEFF", and an empty or unlisted address goes to the server request
                    // instead of a direct connect.
                    if (StringUtil.isEmpty(bluetoothMac) || !noNetCheckMacList.contains(bluetoothMac.replaceAll(":", ""))) {
                        OperateController.ScanQRCodeOptRequest(channelBean.getDeviceMac(), channelBean.getChannelNumber());
                    }else {
                        connectBluetooth();
                    }

                    break;
                // Code 5 closes the progress dialogs; the switch button posts it 3 seconds after
                // sending the open command, so the spinner is gone by then even without a reply.
                case 5:
                    closeProgressAllDialog();
                    break;
                case 11://超时未打开蓝牙
                    // A new dialog is built when none exists or the old one is not showing; either
                    // way show is then called.
                    if (null == sweetAlertDialog || !sweetAlertDialog.isShowing()) {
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
     * Time of the last switch press; readMsg compares against it to call Utils.RockPhone only for
     * replies within RuicherConfig.delayTime.
     */
    private long time = 0;


    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_detail_magnetic_lock, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // Stores controlModel so a recreated fragment can rebuild channelBean; exceptions are
            // printed rather than thrown.
            if (outState != null)
                outState.putSerializable("controlModel", controlModel);
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        try {
            // Restoring through setControlModel re-derives channelBean as well as the model.
            if (savedInstanceState != null && savedInstanceState.containsKey("controlModel")) {
                ControlModel mControlModel = (ControlModel) savedInstanceState.get("controlModel");
                setControlModel(mControlModel);
            }
            super.onViewStateRestored(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        setTitle(Utils.getDeviceDsc(241));
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.app_right_more));
        // Clicks in the popup are routed back into this fragment's onClick, so its scan and
        // settings rows share one switch.
        popuwindowCustomKey = new PopuwindowCustomKey(mContext, false, true, false);
        popuwindowCustomKey.setListener(new PopuwindowCustomKey.PopuwindownListener() {

            @Override
            public void onClick(View v) {
                FragDetailMagneticLock.this.onClick(v);
            }
        });

        init();
        // Any non-zero channel state shows the open icons; channelBean must already be set through
        // setControlModel.
        setSwitchStatus(channelBean.getChannelState() != 0);
    }

    private void init() {
        // The listener binding and the first scan (message 0) happen only once, while bleUtil is
        // still null.
        if (bleUtil == null) {
            bleUtil = BleUtil.getInstance();
            bleUtil.setBTUtilListener(this);
            bleUtil.setContext(mContext);
            mHandler.sendEmptyMessage(0);
        }
        try {
            // Because initBtnStatus(true) queues an unlock, returning to this screen while already
            // connected to this lock sends the open command again; any exception from the lookup
            // is printed and leaves the label unchanged.
            if (BleUtil.isConnected && bleUtil.getmCurDevice().getAddress().equals(bluetoothMac)) {
                initBtnStatus(true);
            } else {
                initBtnStatus(false);
            }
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
            case R.id.app_right:
                popuwindowCustomKey.showPopupWindow(v);
                break;
            case R.id.popu_custom_key_scan_layout :
                Intent intent = new Intent(mContext, CaptureActivity.class);
                // Opens the scanner activity with request code 1.
                startActivityForResult(intent, 1);
                break;
            case R.id.popu_custom_key_set_layout:
                FragSetting fragSetting = new FragSetting();
                fragSetting.setChannelBean(channelBean, controlModel);
                showFrag(fragSetting);
                break;
            case R.id.frag_detail_switch_btn:
                String deviceMac = channelBean.getDeviceMac();
                int channelNumber = channelBean.getChannelNumber();
                // For state 0x101 only the door-open toast appears; any other state sends command
                // 0x01 over the network, records the press time and posts message 5 to close the
                // dialog after 3 seconds.
                if (0x101 != channelBean.getChannelState()) {
                    showProgressDialog();
                    time = System.currentTimeMillis();
                    mHandler.sendEmptyMessageDelayed(5, 3 * 1000);
                    TabControlController.channelOperationRequestCS(deviceMac, channelNumber, 0x01);
                } else {
                    LsToast.show("门已开！");
                }
                break;
        }
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // Re-reads the state from the database by MAC and channel number and copies it into
        // channelBean, so the next switch press decides on the latest value.
        String deviceMac = channelBean.getDeviceMac();
        int channelNumber = channelBean.getChannelNumber();
        ChannelBean channelBeanByMacNum = com.pelsatra.ruicher.database.ManagerFactory.getChannelManager().getChannelBeanByMacNum(deviceMac, channelNumber);
        channelBean.setChannelState(channelBeanByMacNum.getChannelState());
        setSwitchStatus(channelBeanByMacNum.getChannelState() != 0);
    }


    @Override
    public boolean onBack() {
        try {
            // Pending scan, connect, disconnect, open and timeout messages are cancelled and
            // scanning stopped before disconnecting, so no queued step reconnects after leaving;
            // any exception is printed and back navigation still runs.
            if (mHandler.hasMessages(0)) {
                mHandler.removeMessages(0);
            }
            if (mHandler.hasMessages(1)) {
                mHandler.removeMessages(1);
            }
            if (mHandler.hasMessages(2)) {
                mHandler.removeMessages(2);
            }
            if (mHandler.hasMessages(3)) {
                mHandler.removeMessages(3);
            }

            bleUtil.scanLeDevice(false);
            if (mHandler.hasMessages(11)) {
                mHandler.removeMessages(11);
            }
            if (mHandler.hasMessages(1)) {
                mHandler.removeMessages(1);
            }

            disConnectBluetooth();
            if (blueToothTextView.getText().toString().equals("蓝牙状态")) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onBack();
    }

    @Override
    public void onDestroy() {
        // Passing null clears every pending message code at once; clearing the listener stops the
        // shared BleUtil from calling into a destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
        if (bleUtil != null) {
            bleUtil.scanLeDevice(false);
            bleUtil.setBTUtilListener(null);
        }
        super.onDestroy();
    }

    /**
     * 根据状态设置图标
     * @param isOpen
     */
    private void setSwitchStatus(boolean isOpen){
        if (isOpen) {
            switchIcon.setImageResource(R.mipmap.doorlock_open);
            switchBtn.setImageResource(R.mipmap.detail_magnet_on);
        } else {
            switchIcon.setImageResource(R.mipmap.doorlock_close);
            switchBtn.setImageResource(R.mipmap.detail_magnet_off);
        }
    }

    @Override
    public void readMsg(Object msg) {
        try {
            closeProgressAllDialog();
            String deviceMac = channelBean.getDeviceMac();
            int channelNumber = channelBean.getChannelNumber();
            ChannelBean channelBean2 = com.pelsatra.ruicher.database.ManagerFactory.getChannelManager().getChannelBeanByMacNum(deviceMac, channelNumber);
            channelBean.setChannelState(channelBean2.getChannelState());
            setSwitchStatus(channelBean2.getChannelState() != 0);
            // Example: press at 1000 ms and reply at 1800 ms give diff 800, so Utils.RockPhone
            // runs only when delayTime exceeds 800.
            long diff = System.currentTimeMillis() - time;
            if (diff < RuicherConfig.delayTime) {
                Utils.RockPhone(mContext);
            }

            OperateController.ScanQRCodeOptResponse(msg, new DecodeListener() {
                @Override
                public void onSuccess(Object obj) {
                    PBOperator.ScanQRCodeOptRequestCS scanQRCodeOptRequestCS = (PBOperator.ScanQRCodeOptRequestCS) obj;
                    int state = scanQRCodeOptRequestCS.getState();
                    // Success keeps the dialog up, because connectBluetooth shows its own progress
                    // and carries on.
                    if (state != 0X01) {
                        closeProgressAllDialog();
                    }
                    switch (state) {
                        case 101:
                            LsToast.show("无权限操作设备");
                            break;
                        case 107:
                            LsToast.show("无权限查询用户权限");
                            break;
                        case 18:
                            LsToast.show("分组不存在");
                            break;
                        case 19:
                            LsToast.show("通道不存在");
                            break;
                        case 20:
                            LsToast.show("设备不存在");
                            break;
                        case 0x25:
                            LsToast.show("用户无此设备");
                            break;
                        case 0x01:
                            connectBluetooth();
                            break;
                    }
                }

                @Override
                public void onError(Object obj) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    long disConnectTime = 0;

    private void initBtnStatus(final boolean status) {
        try {
            // Posts to the UI thread so listener callbacks can call it; if the fragment is
            // detached, getActivity() is null and the exception is printed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (status) {
                        blueToothTextView.setText("已连接");
                        // On connect, message 3 sends the unlock at once and message 2 drops the
                        // link 10 seconds later.
                        mHandler.sendEmptyMessageDelayed(2, 10000);
                        mHandler.sendEmptyMessage(3);
                    } else {
                        blueToothTextView.setText("已断开");
                        // On disconnect both are removed, so a lost link neither sends nor
                        // disconnects later.
                        if (mHandler.hasMessages(2)) {
                            mHandler.removeMessages(2);
                        }
                        if (mHandler.hasMessages(3)) {
                            mHandler.removeMessages(3);
                        }
                        closeProgressAllDialog();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendOpenDoorByBluetooth(String deviceMac) {
        bleUtil.sendOpenDoorByBluetooth(deviceMac);
    }

    /**
     * 免认证名单内的蓝牙直接连接，否则先请求后台认证
     */
    private void connectBluetoothCheck() {

        // The progress dialog is shown first so it covers both the server round trip and the
        // connect.
        showProgressDialog();


        if (StringUtil.isEmpty(bluetoothMac) || !noNetCheckMacList.contains(bluetoothMac.replaceAll(":", ""))) {
            OperateController.ScanQRCodeOptRequest(channelBean.getDeviceMac(), channelBean.getChannelNumber());
        }else {
            connectBluetooth();
        }
    }

    /**
     * True while a connect is wanted: connectBluetooth sets it and disConnectBluetooth clears it,
     * and scan results and stateOn start a connect only while it is set.
     */
    private boolean isTurnOnConnectBle = false;

    /**
     * 断开蓝牙连接
     */
    private void disConnectBluetooth() {
        // Cleared first so scan callbacks arriving afterwards do not start a new connect.
        isTurnOnConnectBle = false;
        // Removing message 2 keeps the timed auto-disconnect from running a second time.
        if (mHandler.hasMessages(2)) {
            mHandler.removeMessages(2);
        }
        if (null != bleUtil) {
            bleUtil.disConnGatt();
        }

        disConnectTime = System.currentTimeMillis();
        closeProgressAllDialog();
    }

    @Override
    public void onResult(Bundle bData) {
        // The scanned text must hold '|'-separated fields: "RC", "CLS" or "DCS", "001", the
        // channel's upper-case device MAC, then a Bluetooth address; fewer than five fields throw
        // and the exception is printed.
        if (bData != null && bData.containsKey("result") && bData.containsKey("type")) {
            String result = bData.getString("result");
            LogUtils.e(TAG, "result = " + result);

            bData.getString("type");
            if (!StringUtil.isEmpty(result)) {
                try {
                    String[] split = result.split("\\|");
                    if (split[0].equals("RC") && (split[1].equals("CLS") || split[1].equals("DCS")) && split[2].equals("001") && split[3].equals(channelBean.getDeviceMac().toUpperCase())) {
                        if (!StringUtil.isEmpty(split[4])) {
                            String mac = split[4];//扫描得到的蓝牙mac码
                            // Only a 12-character address is accepted; any other length leaves
                            // bluetoothMac unchanged and starts nothing.
                            if (mac.length() == "60640591643B".length()) {
                                bluetoothMac = "";
                                int index = 0;
                                // Characters are copied in pairs with a colon after each of the
                                // first five pairs, so "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF";
                                // letter case is kept as scanned.
                                bluetoothMac += mac.charAt(index++);
                                bluetoothMac += mac.charAt(index++) + ":";
                                bluetoothMac += mac.charAt(index++);
                                bluetoothMac += mac.charAt(index++) + ":";
                                bluetoothMac += mac.charAt(index++);
                                bluetoothMac += mac.charAt(index++) + ":";
                                bluetoothMac += mac.charAt(index++);
                                bluetoothMac += mac.charAt(index++) + ":";
                                bluetoothMac += mac.charAt(index++);
                                bluetoothMac += mac.charAt(index++) + ":";
                                bluetoothMac += mac.charAt(index++);
                                bluetoothMac += mac.charAt(index++);
                                LogUtils.e(TAG, "bluetoothMac = " + bluetoothMac);
                                // Authorization starts first, then message 0 restarts the scan
                                // loop so the device can be found in parallel.
                                connectBluetoothCheck();
                                mHandler.sendEmptyMessage(0);
                            }
                        } else if (split[4].equals(bluetoothMac.toUpperCase().replace(":", ""))) {
                            connectBluetoothCheck();
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public ControlModel getControlModel() {
        return controlModel;
    }

    public void setControlModel(ControlModel controlModel) {
        // channelBean is cast from the model's bean, so the model must carry a ChannelBean; a null
        // model throws here.
        this.controlModel = controlModel;
        this.channelBean = (ChannelBean) controlModel.getBean();
    }

    /**
     * 打开蓝牙连接
     */
    private void connectBluetooth() {
        showProgressDialog();
        // Setting the flag lets stateOn and scan results resume this connect later.
        isTurnOnConnectBle = true;
        // With the adapter present but disabled, the singleton is bound again and message 11 is
        // armed to show the manual-enable dialog after 15 seconds unless stateOn arrives first.
        if (bleUtil != null && bleUtil.getmBtAdapter() != null && !bleUtil.getmBtAdapter().isEnabled()) {
            bleUtil = BleUtil.getInstance();
            bleUtil.setBTUtilListener(this);
            bleUtil.setContext(mContext);
            LsToast.show("正在打开蓝牙，请稍后……");
            if (!mHandler.hasMessages(11)) {
                mHandler.sendEmptyMessageDelayed(11, 15000);
            }
        } else {
            // The adapter is on, so a pending timeout dialog is no longer needed.
            if (mHandler.hasMessages(11)) {
                mHandler.removeMessages(11);
            }
            // The target is in the scan map only after onLeScanDevices has seen it; scanning and
            // retries are then stopped before connecting.
            if (!StringUtil.isEmpty(bluetoothMac) && bleUtil != null && bleUtil.getRcBluetoothMap().containsKey(bluetoothMac)) {
                LsToast.show("发送连接请求，请稍后……");
                if (mHandler.hasMessages(1)) {
                    mHandler.removeMessages(1);
                }
                bleUtil.scanLeDevice(false);

                if(mHandler.hasMessages(0)){
                    mHandler.removeMessages(0);
                }

                try {
                    // getRemoteDevice throws on a malformed address, and the catch lets the
                    // scanned device object be used instead.
                    curBluetoothDevice = bleUtil.getmBtAdapter().getRemoteDevice(bluetoothMac);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(curBluetoothDevice == null) {
                    curBluetoothDevice = (BluetoothDevice) bleUtil.getRcBluetoothMap().get(bluetoothMac);
                }

                bleUtil.connectLeDevice(curBluetoothDevice);
            } else {
                // Example: calls one to five schedule a retry after 5 seconds each; the sixth call
                // (scanCount 6) stops waiting and connects to the adapter's device directly, and
                // scanCount is reset only when that lookup gives null.
                scanCount++;
                if (scanCount < 6) {
                    mHandler.sendEmptyMessageDelayed(1, 5000);
                    LsToast.show("正在扫描附近设备，请稍后……");
                } else {
                    closeProgressAllDialog();
                    curBluetoothDevice = bleUtil.getmBtAdapter().getRemoteDevice(bluetoothMac);
                    if (null != curBluetoothDevice) {
                        bleUtil.connectLeDevice(curBluetoothDevice);
                    } else {
                        scanCount = 0;
                        // On Android 6.0 and later, BLE scan results need location access, so the
                        // dialog asks for both GPS and Bluetooth; both buttons only dismiss it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("请手动开启定位和蓝牙")
                                    .setContentText("请您确保GPS定位和蓝牙已开启后，再重新扫描二维码连接！")
                                    .setCancelText(mContext.getString(R.string.cancel))
                                    .setConfirmText(mContext.getString(R.string.sure))
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                        }
                                    }).show();
                        } else {
                            LsToast.show("未扫描到附近设备");
                        }
                    }
                }

            }
        }
    }

    /**
     * Number of connect attempts that did not find the target in the scan map.
     */
    private int scanCount = 0;

    @Override
    public void onLeScanStart() {
    }

    @Override
    public void onLeScanStop() {
    }

    @Override
    public void onLeScanDevices(List<BluetoothDevice> devices) {
        try {
            // Every scanned device is stored in the shared map by address so connectBluetooth can
            // find it; an exception here, such as from getBluetoothClass, shows the
            // restart-Bluetooth toast.
            for (BluetoothDevice bluetoothDevice : devices) {
                bluetoothDevice.getName();
                String address = bluetoothDevice.getAddress();
                bluetoothDevice.getBluetoothClass().getDeviceClass();
                if (bleUtil.getRcBluetoothMap().containsKey(address)) {
                    bleUtil.getRcBluetoothMap().put(address, bluetoothDevice);
                } else {
                    bleUtil.getRcBluetoothMap().put(address, bluetoothDevice);
                }

                // 扫描到目标设备后停止扫描并连接
                if (address.equalsIgnoreCase(bluetoothMac) && isTurnOnConnectBle) {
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
        } catch (Exception e) {
            e.printStackTrace();
            LsToast.show("蓝牙打开失败，请尝试关闭后重启蓝牙！");
        }
        LogUtils.e(TAG, "蓝牙 " + GsonKit.toJson(devices));
    }

    /**
     * 连接成功
     */
    @Override
    public void onConnected(BluetoothDevice mCurDevice) {
        LsToast.show("蓝牙已经连接成功！");
        LogUtils.e("蓝牙", "蓝牙已经连接成功！");
        // The scan loop is no longer needed once connected.
        if (mHandler != null && mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
        bleUtil.isConnected = true;
        // For the scanned lock only, its address is saved under "bluetoothMac_" plus the
        // upper-case device MAC; initBtnStatus(true) then queues the unlock and the 10-second
        // disconnect.
        if (mCurDevice.getAddress().equals(bluetoothMac)) {
            PreferenceUtil.putString("bluetoothMac_" + channelBean.getDeviceMac().toUpperCase(), mCurDevice.getAddress());
        }
        initBtnStatus(true);
    }

    /**
     * 断开连接
     */
    @Override
    public void onDisConnected(BluetoothDevice mCurDevice) {
        LsToast.show("蓝牙已断开连接！");
        // initBtnStatus(false) then drops any pending unlock or disconnect and closes the dialogs.
        bleUtil.isConnected = false;
        LogUtils.e("蓝牙", "onDisConnected！");
        initBtnStatus(false);
    }

    @Override
    public void onConnecting(BluetoothDevice mCurDevice) {
        LsToast.show("连接中……");
        blueToothTextView.setText("连接中");
        blueToothTextView.postInvalidate();
        LogUtils.e("蓝牙", "onConnecting！");
    }

    @Override
    public void onDisConnecting(BluetoothDevice mCurDevice) {
        LsToast.show("断开中……");
        blueToothTextView.setText("断开中");
        blueToothTextView.postInvalidate();
        LogUtils.e("蓝牙", "onDisConnecting！");
    }

    @Override
    public void onStrength(int strenght) {
        LogUtils.e("蓝牙", "onStrength！");
    }

    @Override
    public void onModel(int model) {
        LsToast.show("onModel！");
        LogUtils.e("蓝牙", "onModel！");
    }

    @Override
    public void receiveMsg(byte[] buffer) {
        LogUtils.e(TAG, "蓝牙回传bytes = " + StringUtil.bytesToHexString(buffer));
        // The frame needs at least 15 bytes: byte 4 is the key, byte 5 the check byte and bytes 6
        // to 14 a 9-byte payload; a 14-byte buffer is rejected.
        if (buffer == null || buffer.length < 6 + 9) {
            LogUtils.e(TAG, "解密失败");
            return;
        }
        byte key = buffer[4];
        byte validate = buffer[5];
        byte[] temp = new byte[9];
        System.arraycopy(buffer, 6, temp, 0, temp.length);
        // The value returned by decode for this key and payload must equal the check byte.
        byte decodeValidate = RcEncryption.decode(key, validate, temp);
        if (validate == decodeValidate) {
            LogUtils.e(TAG, "解密成功");
            byte[] sourceAddress = new byte[8];
            // The first 8 payload bytes, as hex, must match the channel's device MAC ignoring
            // case, or the frame is only logged.
            System.arraycopy(temp, 0, sourceAddress, 0, 8);
            String sourceAddressStr = StringUtil.bytesToHexString(sourceAddress);
            if (sourceAddressStr.toUpperCase().equals(channelBean.getDeviceMac().toUpperCase())) {
                int rst = temp[8];
                // Result 2 means unlocked, so the link is dropped; result 1 sends the open command
                // again.
                if (rst == 2) {
                    LsToast.show("开锁成功！");
                    disConnectBluetooth();
                    closeProgressAllDialog();
                } else if(rst == 1){
                    bleUtil.sendOpenDoorByBluetooth(channelBean.getDeviceMac());
                }
            }
            LogUtils.e(TAG, "解密成功 mac = " + sourceAddressStr + " channelBean = " + channelBean.getDeviceMac());
        } else {
            LogUtils.e(TAG, "解密失败");
        }
    }

    @Override
    public void stateOff() {

        // While the adapter is off, the scan loop and connect retries are stopped; stateOn
        // restarts them.
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
        if (mHandler.hasMessages(1)) {
            mHandler.removeMessages(1);
        }
    }

    @Override
    public void stateTurningOff() {

    }

    @Override
    public void stateOn() {
        // Restarts the scan loop; if a connect was wanted, the pending retry is dropped and the
        // connect resumes at once.
        mHandler.sendEmptyMessage(0);
        if (isTurnOnConnectBle){
            if (mHandler.hasMessages(1)) {
                mHandler.removeMessages(1);
            }
            connectBluetooth();
        }
    }

    @Override
    public void stateTurningOn() {

    }
}
