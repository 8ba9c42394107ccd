/*
 * Fixes the condition on the StartParameterBean from the fragment arguments as soon as the view is
 * created, with no user input. The start type becomes 23 and the start string is cleared. Taps on
 * the page do nothing.
 */
package com.pelsatra.ruicher.fragment.tabfamily.SmartHomeCondition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.BaseBean;
import com.pelsatra.ruicher.database.model.StartParameterBean;

public class FragConditionNightLight extends BaseFragment {

    private BaseBean baseBean;
    private StartParameterBean startParameterBean;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_smart_home_condition_nightlight, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        if (getArguments() != null && getArguments().containsKey("startParameterBean")) {
            startParameterBean = (StartParameterBean) getArguments().getSerializable("startParameterBean");
            // This runs on every view creation and overwrites whatever condition the bean held
            // before.
            startParameterBean.setStartType(23);
            startParameterBean.setStartString("");
        }
    }

    @Override
    public void onClick(View v) {
    }

}
