/*
 * A title-bar screen for adding a camera: it inflates its layout, shows a back button and hides
 * the right title button. Clicks either go back or open one of two separate activities, a camera
 * search screen or a one-key Wi-Fi setup screen.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.camera2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ipcamera.demo.AddCameraActivity;
import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.VoiceActivity;

public class FragAddCamera2 extends BaseFragment {

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout parameters from the XML are not resolved
        // against viewGroup.
        View view = inflater.inflate(R.layout.frag_add_camera2, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        setTitle("添加摄像头");
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(false, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.frag_add_camera2_search:  // 搜索摄像头
                // Each button builds a new explicit Intent and starts it from mContext. This
                // fragment stays underneath and gets no result back.
                Intent intent = new Intent();
                intent.setClass(mContext,AddCameraActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.frag_add_camera2_one_key_wifi:   // 一键连接wifi
                Intent intentWifi = new Intent();
                intentWifi.setClass(mContext,VoiceActivity.class);
                mContext.startActivity(intentWifi);
                break;
        }
    }

}
