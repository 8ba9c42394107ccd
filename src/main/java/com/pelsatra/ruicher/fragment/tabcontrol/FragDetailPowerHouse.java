/*
 * Shows one room power channel: seven readings for the selected phase (A, B or C), a three-phase
 * total, and an on/off switch. decodeInfo cuts the channel's info hex string into fixed-width
 * slices, and each slice becomes a scaled number in one of the value TextViews built in
 * onCoreViewCreated. setControlModel must run before the view is created, because init reads
 * channelBean straight away. Device replies reach readMsg, which stores new info or state in the
 * shared channelBean and redraws. The switch sends a request and leaves the icon alone until that
 * reply arrives.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import Operator.PBOperator;

import android.graphics.Color;
import android.os.Bundle;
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
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.extension.PopuwindowCustomKey;
import com.pelsatra.ruicher.net.controller.PowerController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 房间电源详情
 */
public class FragDetailPowerHouse extends BaseFragment {
    /**
     * Set only through setControlModel; its name titles the page and it is passed on to the
     * settings page.
     */
    private ControlModel controlModel;
    /**
     * Taken from controlModel's bean. It holds the device MAC, channel number, on/off state and
     * the info string that decodeInfo parses, and readMsg updates it in place.
     */
    private ChannelBean channelBean;
    @InjectView(R.id.frag_detail_power_device_left_panel)
    private LinearLayout leftPanel;
    @InjectView(R.id.frag_detail_power_device_right_panel)
    private LinearLayout rightPanel;


    @InjectView(R.id.frag_detail_power_house_logo)
    private ImageView  logImage;
    /**
     * Seven value views in creation order: indexes 0 to 3 are the left rows (voltage, power
     * factor, active power, total active energy) and 4 to 6 the right rows (current, frequency,
     * CO2). decodeInfo writes by these indexes, so reordering the rows breaks it.
     */
    private List<TextView> listValueText = new ArrayList<>();
    @InjectView(R.id.frag_detail_power_house_btn_a)
    private TextView btnA;
    @InjectView(R.id.frag_detail_power_house_btn_b)
    private TextView btnB;
    @InjectView(R.id.frag_detail_power_house_btn_c)
    private TextView btnC;
    @InjectView(R.id.frag_detail_power_house_btn_all)
    private TextView textAll;
    @InjectView(R.id.frag_detail_power_house_btn_switch)
    private ImageView btnSwitch;
    /**
     * Selected phase: 0 for A, 1 for B, 2 for C. decodeInfo picks its slice offset from this, so
     * it must be set before decoding.
     */
    private int curSelect = 0;//A B C

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_detail_power_house, null);
        // Kept for onCoreViewCreated, which inflates the readout rows with it after this method
        // returns.
        layoutInflater = inflater;
        return view;
    }

    private LayoutInflater layoutInflater;

    /**
     * Overflow menu opened by the title's right button; its item clicks are routed back into this
     * fragment's onClick.
     */
    private PopuwindowCustomKey popuwindowCustomKey;

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        if (null != controlModel) {
            setTitle(controlModel.getName());
        } else {
            // Fallback title used when no control model was given.
            setTitle(Utils.getDeviceDsc(221));
        }
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(
                R.drawable.bg_btn_left));
        setTitleRightVisiable(true, "", getResources().getDrawable(
                R.mipmap.app_right_more));
        //防止屏幕在该页面自动锁定
        try {
            // Paired with clearFlags in onBack. Any failure here, such as a null activity, is
            // printed and ignored.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each row comes from the same item layout, and its views are found by the "name" and
        // "value" tags; only the value view is kept.
        for (int i = 0; i < 4; i++) {
            View viewEntry = layoutInflater.inflate(R.layout.frag_detail_power_item_dsc, null);
            switch (i) {
                case 0:
                    ((TextView) viewEntry.findViewWithTag("name")).setText("电压：");
                    break;
                case 1:
                    ((TextView) viewEntry.findViewWithTag("name")).setText("功率因数：");
                    break;
                case 2:
                    ((TextView) viewEntry.findViewWithTag("name")).setText("有功功率：");
                    break;
                case 3:
                    ((TextView) viewEntry.findViewWithTag("name")).setText("有功总电能：");
                    break;
            }
            listValueText.add((TextView) viewEntry.findViewWithTag("value"));
            leftPanel.addView(viewEntry);
        }
        // The right-column rows come second, so their value views land at indexes 4 to 6.
        for (int i = 0; i < 3; i++) {
            View viewEntry = layoutInflater.inflate(R.layout.frag_detail_power_item_dsc, null);
            switch (i) {
                case 0:
                    ((TextView) viewEntry.findViewWithTag("name")).setText("电流：");
                    break;
                case 1:
                    ((TextView) viewEntry.findViewWithTag("name")).setText("频率：");
                    break;
                case 2:
                    ((TextView) viewEntry.findViewWithTag("name")).setText("二氧化碳排量：");
                    break;
            }
            listValueText.add((TextView) viewEntry.findViewWithTag("value"));
            rightPanel.addView(viewEntry);
        }
        // The value views must exist before init decodes into them. selectBtn(0) then highlights
        // phase A and decodes again with curSelect 0.
        init();
        selectBtn(0);
        popuwindowCustomKey = new PopuwindowCustomKey(mContext, false);
        popuwindowCustomKey.setListener(new PopuwindowCustomKey.PopuwindownListener() {
            @Override
            public void onClick(View v) {
                FragDetailPowerHouse.this.onClick(v);
            }
        });
    }

    /**
     * Does the first decode and sets the icons from the bean as it was handed in; channelBean must
     * already be set.
     */
    private void init() {
        decodeInfo(channelBean.getInfo());
        initState();
    }

    /**
     * Resets all three phase buttons to white text on teal, then inverts the chosen one. Any other
     * value leaves no button highlighted but is still stored. The readout is then redrawn from the
     * cached info for the new phase.
     */
    private void selectBtn(int what) {
        btnA.setTextColor(getResources().getColor(R.color.white));
        btnA.setBackgroundColor(Color.parseColor("#73E8CE"));
        btnB.setTextColor(getResources().getColor(R.color.white));
        btnB.setBackgroundColor(Color.parseColor("#73E8CE"));
        btnC.setTextColor(getResources().getColor(R.color.white));
        btnC.setBackgroundColor(Color.parseColor("#73E8CE"));
        switch (what) {
            case 0:
                btnA.setTextColor(Color.parseColor("#73E8CE"));
                btnA.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;
            case 1:
                btnB.setTextColor(Color.parseColor("#73E8CE"));
                btnB.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;
            case 2:
                btnC.setTextColor(Color.parseColor("#73E8CE"));
                btnC.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;
        }
        // Must be assigned before decodeInfo, which reads it to pick the slice.
        curSelect = what;
        decodeInfo(channelBean.getInfo());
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

            // The page button and the popup item both open the settings page.
            case R.id.frag_detail_set_btn:
            case R.id.popu_custom_key_set_layout:
                FragSetting fs = new FragSetting();
                fs.setChannelBean(channelBean, controlModel);
                showFrag(fs);
                break;

            case R.id.frag_detail_time_btn:
            case R.id.popu_custom_key_time_layout:
                FragSetTime fragSetTime = new FragSetTime();
                fragSetTime.setChannelBean(channelBean);
                showFrag(fragSetTime);
                break;

            case R.id.frag_detail_power_house_btn_a:
                selectBtn(0);
                break;
            case R.id.frag_detail_power_house_btn_b:
                selectBtn(1);
                break;
            case R.id.frag_detail_power_house_btn_c:
                selectBtn(2);
                break;

            // Turning off needs confirmation, while turning on is sent at once. Neither path
            // changes the state or icon here; the UI updates only when readMsg gets the device's
            // answer.
            case R.id.frag_detail_power_house_btn_switch:
                if (channelBean.getChannelState() != 0) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("确定关闭房间电源？")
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
                                    // The dialog only appears while the state is non-zero, so this
                                    // normally sends 0. The state is read again at confirm time,
                                    // so a change made by readMsg while the dialog was open is
                                    // taken into account.
                                    PowerController.requestSwitchHouse(
                                            channelBean.getDeviceMac(),
                                            channelBean.getChannelNumber(),
                                            (channelBean.getChannelState() == 0) ? 1 : 0
                                    );
                                    sDialog.cancel();
                                }
                            })
                            .show();
                } else {
                    // Here the state is 0, so this sends 1.
                    PowerController.requestSwitchHouse(
                            channelBean.getDeviceMac(),
                            channelBean.getChannelNumber(),
                            (channelBean.getChannelState() != 0) ? 0 : 1
                    );
                }
                break;
        }
    }

    /**
     * Any non-zero state counts as on; nothing happens when channelBean is null.
     */
    private void initState() {
        if (null != channelBean) {
            if (channelBean.getChannelState() == 0) {
                btnSwitch.setImageResource(R.mipmap.frag_detail_power_house_off);
                logImage.setImageResource(R.mipmap.icon_off);
            } else {
                btnSwitch.setImageResource(R.mipmap.frag_detail_power_house_on);
                logImage.setImageResource(R.mipmap.icon_on);
            }
        }

    }

    /**
     * Also called from onClick for the title's left button, so both ways out clear the
     * keep-screen-on flag.
     */
    @Override
    public boolean onBack() {
        // 离开页面时恢复屏幕自动锁定
        try {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onBack();
    }

    /**
     * Parses the info hex string for the phase in curSelect. Each phase uses seven consecutive
     * slices of 4, 4, 4, 8, 4, 8 and 4 characters, 36 in all, starting at 0, 36 or 72. For phase
     * B, cur is 36, so the slices are 36-40, 40-44, 44-48, 48-56, 56-60, 60-68 and 68-72.
     */
    private void decodeInfo(String info) {
        try {
            int cur = 0;
            switch (curSelect) {
                case 0:
                    cur = 0;
                    break;
                case 1:
                    cur = 36;
                    break;
                case 2:
                    cur = 72;
                    break;
            }
            int ca = cur + 4;
            int cb = ca + 4;
            int cc = cb + 4;

            int cal = cc + 8;
            int cal1 = cal + 4;
            int cal2 = cal1 + 8;

            // Each slice goes through StringUtil.hexStr2Bytes, buwei and bytesToInt2 in that
            // order. A null or too-short info string throws here, before any setText, so the catch
            // leaves every text unchanged.
            int num1 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(cur, ca)), true), 0);
            int num2 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(ca, cb)), true), 0);
            int num3 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(cb, cc)), true), 0);
            int num4 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(cc, cal)), true), 0);
            int num5 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(cal, cal1)), true), 0);
            int num6 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(cal1, cal2)), true), 0);

            int num7 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(cal2, cal2 + 4)), true), 0);

            // These two slices do not depend on curSelect. With a 120-character string they read
            // 108-116 and 116-120, so the total and the frequency stay the same when the phase
            // changes.
            int num22 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(info.length() - 12, info.length() - 4)), true), 0);

            int num23 = StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes(info.substring(info.length() - 4, info.length())), true), 0);

            // Raw values are scaled before display. For example, num1 = 22050 gives 22050 / 100 =
            // 220.5 before getNumberFloat formats it with the argument 2, and num4 = 1600 gives
            // 1600 / 800 = 2 kWh. num3 is shown unscaled.
            listValueText.get(0).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat(num1 * 1.0f / 100, 2) + " V");
            listValueText.get(4).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat(num2 * 1.0f / 1000, 2) + " A");
            listValueText.get(2).setText(num3 + " W");
            listValueText.get(3).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat(num4 * 1.0f / 800, 2) + " kWh");
            listValueText.get(1).setText("" + com.ixrelix.core.utils.StringUtil.getNumberFloat(num5 * 1.0f / 1000, 2));
            listValueText.get(6).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat(num6 * 1.0f / 1000, 2) + " Kg");
            // Frequency comes from the trailing slice, not from the phase block.
            listValueText.get(5).setText(com.ixrelix.core.utils.StringUtil.getNumberFloat(num23 * 1.0f / 100, 2) + " Hz");

            textAll.setText("三相有功总电能:" + com.ixrelix.core.utils.StringUtil.getNumberFloat(num22 * 1.0f / 800, 2) + " kWh");

            LogUtils.e(TAG, "info = " + info);
            LogUtils.e(TAG, "num1 = " + num1 + " num2 = " + num2 + " num3 = " + num3 + " num4 = " + num4 + " num5 = " + num5 + " num6 = " + num6 +
                    " num7 = " + num7 + " num22 = " + num22 + " num23 = " + num23)
            ;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void readMsg(Object msg) {
        //设备返回通道的最新状态或电量信息
        try {
            // Every decoded response closes the progress dialogs, even one for another channel.
            // Only replies whose MAC and channel number match this page change anything.
            PowerController.responsePowerHouse(msg, new DecodeListener() {
                @Override
                public void onSuccess(Object data) {
                    closeProgressAllDialog();
                    PBOperator.ChannelOperationRequestCS c = (PBOperator.ChannelOperationRequestCS) data;
                    if (c.getDeviceMac().equals(channelBean.getDeviceMac()) && c.getDeviceChannel()
                            == channelBean.getChannelNumber()) {
                        // A reply with info carries new readings, which are cached on the bean so
                        // that later phase switches decode them. A reply without info carries the
                        // on/off state instead.
                        if (c.hasInfo()) {
                            String info = c.getInfo();
                            channelBean.setInfo(info);
                            decodeInfo(info);
                        } else {
                            channelBean.setChannelState(c.getState());
                            initState();
                        }
                    }
                }

                @Override
                public void onError(Object data) {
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
     * Must be called before the fragment's view is created. The bean is cast to ChannelBean, so a
     * model holding another bean type throws ClassCastException here.
     */
    public void setControlModel(ControlModel controlModel) {
        this.controlModel = controlModel;
        this.channelBean = (ChannelBean) controlModel.getBean();
    }
}
