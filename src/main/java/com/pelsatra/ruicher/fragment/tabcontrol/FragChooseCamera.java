/*
 * Shows a screen with two choices, each opening a different camera fragment, plus a back button in
 * the title bar.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCamera;
import com.pelsatra.ruicher.fragment.tabcontrol.camera2.FragAddCamera2;

public class FragChooseCamera extends BaseFragment {
    @Override
    public View onCoreCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.frag_choose_camera, null);
        return view;
    }

    /**
     * Only the left title button is shown; the right one is hidden.
     */
    @Override
    public void onCoreViewCreated(View view, Bundle bundle) {
        setTitle("选择摄像机版本");
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(false, null);
    }

    /**
     * The first version button opens a fresh FragCamera and the second a fresh FragAddCamera2; the
     * title's left button returns to the previous screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.frag_choose_camera_v1:
                showFrag(new FragCamera());
                break;
            case R.id.frag_choose_camera_v2:
                showFrag(new FragAddCamera2());
                break;
        }
    }
}
