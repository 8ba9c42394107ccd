/*
 * Lets the user choose between two alarm-state options and records the choice as start type 46 or
 * 47 on the StartParameterBean from the arguments. onCoreViewCreated shows the stored option when
 * the type is 46 or 47; any other positive type leaves the label empty. Clicking the row opens a
 * single-choice dialog, built once, whose callback sets the type, clears the start string and
 * updates the label. getStartParameterBean hands the edited bean back.
 */
package com.pelsatra.ruicher.fragment.tabfamily.SmartHomeCondition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.BaseBean;
import com.pelsatra.ruicher.database.model.StartParameterBean;
import com.pelsatra.ruicher.dialog.RcChooseDialog;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class FragConditionWaring extends BaseFragment {

    @InjectView(R.id.frag_smart_home_condition_switch_text)
    private TextView textView;

    private RcChooseDialog chooseDialog;
    private BaseBean baseBean;
    private StartParameterBean startParameterBean;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_smart_home_condition_waring, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            if (getArguments().containsKey("startParameterBean")) {
                startParameterBean = (StartParameterBean) getArguments().getSerializable("startParameterBean");
                // Types 46 and 47 are the only ones this class writes; the switch maps them to
                // labels without the " ＞" suffix that a later choice adds.
                if (startParameterBean.getStartType() > 0) {
                    String text = "";
                    switch (startParameterBean.getStartType()) {
                        case 46:
                            text = mContext.getString(R.string.baojingchufa);
                            break;
                        case 47:
                            text = mContext.getString(R.string.zhengchang);
                            break;
                    }
                    textView.setText(text);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_smart_home_condition_switch_layout:
                // The list is rebuilt on each click, but the dialog and its callback are created
                // only once and keep using the first list; that list's order ties index 0 to type
                // 46.
                List<String> list = new ArrayList<>();
                list.add(mContext.getString(R.string.jingbaochufa));
                list.add(mContext.getString(R.string.zhengchang));
                if (chooseDialog == null) {
                    chooseDialog = new RcChooseDialog(mContext, list);
                    chooseDialog.setTitle(mContext.getString(R.string.xuanzeleixing));
                    chooseDialog.setListener(new RcChooseDialog.ChooseBtnListener() {
                        @Override
                        public void onclick(View v, Integer[] cehcks) {
                            if (chooseDialog.isChooseItem()) {
                                textView.setText(list.get(cehcks[0]) + " ＞");
                                // Index 0 maps to type 46, and any other index maps to 47.
                                if (cehcks[0] == 0) {
                                    startParameterBean.setStartType(46);
                                } else {
                                    startParameterBean.setStartType(47);
                                }
                                // Both options store an empty start string, so no parameters
                                // travel with this condition.
                                startParameterBean.setStartString("");
                                chooseDialog.cancel();
                            } else {
                                // No choice was made, so the dialog stays open and the toast
                                // repeats its title text.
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
     * Returns the same bean the callbacks edit, or null when the arguments did not carry one.
     */
    public StartParameterBean getStartParameterBean() {
        return startParameterBean;
    }
}
