/*
 * Side-menu fragment that shows the signed-in user's account, nickname and photo and turns taps on
 * menu rows into secondary screens. onClick maps each row id to a new fragment, and showFrag
 * passes it to FragMain's current fragment to display. User data comes from UserManager's static
 * fields. refreshView rewrites the account every time, but reloads the photo and nickname only
 * when the changeUserInfoSlideMenu preference is "true", then clears it. The two test rows are
 * hidden when RuicherConfig.isIntnet is set.
 */
package com.pelsatra.ruicher.fragment.slidemenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.fragment.FragMain;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.fragment.bespeak.FragBespeak;
import com.pelsatra.ruicher.fragment.familymanager.Frag_Menu_Family;
import com.pelsatra.ruicher.fragment.hardwaremanage.Frag_Menu_HardwareManage;
import com.pelsatra.ruicher.fragment.homemanager.Frag_HomeManage;
import com.pelsatra.ruicher.fragment.othermanager.FragWebView;
import com.pelsatra.ruicher.fragment.othermanager.Frag_Menu_About;
import com.pelsatra.ruicher.fragment.tabcontrol.storehardware.FragBluetoothStore;
import com.pelsatra.ruicher.fragment.tabcontrol.storehardware.FragZigBeeStore;
import com.pelsatra.ruicher.util.OtherLoginUserUtils;
import com.pelsatra.ruicher.util.SharedPreferencesUtil;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcCircleImageView;
import com.pelsatra.ruicher.view.RcTextView;

import roboguice.inject.InjectView;

public class FragSlideMenu extends BaseFragment {

    @InjectView(R.id.tv_menu_account)
    private RcTextView account;

    @InjectView(R.id.tv_menu_nick)
    private RcTextView nick;

    @InjectView(R.id.iv_slidemenu_photo)
    private RcCircleImageView userPhoto;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_slidemenu, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        initView();
        // GONE removes both test rows from the layout, so their onClick cases cannot be reached
        // while the flag is true.
        if (RuicherConfig.isIntnet) {
            view.findViewById(R.id.ll_menu_slide_test).setVisibility(View.GONE);
            view.findViewById(R.id.ll_menu_slide_test_music).setVisibility(View.GONE);
        }
    }

    private void initView() {
        // With no signed-in user, the account text keeps its layout default.
        if (UserManager.user != null) {
            account.setText(UserManager.user.getAcctName());
            // Applied after setText wherever the account text is written, here and in refreshView.
            OtherLoginUserUtils.accountFragSlideMenu(account);
        }
        Utils.loadUserPhoto(this, userPhoto);
        // The nickname is set only when userInfo exists and its nickname is non-empty. Otherwise
        // the layout text stays.
        if (!(UserManager.userInfo == null || StringUtil.isEmpty(UserManager.userInfo.getNickname()))) {
            nick.setText(UserManager.userInfo.getNickname());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Rows 0 and 1 both open the user info screen.
            case R.id.ll_menu_slide0:
            case R.id.ll_menu_slide1:
                showFrag(new FragUserInfo());
                break;
            case R.id.ll_menu_slide2:
                showFrag(new Frag_HomeManage());
                break;
            case R.id.ll_menu_slide3:
                showFrag(Frag_Menu_HardwareManage.newInstance());
                break;
            case R.id.ll_menu_slide7:
                showFrag(Frag_Menu_Family.newInstance());
                break;
            case R.id.ll_menu_slide4:
                // Help and terms are bundled asset pages. When Utils.isEn() is true, the English
                // page and title are used; otherwise the Chinese ones are.
                if (Utils.isEn()) {
                    showFrag(FragWebView.newInstance("Common problem", "file:///android_asset/htm/questions_en.html"));
                } else {
                    showFrag(FragWebView.newInstance("常见问题", "file:///android_asset/htm/questions.html"));
                }
                break;
            case R.id.ll_menu_slide5:
                if (Utils.isEn()) {
                    showFrag(FragWebView.newInstance("Terms of use", "file:///android_asset/htm/term_en.html"));
                } else {
                    showFrag(FragWebView.newInstance("使用条款", "file:///android_asset/htm/term.html"));
                }
                break;
            case R.id.ll_menu_slide_yuyue:
                //预约
                showFrag(new FragBespeak());
                break;
            case R.id.ll_menu_slide6:
                showFrag(Frag_Menu_About.newInstance());
                break;
            case R.id.ll_menu_slide_test://测试界面
                showFrag(new FragBluetoothStore());
                break;
            case R.id.ll_menu_slide_test_music://测试界面
                showFrag(new FragZigBeeStore());
                break;
            // Any row id without a case shows a "not open yet" toast.
            default:
                LsToast.show("暂未开放，敬请期待！");
                break;
        }
    }

    /**
     * 显示二级Frag的方法
     */
    @Override
    public void showFrag(BaseFragment frag) {
        // Delegating to FragMain's current fragment makes the secondary screen open in the main
        // content area instead of inside the menu.
        FragMain.getFragMain().getCurrentFragment().showFrag(frag);
    }

    /**
     * Rewrites the account on every call. Photo and nickname wait for the changeUserInfoSlideMenu
     * flag, which FragUserInfo.refreshView sets to "true" after a profile change.
     */
    @Override
    public void refreshView() {
        if (UserManager.user != null) {
            account.setText(UserManager.user.getAcctName());
            OtherLoginUserUtils.accountFragSlideMenu(account);
        }
        String hasChange = SharedPreferencesUtil.getData(getActivity(), "changeUserInfoSlideMenu");
        // Calling equals on the literal gives false for null as well, so a missing value counts as
        // no change without a separate null check.
        if ("true".equals(hasChange)) {
            Utils.loadUserPhoto(this, userPhoto);
            nick.setText(UserManager.userInfo.getNickname());
            OtherLoginUserUtils.accountFragSlideMenu(account);
            // Resetting the flag to an empty string means the reload happens once per change, and
            // the next refresh skips it.
            SharedPreferencesUtil.saveData(getActivity(), "changeUserInfoSlideMenu", "");
        }
    }
}
