/*
 * Lets the user choose on or off for a device action and encodes the choice into the
 * ExecParameterBean from the arguments, whose exec type decides the string format.
 * onCoreViewCreated shows the current state from the type and string. onClick opens an open/close
 * dialog whose listener picks a type and value. The listener works from the optional "baseBean"
 * argument, then the bean's device MAC and switch id, then its current type. getExecParameterBean
 * returns the same bean the listener edits.
 */
package com.pelsatra.ruicher.fragment.tabfamily.SmartHomeAddAction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.BaseBean;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ExecParameterBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.dialog.RcChooseDialog;
import com.pelsatra.ruicher.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 添加单品向导中的执行项开关
 */
public class FragActionSwitch extends BaseFragment {
    /**
     * Optional. The listener checks it only for a ChannelBean with device class 181 or for a
     * TouchSwitchBean, and either one decides the encoding.
     */
    private BaseBean baseBean;
    private ExecParameterBean execParameterBean;
    /**
     * Built on the first click together with its listener, and both keep the list created on that
     * click.
     */
    private RcChooseDialog chooseDialog;

    @InjectView(R.id.frag_smart_home_condition_switch_text)
    private TextView textView;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_smart_home_condition_switch,
                null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {

        if (getArguments() != null
                && getArguments().containsKey("execParameterBean")) {
            execParameterBean = (ExecParameterBean) getArguments()
                    .getSerializable("execParameterBean");

            if (getArguments().containsKey("baseBean")) {
                baseBean = (BaseBean) getArguments().getSerializable("baseBean");
            }

            // Each type encodes on and off differently: type 2 shows closed only for "0". Types
            // other than 2, 3 and 7 leave the text as laid out.
            if (!StringUtil.isEmpty(execParameterBean.getExecString())) {
                if (execParameterBean.getExecType() == 2) {
                    if ("0".equals(execParameterBean.getExecString())) {
                        textView.setText(R.string.guanbijiantou);
                    } else {
                        textView.setText(R.string.kaiqijiantou);
                    }
                } else if (execParameterBean.getExecType() == 3) {
                    // For type 3, "1" means off, matching the "2" for open and "1" for close that
                    // the listener writes for this type.
                    if ("1".equals(execParameterBean.getExecString())) {
                        textView.setText(R.string.guanbijiantou);
                    } else {
                        textView.setText(R.string.kaiqijiantou);
                    }
                } else if (execParameterBean.getExecType() == 7) {
                    // Type 7 uses "256" for on and "512" for off, as the listener writes them. Any
                    // value other than "256" shows as off.
                    if ("256".equals(execParameterBean.getExecString())) {
                        textView.setText(R.string.kaiqijiantou);
                    } else {
                        textView.setText(R.string.guanbijiantou);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_smart_home_condition_switch_layout:

                // Position 0 is open and position 1 is close. Every branch below depends on that
                // order through cehcks[0].
                final List<String> list = new ArrayList<String>();
                list.add(mContext.getString(R.string.open));
                list.add(mContext.getString(R.string.close));

                if (chooseDialog == null) {
                    chooseDialog = new RcChooseDialog(mContext, list);
                    chooseDialog.setTitle(mContext.getString(R.string.xuanzeleixing));
                    chooseDialog
                            .setListener(new RcChooseDialog.ChooseBtnListener() {
                                @Override
                                public void onclick(View v, Integer[] cehcks) {
                                    // With nothing selected the dialog stays open and a toast
                                    // repeats the prompt.
                                    if (chooseDialog.isChooseItem()) {
                                        textView.setText(list.get(cehcks[0])
                                                + " ＞");

                                        // Branches are tried in order, so the kind of base bean
                                        // wins over the MAC and switch id, and those win over the
                                        // current type. A channel of class 181 becomes type 7,
                                        // with "256" for open and "512" for close.
                                        if (baseBean != null
                                                && baseBean instanceof ChannelBean
                                                && ((ChannelBean) baseBean)
                                                        .getDeviceclas() == 181) {
                                            execParameterBean
                                                    .setExecType(7);
                                            if (cehcks[0] == 0) {
                                                execParameterBean
                                                        .setExecString("256");
                                            } else {
                                                execParameterBean
                                                        .setExecString("512");
                                            }
                                        } else if (baseBean != null
                                                && baseBean instanceof TouchSwitchBean) {
                                            // A touch switch becomes type 8: it copies the switch
                                            // id, sets the param id to 0, and uses "1" for open
                                            // and "0" for close.
                                            execParameterBean
                                                    .setExecType(8);

                                            TouchSwitchBean touchSwitchBean = (TouchSwitchBean) baseBean;
                                            execParameterBean
                                                    .setSwitchId(touchSwitchBean
                                                            .getSwitchId());
                                            execParameterBean
                                                    .setParamId(0L);
                                            if (cehcks[0] == 0) {
                                                execParameterBean
                                                        .setExecString("1");
                                            } else {
                                                execParameterBean
                                                        .setExecString("0");
                                            }
                                        } else if (StringUtil
                                                .isEmpty(execParameterBean
                                                        .getDeviceMac())) {

                                            // With no device MAC, a positive switch id gives type
                                            // 8 ("1" open, "0" close). Otherwise the type is 3,
                                            // where open is "2" and close is "1".
                                            if (execParameterBean
                                                    .getSwitchId() > 0) {
                                                execParameterBean
                                                        .setExecType(8);

                                                if (cehcks[0] == 0) {
                                                    execParameterBean
                                                            .setExecString("1");
                                                } else {
                                                    execParameterBean
                                                            .setExecString("0");
                                                }
                                            } else {
                                                execParameterBean
                                                        .setExecType(3);

                                                if (cehcks[0] == 0) {
                                                    execParameterBean
                                                            .setExecString("2");
                                                } else {
                                                    execParameterBean
                                                            .setExecString("1");
                                                }
                                            }
                                        } else if (execParameterBean
                                                .getExecType() == 2) {
                                            // A bean with a MAC that is already type 2 keeps that
                                            // type, with "1" for open and "0" for close.
                                            execParameterBean
                                                    .setExecType(2);
                                            if (cehcks[0] == 0) {
                                                execParameterBean
                                                        .setExecString("1");
                                            } else {
                                                execParameterBean
                                                        .setExecString("0");
                                            }
                                        } else if (execParameterBean
                                                .getExecType() == 7) {
                                            // An existing type 7 keeps the "256" and "512"
                                            // encoding.
                                            execParameterBean
                                                    .setExecType(7);
                                            if (cehcks[0] == 0) {
                                                execParameterBean
                                                        .setExecString("256");
                                            } else {
                                                execParameterBean
                                                        .setExecString("512");
                                            }
                                        } else {
                                            // Any other bean with a MAC falls back to type 2. For
                                            // example, a type 0 bean picking close ends as type 2
                                            // with "0".
                                            execParameterBean
                                                    .setExecType(2);
                                            if (cehcks[0] == 0) {
                                                execParameterBean
                                                        .setExecString("1");
                                            } else {
                                                execParameterBean
                                                        .setExecString("0");
                                            }
                                        }
                                        // The dialog closes only after a valid choice has been
                                        // written into the bean.
                                        chooseDialog.cancel();
                                    } else {
                                        LsToast.show(mContext.getString(R.string.xuanzeleixing));
                                    }
                                }
                            });
                }
                chooseDialog.show();
                break;
        }
    }

    /**
     * Returns the bean that the dialog listener edits in place, so reading it after a confirm
     * gives the new type and string.
     */
    public ExecParameterBean getExecParameterBean() {
        return execParameterBean;
    }
}
