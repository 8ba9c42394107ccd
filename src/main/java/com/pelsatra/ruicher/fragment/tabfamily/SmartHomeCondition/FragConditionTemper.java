/*
 * Lets the user set a threshold condition measured in the R.string.du unit on the
 * StartParameterBean from the fragment arguments. onCoreViewCreated turns the stored type code (6
 * to 10) and the numeric start string into label text. The picker's confirm callback writes the
 * chosen operator back as a type code, and the chosen value with the unit text removed. The bean
 * is edited in place, and this class offers no getter for it.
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

public class FragConditionTemper extends BaseFragment {

    @InjectView(R.id.frag_smart_home_condition_temper_text)
    private TextView textView;
    /**
     * Created on the first tap and reused afterwards, so the operator and value lists load once.
     */
    private Dialog_TwoPickerView dialog;
    /**
     * Null when the arguments carry no "startParameterBean" entry.
     */
    private StartParameterBean startParameterBean;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_smart_home_condition_temper, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        if (getArguments() != null && getArguments().containsKey("startParameterBean")) {
            startParameterBean = (StartParameterBean) getArguments().getSerializable("startParameterBean");
            // A type of 0 or below means nothing has been chosen, so the layout text is kept.
            if (startParameterBean.getStartType() > 0) {
                String rightStr = "";
                // Codes 6 to 10 give the operator prefix and match the codes the confirm callback
                // writes. Other positive codes leave the prefix empty.
                switch (startParameterBean.getStartType()) {
                    case 6:
                        rightStr = mContext.getString(R.string.dayu);
                        break;
                    case 7:
                        rightStr = mContext.getString(R.string.dengyu);;
                        break;
                    case 8:
                        rightStr = mContext.getString(R.string.xiaoyu);
                        break;
                    case 9:
                        rightStr = mContext.getString(R.string.dayudengyu);
                        break;
                    case 10:
                        rightStr = mContext.getString(R.string.xiaoyudengyu);
                        break;
                }
                // The unit text is appended because the stored value is bare. Type 9 with "25"
                // shows the dayudengyu text, then "25", then the du text.
                rightStr = rightStr + startParameterBean.getStartString() + getString(R.string.du);
                // Skipped when there is no stored value, so a lone operator and unit never appear.
                if (!StringUtil.isEmpty(startParameterBean.getStartString())) {
                    textView.setText(rightStr);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_smart_home_condition_temper_layout:
                if (dialog == null) {
                    List<String> asList = Arrays.asList(getResources().getStringArray(R.array.operates));
                    List<String> tems = Arrays.asList(getResources().getStringArray(R.array.tems));
                    dialog = new Dialog_TwoPickerView(mContext, asList, tems);
                    dialog.setPickerConfirmListener(new Dialog_TwoPickerView.TwoPickerConfirmListener() {
                        @Override
                        public void confirm(String leftselect, String rightselect) {
                            // The label shows the picked texts as they are, while the bean
                            // receives a code and a bare number.
                            textView.setText(leftselect + rightselect);
                            // Operator texts are matched exactly. An unmatched text keeps the old
                            // start type.
                            if (leftselect.equals(mContext.getString(R.string.dayu))) {
                                startParameterBean.setStartType(6);
                            } else if (leftselect.equals(mContext.getString(R.string.dayudengyu))) {
                                startParameterBean.setStartType(9);
                            } else if (leftselect.equals(mContext.getString(R.string.dengyu))) {
                                startParameterBean.setStartType(7);
                            } else if (leftselect.equals(mContext.getString(R.string.xiaoyudengyu))) {
                                startParameterBean.setStartType(10);
                            } else if (leftselect.equals(mContext.getString(R.string.xiaoyu))) {
                                startParameterBean.setStartType(8);
                            }
                            // Removing the unit keeps the stored value numeric, so
                            // onCoreViewCreated can append the unit again without doubling it.
                            startParameterBean.setStartString(rightselect.replace(getString(R.string.du), ""));
                            dialog.cancel();
                        }

                        // Cancelling changes neither the label nor the bean.
                        @Override
                        public void cancle() {
                        }
                    });
                }
                // Shown on every tap, reusing the single dialog instance.
                dialog.show();
                break;
        }
    }
}
