/*
 * Lets the user pick a level condition from five named steps and store it on the
 * StartParameterBean from the fragment arguments. The bean carries the operator as a type code
 * from 16 to 20 and the level as one of the strings "1", "3", "5", "7" or "9". onCoreViewCreated
 * maps both back to label text, and the picker's confirm callback maps the chosen texts forward
 * into the bean. Both directions compare against the same R.string entries, so changing one of
 * those strings changes matching both ways. The host reads the edited bean through
 * getStartParameterBean.
 */
package com.pelsatra.ruicher.fragment.tabfamily.SmartHomeCondition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.model.StartParameterBean;
import com.pelsatra.ruicher.dialog.Dialog_TwoPickerView;
import com.pelsatra.ruicher.util.StringUtil;

import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectView;

public class FragConditionLllum extends BaseFragment {

    @InjectView(R.id.frag_smart_home_condition_lllum_text)
    private TextView textView;
    /**
     * Created on the first tap and then reused, so the operator and level lists are loaded once.
     */
    private Dialog_TwoPickerView dialog;
    /**
     * Null when the arguments carry no "startParameterBean" entry.
     */
    private StartParameterBean startParameterBean;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_smart_home_condition_lllum, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        if (getArguments() != null && getArguments().containsKey("startParameterBean")) {
            startParameterBean = (StartParameterBean) getArguments().getSerializable("startParameterBean");
            // A type of 0 or below means nothing has been chosen yet, so the label keeps its
            // layout text.
            if (startParameterBean.getStartType() > 0) {
                String rightStr = "";
                // Type codes 16 to 20 give the operator prefix. Any other positive code leaves the
                // prefix empty.
                switch (startParameterBean.getStartType()) {
                    case 16:
                        rightStr = mContext.getString(R.string.dayu);
                        break;
                    case 17:
                        rightStr = mContext.getString(R.string.dengyu);;
                        break;
                    case 18:
                        rightStr = mContext.getString(R.string.xiaoyu);
                        break;
                    case 19:
                        rightStr = mContext.getString(R.string.dayudengyu);
                        break;
                    case 20:
                        rightStr = mContext.getString(R.string.xiaoyudengyu);
                        break;
                }

                // The level is stored as a code rather than as display text, so it is looked up
                // with a string switch. An unknown code adds nothing, and the label shows the
                // operator alone. For type 18 with code "5", the label is the xiaoyu text followed
                // by the guangzhao_shizhong text.
                if (!StringUtil.isEmpty(startParameterBean.getStartString())) {
                    switch (startParameterBean.getStartString()) {
                        case "1":
                            rightStr = rightStr + mContext.getString(R.string.guangzhao_henan);
                            break;
                        case "3":
                            rightStr = rightStr + mContext.getString(R.string.guangzhao_an);
                            break;
                        case "5":
                            rightStr = rightStr + mContext.getString(R.string.guangzhao_shizhong);
                            break;
                        case "7":
                            rightStr = rightStr + mContext.getString(R.string.guangzhao_liang);
                            break;
                        case "9":
                            rightStr = rightStr + mContext.getString(R.string.guangzhao_henliang);
                            break;
                    }
                    // The label is set only when a level code exists, so a bean with a type but no
                    // level keeps the layout text.
                    textView.setText(rightStr);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_smart_home_condition_lllum_layout:
                if (dialog == null) {
                    List<String> asList = Arrays.asList(getResources().getStringArray(R.array.operates));
                    List<String> humis = Arrays.asList(getResources().getStringArray(R.array.light));
                    final int[] datavalues = new int[] {
                            1, 3, 5, 7, 9
                    };
                    dialog = new Dialog_TwoPickerView(mContext, asList, humis);
                    dialog.setPickerConfirmListener(new Dialog_TwoPickerView.TwoPickerConfirmListener() {
                        @Override
                        public void confirm(String leftselect, String rightselect) {
                            // The label shows the two picked texts directly, while the bean
                            // receives codes below.
                            textView.setText(leftselect + rightselect);
                            // Operator texts are matched exactly against the five operator
                            // strings. An unmatched text keeps the previous start type.
                            if (leftselect.equals(mContext.getString(R.string.dayu))) {
                                startParameterBean.setStartType(16);
                            } else if (leftselect.equals(mContext.getString(R.string.dayudengyu))) {
                                startParameterBean.setStartType(19);
                            } else if (leftselect.equals(mContext.getString(R.string.dengyu))) {
                                startParameterBean.setStartType(17);
                            } else if (leftselect.equals(mContext.getString(R.string.xiaoyudengyu))) {
                                startParameterBean.setStartType(20);
                            } else if (leftselect.equals(mContext.getString(R.string.xiaoyu))) {
                                startParameterBean.setStartType(18);
                            }

                            // The level text is turned back into its code, the reverse of the
                            // lookup in onCoreViewCreated. Only a text equal to one of the five
                            // guangzhao strings changes the stored level.
                            if (rightselect.equals(mContext.getString(R.string.guangzhao_henan))) {
                                startParameterBean.setStartString("1");
                            } else if (rightselect.equals(mContext.getString(R.string.guangzhao_an))) {
                                startParameterBean.setStartString("3");
                            } else if (rightselect.equals(mContext.getString(R.string.guangzhao_shizhong))) {
                                startParameterBean.setStartString("5");
                            } else if (rightselect.equals(mContext.getString(R.string.guangzhao_liang))) {
                                startParameterBean.setStartString("7");
                            } else if (rightselect.equals(mContext.getString(R.string.guangzhao_henliang))) {
                                startParameterBean.setStartString("9");
                            }
                            dialog.cancel();
                        }

                        // Dismissing without confirming leaves the label and the bean untouched.
                        @Override
                        public void cancle() {
                        }
                    });
                }
                dialog.show();
                break;
        }
    }

    /**
     * Returns the bean the confirm callback edits, or null if the arguments carried none.
     */
    public StartParameterBean getStartParameterBean() {
        return startParameterBean;
    }

}
