/*
 * Lets the user set a percentage threshold condition on the StartParameterBean passed in the
 * fragment arguments under "startParameterBean". When the view is created, the bean's start type
 * (11 to 15) and start string are turned back into label text. Tapping the row opens a two-column
 * picker. Its confirm callback writes the chosen operator into the same bean as a type code, and
 * the chosen value with its "%" removed. The host reads the edited bean through
 * getStartParameterBean, so the view must be created before the picker has a bean to write to.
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

public class FragConditionHumi extends BaseFragment {

    @InjectView(R.id.frag_smart_home_condition_humi_text)
    private TextView textView;
    /**
     * Built on the first tap and reused afterwards, so the picker lists are read from resources
     * only once.
     */
    private Dialog_TwoPickerView dialog;
    /**
     * Comes from the fragment arguments and stays null when no "startParameterBean" entry is
     * given.
     */
    private StartParameterBean startParameterBean;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_smart_home_condition_humi, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        if (getArguments() != null && getArguments().containsKey("startParameterBean")) {
            startParameterBean = (StartParameterBean) getArguments().getSerializable("startParameterBean");
            // A type of 0 or below means no condition has been chosen yet, so the label keeps its
            // layout text.
            if (startParameterBean.getStartType() > 0) {
                String rightStr = "";
                // Type codes 11 to 15 map to the five operator strings, the same codes the confirm
                // callback writes. Any other positive code leaves the operator prefix empty.
                switch (startParameterBean.getStartType()) {
                    case 11:
                        rightStr = mContext.getString(R.string.dayu);
                        break;
                    case 12:
                        rightStr = mContext.getString(R.string.dengyu);;
                        break;
                    case 13:
                        rightStr = mContext.getString(R.string.xiaoyu);
                        break;
                    case 14:
                        rightStr = mContext.getString(R.string.dayudengyu);
                        break;
                    case 15:
                        rightStr = mContext.getString(R.string.xiaoyudengyu);
                        break;
                }
                // The stored string is a bare number, so the percent sign is added back for
                // display. For type 12 and start string "60", the label becomes the dengyu text
                // followed by "60%".
                rightStr = rightStr + startParameterBean.getStartString() + "%";
                // With no stored value the label is left alone, rather than showing an operator
                // and a lone "%".
                if (!StringUtil.isEmpty(startParameterBean.getStartString())) {
                    textView.setText(rightStr);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_smart_home_condition_humi_layout:
                if (dialog == null) {
                    List<String> asList = Arrays.asList(getResources().getStringArray(R.array.operates));
                    List<String> humis = Arrays.asList(getResources().getStringArray(R.array.hum));
                    dialog = new Dialog_TwoPickerView(mContext, asList, humis);
                    dialog.setPickerConfirmListener(new Dialog_TwoPickerView.TwoPickerConfirmListener() {
                        @Override
                        public void confirm(String leftselect, String rightselect) {
                            // The label shows the picker texts exactly as selected, while the bean
                            // stores them as codes.
                            textView.setText(leftselect + rightselect);
                            // Each operator text is compared by exact equality, so the branch
                            // order does not matter. A text matching none of the five leaves the
                            // start type unchanged.
                            if (leftselect.equals(mContext.getString(R.string.dayu))) {
                                startParameterBean.setStartType(11);
                            } else if (leftselect.equals(mContext.getString(R.string.dayudengyu))) {
                                startParameterBean.setStartType(14);
                            } else if (leftselect.equals(mContext.getString(R.string.dengyu))) {
                                startParameterBean.setStartType(12);
                            } else if (leftselect.equals(mContext.getString(R.string.xiaoyudengyu))) {
                                startParameterBean.setStartType(15);
                            } else if (leftselect.equals(mContext.getString(R.string.xiaoyu))) {
                                startParameterBean.setStartType(13);
                            }
                            // Stripping "%" keeps the stored value numeric, and onCoreViewCreated
                            // appends it again. A pick of "45%" is stored as "45" and shown again
                            // as "45%".
                            startParameterBean.setStartString(rightselect.replace("%", ""));
                            dialog.cancel();
                        }

                        // Dismissing without confirming leaves both the label and the bean as they
                        // were.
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
     * Returns the bean the confirm callback edits, or null if none was supplied in the arguments.
     */
    public StartParameterBean getStartParameterBean() {
        return startParameterBean;
    }

}
