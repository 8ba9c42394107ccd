/*
 * Lists the timed plans of one device and lets the user add, edit, enable or delete them. The
 * caller sets a wired channel, an infrared controller or a touch switch. onCoreViewCreated fills
 * the device header, and initTimes queries the plans for that device and builds one row per
 * distinct plan name into panel. Row switches send pass requests, and long presses send delete
 * requests after a confirm dialog. Clicks and the add button open FragAddTime with the same
 * device. readMsg decodes each reply as both a delete and a pass response and then rebuilds the
 * rows, as refreshView also does.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alanapi.switchbutton.SwitchButton;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ArcStateBean;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.CustomKeyBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.PlanBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.net.controller.TabControlController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcTextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class FragSetTime extends BaseFragment {
    @InjectView(R.id.frag_set_time_name)
    private RcTextView name;
    @InjectView(R.id.frag_set_time_panel)
    private LinearLayout panel;
    @InjectView(R.id.frag_set_time_dsc)
    private RcTextView dsc;
    @InjectView(R.id.frag_set_time_mac)
    private RcTextView mac;
    @InjectView(R.id.frag_set_time_icon)
    private ImageView icon;

    /**
     * Only one of these three is expected to be set before the view is created. Every branch below
     * tests them in its own order and takes the first non-null one.
     */
    private ChannelBean channelBean;
    private InfraredBean infraredBean;
    private TouchSwitchBean touchSwitchBean;
    /**
     * Kept from onCoreCreateView so initTimes can inflate rows; initTimes must not run before that
     * call.
     */
    private LayoutInflater inflater;
    /**
     * Loaded only for infrared devices, and read only when infraredBean is set, so that plans can
     * be named after custom keys.
     */
    private List<CustomKeyBean> customKeyBeanList;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_set_time, null);
        this.inflater = inflater;
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        setTitle(getString(R.string.btn_plan));
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        // The right title button is hidden; new plans are added through the frag_set_time_add
        // click instead.
        setTitleRightVisiable(false, null);
        if (channelBean != null) {

            name.setText(mContext.getString(R.string.shebeimingcheng) + channelBean.getChannelNickName());
            dsc.setText(Utils.getDeviceDsc(channelBean.getDeviceclas()));
            mac.setText(channelBean.getDeviceMac() + "");
            // The device class picks the icon, and for class 31 the channel number picks it.
            // Channel numbers 0 to 2 are handled, and any other number keeps the layout's icon.
            switch (channelBean.getDeviceclas()) {
                case 11:
                    icon.setImageResource(Utils.getIconSet(1));
                    break;
                case 22:
                    icon.setImageResource(Utils.getIconSet(4));
                    break;
                case 31:
                    if (channelBean.getChannelNumber() == 0) {
                        icon.setImageResource(Utils.getIconSet(5));
                    } else if (channelBean.getChannelNumber() == 1) {
                        icon.setImageResource(Utils.getIconSet(3));
                    } else if (channelBean.getChannelNumber() == 2) {
                        icon.setImageResource(Utils.getIconSet(21));
                    }
                    break;
                case 101:
                case 102:
                    icon.setImageResource(Utils.getIconSet(63));
                    break;
                case 121:
                    icon.setImageResource(Utils.getIconSet(2));
                    break;
                case 151:
                    icon.setImageResource(Utils.getIconSet(25));
                    break;
                default:
                    icon.setImageResource(Utils.getDeviceIcon(channelBean.getDeviceclas()));
                    break;
            }
            // A positive iconSn overrides the icon chosen by the switch.
            if (channelBean.getIconSn() > 0) icon.setImageResource(Utils.getIconSet(channelBean.getIconSn()));

        } else if (infraredBean != null) {
            name.setText(mContext.getString(R.string.shebeimingcheng) + infraredBean.getName());
            dsc.setText(Utils.getDeviceDsc(31));
            mac.setText(infraredBean.getControlId() + "");
            if (infraredBean.getIconSn() == 0) {
                icon.setImageResource(Utils.getIconSet(12));
            } else {
                icon.setImageResource(Utils.getIconSet(infraredBean.getIconSn()));
            }
        } else if (touchSwitchBean != null) {
            name.setText(mContext.getString(R.string.shebeimingcheng) + touchSwitchBean.getName());
            // Touch switches always get the description for class 191 here, not one based on the
            // switch's own class.
            dsc.setText(Utils.getDeviceDsc(191));
            mac.setText(touchSwitchBean.getKey());
            if (touchSwitchBean.getIconSn() == 0) {
                icon.setImageResource(Utils.getIconSet(4));
            } else {
                icon.setImageResource(Utils.getIconSet(touchSwitchBean.getIconSn()));
            }
        }
        initTimes();

    }

    @Override
    public void refreshView() {
        // Rebuilds all rows from the database whenever the base fragment asks for a refresh.
        initTimes();
    }

    private void initTimes() {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            // The query key depends on the device kind: the infrared id, the MAC plus the channel,
            // or the switch id. If no bean is set, the map is passed empty.
            if (infraredBean != null) {
                map.put("infraredId", infraredBean.getControlId());
                Map<String, Object> mapCustomKey = new HashMap<String, Object>();
                mapCustomKey.put("cid", infraredBean.getControlId());
                customKeyBeanList = ManagerFactory.getCustomKeyManager().getListByParams(
                        mapCustomKey);
            } else if (channelBean != null) {
                map.put("deviceMac", channelBean.getDeviceMac());
                map.put("deviceChannel", channelBean.getChannelNumber());
            } else if (touchSwitchBean != null) {
                map.put("switchId", touchSwitchBean.getSwitchId());
            }
            List<PlanBean> list = ManagerFactory.getPlanManager().getListByParams(map);
            // Rows are cleared only when the query returns a list, so a null result leaves the
            // previous rows on screen.
            if (list != null) {
                panel.removeAllViews();
                Map<String, PlanBean> mapTmp = new HashMap<String, PlanBean>();
                for (PlanBean pb : list) {
                    // mapTmp dedupes by plan name. The first plan seen with a given name gets a
                    // row and later plans with that name are skipped, so one row can stand for
                    // several stored plans. Null entries are skipped.
                    if (pb != null && !mapTmp.containsKey(pb.getPlanName())) {
                        mapTmp.put(pb.getPlanName(), pb);
                        View view = inflater.inflate(R.layout.frag_set_time_item, null);
                        RcTextView text = (RcTextView) view.findViewById(R.id.frag_set_time_item_text);
                        RcTextView dsc = (RcTextView) view.findViewById(R.id.frag_set_time_item_dsc);
                        RcTextView text2 = (RcTextView) view.findViewById(R.id.frag_set_time_item_text2);
                        RcTextView dsc2 = (RcTextView) view.findViewById(R.id.frag_set_time_item_dsc2);
                        SwitchButton switchBtn = (SwitchButton) view.findViewById(R.id.frag_set_time_item_switch);
                        // End time is today's calendar set to the start hour and minute, plus
                        // lastTime minutes. For example, 8:05 with lastTime 90 gives 09:35, and
                        // 23:30 with 60 rolls into the next day at 00:30.
                        Calendar endTime = Calendar.getInstance();
                        endTime.set(Calendar.HOUR_OF_DAY, pb.getStartHour());
                        endTime.set(Calendar.MINUTE, pb.getStartMin());
                        endTime.add(Calendar.MINUTE, pb.getLastTime());
                        String ending = StringUtil.getDateStr2Second(endTime.getTimeInMillis());
                        LogUtils.d(TAG, ending);
                        // Characters 11 to 15 of the formatted string are shown as the end time. A
                        // lastTime of 0 blanks the end completely.
                        ending = ending.substring(11, 16);
                        ending = pb.getLastTime() == 0 ? "" : ending;
                        String timingTime = "";
                        // Hour and minute are zero-padded by hand, so hour 7 and minute 5 become
                        // 07:05.
                        if (pb.getStartHour() < 10) {
                            timingTime += "0";
                        }
                        timingTime += pb.getStartHour() + ":";
                        if (pb.getStartMin() < 10) {
                            timingTime += "0";
                        }
                        // Plan types below 10 show a range, such as 07:05-09:35, or 07:05- when
                        // the end is blank. Types 10 and up show only the start.
                        if (pb.getPlanType() < 10) {
                            timingTime += pb.getStartMin() + "-" + ending;
                        } else {
                            timingTime += pb.getStartMin();
                        }
                        text.setText(timingTime);
                        text2.setText(pb.getPlanName() + "");
                        String tmp = "";
                        // For infrared type 5, the action text joins the names of every custom key
                        // whose index equals the plan type; with no match it is empty.
                        if (infraredBean != null && infraredBean.getType() == 5) {
                            for (CustomKeyBean ckb : customKeyBeanList) {
                                if (pb.getPlanType() == ckb.getIndex()) {
                                    tmp += ckb.getName();
                                }
                            }
                        } else if (channelBean != null
                                && channelBean.getDeviceclas() == 181) {
                            if (pb.getPlanType() < 10) {
                                tmp += (pb.getPlanType() == 1) ? mContext
                                        .getString(R.string.guan) : mContext
                                        .getString(R.string.kai);
                            } else {
                                tmp += mContext.getString(R.string.kaihedu) + pb.getPlanType()
                                        + "%";
                            }
                        } else {
                            // All other devices use R.string.guan for type 1 and R.string.kai for
                            // any other type.
                            tmp += (pb.getPlanType() == 1) ? mContext.getString(R.string.guan)
                                    : mContext.getString(R.string.kai);
                        }
                        // A comma is always appended, even when the action text is empty.
                        tmp += ",";
                        dsc.setText(tmp);
                        tmp = "";
                        // The day text joins the string of each enabled weekday in
                        // Monday-to-Sunday order. If the joined text is longer than 13 characters,
                        // it is replaced by R.string.meitian.
                        if (pb.isMonday())
                            tmp += mContext.getString(R.string.zhouyi);
                        if (pb.isTuesday())
                            tmp += mContext.getString(R.string.zhouer);
                        if (pb.isWednesday())
                            tmp += mContext.getString(R.string.zhousan);
                        if (pb.isThursday())
                            tmp += mContext.getString(R.string.zhousi);
                        if (pb.isFriday())
                            tmp += mContext.getString(R.string.zhouwu);
                        if (pb.isSaturday())
                            tmp += mContext.getString(R.string.zhouliu);
                        if (pb.isSunday())
                            tmp += mContext.getString(R.string.zhouri);
                        tmp = tmp.length() > 13 ? mContext.getString(R.string.meitian) : tmp;
                        dsc2.setText(tmp);
                        // A planPass of 1 shows the switch off, and any other value shows it on.
                        // The state is set before the listener is attached, so showing it sends no
                        // request.
                        switchBtn.setCheckedImmediately(pb.getPlanPass() != 1);
                        // The row's plan rides on the tag so the shared listener logic can recover
                        // it.
                        switchBtn.setTag(pb);
                        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                PlanBean p = (PlanBean) buttonView.getTag();
                                // Each toggle sends a pass request with the new checked state;
                                // readMsg rebuilds the rows when a reply arrives.
                                TabControlController.passPlanRequest(p, isChecked);
                            }
                        });
                        view.setTag(pb);
                        view.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(final View view) {
                                final PlanBean p = (PlanBean) view.getTag();
                                // A long press asks for confirmation first; the plan is captured
                                // as final for the confirm callback.
                                SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
                                pDialog.setTitleText(mContext.getString(R.string.niquedingshanchugaitiaojihuama));
                                pDialog.setContentText("");
                                pDialog.setConfirmText(mContext.getString(R.string.sure));
                                pDialog.setCancelText(mContext.getString(R.string.cancel));
                                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        // The delete request is sent only from the confirm button;
                                        // cancel just closes the dialog.
                                        TabControlController.delPlanRequest(p);
                                    }
                                });
                                pDialog.show();
                                // Returning true consumes the long press, so the click listener
                                // does not also fire.
                                return true;
                            }
                        });
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PlanBean p = (PlanBean) view.getTag();
                                FragAddTime fragAddTime = new FragAddTime();
                                // Editing opens FragAddTime with the same device bean, chosen in
                                // the same order as addTiming.
                                if (infraredBean != null) {
                                    fragAddTime.setInfraredBean(infraredBean);
                                } else if (channelBean != null) {
                                    fragAddTime.setChannelBean(channelBean);
                                } else if (touchSwitchBean != null) {
                                    fragAddTime.setTouchSwitchBean(touchSwitchBean);
                                }
                                // Mode, temperature and wind are copied into a new ArcStateBean
                                // that is set on the row's own PlanBean, so FragAddTime receives
                                // that same tagged object, not a copy.
                                ArcStateBean arcStateBean = new ArcStateBean();
                                arcStateBean.setModel(p.getMode());
                                arcStateBean.setTemperature(p.getTemperature());
                                arcStateBean.setWindCapacity(p.getWindCapacity());
                                p.setArcState(arcStateBean);
                                fragAddTime.setPlanBean(p);
                                showFrag(fragAddTime);
                            }
                        });
                        // Only rows for newly seen plan names are added, in the order the query
                        // returned them.
                        panel.addView(view);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while building rows is printed and its message shown in a toast; rows
            // added before the failure stay.
            e.printStackTrace();
            LsToast.show(e.getLocalizedMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.frag_set_time_add:
                addTiming();
                break;
        }
    }

    private void addTiming() {
        FragAddTime fragAddTime = new FragAddTime();
        if (infraredBean != null) {
            fragAddTime.setInfraredBean(infraredBean);
        } else if (channelBean != null) {
            fragAddTime.setChannelBean(channelBean);
        } else if (touchSwitchBean != null) {
            fragAddTime.setTouchSwitchBean(touchSwitchBean);
        }
        Bundle bundle = new Bundle();
        // count is the number of rows shown, which means distinct plan names, not stored plans.
        bundle.putInt("count", panel.getChildCount());
        fragAddTime.setArguments(bundle);
        showFrag(fragAddTime);
    }

    @Override
    public void readMsg(Object object) {
        try {
            // The same byte array goes to both the delete and the pass decoder. Each listener
            // closes all progress dialogs, and errors are shown as a toast.
            TabControlController.delPlanResponse((byte[]) object, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    closeProgressAllDialog();
                }

                @Override
                public void onError(Object o) {
                    closeProgressAllDialog();
                    LsToast.show(o.toString());
                }
            });
            TabControlController.passPlanResponse((byte[]) object, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    closeProgressAllDialog();
                }

                @Override
                public void onError(Object o) {
                    closeProgressAllDialog();
                    LsToast.show(o.toString());
                }
            });
            // Rows are rebuilt after both decoders return, whatever the reply was. If a decoder
            // throws, the catch skips the rebuild.
            initTimes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ChannelBean getChannelBean() {
        return channelBean;
    }

    /**
     * Set before the view is created, since the header, the query and both FragAddTime launches
     * read this field.
     */
    public void setChannelBean(ChannelBean channelBean) {
        this.channelBean = channelBean;
    }

    public InfraredBean getInfraredBean() {
        return infraredBean;
    }

    public void setInfraredBean(InfraredBean infraredBean) {
        this.infraredBean = infraredBean;
    }

    public TouchSwitchBean getTouchSwitchBean() {
        return touchSwitchBean;
    }

    public void setTouchSwitchBean(TouchSwitchBean touchSwitchBean) {
        this.touchSwitchBean = touchSwitchBean;
    }

}
