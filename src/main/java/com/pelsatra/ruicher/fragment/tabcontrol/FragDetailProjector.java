/*
 * Projector remote page. Each handled button click is mapped to a key constant from
 * CodeLibiraryUtilProjector and sent through OperateController.operateTvRequest with the stored
 * infraredBean. setInfraredBean must be called before the view is created, since the title is read
 * from the bean. refreshView reloads the bean from the infrared manager by its control id, so
 * later sends use the stored copy.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.dialog.RcChooseDialog;
import com.pelsatra.ruicher.encryption.CodeLibiraryUtilProjector;
import com.pelsatra.ruicher.net.controller.OperateController;
import com.pelsatra.ruicher.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 投影仪遥控器详情
 */
public class FragDetailProjector extends BaseFragment {
    /**
     * Remote this page describes. Key sends and the settings page use it, and refreshView replaces
     * it with a freshly loaded copy.
     */
    private InfraredBean infraredBean;
    private List<String> stringList=new ArrayList<String>();
    private List<Long> ids=new ArrayList<>();
    private RcChooseDialog chooseDialog;

    @InjectView(R.id.curModeCode)
    private TextView curModeCodeText;
    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_detail_projector, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // An empty name falls back to a generic remote-control title.
        if (StringUtil.isEmpty(infraredBean.getName())) {
            setTitle("遥控器");
        } else {
            setTitle(infraredBean.getName());
        }
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(
                R.drawable.bg_btn_left));
        setTitleRightVisiable(true, "", getResources().getDrawable(
                R.mipmap.custom_key_logo_set));
        // The mode-code label in the layout is hidden on this page.
        curModeCodeText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;

            // The title's right button and the page's settings button both open settings for this
            // remote.
            case R.id.app_right:
            case R.id.frag_detail_tv_btn_set:
                FragSetting fs = new FragSetting();
                fs.setInfraredBean(infraredBean);
                showFrag(fs);
                break;

            case R.id.projector_btn_power: //电源
                operate(CodeLibiraryUtilProjector.powerOpen);
                break;
            case R.id.projector_btn_single:
                operate(CodeLibiraryUtilProjector.single);
                break;
            case R.id.projector_btn_auto:
                operate(CodeLibiraryUtilProjector.auto);
                break;
            case R.id.projector_btn_video:
                operate(CodeLibiraryUtilProjector.video);
                break;
            case R.id.projector_btn_menu:
                operate(CodeLibiraryUtilProjector.menu);
                break;
            case R.id.projector_btn_computer:
                operate(CodeLibiraryUtilProjector.computer);
                break;

            case R.id.frag_detail_left_btn: // 左
                operate(CodeLibiraryUtilProjector.left);
                break;
            case R.id.frag_detail_tv_part11_center: //中间 ok
                operate(CodeLibiraryUtilProjector.ok);
                break;
            case R.id.frag_detail_up_btn: //上
                operate(CodeLibiraryUtilProjector.up);
                break;
            case R.id.frag_detail_down_btn: //下
                operate(CodeLibiraryUtilProjector.down);
                break;
            case R.id.frag_detail_right_btn: //右
                operate(CodeLibiraryUtilProjector.right);

                break;
            case R.id.projector_btn_exit: //退出
                operate(CodeLibiraryUtilProjector.exit);
                break;
            case R.id.projector_btn_pause: //暂停
                operate(CodeLibiraryUtilProjector.pause);
                break;


            case R.id.frag_detail_projector_frame_up:
                operate(CodeLibiraryUtilProjector.frameAdd);
                break;
            case R.id.frag_detail_projector_frame_down:
                operate(CodeLibiraryUtilProjector.frameReduce);
                break;

            case R.id.frag_detail_projector_volume_up:
                operate(CodeLibiraryUtilProjector.volumeAdd);
                break;
            case R.id.frag_detail_projector_volume_down:
                operate(CodeLibiraryUtilProjector.volumeReduce);
                break;

            case R.id.frag_detail_projector_brightness_up:
                operate(CodeLibiraryUtilProjector.brightness);
                break;
            case R.id.frag_detail_projector_brightness_down:
                operate(CodeLibiraryUtilProjector.brightness);
                break;

            case R.id.frag_detail_projector_zoom_up:
                operate(CodeLibiraryUtilProjector.zoomAdd);
                break;
            case R.id.frag_detail_projector_zoom_down:
                operate(CodeLibiraryUtilProjector.zoomReduce);
                break;
        }
    }

    /**
     * Only the key code varies between buttons; the target is always the stored infraredBean, so
     * it must be set beforehand.
     */
    private void operate(int key) {
        OperateController.operateTvRequest(infraredBean, key);
    }

    /**
     * Reloads the bean by controlId, so that changes saved elsewhere, such as on the settings
     * page, are used by later sends.
     */
    @Override
    public void refreshView() {
        super.refreshView();
        long controlId = infraredBean.getControlId();
        infraredBean = ManagerFactory.getInfraredManager().getObjectById(controlId);
    }

    public InfraredBean getInfraredBean() {
        return infraredBean;
    }

    /**
     * Call before showing the fragment, because onCoreViewCreated reads the bean's name.
     */
    public void setInfraredBean(InfraredBean infraredBean) {
        this.infraredBean = infraredBean;
    }
}
