/*
 * Shows one door-lock channel and opens it either through the server or directly over Bluetooth
 * Low Energy. On the server path, the switch button sends a channel operation request, and readMsg
 * decodes server replies (QR permission check, open result, the lock's open-request notice), then
 * reloads the channel from the database and redraws it. On the Bluetooth path, a scanned QR code
 * gives the lock's Bluetooth address in onResult. connectBluetoothCheck then asks the server for
 * permission, or skips that step for listed addresses. connectBluetooth retries until the scan
 * sees the device and connects, and on connection initBtnStatus queues the encrypted open command
 * and a 10 s auto-disconnect. All timed steps run through mHandler message codes, and this
 * fragment installs itself as the listener of the shared BleUtil instance and clears it in
 * onDestroy.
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
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.extension.PopuwindowCustomKey;
import com.pelsatra.ruicher.net.controller.DoorController;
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

/**
 * Implements BleUtil.BTUtilListener so that scan results, connection changes, adapter on/off
 * changes and bytes received from the lock are delivered to this fragment.
 */
public class FragDetailDoorLockHaoLiShiBLE extends BaseFragment implements BleUtil.BTUtilListener {

    @InjectView(R.id.receive_open_request_text)
    private TextView receiveText;
    @InjectView(R.id.frag_detail_switch_btn)
    private ImageView switchBtn;
    @InjectView(R.id.frag_detail_switch_icon)
    private ImageView switchIcon;
    @InjectView(R.id.frag_detail_switch_btn_loading)
    private ImageButton switchBtnLoading;
    @InjectView(R.id.frag_detail_bluetooth_text)
    private TextView blueToothTextView;

    /**
     * Channel being displayed, set from controlModel or reloaded from the database by device MAC
     * and channel number. Its stateTime is nonzero while the lock has a pending open request, and
     * the countdown treats it as a number of seconds.
     */
    private ChannelBean channelBean;
    private ControlModel controlModel;
    /**
     * Lock Bluetooth address in colon form, such as "AA:BB:CC:DD:EE:FF", built in onResult from
     * the QR code; empty or null until a code has been scanned.
     */
    private String bluetoothMac;
    /**
     * Addresses here are stored without colons and are compared after stripping colons from
     * bluetoothMac; a match connects straight away without asking the server for permission.
     */
    private List<String> noNetCheckMacList = new ArrayList<String>() {{
        add("E0E5CFB2F36C");
        add("3CA308938587");
    }};
    /**
     * Menu shown from the title's right button; its item clicks are forwarded to this fragment's
     * onClick, which handles the scan and settings entries.
     */
    private PopuwindowCustomKey popuwindowCustomKey;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_detail_haolishi_ble, null);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            if (outState != null) {
                // Saves the model so that onViewStateRestored can rebuild both controlModel and
                // channelBean after the fragment is recreated.
                outState.putSerializable("controlModel", controlModel);
            }
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        try {
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("controlModel")) {
                    ControlModel controlModel = (ControlModel) savedInstanceState.get("controlModel");
                    // setControlModel also replaces channelBean with the model's bean, so the
                    // restored channel is used by every later step.
                    setControlModel(controlModel);
                }
            }
            super.onViewStateRestored(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        setTitle(Utils.getDeviceDsc(236));
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.app_right_more));

        popuwindowCustomKey = new PopuwindowCustomKey(mContext, false, true,  false);
        popuwindowCustomKey.setListener(new PopuwindowCustomKey.PopuwindownListener() {
            @Override
            public void onClick(View v) {
                FragDetailDoorLockHaoLiShiBLE.this.onClick(v);
            }
        });

        // channelBean must already be set through setControlModel before the view is created,
        // because both init's follow-up steps and setSwitchStatus read it here.
        init();
        setSwitchStatus(channelBean.getChannelState() != 0);

    }
    private void init() {
        LogUtils.e(TAG, "init 方法初始化蓝牙");
        // The BleUtil instance is wired up only once per fragment: the listener and context are
        // attached, and message 0 starts the 12 s periodic scan loop.
        if (bleUtil == null) {
            bleUtil = BleUtil.getInstance();
            bleUtil.setBTUtilListener(this);
            bleUtil.setContext(mContext);
            mHandler.sendEmptyMessage(0);
        }

        try {
            // BleUtil.isConnected is a static flag set by onConnected and onDisConnected. If the
            // current device is already this lock, initBtnStatus(true) sends the open command at
            // once; any exception here is caught and the status is left unchanged.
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
    public void onDestroy() {
        // Drops every pending message (scan loop, retries, countdown, auto-disconnect) so that
        // none runs after destroy, then stops scanning and detaches the listener from the reused
        // BleUtil instance.
        mHandler.removeCallbacksAndMessages(null);
        if (bleUtil != null) {
            bleUtil.scanLeDevice(false);
            bleUtil.setBTUtilListener(null);
        }
        super.onDestroy();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.app_right:
                popuwindowCustomKey.showPopupWindow(view);
                break;
            case R.id.frag_detail_switch_btn:

                // A positive stateTime means the lock has asked to be opened, and only then is the
                // server asked to open it. State 257 is treated as already open, so only a toast
                // is shown.
                if (channelBean != null && channelBean.getStateTime() > 0) {
                    String mac = channelBean.getDeviceMac();
                    int channelNum = channelBean.getChannelNumber();
                    if (channelBean.getChannelState() != 257) {
                        showProgressDialog();
                        // Message 5 closes the progress dialog after 3 s even if no server reply
                        // arrives.
                        mHandler.sendEmptyMessageDelayed(5, 3000);
                        TabControlController.channelOperationRequestCS(mac, channelNum, 1);
                    } else {
                        LsToast.show("门已开！");
                    }
                } else {
                    // With no pending request, a warning tells the user to press the lock's
                    // doorbell key to request a remote unlock; both buttons just dismiss it.
                    final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog.setTitleText("重要提示");
                    sweetAlertDialog.setCancelText(mContext.getString(R.string.cancel));
                    sweetAlertDialog.setConfirmText(mContext.getString(R.string.sure));
                    sweetAlertDialog.showCancelButton(false);
                    sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                        }
                    });
                    sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                        }
                    });
                    sweetAlertDialog.setContentText("请按下智能锁的门铃键，申请远程开锁。");
                    sweetAlertDialog.show();
                }
                break;
            case R.id.popu_custom_key_scan_layout://扫一扫
                // The scanner's result comes back through onResult, which parses the lock's
                // Bluetooth address from the QR text.
                Intent intent = new Intent(mContext, CaptureActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.popu_custom_key_set_layout:
                FragSetting fragSetting = new FragSetting();
                fragSetting.setChannelBean(channelBean, controlModel);
                showFrag(fragSetting);
                break;

        }
    }
    /**
     * Reloads the channel from the database, copies its icon, nickname, state and stateTime into
     * channelBean, and redraws the lock images, request text and title from them.
     */
    @Override
    public void refreshView() {
        super.refreshView();

        String mac = channelBean.getDeviceMac();
        int channelNum = channelBean.getChannelNumber();
        ChannelBean channel = ManagerFactory.getChannelManager().getChannelBeanByMacNum(mac, channelNum);
        if (channel != null) {
            channelBean.setChannelState(channel.getChannelState());
            // This sets the magnet images first; the block below replaces switchBtn's image with
            // the door-lock image for the same state.
            setSwitchStatus(channel.getChannelState() != 0);
        }

        ChannelBean cb = null;
        if (channelBean != null) {
            cb = ManagerFactory.getChannelManager().getChannelBeanByMacNum(
                    channelBean.getDeviceMac(),
                    channelBean.getChannelNumber());
            if (cb != null) {
                channelBean.setIconSn(cb.getIconSn());
                channelBean.setChannelNickName(cb.getChannelNickName());
                channelBean.setChannelState(cb.getChannelState());
                channelBean.setStateTime(cb.getStateTime());
            }
            // State 1 means the door is open. The pending request is treated as served: message
            // 101 stops the loading animation, the request text is hidden, and stateTime is
            // cleared to 0 and saved.
            if (channelBean.getChannelState() == 1) {
                switchIcon.setImageResource(R.mipmap.doorlock_open);
                switchBtn.setImageResource(R.mipmap.detail_doorlock_open);
                mHandler.sendEmptyMessage(101);
                receiveText.setVisibility(View.GONE);
                if (channelBean.getStateTime() != 0) {
                    LogUtils.e(TAG, "门已经开启，无需再次请求开锁了。");
                }
                channelBean.setStateTime(0);
                ManagerFactory.getChannelManager().update(channelBean);
            } else {
                switchIcon.setImageResource(R.mipmap.doorlock_close);
                switchBtn.setImageResource(R.mipmap.detail_doorlock_off);
            }

            // After state 1 stateTime is already 0, so this takes the else branch. A still-pending
            // request (for example stateTime 30 with state 0) starts the per-second countdown
            // instead.
            if (channelBean.getStateTime() > 0) {
                countDownTime();
            } else {
                channelBean.setStateTime(0);
                receiveText.setVisibility(View.GONE);
                ManagerFactory.getChannelManager().update(channelBean);
            }

            if (channelBean != null && cb != null) {
                // The title follows the nickname stored in the database, so a rename made
                // elsewhere shows up here.
                setTitle(cb.getChannelNickName());
            }
        }
    }


    @Override
    public boolean onBack() {
        try {
            if (mHandler.hasMessages(100)) {
                mHandler.removeMessages(100);
            }
            if (mHandler.hasMessages(101)) {
                mHandler.removeMessages(101);
            }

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
            } else {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onBack();
    }

    /**
     * Used on creation, in refreshView and in readMsg; any nonzero state counts as open.
     */
    private void setSwitchStatus(boolean isOpen) {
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
            String mac = channelBean.getDeviceMac();
            int channelNum = channelBean.getChannelNumber();
            ChannelBean channel = ManagerFactory.getChannelManager().getChannelBeanByMacNum(mac, channelNum);
            // channel is dereferenced directly; if the lookup fails, the exception is caught below
            // and the rest of the message handling is skipped.
            channelBean.setChannelState(channel.getChannelState());
            setSwitchStatus(channel.getChannelState() != 0);

            long dratime = System.currentTimeMillis() - time;
            if (dratime < RuicherConfig.delayTime) {
                Utils.RockPhone(mContext);
            }

            /**
             * 扫一扫蓝牙返回
             */
            OperateController.ScanQRCodeOptResponse(msg, new DecodeListener() {
                @Override
                public void onSuccess(Object object) {
                    PBOperator.ScanQRCodeOptRequestCS command = (PBOperator.ScanQRCodeOptRequestCS) object;
                    int state = command.getState();
                    // Only state 1 (permission granted) goes on to connect, and that path keeps
                    // the progress dialog open while connecting. Every other code closes the
                    // dialog, and the listed codes each show their own toast.
                    if (state != 1) {
                        closeProgressAllDialog();
                    }
                    switch (state) {
                        case 1:
                            connectBluetooth();
                            break;
                        case 101:
                            LsToast.show("无权限操作设备");
                            break;
                        case 107:
                            LsToast.show("无权查询用户权限");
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
                        case 37:
                            LsToast.show("用户无此设备");
                            break;
                    }
                }

                @Override
                public void onError(Object object) {

                }
            });

            /**
             * 开锁返回
             */
            DoorController.openDoorResponse(msg, new DecodeListener() {
                @Override
                public void onSuccess(Object object) {

                    PBOperator.ChannelOperationRequestCS command = (PBOperator.ChannelOperationRequestCS) object;
                    if (channelBean != null) {
                        // The reply is applied only if its MAC and channel match this screen. On
                        // state 1, the nickname and icon are refreshed from the database before
                        // update so that the saved row keeps them while stateTime is cleared.
                        if (command.getDeviceMac().equals(channelBean.getDeviceMac()) && command.getDeviceChannel() == channelBean.getChannelNumber()) {
                            channelBean.setChannelState(command.getState());

                            if (channelBean.getChannelState() == 1) {
                                channelBean.setStateTime(0);

                                ChannelBean cb = ManagerFactory.getChannelManager().getChannelBeanByMacNum(
                                        channelBean.getDeviceMac(),
                                        channelBean.getChannelNumber());
                                if (cb != null) {
                                    channelBean.setIconSn(cb.getIconSn());
                                    channelBean.setChannelNickName(cb.getChannelNickName());
                                }
                                ManagerFactory.getChannelManager().update(channelBean);
                            }
                        }
                    }
                    refreshView();
                }

                @Override
                public void onError(Object object) {

                }
            });

            /**
             * 锁接收到开门通知时
             */
            DoorController.receiveOpenDoorResponse(msg, new DecodeListener() {
                @Override
                public void onSuccess(Object object) {
                    PBMessage.RemoteUnlockRequestS command = (PBMessage.RemoteUnlockRequestS) object;
                    if (channelBean != null) {
                        if (command.getMac().equals(channelBean.getDeviceMac()) && command.getChannel() == channelBean.getChannelNumber()) {
                            // The lock's open request carries a timestamp that becomes stateTime;
                            // the countdown below and message 100 show it as remaining seconds.
                            channelBean.setStateTime(command.getTimestamp());
                        }
                    }
                    if (channelBean.getStateTime() > 0) {
                        receiveText.setVisibility(View.VISIBLE);
                        receiveText.setText("请求开门" + channelBean.getStateTime() + "秒");
                        countDownTime();
                    } else {
                        receiveText.setVisibility(View.GONE);
                        stopAnimation();
                    }

                    refreshView();
                }

                @Override
                public void onError(Object object) {

                }
            });
            // Replaces channelBean with the database row, so the redraw that follows uses what the
            // handlers above saved.
            updateChannelBean();
            refreshView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateChannelBean() {
        updateChannelBean(null);
    }

    /**
     * A non-null argument replaces channelBean outright. With null, the channel is reloaded by MAC
     * and channel number, and the current bean is kept if there is no row.
     */
    public void updateChannelBean(ChannelBean newCb) {
        if (newCb != null) {
            channelBean = newCb;
        } else if (channelBean != null) {
            ChannelBean cb = ManagerFactory.getChannelManager().getChannelBeanByMacNum(
                    channelBean.getDeviceMac(),
                    channelBean.getChannelNumber());
            if (cb != null) {
                channelBean = cb;
            }
        }
    }
    private long time = 0;
    /**
     * Message codes: 0 scans every 12 s, 1 retries the connection, 2 disconnects, 3 sends the open
     * command, 4 checks permission, 5 closes dialogs, 11 asks the user to enable Bluetooth, 100
     * ticks the countdown and 101 stops the loading animation.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 周期性扫描附近蓝牙设备
                    if (bleUtil != null) {
                        bleUtil.scanLeDevice(true);
                        // Any queued scan is removed before the next one is posted 12 s later, so
                        // at most one scan loop stays pending.
                        if (mHandler.hasMessages(0)) {
                            mHandler.removeMessages(0);
                        }
                        mHandler.sendEmptyMessageDelayed(0, 12000);
                    }
                    break;
                case 1:
                    // 连接蓝牙
                    connectBluetooth();
                    break;
                case 2://断开连接
                    disConnectBluetooth();
                    break;
                case 3:
                    sendOpenDoorByBluetooth(channelBean.getDeviceMac());
                    break;
                case 4:
                    // Same decision as connectBluetoothCheck, but without showing a progress
                    // dialog first.
                    if (!StringUtil.isEmpty(bluetoothMac) && noNetCheckMacList.contains(bluetoothMac.replaceAll(":", ""))) {
                        connectBluetooth();
                    } else {
                        OperateController.ScanQRCodeOptRequest(channelBean.getDeviceMac(), channelBean.getChannelNumber());
                    }
                    break;
                case 5:
                    closeProgressAllDialog();
                    break;
                case 11://手动打开蓝牙
                    // The existing dialog is reused while it is showing, so repeated messages 11
                    // do not stack dialogs.
                    if (sweetAlertDialog == null || !sweetAlertDialog.isShowing()) {
                        sweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialog.setTitleText("请手动打开蓝牙");
                        sweetAlertDialog.setContentText("由于睿橙管家无法打开您的蓝牙，所以无法使用该功能，请您手动开启蓝牙。");
                    }
                    sweetAlertDialog.show();
                    break;
                case 100: {
                    if (channelBean != null) {
                        // Remaining = stateTime - seconds since the time stored under the key
                        // "mac_channel". For example, stateTime 60 stored 15 s ago shows 45, then
                        // a tick is posted every second until the result is 0 or less and the text
                        // is hidden.
                        long time = channelBean.getStateTime();
                        long oldTime = PreferenceUtil.getLong(channelBean.getDeviceMac() + "_" + channelBean.getChannelNumber());
                        long haoshi = (System.currentTimeMillis() - oldTime) / 1000;
                        if (time - haoshi <= 0) {
                            receiveText.setVisibility(View.GONE);
                        } else {
                            receiveText.setVisibility(View.VISIBLE);
                            receiveText.setText("请求开门" + (time - haoshi) + "秒");
                            // The queued tick is removed before a new one is posted, so
                            // countDownTime called again does not start a second countdown.
                            mHandler.removeMessages(100);
                            mHandler.sendEmptyMessageDelayed(100, 1000);
                        }
                    }
                }
                break;
                case 101:
                    mHandler.removeMessages(101);
                    stopAnimation();
                    break;
            }
        }
    };
    long disConnectTime = 0;
    /**
     * Runs the first tick at once; message 100 then reschedules itself each second while time
     * remains.
     */
    public void countDownTime() {
        mHandler.sendEmptyMessage(100);
    }

    private SweetAlertDialog sweetAlertDialog;

    /**
     * Swaps the loading button back to the static switch button and clears its animation; it runs
     * directly and through message 101.
     */
    public void stopAnimation() {
        switchBtn.setVisibility(View.VISIBLE);
        switchBtnLoading.setVisibility(View.GONE);
        // 停止动画
        switchBtnLoading.clearAnimation();
    }

    private BluetoothDevice curBluetoothDevice;
    private BleUtil bleUtil;
    /**
     * Connection callbacks may arrive off the main thread, so the label and messages are updated
     * through runOnUiThread. If the fragment is detached, getActivity() fails and the exception is
     * caught.
     */
    private void initBtnStatus(final boolean isConnected) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isConnected) {
                            blueToothTextView.setText("已连接");
                            // Once connected, the open command (message 3) goes out at once and
                            // the link is dropped after 10 s (message 2) if the lock does not
                            // reply first.
                            mHandler.sendEmptyMessageDelayed(2, 10000);
                            mHandler.sendEmptyMessage(3);
                        } else {
                            blueToothTextView.setText("已断开");
                            // On disconnect, any queued open command and auto-disconnect are
                            // cancelled so that they cannot act on a later connection.
                            if (mHandler.hasMessages(2)) {
                                mHandler.removeMessages(2);
                            }
                            if (mHandler.hasMessages(3)) {
                                mHandler.removeMessages(3);
                            }
                            closeProgressAllDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送蓝牙开锁指令
     */
    private void sendOpenDoorByBluetooth(String deviceMac) {
        try {
            // The 13-byte packet is laid out as: [0] the length 13, [1..3] the packet type bytes,
            // [4] a random pri byte, [5] the key byte, [6..12] the encoded payload.
            byte[] bpri = new byte[1];
            // Math.random()*250 lies in [0, 250), and after the int cast and the subtraction of
            // 128 the byte ranges from -128 to 121.
            bpri[0] = (byte) ((int) (Math.random() * 250) - 128);
            byte[] bytes = new byte[13];
            int len = 0;
            //长度
            bytes[len++] = (byte) bytes.length;
            //包类型
            bytes[len++] = (byte) 0xEC;
            bytes[len++] = (byte) 0;
            bytes[len++] = (byte) 1;
            //pri随机数
            bytes[len++] = bpri[0];

            byte[] bkey = new byte[1];
            bkey[0] = (byte) 0x00;
            byte[] bmac = new byte[]{(byte) 0x02, (byte) 0x03, (byte) 0x80, (byte) 0x90, (byte) 0x36, (byte) 0x0D};
            // The payload is a 0x01 byte followed by the six bytes of bmac, 7 bytes in all, which
            // fills bytes[6..12] if encode keeps the length. A longer result overruns the array,
            // and that exception is caught below.
            byte[] bufferOld = new byte[bmac.length + 1];
            bufferOld[0] = 0x01;
            System.arraycopy(bmac, 0, bufferOld, 1, bmac.length);
            LogUtils.e(TAG, "加密前bytes = " + StringUtil.bytesToHexString(bufferOld));

            // pri and bkey are also written in clear into bytes[4] and bytes[5], and receiveMsg
            // reads the lock's reply with the same layout.
            byte[] buffer = RcEncryption.encode(bpri, bkey, bufferOld);
            bytes[len++] = bkey[0];
            for (byte aBuffer : buffer) {
                bytes[len++] = aBuffer;
            }
            bleUtil.sendMsg(bytes);

            LogUtils.e(TAG, "加密后bytes = " + StringUtil.bytesToHexString(bytes));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "发送蓝牙数据失败");
        }
    }

    /**
     * Counts connect attempts made before the scan has seen the lock; it persists between calls
     * and decides when connectBluetooth stops waiting and tries the address directly.
     */
    private int scanCount = 0;
    /**
     * Listed addresses connect at once. Any other address first asks the server, whose reply
     * readMsg decodes, and there state 1 calls connectBluetooth.
     */
    private void connectBluetoothCheck() {
        showProgressDialog();
        if (!StringUtil.isEmpty(bluetoothMac) && noNetCheckMacList.contains(bluetoothMac.replaceAll(":", ""))) {
            connectBluetooth();
        } else {
            OperateController.ScanQRCodeOptRequest(channelBean.getDeviceMac(), channelBean.getChannelNumber());
        }

    }
    private void disConnectBluetooth() {
        // Clearing this flag stops later scan results and adapter turn-on events from starting a
        // new connection.
        isTurnOnConnectBle = false;
        if (mHandler.hasMessages(2)) {
            mHandler.removeMessages(2);
        }
        if (bleUtil != null) {
            bleUtil.disConnGatt();
        }
        // Records when the last disconnect was requested.
        disConnectTime = System.currentTimeMillis();

        closeProgressAllDialog();
    }

    /**
     * True from connectBluetooth until disConnectBluetooth; it gates the reconnect in
     * onLeScanDevices and stateOn.
     */
    private boolean isTurnOnConnectBle = false;
    @Override
    public void onResult(Bundle bundle) {
        // Expects scanner text of the form "RC|LOCK|002|<device MAC in upper case>|<12-char
        // address>". For example, a last field "AABBCCDDEEFF" becomes bluetoothMac
        // "AA:BB:CC:DD:EE:FF". Text with fewer fields throws, and the exception is caught.
        if (bundle != null) {
            if (bundle.containsKey("result") &&
                    bundle.containsKey("type")) {
                String result = bundle.getString("result");
                LogUtils.e(TAG, "result = " + result);
                bundle.getString("type");
                if (StringUtil.isEmpty(result)) {
                    return;
                }
                try {
                    String[] rs = result.split("\\|");
                    if (rs[0].equals("RC") && rs[1].equals("LOCK") && rs[2].equals("002")
                            && rs[3].equals(channelBean.getDeviceMac().toUpperCase())) {
                        if (!StringUtil.isEmpty(rs[4])) {
                            String bmc = rs[4];
                            // Only a 12-character address is accepted; the compared literal has 12
                            // characters.
                            if (bmc.length() == "60640591643B".length()) {
                                bluetoothMac = "";
                                bluetoothMac += bmc.charAt(0) + "" + bmc.charAt(1) + ":";
                                bluetoothMac += bmc.charAt(2) + "" + bmc.charAt(3) + ":";
                                bluetoothMac += bmc.charAt(4) + "" + bmc.charAt(5) + ":";
                                bluetoothMac += bmc.charAt(6) + "" + bmc.charAt(7) + ":";
                                bluetoothMac += bmc.charAt(8) + "" + bmc.charAt(9) + ":";
                                bluetoothMac += bmc.charAt(10) + "" + bmc.charAt(11);
                                LogUtils.e(TAG, "bluetoothMac = " + bluetoothMac);

                                connectBluetoothCheck();
                                // Starting the scan loop fills BleUtil's device map, which
                                // connectBluetooth checks before it connects.
                                mHandler.sendEmptyMessage(0);
                            }
                        } else if (rs[4].equals(bluetoothMac.toUpperCase().replace(":", ""))) {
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
        this.controlModel = controlModel;
        // The model's bean must be a ChannelBean, otherwise the cast throws. This must run before
        // onCoreViewCreated, which reads channelBean.
        channelBean = (ChannelBean) controlModel.getBean();
    }
    private void connectBluetooth() {
        showProgressDialog();
        isTurnOnConnectBle = true;
        // If the adapter is off, the listener is attached again and message 11 is posted to ask
        // the user to enable Bluetooth after 15 s; stateOn calls back here once the adapter turns
        // on.
        if (bleUtil != null && bleUtil.getmBtAdapter() != null && !bleUtil.getmBtAdapter().isEnabled()) {
            bleUtil = BleUtil.getInstance();
            bleUtil.setBTUtilListener(this);
            bleUtil.setContext(mContext);
            LsToast.show("正在打开蓝牙，请稍后……");
            if (!mHandler.hasMessages(11)) {
                mHandler.sendEmptyMessageDelayed(11, 15000);
            }
        } else {
            // With the adapter on, the pending manual-enable prompt is cancelled.
            if (mHandler.hasMessages(11)) {
                mHandler.removeMessages(11);
            }
            if (StringUtil.isEmpty(bluetoothMac) || bleUtil == null ||
                    !bleUtil.getRcBluetoothMap().containsKey(bluetoothMac)) {
                // With scanCount 1 to 5, message 1 retries every 5 s. The sixth call, about 25 s
                // in, stops waiting and connects to the address directly.
                scanCount++;
                if (scanCount < 6) {
                    mHandler.sendEmptyMessageDelayed(1, 5000);
                    LsToast.show("正在扫描附近设备，请稍后……");
                } else {
                    closeProgressAllDialog();
                    curBluetoothDevice = bleUtil.getmBtAdapter().getRemoteDevice(bluetoothMac);
                    if (curBluetoothDevice != null) {
                        bleUtil.connectLeDevice(curBluetoothDevice);
                    } else {
                        scanCount = 0;
                        int version_sdk = Build.VERSION.SDK_INT;
                        // From API 23, Android BLE scans also need location, so the user is asked
                        // to turn on location and Bluetooth and scan the QR code again.
                        if (version_sdk >= 23) {
                            new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("请手动开启定位和蓝牙")
                                    .setContentText("请您确保GPS定位和蓝牙已开启后，再重新扫描二维码连接！")
                                    .setCancelText(mContext.getString(R.string.cancel)).setConfirmText(mContext.getString(R.string.sure))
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
            } else {
                LsToast.show("发送连接请求，请稍后……");
                // Once the device has been seen, retries and scanning stop before connecting. The
                // adapter's device for the address is preferred, with the scanned BluetoothDevice
                // as a fallback.
                if (mHandler.hasMessages(1)) {
                    mHandler.removeMessages(1);
                }
                bleUtil.scanLeDevice(false);
                if (mHandler.hasMessages(0)) {
                    mHandler.removeMessages(0);
                }
                try {
                    curBluetoothDevice = bleUtil.getmBtAdapter().getRemoteDevice(bluetoothMac);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (curBluetoothDevice == null) {
                    curBluetoothDevice = (BluetoothDevice) bleUtil.getRcBluetoothMap().get(bluetoothMac);
                }
                bleUtil.connectLeDevice(curBluetoothDevice);
            }
        }
    }

    /**
     * Set only by the adapter state callbacks; true between stateTurningOn and the next state
     * change.
     */
    boolean isOpening = false;

    @Override
    public void onLeScanStart() {

    }

    @Override
    public void onLeScanStop() {

    }

    @Override
    public void onLeScanDevices(List<BluetoothDevice> list) {
        try {
            String mac;
            for (BluetoothDevice device : list) {
                device.getName();
                mac = device.getAddress();
                device.getBluetoothClass().getDeviceClass();
                if (bleUtil.getRcBluetoothMap().containsKey(mac)) {
                    bleUtil.getRcBluetoothMap().put(mac, device);
                } else {
                    bleUtil.getRcBluetoothMap().put(mac, device);
                }
                if (mac.equalsIgnoreCase(bluetoothMac) && isTurnOnConnectBle) {
                    // The device is now in the map, so connectBluetooth takes its connect branch
                    // instead of scheduling another retry.
                    connectBluetooth();

                    if (mHandler.hasMessages(0)) {
                        mHandler.removeMessages(0);
                    }
                    if (mHandler.hasMessages(1)) {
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
        LogUtils.e(TAG, "蓝牙 " + GsonKit.toJson(list));
    }

    @Override
    public void onConnected(BluetoothDevice mCurDevice) {
        LsToast.show("蓝牙已经连接成功！");
        LogUtils.e("蓝牙", "蓝牙已经连接成功！");
        if (mHandler != null && mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }

        BleUtil.isConnected = true;
        if (mCurDevice.getAddress().equals(bluetoothMac)) {
            PreferenceUtil.putString("bluetoothMac_" + channelBean.getDeviceMac().toUpperCase(), mCurDevice.getAddress());
        }
        initBtnStatus(true);
    }

    @Override
    public void onDisConnected(BluetoothDevice mCurDevice) {
        LsToast.show("蓝牙已断开连接！");
        BleUtil.isConnected = false;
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
    public void onStrength(int strength) {
        LogUtils.e("蓝牙", "onStrength！");
    }

    @Override
    public void onModel(int model) {
        LsToast.show("onModel！");
        LogUtils.e("蓝牙", "onModel！");
    }

    @Override
    public void receiveMsg(byte[] bytes) {
        LogUtils.e(TAG, "蓝牙回传bytes = " + StringUtil.bytesToHexString(bytes));
        byte pri = bytes[4];
        byte key = bytes[5];
        byte[] bm = new byte[8];
        System.arraycopy(bytes, 6, bm, 0, bm.length);
        byte ckey = RcEncryption.decode(pri, key, bm);
        LogUtils.e(TAG, "解密开锁 pri = " + pri + " key = " + key + " ckey = " + ckey);
        if (key == ckey) {
            LogUtils.e(TAG, "解密成功 bm = " + StringUtil.bytesToHexString(bm));
            // A bm[3] equal to 0x86 is reported as a successful unlock, and any other value as the
            // door being double-locked.
            if (bm[3] == (byte) 0x86) {
                LsToast.show("开锁成功！");
            } else {
                LsToast.show("开锁失败-门已反锁");
            }
        } else {
            LogUtils.e(TAG, "解密失败");
        }
        // Every reply ends the connection, whether or not it decoded, so the 10 s auto-disconnect
        // is cancelled as well.
        disConnectBluetooth();
        closeProgressAllDialog();
    }

    @Override
    public void stateOff() {
        isOpening = false;
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
        if (mHandler.hasMessages(1)) {
            mHandler.removeMessages(1);
        }
        disConnectBluetooth();
    }

    @Override
    public void stateTurningOff() {
        isOpening = false;
    }

    @Override
    public void stateOn() {
        isOpening = false;
        mHandler.sendEmptyMessage(0);
        if (isTurnOnConnectBle) {
            if (mHandler.hasMessages(1)) {
                mHandler.removeMessages(1);
            }
            connectBluetooth();
        }
    }

    @Override
    public void stateTurningOn() {
        isOpening = true;
    }

}
