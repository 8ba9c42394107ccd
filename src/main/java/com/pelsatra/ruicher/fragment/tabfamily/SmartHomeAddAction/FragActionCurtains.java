/*
 * Edits the action a curtain scene step will perform, stored in the ExecParameterBean passed in
 * the fragment arguments, and shows it on screen. The action is kept as exec type 7 with a numeric
 * exec string. Index 0 of the choice list stores "256", index 1 stores "512", and the third item
 * stores 768 plus a percentage. onCoreViewCreated decodes an existing value into the switch and
 * percent rows. The choice dialog and the percent picker each write new values straight into the
 * same bean, and they show the percent row only when the third item is chosen.
 */
package com.pelsatra.ruicher.fragment.tabfamily.SmartHomeAddAction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.BaseBean;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ExecParameterBean;
import com.pelsatra.ruicher.dialog.PickerViewDialog;
import com.pelsatra.ruicher.dialog.RcChooseDialog;
import com.pelsatra.ruicher.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 窗帘执行动作设置
 *
 */
public class FragActionCurtains extends BaseFragment { 

    @InjectView(R.id.frag_smart_home_action_percent_layout)
    private RelativeLayout percentLayout;
    @InjectView(R.id.frag_smart_home_action_percent_text)
    private TextView percentText;
    @InjectView(R.id.frag_smart_home_action_switch_layout)
    private RelativeLayout switchLayout;
    @InjectView(R.id.frag_smart_home_action_switch_text)
    private TextView switchText;

    /**
     * Read from the "execParameterBean" argument and edited in place by both dialogs. If the
     * argument is missing, the field stays null.
     */
    private ExecParameterBean execParameterBean;
    /**
     * Optional "baseBean" argument. It is checked only for a ChannelBean of device class 181.
     */
    private BaseBean baseBean;
    private PickerViewDialog percentDialog;
    private RcChooseDialog chooseDialog;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {  

        View view = inflater.inflate(R.layout.frag_smart_home_action_curtains, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // The screen is restored only when an exec string is present and the exec type is already
        // 7. Otherwise both rows keep their layout defaults.
        if (getArguments() != null) {
            if (getArguments().containsKey("execParameterBean")) {
                execParameterBean = (ExecParameterBean) getArguments().getSerializable("execParameterBean");
                if (getArguments().containsKey("baseBean")) {
                    baseBean = (BaseBean) getArguments().getSerializable("baseBean");
                }

                if (!StringUtil.isEmpty(execParameterBean.getExecString()) && execParameterBean.getExecType() == 7) {
                    if ("256".equals(execParameterBean.getExecString())) {
                        switchText.setText(R.string.kaiqijiantou);
                        percentLayout.setVisibility(View.GONE);
                    } else if ("512".equals(execParameterBean.getExecString())) {
                        switchText.setText(R.string.guanbijiantou);
                        percentLayout.setVisibility(View.GONE);
                    } else {
                        // Any other string is read as 768 plus a percentage. For example, "798"
                        // gives 798 - 768 = 30, shown as "30%". A non-numeric string would make
                        // parseInt throw here.
                        int execu = Integer.parseInt(execParameterBean.getExecString()) - 768;
                        switchText.setText(R.string.kaihedujiantou);
                        percentLayout.setVisibility(View.VISIBLE);
                        percentText.setText(execu + "%");
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frag_smart_home_action_switch_layout:
                showChooseDialog();
                break;
            case R.id.frag_smart_home_action_percent_layout:
                showPercentDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 显示百分比选择框
     */
    private void showPercentDialog() {
        // Built once and reused, so the picker keeps its list between openings.
        if (percentDialog == null) {
            List<String> strings = new ArrayList<>();
            // The options run from x = 1 to 9, giving 10% through 90% in steps of ten.
            for (int x = 1; x < 10; x++) {
                strings.add(x * 10 + "%");
            }
            percentDialog = new PickerViewDialog(mContext, strings);
            percentDialog.setPickerConfirmListener(new PickerViewDialog.PickerConfirmListener() {
                @Override
                public void confirm(String str) {
                    percentText.setText(str);
                    // Reverses the decoding in onCoreViewCreated. For example, "40%" becomes 40 +
                    // 768 = 808, which is stored as "808".
                    int det = Integer.parseInt(str.replace("%", "")) + 768;

                    execParameterBean.setExecString(det + "");
                    percentDialog.cancel();
                }
            });
        }
        percentDialog.show();
    }

    /**
     * 显示开关合度选择框
     */
    private void showChooseDialog() {
        if (chooseDialog == null) {
            final List<String> strings = new ArrayList<>();
            strings.add(mContext.getString(R.string.open));
            strings.add(mContext.getString(R.string.close));
            strings.add(mContext.getString(R.string.kaihedu));
            chooseDialog = new RcChooseDialog(mContext, strings);
            chooseDialog.setTitle(mContext.getString(R.string.xuanzeleixing));
            chooseDialog.setListener(new RcChooseDialog.ChooseBtnListener() {
                @Override
                public void onclick(View v, Integer[] cehcks) {
                    // A confirm without a selection shows the prompt text as a toast and leaves
                    // the dialog open. cehcks[0] is the index of the chosen item in the list
                    // above.
                    if (chooseDialog.isChooseItem()) {
                        switchText.setText(strings.get(cehcks[0]) + " ＞");
                        // Type 7 is set before the checks below. Because of that, the second
                        // branch's type test passes for any target that is not a class-181
                        // channel, and both branches apply the same mapping.
                        execParameterBean.setExecType(7);

                        if (baseBean != null && baseBean instanceof ChannelBean
                                && ((ChannelBean) baseBean).getDeviceclas() == 181) {
                            if (cehcks[0] == 0) {
                                execParameterBean.setExecString("256");
                                percentLayout.setVisibility(View.GONE);
                            } else if (cehcks[0] == 1) {
                                execParameterBean.setExecString("512");
                                percentLayout.setVisibility(View.GONE);
                            } else {
                                percentLayout.setVisibility(View.VISIBLE);
                                // The default "778" is 768 + 10, matching the "10%" shown next to
                                // it and the lowest picker option.
                                execParameterBean.setExecString("778");
                                percentText.setText("10%");
                            }
                        } else if (execParameterBean.getExecType() == 7) {
                            if (cehcks[0] == 0) {
                                execParameterBean.setExecString("256");
                                percentLayout.setVisibility(View.GONE);
                            } else if (cehcks[0] == 1) {
                                execParameterBean.setExecString("512");
                                percentLayout.setVisibility(View.GONE);
                            } else {
                                percentLayout.setVisibility(View.VISIBLE);
                                execParameterBean.setExecString("778");
                                percentText.setText("10%");
                            }
                        }

                        chooseDialog.cancel();
                    } else {
                        LsToast.show(mContext.getString(R.string.xuanzeleixing));
                    }
                }
            });
        }
        chooseDialog.show();
    }
}
