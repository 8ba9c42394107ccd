/*
 * Lets the user set an on/off condition on the StartParameterBean passed in the fragment
 * arguments, optionally alongside a BaseBean naming the device. When the view is created, the
 * stored start type is shown as the open or close text. Tapping the row opens a single-choice
 * dialog. Its callback picks the start type from the choice, the device kind and the bean's
 * current state, then clears the start string. A TouchSwitchBean device takes a fixed path, while
 * any other device first has its class looked up from the channel manager by MAC. The host reads
 * the edited bean through getStartParameterBean.
 */
package com.pelsatra.ruicher.fragment.tabfamily.SmartHomeCondition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.BaseBean;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.StartParameterBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.dialog.RcChooseDialog;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class FragConditionSwitch extends BaseFragment {

    /**
     * Optional. When it is a TouchSwitchBean, the callback takes the touch switch path instead of
     * the channel lookup.
     */
    private BaseBean baseBean;
    @InjectView(R.id.frag_smart_home_condition_switch_text)
    private TextView textView;
    /**
     * Built on the first tap and reused, so its items and the list the callback reads are those
     * from that first tap.
     */
    private RcChooseDialog chooseDialog;
    private StartParameterBean startParameterBean;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_smart_home_condition_switch, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // The two arguments are read independently. A missing baseBean only means the
        // non-touch-switch path is used.
        if (getArguments() != null && getArguments().containsKey("baseBean")) {
            baseBean = (BaseBean) getArguments().getSerializable("baseBean");
        }

        if (getArguments() != null && getArguments().containsKey("startParameterBean")) {
            startParameterBean = (StartParameterBean) getArguments().getSerializable("startParameterBean");
            // A type of 0 or below means nothing has been chosen yet, so the label keeps its
            // layout text.
            if (startParameterBean.getStartType() > 0) {
                String rightStr = "";
                // Five type codes show the open text and five show the close text, in the pairs
                // 21/22, 26/27, 28/29, 48/49 and 55/56 that the callback writes. Any other
                // positive type sets an empty label.
                switch (startParameterBean.getStartType()) {
                    case 21:
                    case 26:
                    case 28:
                    case 48:
                    case 55:
                        rightStr = mContext.getString(R.string.open);
                        break;
                    case 22:
                    case 27:
                    case 29:
                    case 49:
                    case 56:
                        rightStr = mContext.getString(R.string.close);
                        break;
                }
                textView.setText(rightStr);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_smart_home_condition_switch_layout:
                // Index 0 is the open text and index 1 the close text. The callback relies on this
                // order when it tests selectIndex[0] == 0.
                final List<String> switchsList = new ArrayList<>();
                switchsList.add(mContext.getString(R.string.open));
                switchsList.add(mContext.getString(R.string.close));
                if (chooseDialog == null) {
                    chooseDialog = new RcChooseDialog(mContext, switchsList);
                    chooseDialog.setTitle(mContext.getString(R.string.xuanzeleixing));
                    chooseDialog.setListener(new RcChooseDialog.ChooseBtnListener() {
                        @Override
                        public void onclick(View btn, Integer[] selectIndex) {
                            // Without a chosen item the dialog stays open, and a toast repeats the
                            // xuanzeleixing prompt.
                            if (chooseDialog.isChooseItem()) {
                                textView.setText(switchsList.get(selectIndex[0]) + " ＞");
                                if (baseBean instanceof TouchSwitchBean) {
                                    TouchSwitchBean TouchSwitchBean = (TouchSwitchBean) baseBean;
                                    // The touch switch path always ends on type 55 or 56. It takes
                                    // the switch id from the device and resets the param id to 0.
                                    startParameterBean.setDeviceClass(191);
                                    startParameterBean.setStartType(8);
                                    startParameterBean.setSwitchId(TouchSwitchBean.getSwitchId());
                                    startParameterBean.setParamId(0);
                                    if (selectIndex[0] == 0) {
                                        startParameterBean.setStartType(55);
                                    } else {
                                        startParameterBean.setStartType(56);
                                    }
                                } else {
                                    try {
                                        // Looks up the channel by the bean's MAC with number 0. If
                                        // the lookup throws, the exception is only printed and the
                                        // device class keeps its earlier value.
                                        ChannelBean channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(startParameterBean.getDeviceMac(), 0);
                                        if (channelBean != null) {
                                            startParameterBean.setDeviceClass(channelBean.getDeviceclas());
                                        } else {
                                            // no channel found: a set switch id marks a touch switch
                                            if (startParameterBean.getSwitchId() > 0) {
                                                startParameterBean.setDeviceClass(191);
                                            }
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                    // The first match wins, checked in this order: device class 71
                                    // or 72, an existing type 26 or 27, class 181, class 191, then
                                    // an empty MAC versus a set one. Because the existing-type
                                    // check comes before class 181, a bean already at 26 stays on
                                    // the 26/27 pair even if its class is 181. Example: class 181
                                    // with previous type 21, choosing open, gives 48.
                                    if (selectIndex[0] == 0) {
                                        if (startParameterBean.getDeviceClass() == 71 || startParameterBean.getDeviceClass() == 72) {
                                            startParameterBean.setStartType(26);
                                        } else if (startParameterBean.getStartType() == 26 || startParameterBean.getStartType() == 27) {
                                            startParameterBean.setStartType(26);
                                        } else if (startParameterBean.getDeviceClass() == 181) {
                                            startParameterBean.setStartType(48);
                                        } else if (startParameterBean.getDeviceClass() == 191) {
                                            startParameterBean.setStartType(55);
                                        } else {
                                            if (StringUtil.isEmpty(startParameterBean.getDeviceMac())) {
                                                startParameterBean.setStartType(28);
                                            } else {
                                                startParameterBean.setStartType(21);
                                            }

                                        }
                                    } else {
                                        // The close branch mirrors the open one, with each result
                                        // one code higher: 27, 49, 56, 29 or 22.
                                        if (startParameterBean.getDeviceClass() == 71 || startParameterBean.getDeviceClass() == 72) {
                                            startParameterBean.setStartType(27);
                                        } else if (startParameterBean.getStartType() == 26 || startParameterBean.getStartType() == 27) {
                                            startParameterBean.setStartType(27);
                                        } else if (startParameterBean.getDeviceClass() == 181) {
                                            startParameterBean.setStartType(49);
                                        } else if (startParameterBean.getDeviceClass() == 191) {
                                            startParameterBean.setStartType(56);
                                        } else {
                                            if (StringUtil.isEmpty(startParameterBean.getDeviceMac())) {
                                                startParameterBean.setStartType(29);
                                            } else {
                                                startParameterBean.setStartType(22);
                                            }
                                        }
                                    }
                                }
                                // Switch conditions carry no value, so any earlier start
                                // string is cleared.
                                startParameterBean.setStartString("");
                                // The dialog closes only after a valid choice has been written
                                // into the bean.
                                chooseDialog.cancel();
                            } else {
                                LsToast.show(mContext.getString(R.string.xuanzeleixing));
                            }
                        }
                    });
                }
                // show is called on every tap and reopens the same dialog instance.
                chooseDialog.show();
                break;
        }
    }

    /**
     * Returns the bean the choice callback edits, or null if the arguments carried none.
     */
    public StartParameterBean getStartParameterBean() {
        return startParameterBean;
    }
}
