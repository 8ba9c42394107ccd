/*
 * Shows the user's account, nickname and photo under a fixed title with both title buttons hidden,
 * and opens secondary screens from its rows. Its row handling matches FragSlideMenu's, except that
 * it always uses the Chinese help and terms pages and has no appointment or test rows. refreshView
 * acts only when the changeUserInfoSlideMenu preference is "true". It then reloads the photo, asks
 * UserManager for the user info if the static copy is missing, sets the nickname when there is one
 * and clears the flag.
 */
package com.pelsatra.ruicher.fragment.slidemenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.fragment.familymanager.Frag_Menu_Family;
import com.pelsatra.ruicher.fragment.hardwaremanage.Frag_Menu_HardwareManage;
import com.pelsatra.ruicher.fragment.homemanager.Frag_HomeManage;
import com.pelsatra.ruicher.fragment.othermanager.FragWebView;
import com.pelsatra.ruicher.fragment.othermanager.Frag_Menu_About;
import com.pelsatra.ruicher.util.SharedPreferencesUtil;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcCircleImageView;
import com.pelsatra.ruicher.view.RcTextView;

import roboguice.inject.InjectView;

public class FragSlideMenuFoot extends BaseFragment {
    @InjectView(R.id.tv_menu_account)
    private RcTextView account;
    @InjectView(R.id.iv_slidemenu_photo)
    private RcCircleImageView userPhoto;

    @InjectView(R.id.tv_menu_nick)
    private RcTextView nick;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_slidemenu_foot, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        initView();
        // The title is set to a fixed label, and both title buttons are hidden with empty text.
        setTitle("我的");
        setTitleLeftVisiable(false,"");
        setTitleRightVisiable(false,"");
    }

    private void initView() {
        // Unlike FragSlideMenu, the account view is not passed to OtherLoginUserUtils here.
        if (UserManager.user != null) {
            account.setText(UserManager.user.getAcctName());
        }
        Utils.loadUserPhoto(this, userPhoto);
        if (!(UserManager.userInfo == null || StringUtil.isEmpty(UserManager.userInfo.getNickname()))) {
            nick.setText(UserManager.userInfo.getNickname());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
                // The Chinese pages and titles are used whatever the device language.
                showFrag(FragWebView.newInstance("常见问题", "file:///android_asset/htm/questions.html"));
                break;
            case R.id.ll_menu_slide5:
                showFrag(FragWebView.newInstance("使用条款", "file:///android_asset/htm/term.html"));
                break;
            case R.id.ll_menu_slide6:
                showFrag(Frag_Menu_About.newInstance());
                break;
            // Unknown row ids show a "not open yet" toast.
            default:
                LsToast.show("暂未开放，敬请期待！");
                break;
        }
    }
    @Override
    public void refreshView() {

        String hasChange = SharedPreferencesUtil.getData(getActivity(), "changeUserInfoSlideMenu");
        if ("true".equals(hasChange)) {
            Utils.loadUserPhoto(this, userPhoto);
            // When the static userInfo is missing, the user manager is asked for the info. The
            // returned bean is not kept here, so the nickname below is set only if
            // UserManager.userInfo is non-null after the call.
            if(UserManager.userInfo==null){
                UserManager userManager = ManagerFactory.getUserManager();
                userManager.getUserInfoBean();
            }
            // Each part is checked, so a missing view, missing info or empty nickname leaves the
            // old text in place.
            if(nick!=null && UserManager.userInfo!=null && !StringUtil.isEmpty(UserManager.userInfo.getNickname())){
                nick.setText(UserManager.userInfo.getNickname());
            }
            // FragSlideMenu reads and clears the same key, so whichever of the two refreshes first
            // after a change is the only one that sees it.
            SharedPreferencesUtil.saveData(getActivity(), "changeUserInfoSlideMenu", "");
        }
    }
}
