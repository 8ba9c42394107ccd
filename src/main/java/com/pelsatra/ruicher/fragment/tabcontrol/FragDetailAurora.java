/*
 * Shows a detail page for one metering power socket channel. It draws eight reading rows, decodes
 * a hex reading string into them, and sends on/off commands for the main channel and for outlets 1
 * and 2 of the same device through PowerController. Before Bluetooth is used, a scanned QR code
 * supplies the socket's Bluetooth address and the server is asked who holds the device; only then
 * does the page scan for and connect to that address through the shared BleUtil. A Handler drives
 * the timed work: a repeating scan loop, connect retries and a delayed prompt to turn Bluetooth
 * on. setControlModel must run before the view is created, since nearly every method reads
 * channelBean, and both server replies and Bluetooth events end by redrawing the buttons and rows.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import Common.PBMessage;

import Operator.PBOperator;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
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

public class FragDetailAurora extends BaseFragment implements BleUtil.BTUtilListener
{
    //扫描二维码页面的requestCode
    public static final int SCANNIN_GREQUEST_CODE = 1; //打开扫描界面请求码

    @InjectView(R.id.frag_detail_power_device_switch)
    private ImageView imageViewSwitch;//电源开关

    /**
     * Set by setControlModel; when it is null the title falls back to a generic device name and no
     * stored Bluetooth address is loaded.
     */
    private ControlModel controlModel;

    /**
     * Channel taken from controlModel's bean; every main switch command, server query and reply
     * filter uses its device MAC and channel number.
     */
    private ChannelBean channelBean;

    /**
     * Outlet 1 of the same device MAC, read from the database by setControlModel and again on
     * every refreshView; drives buttonLeft and may be null.
     */
    private ChannelBean channelBean1;

    /**
     * Outlet 2 of the same device MAC, loaded the same way; drives buttonRight and may be null.
     */
    private ChannelBean channelBean2;

    /**
     * Shows the main channel's state together with imageViewSwitch; it is also the tap target for
     * turning that channel on or off and is visible only while connected.
     */
    @InjectView(R.id.frag_detail_power_device_btn_switch)
    private ImageView btnSwitch; //电源开关

    /**
     * Scan button, shown in place of btnSwitch while Bluetooth is not connected.
     */
    @InjectView(R.id.frag_detail_power_device_btn_scan)
    private ImageView btnSacn;

    private LayoutInflater layoutInflater;
    @InjectView(R.id.frag_detail_power_device_left_panel)
    private LinearLayout leftPanel;

    @InjectView(R.id.frag_detail_power_device_right_panel)
    private LinearLayout rightPanel;

    @InjectView(R.id.frag_detail_power_device_btn_switch_right)
    private Button buttonRight;//双路右边的开关

    @InjectView(R.id.frag_detail_power_device_btn_switch_left)
    private Button buttonLeft;//双路左边的开关

    /**
     * Shared BLE helper, set up in init and fetched again in connectBluetooth when the adapter is
     * off; its listener is cleared in onDestroy.
     */
    private BleUtil bleUtil;

    /**
     * Bluetooth address of the socket in colon form such as "A1:B2:C3:D4:E5:F6"; loaded from
     * preferences, replaced by a scanned QR code, and compared with scan results and the connected
     * device.
     */
    private String bluetoothMac;

    private BluetoothDevice curBluetoothDevice;

    /**
     * Scan results keyed by the address BluetoothDevice.getAddress reports; a later report for the
     * same address replaces the earlier one, and connectBluetooth connects straight away only when
     * bluetoothMac is an exact key here.
     */
    private Map<String, BluetoothDevice> rcBluetoothMap = new HashMap<>();

    /**
     * Holds the two outlet buttons; shown only while connected to a device whose class is 251.
     */
    @InjectView(R.id.frag_detail_power_device_btn_switch_panel)
    private LinearLayout switchPanel;

    private boolean isClear = false;

    /**
     * Kept in a field so a prompt that is already showing is reused instead of a new one being
     * built.
     */
    private SweetAlertDialog sweetAlertDialog;
    /**
     * Value views of the eight rows built in onCoreViewCreated: indices 0 to 3 are voltage, power
     * factor, active power and total energy on the left, 4 to 7 are current, frequency, CO2 and
     * Bluetooth state on the right, so the last entry is the connection status row.
     */
    private List<TextView> listValueText = new ArrayList<>();

    //处理蓝牙连接
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Message codes: 0 runs one BLE scan and queues itself again every 12 seconds, 1
            // retries connectBluetooth, and 11 shows the enable-Bluetooth prompt that
            // connectBluetooth queues 15 seconds after finding the adapter off.
            switch (msg.what)
            {
                case 0:
                    // The loop keeps rescanning until onBack, onDestroy, stateOff or a matching
                    // scan result removes message 0; with no bleUtil it stops after this pass.
                    if (bleUtil != null)
                    {
                        bleUtil.scanLeDevice(true);
                        mHandler.sendEmptyMessageDelayed(0, 12000);
                    }

                    break;
                case 1:
                    connectBluetooth();
                    break;
                case 11:
                    // If a prompt is already showing it is shown again rather than a second being
                    // stacked on top.
                    if (sweetAlertDialog == null || !sweetAlertDialog.isShowing())
                    {
                        //提示手动打开蓝牙
                        sweetAlertDialog = new SweetAlertDialog(mContext, 1);
                        sweetAlertDialog.setTitleText("请手动打开蓝牙");
                        sweetAlertDialog.setContentText("由于睿橙管家无法打开您的蓝牙，所以无法使用该功能，请您手动开启蓝牙。");
                    }
                    sweetAlertDialog.show();
                    break;
            }
        }
    };

    private int scanCount = 0;//不断扫描的次数

    private boolean isTurnOnConnectBle = false;//是否需要打开蓝牙连接

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_detail_power_device, null);
        // Kept because the reading rows are inflated later, in onCoreViewCreated.
        this.layoutInflater = inflater;
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState)
    {
        if (controlModel != null)
        {
            setTitle(controlModel.getName());
            // Restores the Bluetooth address that onConnected saved for this device MAC, so a
            // socket connected before can be matched without scanning a code again.
            bluetoothMac = PreferenceUtil.getString("bluetoothMac_" + channelBean.getDeviceMac().toUpperCase());
        }
        else
        {
            setTitle(Utils.getDeviceDsc(201));
        }

        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.custom_key_logo_set));

        try
        {
            // Keeps the screen on while the page is open; onBack clears the flag.
            getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        //左
        for (int i = 0; i < 4; i++)
        {
            // Every row comes from the same item layout, with its label and value views found by
            // the tags "name" and "value"; the order of adding fixes the indices that decodeInfo
            // and initBtnStatus write to.
            View view1 = layoutInflater.inflate(R.layout.frag_detail_power_item_dsc, null);
            switch (i)
            {
                case 0:
                    ((TextView) view1.findViewWithTag("name")).setText("电压：");
                    break;
                case 1:
                    ((TextView) view1.findViewWithTag("name")).setText("功率因数：");
                    break;
                case 2:
                    ((TextView) view1.findViewWithTag("name")).setText("有功功率：");
                    break;
                case 3:
                    ((TextView) view1.findViewWithTag("name")).setText("有功总电能：");
                    break;
            }
            listValueText.add((TextView) view1.findViewWithTag("value"));
            leftPanel.addView(view1);
        }

        //右
        for (int i = 0; i < 4; i++)
        {
            View view1 = layoutInflater.inflate(R.layout.frag_detail_power_item_dsc, null);
            switch (i)
            {
                case 0:
                    ((TextView) view1.findViewWithTag("name")).setText("电流：");
                    break;
                case 1:
                    ((TextView) view1.findViewWithTag("name")).setText("频率：");
                    break;
                case 2:
                    ((TextView) view1.findViewWithTag("name")).setText("二氧化碳排量：");
                    break;
                case 3:
                    ((TextView) view1.findViewWithTag("name")).setText("蓝牙连接状态：");
                    break;
            }
            // Right-hand rows are appended after the left ones and take indices 4 to 7, ending
            // with the Bluetooth state row that other methods reach as size - 1.
            listValueText.add((TextView) view1.findViewWithTag("value"));
            rightPanel.addView(view1);
        }

        // init must come after the rows are built, because initBtnStatus writes into
        // listValueText.
        init();

        initSwitchState();

        decodeInfo(channelBean.getInfo());
    }

    private void init()
    {
        // The fragment registers itself as BleUtil's listener and starts the scan loop with
        // message 0 only on first setup.
        if (bleUtil == null)
        {
            bleUtil = BleUtil.getInstance();
            bleUtil.setBTUtilListener(this);
            bleUtil.setContext(mContext);

            mHandler.sendEmptyMessage(0);
        }

        try
        {
            // Treated as connected only when BleUtil reports a link and its current device has the
            // stored address; if a link is reported with no current device, the null dereference
            // is caught and logged and neither button state is applied.
            if (bleUtil.isConnected && bleUtil.getmCurDevice().getAddress().equals(bluetoothMac))
            {
                initBtnStatus(true);
            }
            else
            {
                initBtnStatus(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initBtnStatus(final boolean isConnected)
    {
        try
        {
            // Posted to the UI thread so the Bluetooth callbacks onConnected and onDisConnected
            // can call it as well.
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isConnected)
                    {
                        btnSacn.setVisibility(View.GONE);
                        btnSwitch.setVisibility(View.VISIBLE);
                        listValueText.get(listValueText.size() - 1).setText("已连接");
                        // On each connect the page asks the server for the device with mode 2; the
                        // reply is handled in readMsg.
                        PowerController.requestPowerDevice(channelBean.getDeviceMac(), channelBean.getChannelNumber(), 2);
                        if (channelBean != null && channelBean.getDeviceclas() == 251)
                        {
                            switchPanel.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        btnSacn.setVisibility(View.VISIBLE);
                        btnSwitch.setVisibility(View.GONE);

                        // Clears every reading except the last row, which gets the disconnected
                        // label just after.
                        for (int i = 0; i < listValueText.size() - 1; i++)
                        {
                            listValueText.get(i).setText("");
                        }

                        listValueText.get(listValueText.size() - 1).setText("已断开");
                        // INVISIBLE rather than GONE keeps the panel's space in the layout.
                        switchPanel.setVisibility(View.INVISIBLE);
                    }

                    // Ends any progress dialog left by connectBluetooth or connectBluetoothCheck.
                    closeProgressAllDialog();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void initSwitchState()
    {
        if (channelBean != null)
        {
            // State 0 shows the off images; any other value shows on.
            if (channelBean.getChannelState() == 0)
            {
                imageViewSwitch.setImageResource(R.mipmap.icon_off);

                btnSwitch.setImageResource(R.mipmap.frag_detail_power_device_img_btn_swtich_off);
            }
            else
            {
                imageViewSwitch.setImageResource(R.mipmap.icon_on);
                btnSwitch.setImageResource(R.mipmap.frag_detail_power_device_img_btn_swtich);
            }

            // Redraws the readings from the channel's stored info, which readMsg updates after a
            // switch reply.
            decodeInfo(channelBean.getInfo());
        }

        // The left button reflects outlet 1; a missing outlet leaves the button as it is.
        if (channelBean1 != null)
        {
            if (channelBean1.getChannelState() == 0)
            {
                // setBackground exists from API 16; older versions use setBackgroundDrawable with
                // the same drawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                {
                    buttonLeft.setBackground(getResources().getDrawable(R.drawable.bg_button_white_gary_right));
                }
                else
                {
                    buttonLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_white_gary_right));
                }
                buttonLeft.setTextColor(getResources().getColor(R.color.aurora_text_color));
            }
            else
            {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                {
                    buttonLeft.setBackground(getResources().getDrawable(R.drawable.bg_button_white_gary_right_blue));
                }
                else
                {
                    buttonLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_white_gary_right_blue));
                }
                buttonLeft.setTextColor(getResources().getColor(R.color.aurora_text_color_select));
            }
        }

        // The right button reflects outlet 2, with the same off/on rule and styling.
        if (channelBean2 != null)
        {
            if (channelBean2.getChannelState() == 0)
            {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                {
                    buttonRight.setBackground(getResources().getDrawable(R.drawable.bg_button_white_gary_left));
                }
                else
                {
                    buttonRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_white_gary_left));
                }

                buttonRight.setTextColor(getResources().getColor(R.color.aurora_text_color));
            }
            else
            {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                {
                    buttonRight.setBackground(getResources().getDrawable(R.drawable.bg_button_white_gary_left_blue));
                }
                else
                {
                    buttonRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_white_gary_left_blue));
                }
                buttonRight.setTextColor(getResources().getColor(R.color.aurora_text_color_select));
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.app_left:
                // The title bar's left button goes back through onBack, which also stops the scan
                // loop.
                onBack();
                break;
            case R.id.app_right:
                FragSetting fragSetting = new FragSetting();
                fragSetting.setChannelBean(channelBean, controlModel);
                showFrag(fragSetting);
                break;
            case R.id.frag_detail_power_device_btn_switch:
                //控制插座开关操作
                if (channelBean.getChannelState() == 0)
                {//0 未开启，1已开启
                    //打开
                    PowerController.requestOperationDevice(channelBean.getDeviceMac(), channelBean.getChannelNumber(), 1);
                }
                else
                {
                    //关闭
                    new SweetAlertDialog(getActivity(), 3).setTitleText("确定关闭设备电源？").setContentText("").setCancelText(mContext.getString(R.string.cancel)).setConfirmText(mContext.getString(R.string.sure)).showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick(SweetAlertDialog sDialog)
                        {
                            sDialog.cancel();
                        }
                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick(SweetAlertDialog sDialog)
                        {
                            // Turning off is sent only after the user confirms; the new state is
                            // drawn when the server reply reaches readMsg, not here.
                            PowerController.requestOperationDevice(channelBean.getDeviceMac(), channelBean.getChannelNumber(), 0);

                            sDialog.cancel();
                        }
                    }).show();
                }

                break;
            case R.id.frag_detail_power_device_btn_scan:
                //扫描二维码
                Intent intent = new Intent(mContext, CaptureActivity.class);
                // Starts the QR scanner; a scanned code naming this device's MAC leads to the
                // server check and Bluetooth connect in onResult.
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                break;
            // The outlet buttons send to fixed channel numbers, 2 for the right button and 1 for
            // the left, turning the outlet on when its state is 0 and off otherwise, with no
            // confirmation.
            case R.id.frag_detail_power_device_btn_switch_right:
                //控制插座开关操作
                if (channelBean2 != null)
                {
                    if (channelBean2.getChannelState() == 0)
                    {//0 未开启，1已开启
                        //打开
                        PowerController.requestOperationDevice(channelBean2.getDeviceMac(), 2, 1);
                    }
                    else
                    {
                        //关闭
                        PowerController.requestOperationDevice(channelBean2.getDeviceMac(), 2, 0);
                    }
                }
                else
                    LsToast.show("设备不存在2");

                break;
            case R.id.frag_detail_power_device_btn_switch_left:
                //控制插座开关操作
                if (channelBean1 != null)
                {
                    if (channelBean1.getChannelState() == 0)
                    {//0 未开启，1已开启
                        //打开
                        PowerController.requestOperationDevice(channelBean1.getDeviceMac(), 1, 1);
                    }
                    else
                    {
                        //关闭
                        PowerController.requestOperationDevice(channelBean1.getDeviceMac(), 1, 0);
                    }
                }
                else
                    LsToast.show("设备不存在1");
                break;
        }
    }

    @Override
    public boolean onBack()
    {
        // The scan is stopped only when the loop is still queued; messages 11 and 1 are dropped so
        // no prompt or retry fires after leaving.
        if (mHandler.hasMessages(0))
        {
            mHandler.removeMessages(0);
            bleUtil.scanLeDevice(false);
        }
        if (mHandler.hasMessages(11))
        {
            mHandler.removeMessages(11);
        }
        if (mHandler.hasMessages(1))
        {
            mHandler.removeMessages(1);
        }

        try
        {
            getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return super.onBack();
    }

    @Override
    public void onDestroy()
    {
        // Stops the scan loop and pending messages however the page is closed.
        mHandler.removeCallbacksAndMessages(null);
        if (bleUtil != null)
        {
            bleUtil.scanLeDevice(false);
            bleUtil.setBTUtilListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResult(Bundle bundle)
    {
        // Only a bundle carrying both keys, with a non-empty result string, goes on.
        if (bundle != null && bundle.containsKey("result") && bundle.containsKey("type"))
        {
            String result = bundle.getString("result");
            LogUtils.e(TAG, "result = " + result);
            bundle.getString("type");
            if (!StringUtil.isEmpty(result))
            {
                try
                {
                    //RC|JGQGJ|001|MAC地址|无线模块MAC

                    String[] rs = result.split("\\|");
                    // Accepted only when the first three fields match exactly and the fourth
                    // equals this channel's device MAC upper-cased; the comparison is
                    // case-sensitive. Too few fields throw ArrayIndexOutOfBoundsException, which
                    // the catch logs.
                    if (rs[0].equals("RC") && rs[1].equals("JGQGJ") && rs[2].equals("001") && rs[3].equals(channelBean.getDeviceMac().toUpperCase()))
                    {
                        if (!StringUtil.isEmpty(rs[4]))
                        {
                            String bmc = rs[4];

                            // The fifth field must have exactly 12 characters, the length of the
                            // literal; any other length is ignored without a message.
                            if (bmc.length() == "60640591643B".length())
                            {
                                //每两个字符之间加上冒号
                                String chars = bmc;
                                // Rebuilds the colon form that getRemoteDevice and the scan map
                                // keys use. For example, "a1b2c3d4e5f6" becomes
                                // "A1:B2:C3:D4:E5:F6". Letters are upper-cased.
                                bluetoothMac = "";
                                int pos = 0;
                                bluetoothMac += chars.charAt(pos++);
                                bluetoothMac += chars.charAt(pos++) + ":";
                                bluetoothMac += chars.charAt(pos++);
                                bluetoothMac += chars.charAt(pos++) + ":";
                                bluetoothMac += chars.charAt(pos++);
                                bluetoothMac += chars.charAt(pos++) + ":";
                                bluetoothMac += chars.charAt(pos++);
                                bluetoothMac += chars.charAt(pos++) + ":";
                                bluetoothMac += chars.charAt(pos++);
                                bluetoothMac += chars.charAt(pos++) + ":";
                                bluetoothMac += chars.charAt(pos++);
                                bluetoothMac += chars.charAt(pos++);
                                bluetoothMac = bluetoothMac.toUpperCase();
                                LogUtils.e(TAG, "bluetoothMac = " + bluetoothMac);

                                // Asks the server who holds the device before connecting, since
                                // readMsg starts connectBluetooth only after that reply; message 0
                                // restarts the scan loop so the address can be found in the
                                // meantime.
                                connectBluetoothCheck();

                                mHandler.sendEmptyMessage(0);
                            }
                        }
                        else
                        {
                            // Reached when the fifth field is empty: it goes on only if the stored
                            // address, with colons removed and upper-cased, equals that field.
                            if (rs[4].equals(bluetoothMac.toUpperCase().replace(":", "")))
                            {
                                connectBluetoothCheck();
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private void decodeInfo(String info)
    {
        try
        {
            LogUtils.e(TAG, "info = " + info);
            // info is read as consecutive fields of 4, 4, 4, 8, 4, 8, 4 and 4 hex characters, 40
            // in all. Each slice is turned into bytes, passed through buwei and read as an int by
            // bytesToInt2. A null or shorter string throws before any text is set, so the catch
            // leaves the rows as they were.
            int pos = 0;
            int num1 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(pos, pos += 4)), true), 0);//电压
            int num2 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(pos, pos += 4)), true), 0);//电流
            int num3 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(pos, pos += 4)), true), 0);//功率
            int num4 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(pos, pos += 8)), true), 0);//电能
            int num5 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(pos, pos += 4)), true), 0);//功率因数
            int num6 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(pos, pos += 8)), true), 0);//二氧化碳排量
            int num7 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(pos, pos += 4)), true), 0);
            int num8 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(pos, pos += 4)), true), 0);//频率

            // Voltage, current and frequency are divided by 100, total energy by 3200, power
            // factor and CO2 by 1000, and active power is shown raw. For example a raw voltage of
            // 22050 gives 220.5 before getNumberFloat formats it to 2 places, and a raw energy of
            // 6400 gives 2.0 kWh.
            listValueText.get(0).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat((num1 * 1.0f / 100f), 2) + " V");
            listValueText.get(4).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat((num2 * 1.0f / 100f), 2) + " A");
            listValueText.get(2).setText(num3 + " W");
            listValueText.get(3).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat((num4 * 1.0f / 3200f), 2) + " kWh");

            // Indices follow the row order built in onCoreViewCreated: power factor is row 1, CO2
            // row 6 and frequency row 5, while row 7, the Bluetooth state, is not written here.
            listValueText.get(1).setText("" + com.ixrelix.core.utils.StringUtil.getNumberFloat((num5 * 1.0f / 1000f), 2));
            listValueText.get(6).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat((num6 * 1.0f / 1000f), 2) + " Kg");
            listValueText.get(5).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat((num8 * 1.0f / 100f), 2) + " Hz");

            LogUtils.e(TAG, "num1 = " + num1 + " num2 = " + num2 + " num3 = " + num3 + " num4 = " + num4 + " num5 = " + num5 + " num6 = " + num6 + " num7 = " + num7 + " num8 = " + num8);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void readMsg(Object msg)
    {
        try
        {
            // Every incoming message is handed to both response parsers in turn, and each reports
            // through its own listener.
            PowerController.responsePowerDevice(msg, new DecodeListener()
            {
                @Override
                public void onSuccess(Object msg)
                {
                    closeProgressAllDialog();

                    PBMessage.DedicateDeviceRequestCS responseS = (PBMessage.DedicateDeviceRequestCS) msg;
                    // With type 1 and state 2, the holder id is compared with the signed-in
                    // account: a different id shows the busy toast with the reply's inf text, the
                    // same id shows a connected toast. With type 1 and any other state, the
                    // Bluetooth connect starts.
                    if (responseS.getType() == 1)
                    {
                        if (responseS.getState() == 2)
                        {
                            if (responseS.getDedicateId() != UserManager.user.getAcctid())
                                LsToast.show("设备已经被占用：" + responseS.getInf());
                            else
                                LsToast.show("设备已连接");
                        }
                        else
                        {
                            //不属于其他用户，发送蓝牙连接
                            connectBluetooth();
                        }
                    }
                    // Reloads outlets 1 and 2 from the database after every power reply, whatever
                    // its type.
                    refreshView();
                }

                @Override
                public void onError(Object msg)
                {
                    closeProgressAllDialog();
                }
            });

            PowerController.responseOperateDevice(msg, new DecodeListener()
            {
                @Override
                public void onSuccess(Object msg)
                {
                    closeProgressAllDialog();

                    PBOperator.ChannelOperationRequestCS responseS = (PBOperator.ChannelOperationRequestCS) msg;

                    //是当前的设备
                    if (responseS.getDeviceMac().equals(channelBean.getDeviceMac()) && responseS.getDeviceChannel() == channelBean.getChannelNumber())
                    {
                        //有数据，则表示当前的路点击有效
                        if (responseS.hasInfo())
                        {
                            // A reply whose info field is present but empty still updates the
                            // stored state and info; only the decode is skipped.
                            if (!StringUtil.isEmpty(responseS.getInfo()))
                            {
                                String info = responseS.getInfo();
                                decodeInfo(info);
                                LogUtils.e(TAG, "info = " + info);

                            }
                            // Writes the reply into the channel object, so initSwitchState and
                            // later decodes see the new state.
                            channelBean.setChannelState(responseS.getState());
                            channelBean.setBluetooth(responseS.getBluetooth());
                            channelBean.setInfo(responseS.getInfo());

                            initSwitchState();
                        }
                    }
                    refreshView();
                }

                @Override
                public void onError(Object msg)
                {
                    closeProgressAllDialog();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public ControlModel getControlModel()
    {
        return controlModel;
    }

    /**
     * Must be called before the view is created, with a non-null model whose bean is a
     * ChannelBean; both outlets are looked up by the same device MAC, and the page treats a null
     * result as a missing outlet.
     */
    public void setControlModel(ControlModel controlModel)
    {
        this.controlModel = controlModel;
        this.channelBean = (ChannelBean) controlModel.getBean();

        //查询两个插头的状态
        channelBean1 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(this.channelBean.getDeviceMac(), 1);
        channelBean2 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(this.channelBean.getDeviceMac(), 2);
    }

    @Override
    public void refreshView()
    {
        // Called after every server reply in readMsg; it reads both outlets again from the
        // database and redraws all switch images.
        super.refreshView();

        //查询两个插头的状态
        channelBean1 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(this.channelBean.getDeviceMac(), 1);
        channelBean2 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(this.channelBean.getDeviceMac(), 2);

        initSwitchState();
    }

    /*connect bluetooth*/
    private void connectBluetooth()
    {
        showProgressDialog();
        // Once set, this flag lets a matching scan result or the adapter turning on call this
        // method again, and it stays set for the rest of the page's life.
        isTurnOnConnectBle = true;
        // With the adapter off, this only registers the listener again, shows a toast and queues
        // the enable prompt for 15 seconds later; stateOn resumes the connect when the adapter
        // comes on.
        if (bleUtil != null && bleUtil.getmBtAdapter() != null && !bleUtil.getmBtAdapter().isEnabled())
        {
            //蓝牙不会主动打开，需要手动打开
            bleUtil = BleUtil.getInstance();
            bleUtil.setBTUtilListener(this);
            bleUtil.setContext(mContext);

            LsToast.show("正在打开蓝牙，请稍后……");

            if (!mHandler.hasMessages(11))
            {
                mHandler.sendEmptyMessageDelayed(11, 15000);
            }
        }
        else
        {
            if (mHandler.hasMessages(11))
            {
                // The adapter is on, so a pending enable prompt is cancelled.
                mHandler.removeMessages(11);
            }
            // Address already seen in a scan: getRemoteDevice throws IllegalArgumentException for
            // an address not in colon form, which is caught, and the stored scan result is then
            // used instead.
            if (!StringUtil.isEmpty(bluetoothMac) && rcBluetoothMap.containsKey(bluetoothMac))
            {
                LsToast.show("发送连接请求，请稍后……");
                try
                {
                    curBluetoothDevice = bleUtil.getmBtAdapter().getRemoteDevice(bluetoothMac);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (curBluetoothDevice == null)
                    curBluetoothDevice = rcBluetoothMap.get(bluetoothMac);
                bleUtil.connectLeDevice(curBluetoothDevice);
            }
            else
            {
                // No scan hit yet: a visible switch button means initBtnStatus(true) has already
                // run, so no new connection is tried.
                if (btnSwitch.getVisibility() == View.VISIBLE)
                {
                    LsToast.show("当前设备已连接！");
                    return;
                }

                // Tries the address directly, without a scan result.
                curBluetoothDevice = bleUtil.getmBtAdapter().getRemoteDevice(bluetoothMac);
                if (curBluetoothDevice != null)
                {
                    bleUtil.connectLeDevice(curBluetoothDevice);
                }
                else
                {
                    // The calls that bring scanCount to 1 through 5 each queue message 1 for
                    // another try 5 seconds later, so up to five retries follow the first attempt;
                    // the sixth failure resets the counter and closes the progress dialog.
                    scanCount++;
                    if (scanCount < 6)
                    {
                        mHandler.sendEmptyMessageDelayed(1, 5000);
                        LsToast.show("正在扫描附近设备，请稍后……");
                    }
                    else
                    {
                        closeProgressAllDialog();
                        scanCount = 0;
                        // From API 23 the user is asked to turn on location and Bluetooth and scan
                        // the code again, and both dialog buttons only close it; older versions
                        // show a toast that no nearby device was found.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                        {
                            new SweetAlertDialog(getActivity(), 3).setTitleText("请手动开启定位和蓝牙").setContentText("请您确保GPS定位和蓝牙已开启后，再重新扫描二维码连接！").setCancelText(mContext.getString(R.string.cancel)).setConfirmText(mContext.getString(R.string.sure)).showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                            {
                                @Override
                                public void onClick(SweetAlertDialog sDialog)
                                {
                                    sDialog.cancel();
                                }
                            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                            {
                                @Override
                                public void onClick(SweetAlertDialog sDialog)
                                {
                                    sDialog.cancel();
                                }
                            }).show();
                        }
                        else
                        {
                            LsToast.show("未扫描到附近设备");
                        }
                    }
                }
            }
        }

    }

    private void connectBluetoothCheck()
    {
        // The progress dialog stays until readMsg receives the reply or an error, and that reply
        // either starts connectBluetooth or reports who holds the device.
        showProgressDialog();
        PowerController.requestPowerDevice(channelBean.getDeviceMac(), channelBean.getChannelNumber(), 1);
    }

    @Override
    public void onLeScanStart()
    {

    }

    @Override
    public void onLeScanStop()
    {

    }

    @Override
    public void onLeScanDevices(List<BluetoothDevice> listDevice)
    {
        // Records every device seen, so connectBluetooth can find the target by address.
        for (BluetoothDevice bluetoothDevice : listDevice)
        {
            String name = bluetoothDevice.getName(); //普通设备：名称
            String mac = bluetoothDevice.getAddress();
            int type = bluetoothDevice.getBluetoothClass().getDeviceClass();
            LogUtils.e("蓝牙", "name = " + name + " mac = " + mac + " type = " + type);

            if (rcBluetoothMap.containsKey(mac))
            {
                rcBluetoothMap.put(mac, bluetoothDevice);
            }
            else
            {
                rcBluetoothMap.put(mac, bluetoothDevice);
            }

            //如果是需要连接的…连接，
            if (mac.equalsIgnoreCase(bluetoothMac) && isTurnOnConnectBle)
            {
                connectBluetooth();

                if (mHandler.hasMessages(0))
                    mHandler.removeMessages(0);
                if (mHandler.hasMessages(1))
                    mHandler.removeMessages(1);

                bleUtil.scanLeDevice(false);
                break;
            }
        }
    }

    @Override
    public void onConnected(BluetoothDevice mCurDevice)
    {
        LsToast.show("蓝牙已经连接成功！");
        LogUtils.e("蓝牙", "蓝牙已经连接成功！");

        // Marks the shared BleUtil as connected, which init reads when the page is opened again.
        bleUtil.isConnected = true;

        if (channelBean != null && channelBean.getDeviceclas() == 251)
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    switchPanel.setVisibility(View.VISIBLE);
                }
            });

        // The address is saved under the same "bluetoothMac_" key that onCoreViewCreated reads,
        // built from the upper-cased device MAC, and only when the connected device is the one
        // this page asked for.
        if (mCurDevice.getAddress().equals(bluetoothMac))
        {
            PreferenceUtil.putString("bluetoothMac_" + channelBean.getDeviceMac().toUpperCase(), mCurDevice.getAddress());
        }
        // Switches the page to the connected layout and requests fresh device data from the
        // server.
        initBtnStatus(true);
    }

    @Override
    public void onDisConnected(BluetoothDevice mCurDevice)
    {
        LsToast.show("蓝牙已断开连接！");
        // Clears the shared flag and resets the page, blanking the readings.
        bleUtil.isConnected = false;

        LogUtils.e("蓝牙", "onDisConnected！");

        initBtnStatus(false);
    }

    @Override
    public void onConnecting(BluetoothDevice mCurDevice)
    {
        LsToast.show("连接中……");
        // Writes the connecting label into the status row, the last entry of listValueText.
        listValueText.get(listValueText.size() - 1).setText("连接中");
        listValueText.get(listValueText.size() - 1).postInvalidate();
        LogUtils.e("蓝牙", "onConnecting！");
    }

    @Override
    public void onDisConnecting(BluetoothDevice mCurDevice)
    {
        LsToast.show("断开中……");
        listValueText.get(listValueText.size() - 1).setText("断开中");
        listValueText.get(listValueText.size() - 1).postInvalidate();

        LogUtils.e("蓝牙", "onDisConnecting！");
    }

    @Override
    public void onStrength(int strength)
    {
        LogUtils.e("蓝牙", "onStrength！");
    }

    @Override
    public void onModel(int model)
    {
        LsToast.show("onModel！");
        LogUtils.e("蓝牙", "onModel！");
    }

    @Override
    public void receiveMsg(byte[] result)
    {

    }

    @Override
    public void stateOff()
    {
        // With the adapter off, the scan loop and connect retries stop; isTurnOnConnectBle stays
        // set, so stateOn can resume.
        if (mHandler.hasMessages(0))
        {
            mHandler.removeMessages(0);
        }
        if (mHandler.hasMessages(1))
        {
            mHandler.removeMessages(1);
        }
    }

    @Override
    public void stateTurningOff()
    {

    }

    @Override
    public void stateOn()
    {
        // Restarts the scan loop and, if a connect was requested, replaces any queued retry with
        // an immediate attempt; connectBluetooth then also cancels a pending enable prompt.
        mHandler.sendEmptyMessage(0);
        if (isTurnOnConnectBle)
        {
            if (mHandler.hasMessages(1))
                mHandler.removeMessages(1);
            connectBluetooth();
        }
    }

    @Override
    public void stateTurningOn()
    {

    }
}
