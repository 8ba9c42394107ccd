/*
 * Edits a countdown condition stored as a number of seconds in the StartParameterBean passed in
 * the arguments. onCoreViewCreated sets the bean's start type to 30, shows the stored seconds as a
 * description when the start string is all digits, and makes the row clickable. The row opens an
 * hours/minutes/seconds picker, and its confirm callback converts the choice to total seconds and
 * writes it back into the same bean.
 */
package com.pelsatra.ruicher.fragment.tabfamily.SmartHomeCondition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.model.StartParameterBean;
import com.pelsatra.ruicher.dialog.Dialog_ThreePickerView;
import com.pelsatra.ruicher.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class FragConditionTimerDown extends BaseFragment {

    @InjectView(R.id.frag_smart_home_condition_switch_text)
    private TextView textView;
    @InjectView(R.id.frag_smart_home_condition_switch_layout)
    private RelativeLayout relativeLayout;

    private StartParameterBean startParameterBean;
    private Dialog_ThreePickerView dialog_threePickerView;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_smart_home_timer_down, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // Shown when no bean is passed or when its start string is not purely numeric.
        String dsc = mContext.getString(R.string.qingshjezhi);
        if (getArguments() != null && getArguments().containsKey("startParameterBean")) {
            startParameterBean = (StartParameterBean) getArguments().getSerializable("startParameterBean");
            // Whenever a bean is present, its type is forced to 30, whatever type it had before.
            startParameterBean.setStartType(30);
            if (StringUtil.isAllNumber(startParameterBean.getStartString())) {
                dsc = StringUtil.getSecondDsc(Integer.parseInt(startParameterBean.getStartString()));
            }
        }
        textView.setText(dsc);
        relativeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_smart_home_condition_switch_layout: {
                showDialog();
                break;
            }
        }
    }

    /**
     * Picker values are unpadded: hours 0 to 23, minutes and seconds 0 to 59. The lists are
     * rebuilt on every call but are only passed in when the dialog is first created.
     */
    private void showDialog() {
        List<String> data1 = new ArrayList<>();
        List<String> data2 = new ArrayList<>();
        List<String> data3 = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            data1.add(i + "");
        }
        for (int i = 0; i < 60; i++) {
            data2.add(i + "");
        }
        for (int i = 0; i < 60; i++) {
            data3.add(i + "");
        }
        if (dialog_threePickerView == null) {
            dialog_threePickerView = new Dialog_ThreePickerView(mContext, data1, data2, data3);
            dialog_threePickerView.setPickerConfirmListener(new Dialog_ThreePickerView.ThreePickerConfirmListener() {
                @Override
                public void confirm(String text1, String text2, String text3) {
                    // For example, picking 1, 30 and 15 gives 3600 + 1800 + 15 = 5415 seconds, and
                    // the largest choice, 23:59:59, gives 86399. The result is written into
                    // startParameterBean, so a bean must have been passed in the arguments.
                    int num1 = Integer.parseInt(text1) * 60 * 60;
                    int num2 = Integer.parseInt(text2) * 60;
                    int num3 = Integer.parseInt(text3);
                    int count = num1 + num2 + num3;
                    startParameterBean.setStartString(count + "");
                    String dsc = StringUtil.getSecondDsc(Integer.parseInt(startParameterBean.getStartString()));
                    textView.setText(dsc);
                    dialog_threePickerView.cancel();
                }

                @Override
                public void cancle() {
                    dialog_threePickerView.cancel();
                }
            });
        }
        dialog_threePickerView.show();

    }
}
