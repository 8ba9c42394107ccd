/*
 * Shows an indoor air device's readings (temperature, CO₂, PM2.5, humidity, fan, UV lamp) and its
 * switch state, fetched over HTTP by the device MAC, and toggles its power. setControlModel must
 * run first, because view setup builds ten labelled value rows and then calls init, which posts
 * the MAC and hands the returned info object to decodeInfo. decodeInfo fills the rows, saves the
 * channel and redraws the switch icons. A switch tap opens a progress dialog that stays open
 * through initBtnStatus, which records the change and re-runs init three seconds later, and that
 * reply closes it. A handler-driven ref reloads every ten seconds while message 1 is queued, and
 * onBack clears it.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.JsonObject;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.net.CoreHttpUtil;
import com.ixrelix.core.net.CoreRequestParams;
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.net.controller.OperateController;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class FragDetailHce extends BaseFragment {
    @InjectView(R.id.frag_detail_power_device_switch)
    private ImageView imageViewSwitch;
    @InjectView(R.id.frag_detail_power_device_btn_switch)
    private ImageView btnSwitch;
    @InjectView(R.id.frag_detail_power_device_left_panel)
    private LinearLayout leftPanel;
    @InjectView(R.id.frag_detail_power_device_right_panel)
    private LinearLayout rightPanel;
    private LayoutInflater layoutInflater;
    private ControlModel controlModel;
    private ChannelBean channelBean;
    private SweetAlertDialog sweetAlertDialog;
    /**
     * Value TextViews of the left rows in label order (temperature, CO₂, control mode, fan speed,
     * VOC); decodeInfo writes them by index 0 to 4.
     */
    private List<TextView> listValueTextLeft = new ArrayList<>();
    /**
     * Value TextViews of the right rows in label order (PM2.5, humidity, running mode, Wi-Fi
     * state, UV lamp), indexed 0 to 4 by decodeInfo.
     */
    private List<TextView> listValueTextRight = new ArrayList<>();
    /**
     * Message 1 is the only one handled; it calls ref, which queues the next message 1, so one
     * message keeps the reload cycle going.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ref();
                    break;
            }
        }
    };

    private void ref() {
        // Removing any queued message 1 first leaves exactly one pending refresh, so repeated
        // calls don't stack timers; the next fires 10 * 1000 ms later.
        if (mHandler.hasMessages(1)) {
            mHandler.removeMessages(1);
        }
        mHandler.sendEmptyMessageDelayed(1, 10 * 1000);
        init();
    }

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_detail_hce_device, null);
        // Kept for onCoreViewCreated, which inflates the row layout once per row.
        this.layoutInflater = inflater;
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // Placeholder title; decodeInfo replaces it with freename when the server sends a
        // non-empty one.
        this.setTitle(Utils.getDeviceDsc(201));
        this.setTitleLeftVisiable(true, getString(R.string.btn_back),
                getResources().getDrawable(R.drawable.bg_btn_left));
        this.setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.custom_key_logo_set));

        // init left panel
        for (int i = 0; i < 5; i++) {
            // Each row has child views tagged name and value: the label goes into name, and the
            // value view is kept for decodeInfo.
            View item = layoutInflater.inflate(R.layout.frag_detail_power_item_dsc, null);
            switch (i) {
                case 0:
                    ((TextView) item.findViewWithTag("name")).setText("室内温度：");
                    break;
                case 1:
                    ((TextView) item.findViewWithTag("name")).setText("室内CO₂：");
                    break;
                case 2:
                    ((TextView) item.findViewWithTag("name")).setText("控制模式：");
                    break;
                case 3:
                    ((TextView) item.findViewWithTag("name")).setText("风速：");
                    break;
                case 4:
                    ((TextView) item.findViewWithTag("name")).setText("VOC等级：");
                    break;
            }
            listValueTextLeft.add((TextView) item.findViewWithTag("value"));
            leftPanel.addView(item);
        }
        // init right panel
        for (int i = 0; i < 5; i++) {
            View item = layoutInflater.inflate(R.layout.frag_detail_power_item_dsc, null);
            switch (i) {
                case 0:
                    ((TextView) item.findViewWithTag("name")).setText("室内PM2.5：");
                    break;
                case 1:
                    ((TextView) item.findViewWithTag("name")).setText("室内湿度：");
                    break;
                case 2:
                    ((TextView) item.findViewWithTag("name")).setText("运行模式：");
                    break;
                case 3:
                    ((TextView) item.findViewWithTag("name")).setText("wifi连接状态：");
                    break;
                case 4:
                    ((TextView) item.findViewWithTag("name")).setText("紫外灯开关：");
                    break;
            }
            listValueTextRight.add((TextView) item.findViewWithTag("value"));
            rightPanel.addView(item);
        }
        // init reads channelBean's MAC, so setControlModel must already have run; initSwitchState
        // paints the cached state before the reply arrives.
        init();
        initSwitchState();
    }

    /**
     * function:数据初始化
     */
    private void init() {
        CoreRequestParams params = new CoreRequestParams();
        String url = RuicherConfig.hceHost + "/hs/common/extrequest/getbaseinfobycode/access.vot";
        params.put("equipment_code", channelBean.getDeviceMac());
        CoreHttpUtil.post(params, url, new CoreBaseListener() {
            @Override
            public void onComplete(String context) {
                // Closed on every outcome, which also ends the dialog opened by a switch tap.
                closeProgressAllDialog();
                try {
                    JsonObject jo = GsonKit.parse(context, JsonObject.class);
                    // Success means return_code equals SUCCESS in any letter case. Otherwise
                    // return_msg is shown, and a missing return_msg throws into the parse-failure
                    // toast.
                    if (jo.has("return_code") && jo.get("return_code").getAsString().equalsIgnoreCase("SUCCESS")) {
                        JsonObject joInfo = jo.getAsJsonObject("info");
                        decodeInfo(joInfo);
                    } else {
                        LsToast.show(jo.get("return_msg").getAsString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LsToast.show("数据解析失败");
                }
            }

            @Override
            public void onError(String err) {
                closeProgressAllDialog();
                LsToast.show(err);
            }
        });
    }

    /**
     * function:按钮点击状态
     */
    private void initBtnStatus(final int status) {
        CoreRequestParams params = new CoreRequestParams();
        String url = RuicherConfig.hceHost + "/hs/common/extrequest/setequipstatus/access.vot";
        params.put("equipment_code", channelBean.getDeviceMac());
        params.put("controlitem", "onoff");
        params.put("controlvalue", status + "");
        CoreHttpUtil.post(params, url, new CoreBaseListener() {
            @Override
            public void onComplete(String context) {
                try {
                    JsonObject jo = GsonKit.parse(context, JsonObject.class);
                    if (jo.has("return_code") && jo.get("return_code").getAsString().equalsIgnoreCase("SUCCESS")) {
                        OperateController.operateSwitchRecord(channelBean.getDeviceMac(), channelBean.getChannelNumber(), status);
                        // Sleeping on a new thread keeps the 3 s wait off the calling thread; the
                        // status is then re-read so the icons show what the device reports.
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(3 * 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                init();
                            }
                        }.start();
                    } else {
                        // On a failed reply nothing re-reads the state, so the dialog must be
                        // closed here.
                        closeProgressAllDialog();
                        LsToast.show(jo.get("return_msg").getAsString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    closeProgressAllDialog();
                    LsToast.show("数据解析失败");
                }
            }

            @Override
            public void onError(String err) {
                closeProgressAllDialog();
                LsToast.show(err);
            }
        });
    }

    /**
     * State 0 shows the off images and any other value shows on; nothing changes without a
     * channelBean.
     */
    private void initSwitchState() {
        if (channelBean != null) {
            if (channelBean.getChannelState() == 0) {
                imageViewSwitch.setImageResource(R.mipmap.icon_off);
                btnSwitch.setImageResource(R.mipmap.frag_detail_hce_off);
            } else {
                imageViewSwitch.setImageResource(R.mipmap.icon_on);
                btnSwitch.setImageResource(R.mipmap.frag_detail_hce_on);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.app_right:
                FragSetting fragSetting = new FragSetting();
                fragSetting.setChannelBean(this.channelBean, this.controlModel);
                showFrag(fragSetting);
                break;
            case R.id.frag_detail_power_device_btn_switch:
                showProgressDialog();
                // Toggles from the cached state: 0 sends 1, and any other value, for example 1 or
                // 2, sends 0.
                initBtnStatus(channelBean.getChannelState() == 0 ? 1 : 0);
                break;
        }
    }

    @Override
    public boolean onBack() {
        // Stops the ten-second reload so it doesn't keep firing after this page is left.
        if (mHandler.hasMessages(1)) {
            mHandler.removeMessages(1);
        }
        return super.onBack();
    }

    /**
     * 信息解析
     */
    private void decodeInfo(JsonObject jo) {
        // Each field has its own row, in the order of the labels; a null or empty field leaves
        // its row as it is.
        String dsc = "";
        try {
            LogUtils.e(TAG, "info = " + jo);
            // Gson's get returns null for an absent member, so a missing freename or later field
            // throws and the catch leaves the remaining rows untouched.
            if (!jo.get("freename").isJsonNull()) {
                if (!StringUtil.isEmpty(jo.get("freename").getAsString())) {
                    setTitle(jo.get("freename").getAsString());
                }
            }
            // online and onoff are read without a null check; a missing or null value throws, and
            // every row below is then skipped.
            channelBean.setState(jo.get("online").getAsInt());//是否在线(int)
            channelBean.setChannelState(jo.get("onoff").getAsInt());//开关状态(int)
            // Saves the new state, so the channelState the switch button toggles from matches the
            // server.
            ManagerFactory.getChannelManager().update(channelBean);
            initSwitchState();
            if (!jo.get("temperature").isJsonNull()) {
                if (!StringUtil.isEmpty(jo.get("temperature").getAsString())) {
                    listValueTextLeft.get(0).setText(jo.get("temperature").getAsString() + "℃");//室内温度
                }
            }
            if (!jo.get("co2").isJsonNull()) {
                if (!StringUtil.isEmpty(jo.get("co2").getAsString())) {
                    listValueTextLeft.get(1).setText("" + jo.get("co2").getAsString());//室内CO₂
                }
            }

            if (!jo.get("controlmode").isJsonNull()) {
                if (!StringUtil.isEmpty(jo.get("controlmode").getAsString())) {
                    dsc = "";
                    // Codes other than 1 to 3 leave the row empty.
                    switch (jo.get("controlmode").getAsString()) {
                        case "1":
                            dsc = "手动";
                            break;
                        case "2":
                            dsc = "智能";
                            break;
                        case "3":
                            dsc = "睡眠";
                            break;
                    }
                    listValueTextLeft.get(2).setText(dsc);//控制模式
                }
            }
            if (!jo.get("wind").isJsonNull()) {
                if (!StringUtil.isEmpty(jo.get("wind").getAsString())) {
                    dsc = "";
                    // getAsInt needs a numeric value. For example, wind "2" gives d = 2 and the
                    // row reads foematInteger1(2) followed by 档 (level), while "0" reads 关闭 (off).
                    // A non-numeric value throws and skips the later rows.
                    int d = jo.get("wind").getAsInt();
                    if (d == 0) {
                        dsc = "关闭";
                    } else {
                        dsc = StringUtil.foematInteger1(d) + "档";
                    }
                    listValueTextLeft.get(3).setText(dsc);//风速(int)
                }
            }
            if (!jo.get("voc").isJsonNull()) {
                if (!StringUtil.isEmpty(jo.get("voc").getAsString())) {
                    listValueTextLeft.get(4).setText("" + jo.get("voc").getAsString());//VOC等级
                }
            }
            if (!jo.get("pm25").isJsonNull()) {
                if (!StringUtil.isEmpty(jo.get("pm25").getAsString())) {
                    listValueTextRight.get(0).setText(jo.get("pm25").getAsString() + "\u03bcg/m3");//室内PM2.5
                }
            }
            if (!jo.get("humidity").isJsonNull()) {
                if (!StringUtil.isEmpty(jo.get("humidity").getAsString())) {
                    listValueTextRight.get(1).setText(jo.get("humidity").getAsString() + "%");//室内湿度
                }
            }
            if (!jo.get("runningmode").isJsonNull()) {
                if (!StringUtil.isEmpty(jo.get("runningmode").getAsString())) {
                    dsc = "";
                    // Only 0 (fresh-air mode) and 1 (purification mode) have text; other codes
                    // blank the row.
                    switch (jo.get("runningmode").getAsString()) {
                        case "0":
                            dsc = "新风模式";
                            break;
                        case "1":
                            dsc = "净化模式";
                            break;
                    }
                    listValueTextRight.get(2).setText(dsc);//运行模式
                }
            }
            if (!jo.get("wifi").isJsonNull()) {
                if (!StringUtil.isEmpty(jo.get("wifi").getAsString())) {
                    listValueTextRight.get(3).setText("" + jo.get("wifi").getAsString());//wifi连接状态
                }
            }
            if (!jo.get("uvlamp").isJsonNull()) {
                if (!StringUtil.isEmpty(jo.get("uvlamp").getAsString())) {
                    dsc = "";
                    // 0 reads off and 1 reads on; other codes blank the row.
                    switch (jo.get("uvlamp").getAsString()) {
                        case "0":
                            dsc = "关闭";
                            break;
                        case "1":
                            dsc = "打开";
                            break;
                    }
                    listValueTextRight.get(4).setText(dsc);//紫外灯开关
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setters and getters
     */

    public ControlModel getControlModel() {
        return controlModel;
    }

    /**
     * getBean must return a ChannelBean or the cast throws; call this before the view is created,
     * since init reads the MAC.
     */
    public void setControlModel(ControlModel controlModel) {
        this.controlModel = controlModel;
        this.channelBean = (ChannelBean) controlModel.getBean();
    }
}
