/*
 * Detail screen for a touch switch. It shows on/off icons, sends a toggle request from the button,
 * and opens the timer or settings screen directly or through a popup whose clicks route back into
 * onClick. Any incoming message, whatever its content, triggers refreshView. That method reloads
 * the switch from the database by its id, redraws the icons, and calls Utils.RockPhone if this
 * happens within RuicherConfig.delayTime milliseconds of the last toggle. setControlModel must run
 * before the view is created, and refreshView needs both controlModel and the manager set in
 * onCoreViewCreated.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixrelix.core.database.BaseManager;
import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.extension.PopuwindowCustomKey;
import com.pelsatra.ruicher.net.controller.OperateController;
import com.pelsatra.ruicher.util.Utils;

import roboguice.inject.InjectView;

public class FragDetailTouchSwitch extends BaseFragment {

    @InjectView(R.id.frag_detail_switch_icon)
    private ImageView switchIcon;

    @InjectView(R.id.frag_detail_switch_btn)
    private ImageButton switchBtn;

    private ControlModel controlModel;
    private PopuwindowCustomKey popuwindowCustomKey;
    /**
     * Created in onCoreViewCreated; refreshView uses it to reload the switch by id.
     */
    private BaseManager<TouchSwitchBean> manager;
    /**
     * Replaced by the database copy on each refresh when one is found, so the timer and settings
     * screens receive the latest state.
     */
    private TouchSwitchBean touchSwitchBean;
    private long time = 0;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_datile_switch, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // The generic description for class 191 is only a fallback; it is overwritten by the model
        // name when a model is set.
        setTitle(Utils.getDeviceDsc(191));
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.app_right_more));
        manager = ManagerFactory.getBaseManager(TouchSwitchBean.class);
        if (controlModel != null) {
            setSwitchStatus(controlModel.isOn());
            setTitle(controlModel.getName());
        }
        popuwindowCustomKey = new PopuwindowCustomKey(mContext, false);
        popuwindowCustomKey.setListener(new PopuwindowCustomKey.PopuwindownListener() {
            @Override
            public void onClick(View v) {
                FragDetailTouchSwitch.this.onClick(v);
            }
        });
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
            case R.id.frag_detail_time_btn:
            case R.id.popu_custom_key_time_layout:
                FragSetTime fragSetTime = new FragSetTime();
                fragSetTime.setTouchSwitchBean(touchSwitchBean);
                showFrag(fragSetTime);
                break;
            case R.id.frag_detail_set_btn:
            case R.id.popu_custom_key_set_layout:
                FragSetting fragSetting = new FragSetting();
                fragSetting.setTouchSwitchBean(touchSwitchBean);
                showFrag(fragSetting);
                break;

            case R.id.frag_detail_switch_btn:
                clickSwitch();
                break;
        }
    }

    @Override
    public void refreshView() {
        // controlModel is used without a null check, unlike touchSwitchBean below.
        setTitle(controlModel.getName());
        if (touchSwitchBean != null) {
            TouchSwitchBean tb = manager.getObjectById(touchSwitchBean.getSwitchId());
            // If no stored switch is found, the previous copy is kept and its state is still
            // drawn.
            if (tb != null) {
                touchSwitchBean = tb;
            }
            // Only a state of exactly 1 shows as on; 0 or any other value shows as off.
            setSwitchStatus(touchSwitchBean.getChannelState() != 1 ? false : true);
            long drtime = System.currentTimeMillis() - time;
            if(drtime < RuicherConfig.delayTime){
                Utils.RockPhone(mContext);
            }
        }
    }

    private void setSwitchStatus(boolean status) {
        if (status) {
            switchIcon.setImageResource(R.mipmap.icon_on);
            switchBtn.setImageResource(R.mipmap.detail_light_on);
        } else {
            switchIcon.setImageResource(R.mipmap.icon_off);
            switchBtn.setImageResource(R.mipmap.detail_light_off);
        }
    }

    private void clickSwitch() {
        // The request receives the whole bean, and no target state is computed here.
        OperateController.operateTouchSwitchRequest(touchSwitchBean);
        // Compared in refreshView. Because it starts at 0, refreshes before any toggle never call
        // RockPhone.
        time = System.currentTimeMillis();
    }

    @Override
    public void readMsg(Object msg) {
        try {
            // The message is ignored, and the database supplies the new state.
            refreshView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void readMsg(Object... msg) {
        try {
            refreshView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ControlModel getControlModel() {
        return controlModel;
    }

    public void setControlModel(ControlModel controlModel) {
        this.controlModel = controlModel;
        touchSwitchBean = (TouchSwitchBean) controlModel.getBean();
    }

}
