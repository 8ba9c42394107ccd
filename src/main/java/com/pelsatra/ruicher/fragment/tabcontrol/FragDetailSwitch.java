/*
 * Shows one on/off channel with a toggle button, and opens the timer or settings screen either
 * directly or through a popup whose clicks are routed back into onClick. Pressing the toggle, or a
 * matching result arriving in onResult, sends a command asking for the opposite of the cached
 * channel state and records the time. Device updates in readMsg reread the stored channel, copy
 * its state into channelBean and redraw the icons. If an update comes within
 * RuicherConfig.delayTime milliseconds of the last toggle, Utils.RockPhone is called.
 * setControlModel must run before the view is created.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.extension.PopuwindowCustomKey;
import com.pelsatra.ruicher.net.controller.TabControlController;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;

import roboguice.inject.InjectView;

public class FragDetailSwitch extends BaseFragment {

    @InjectView(R.id.frag_detail_switch_icon)
    private ImageView switchIcon;

    @InjectView(R.id.frag_detail_switch_btn)
    private ImageButton switchBtn;

    private ControlModel controlModel;
    /**
     * The cached channel. Its channel state decides which value clickSwitch sends, so readMsg
     * keeps it in step with the database.
     */
    private ChannelBean channelBean;
    private PopuwindowCustomKey popuwindowCustomKey;

    /**
     * Time in milliseconds of the last toggle command. Because it starts at 0, updates before any
     * toggle never trigger the RockPhone call.
     */
    private long time = 0;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_datile_switch, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        setTitle("开关");
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.app_right_more));
        if (controlModel != null) {
            // The first icons come from the model, before any device update has arrived.
            setSwitchStatus(controlModel.isOn());
            setTitle(controlModel.getName());
        }

        // The popup's time and set entries have their own ids, which onClick handles in the same
        // cases as the on-screen buttons.
        popuwindowCustomKey = new PopuwindowCustomKey(mContext, false);
        popuwindowCustomKey.setListener(new PopuwindowCustomKey.PopuwindownListener() {
            @Override
            public void onClick(View v) {
                FragDetailSwitch.this.onClick(v);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.frag_detail_switch_btn:
                clickSwitch();
                break;
            case R.id.app_right:
                popuwindowCustomKey.showPopupWindow(v);
                break;
            case R.id.frag_detail_time_btn:
            case R.id.popu_custom_key_time_layout:
                FragSetTime fragSetTime = new FragSetTime();
                fragSetTime.setChannelBean(channelBean);
                showFrag(fragSetTime);
                break;
            case R.id.frag_detail_set_btn:
            case R.id.popu_custom_key_set_layout:
                FragSetting fragSetting = new FragSetting();
                fragSetting.setChannelBean(channelBean, controlModel);
                showFrag(fragSetting);
                break;
        }
    }

    @Override
    public void refreshView() {
        if (channelBean != null) {
            ChannelBean cb = ManagerFactory.getChannelManager().getChannelBeanByMacNum(channelBean.getDeviceMac(), channelBean.getChannelNumber());
            if (cb != null && cb.getChannelNickName() != null) {
                setTitle(cb.getChannelNickName());
            } else {
                setTitle("睿橙设备");
            }
        }
    }

    /**
     * The large icon follows status for every class. The button image uses socket artwork for
     * device class 11 and light artwork for all others.
     */
    private void setSwitchStatus(boolean status) {
        if (status) {
            switchIcon.setImageResource(R.mipmap.icon_on);
            if (channelBean.getDeviceclas() == 11) {
                switchBtn.setImageResource(R.mipmap.hardware_socketon);
            } else {
                switchBtn.setImageResource(R.mipmap.detail_light_on);
            }
        } else {
            switchIcon.setImageResource(R.mipmap.icon_off);
            if (channelBean.getDeviceclas() == 11) {
                switchBtn.setImageResource(R.mipmap.hardware_socketoff);
            } else {
                switchBtn.setImageResource(R.mipmap.detail_light_off);
            }

        }
    }

    private void clickSwitch() {
        // Device classes 141, 81 and 91 use the three-way request; all other classes use the plain
        // one. In both cases a cached state of 0 sends 1, and any other state sends 0.
        if(channelBean.getDeviceclas() == 141 || channelBean.getDeviceclas() == 81
                || channelBean.getDeviceclas() == 91){
            TabControlController.channelOperationThreeWayRequestCS(channelBean.getDeviceMac(),
                    channelBean.getChannelNumber(), channelBean.getChannelState() == 0 ? 1 : 0);
        }else {
            TabControlController.channelOperationRequestCS(channelBean.getDeviceMac(),
                    channelBean.getChannelNumber(), channelBean.getChannelState() == 0 ? 1 : 0);
        }
        // Stamped after the request is sent, so readMsg can tell an update that closely follows
        // this toggle from a later one.
        time = System.currentTimeMillis();
    }

    @Override
    public void readMsg(Object msg) {
        try {
            // The message content is ignored and the database supplies the new state. If no stored
            // channel is found, the exception lands in the catch and the view is left as it was.
            String mac = channelBean.getDeviceMac();
            int channelNum = channelBean.getChannelNumber();
            ChannelBean bean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(mac, channelNum);
            // Copying the state back means the next toggle inverts the latest stored state rather
            // than the one seen when the screen opened.
            channelBean.setChannelState(bean.getChannelState());
            setSwitchStatus(bean.getChannelState() == 1);
            // Example: with a toggle at 1000 ms and an update at 1400 ms, drtime is 400, and
            // RockPhone runs only if delayTime is greater than 400.
            long drtime = System.currentTimeMillis() - time;
            if(drtime < RuicherConfig.delayTime){
                Utils.RockPhone(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void readMsg(Object... msg) {
        try {
            String mac = channelBean.getDeviceMac();
            int channelNum = channelBean.getChannelNumber();
            // Unlike the single-argument version, this one skips an empty MAC and looks the
            // channel up with the MAC upper-cased.
            if(!StringUtil.isEmpty(mac)){
                ChannelBean bean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(mac.toUpperCase(), channelNum);
                channelBean.setChannelState(bean.getChannelState());
                setSwitchStatus(bean.getChannelState() == 1);
                long drtime = System.currentTimeMillis() - time;
                if(drtime < RuicherConfig.delayTime){
                    Utils.RockPhone(mContext);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ControlModel getControlModel() {
        return controlModel;
    }

    public void setControlModel(ControlModel controlModel) {
        this.controlModel = controlModel;
        channelBean = (ChannelBean) controlModel.getBean();
    }

    @Override
    public void onResult(Bundle resultBundle) {
        // Both keys must be present, although only the result value is used.
        if(resultBundle != null && resultBundle.containsKey("result") && resultBundle.containsKey("type")){
            String result = resultBundle.getString("result");
            LogUtils.e(TAG, "result = " + result);
            resultBundle.getString("type");
            if (!StringUtil.isEmpty(result)) {
                try {
                    // The result must split on "|" into at least four parts: RC, SWITCH, 001 and
                    // the device MAC in upper case. Fewer parts throw and are caught below. A
                    // lower-case MAC never matches, because only the device side is upper-cased.
                    String[] rs = result.split("\\|");
                    if(rs[0].equals("RC") && rs[1].equals("SWITCH") && rs[2].equals("001") && rs[3].equals(channelBean.getDeviceMac().toUpperCase())){
                        clickSwitch();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
