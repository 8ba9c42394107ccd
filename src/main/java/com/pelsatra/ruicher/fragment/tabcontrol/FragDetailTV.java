/*
 * Remote-control screen for an infrared device. onClick maps each command button to a key constant
 * from CodeLibiraryUtil and hands it, with the device bean, to OperateController.operateTvRequest.
 * The layout has two panels, and two buttons swap which one is visible; only the back and settings
 * buttons leave the screen. setInfraredBean must be called before the view is created, because the
 * title reads the bean's name without checking the bean for null.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.encryption.CodeLibiraryUtil;
import com.pelsatra.ruicher.net.controller.OperateController;
import com.pelsatra.ruicher.util.StringUtil;

import roboguice.inject.InjectView;

public class FragDetailTV extends BaseFragment {

    /**
     * Supplies the title, travels with every key command, and is handed to the settings screen.
     */
    private InfraredBean infraredBean;

    /**
     * Swapped with layoutPart2: the part1 number button hides this panel and shows part2, and the
     * part2 back button reverses that.
     */
    @InjectView(R.id.frag_detail_tv_part1)
    private LinearLayout layoutPart1;
    @InjectView(R.id.frag_detail_tv_part2)
    private LinearLayout layoutPart2;

    @Override
    public View onCoreCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.frag_detail_tv, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle bundle) {
        // An empty name falls back to a fixed default title.
        if (StringUtil.isEmpty(infraredBean.getName())) {
            setTitle("遥控器");
        } else {
            setTitle(infraredBean.getName());
        }
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        // The right title button and the on-screen set button open the same settings screen.
        setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.custom_key_logo_set));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.app_right:
            case R.id.frag_detail_tv_btn_set:
                FragSetting fragSetting = new FragSetting();
                fragSetting.setInfraredBean(infraredBean);
                showFrag(fragSetting);
                break;
            // Each command key goes through operate, so a press sends one request and changes
            // nothing on screen.
            case R.id.frag_detail_power_btn:
                operate(CodeLibiraryUtil.power);
                break;
            case R.id.frag_detail_menu_btn:
                operate(CodeLibiraryUtil.menu);
                break;
            case R.id.frag_detail_vol_add_btn:
                operate(CodeLibiraryUtil.volAdd);
                break;
            case R.id.frag_detail_vol_minus_btn:
                operate(CodeLibiraryUtil.volReduce);
                break;
            case R.id.frag_detail_ch_add_btn:
                operate(CodeLibiraryUtil.chAdd);
                break;
            case R.id.frag_detail_ch_minus_btn:
                operate(CodeLibiraryUtil.chReduce);
                break;
            // Showing one panel always hides the other, so exactly one panel is visible after
            // either swap button.
            case R.id.frag_detail_tv_part1_num_btn:
                layoutPart1.setVisibility(View.GONE);
                layoutPart2.setVisibility(View.VISIBLE);
                break;
            case R.id.frag_detail_back_btn:
                operate(CodeLibiraryUtil.back);
                break;
            case R.id.frag_detail_left_btn:
                operate(CodeLibiraryUtil.left);
                break;
            case R.id.frag_detail_tv_part11_center:
                operate(CodeLibiraryUtil.sure);
                break;
            case R.id.frag_detail_up_btn:
                operate(CodeLibiraryUtil.up);
                break;
            case R.id.frag_detail_down_btn:
                operate(CodeLibiraryUtil.down);
                break;
            case R.id.frag_detail_right_btn:
                operate(CodeLibiraryUtil.right);
                break;
            // The TV and AV buttons send the same AVTV key.
            case R.id.frag_detail_tv_btn:
                operate(CodeLibiraryUtil.AVTV);
                break;
            case R.id.frag_detail_av_btn:
                operate(CodeLibiraryUtil.AVTV);
                break;
            case R.id.frag_detail_mute_btn:
                operate(CodeLibiraryUtil.mute);
                break;
            case R.id.frag_detail_num1_btn:
                operate(CodeLibiraryUtil.num1);
                break;
            case R.id.frag_detail_num2_btn:
                operate(CodeLibiraryUtil.num2);
                break;
            case R.id.frag_detail_num3_btn:
                operate(CodeLibiraryUtil.num3);
                break;
            case R.id.frag_detail_num4_btn:
                operate(CodeLibiraryUtil.num4);
                break;
            case R.id.frag_detail_num5_btn:
                operate(CodeLibiraryUtil.num5);
                break;
            case R.id.frag_detail_num6_btn:
                operate(CodeLibiraryUtil.num6);
                break;
            case R.id.frag_detail_num7_btn:
                operate(CodeLibiraryUtil.num7);
                break;
            case R.id.frag_detail_num8_btn:
                operate(CodeLibiraryUtil.num8);
                break;
            case R.id.frag_detail_num9_btn:
                operate(CodeLibiraryUtil.num9);
                break;
            case R.id.frag_detail_num0_btn:
                operate(CodeLibiraryUtil.num0);
                break;
            case R.id.frag_detail_numMultiple_btn:
                operate(CodeLibiraryUtil.numMultiple);
                break;
            case R.id.frag_detail_tv_part2_back_btn:
                layoutPart1.setVisibility(View.VISIBLE);
                layoutPart2.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * key is one of the CodeLibiraryUtil constants chosen in onClick, and infraredBean identifies
     * the device that receives it.
     */
    private void operate(int key) {
        OperateController.operateTvRequest(infraredBean, key);
    }

    public InfraredBean getInfraredBean() {
        return infraredBean;
    }

    public void setInfraredBean(InfraredBean infraredBean) {
        this.infraredBean = infraredBean;
    }
}
