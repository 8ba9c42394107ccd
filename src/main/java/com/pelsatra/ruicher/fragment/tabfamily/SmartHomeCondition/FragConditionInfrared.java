/*
 * Provides a condition page that only inflates its layout. View setup and click handling do
 * nothing, so it holds no state and edits no condition bean.
 */
package com.pelsatra.ruicher.fragment.tabfamily.SmartHomeCondition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;

public class FragConditionInfrared extends BaseFragment {

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_smart_home_action_infrared,null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
    }

    /**
     * Taps on this page have no effect.
     */
    @Override
    public void onClick(View v) {
    }
}
