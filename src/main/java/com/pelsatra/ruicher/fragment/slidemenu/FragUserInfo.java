/*
 * Account screen that shows the user's photo, nickname, account, city and sex. It offers profile
 * editing, password change, phone binding and logout. onCoreViewCreated sets up the title bar,
 * reads the user beans from the user manager and fills the views through initData. refreshView
 * watches preference flags. After a profile change it reloads and redraws, clears its own flag and
 * sets the flags other screens read, including the one FragSlideMenu and FragSlideMenuFoot use. A
 * separate flag reloads the data after a phone rebind. Secondary screens open through FragMain's
 * current fragment.
 */
package com.pelsatra.ruicher.fragment.slidemenu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.fragment.FragMain;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherManager;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.UserBean;
import com.pelsatra.ruicher.database.model.UserInfoBean;
import com.pelsatra.ruicher.fragment.accountmanager.Frag_Menu_AccChangeBind;
import com.pelsatra.ruicher.fragment.accountmanager.Frag_Menu_AccChangeInfo;
import com.pelsatra.ruicher.fragment.accountmanager.Frag_Menu_AccPass;
import com.pelsatra.ruicher.util.BleUtil;
import com.pelsatra.ruicher.util.OtherLoginUserUtils;
import com.pelsatra.ruicher.util.RcToast;
import com.pelsatra.ruicher.util.SharedPreferencesUtil;
import com.pelsatra.ruicher.util.UserAddressManager;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcCircleImageView;
import com.pelsatra.ruicher.view.RcTextView;

import roboguice.inject.InjectView;

public class FragUserInfo extends BaseFragment {

    @InjectView(R.id.iv_accmanage_photo)
    RcCircleImageView iv_photo;

    @InjectView(R.id.tv_accmanage_account)
    RcTextView tv_account;

    @InjectView(R.id.tv_accmanage_accname)
    RcTextView tv_nickname;

    @InjectView(R.id.iv_accmanage_sex)
    ImageView iv_sex;

    @InjectView(R.id.tv_accmanage_city)
    RcTextView tv_city;

    @InjectView(R.id.area_layout_panel)
    private LinearLayout layoutArea;

    /**
     * userBeanInfo drives the display and the password check and is read again in refreshView.
     * initData and onClick treat a null value as no user info.
     */
    UserInfoBean userBeanInfo = null;
    UserBean userBean = null;

    @Override
    public View onCoreCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_user_info, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // 初始化头部
        setTitle(mContext.getString(R.string.zhanghaoguanli));
        setTitleRightVisiable(false, mContext.getString(R.string.btn_add));
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);

        Drawable leftDrawable = getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
        titleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        titleRight.setCompoundDrawables(null, null, null, null);

        UserManager userManager = ManagerFactory.getUserManager();
        userBeanInfo = userManager.getUserInfoBean();
        userManager = ManagerFactory.getUserManager();
        userBean = userManager.getUserBean();

        Utils.loadUserPhoto(this, iv_photo);
        initData();
    }

    private void initData() {
        // Visibility is set in both branches, so every initData call leaves the area row matching
        // the current language: hidden for English, shown otherwise.
        if (Utils.isEn()) {
            //隐藏区域信息
            layoutArea.setVisibility(View.GONE);
        } else {
            layoutArea.setVisibility(View.VISIBLE);
        }
        // With no user info, the text views and sex icon keep their layout defaults.
        if (userBeanInfo != null) {
            tv_nickname.setText(userBeanInfo.getNickname());
            tv_account.setText(userBeanInfo.getAccount());
            OtherLoginUserUtils.accountUseIcon(userBeanInfo.getAccount(), userBeanInfo.getUserType() ,tv_account);
            //通过userBeanInfo.getCity()获取城市数据库，获取中文
            UserAddressManager userAddressManager = new UserAddressManager();
            // UserAddressManager looks up the stored city value to get the text shown.
            String cityStr = userAddressManager.getAreaContext(getActivity(), userBeanInfo.getCity());
            tv_city.setText(cityStr);
            // A sex value of 2 shows the female icon. Any other value, including 0, shows the male
            // icon.
            if (userBeanInfo.getSex() == 2) {
                iv_sex.setImageResource(R.mipmap.friend_woman);
            } else {
                iv_sex.setImageResource(R.mipmap.friend_man);
            }

        }
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left://返回
                onBack();
                break;
            case R.id.rl_accmanage_info://账号信息
                showFrag(Frag_Menu_AccChangeInfo.newInstance());
                break;
            case R.id.rl_accmanage_password://密码修改
                //判断是否其他平台登录
                if(userBeanInfo != null && OtherLoginUserUtils.isOtherLogin(userBeanInfo.getUserType())){
                    if (!TextUtils.isEmpty(userBeanInfo.getAccount()) && OtherLoginUserUtils.isValidNo(userBeanInfo.getAccount())) {
                        showFrag(Frag_Menu_AccPass.newInstance());
                    } else {
                        RcToast.show(getActivity(), mContext.getString(R.string.qingxianbangdingshoujihao));
                    }
                }else{
                    showFrag(Frag_Menu_AccPass.newInstance());
                }
                break;
            case R.id.rl_accmanage_phonebind://绑定手机号码
                showFrag(Frag_Menu_AccChangeBind.newInstance());
                break;
            case R.id.frag_user_info_logout://登出
                // Bluetooth disconnect errors are swallowed so that logout still runs.
                try {
                    BleUtil.getInstance().disConnGatt();
                } catch (Exception e) {
                }
                try {
                    // Logout runs before the restart. If logout throws, reStartApp is skipped and
                    // only the stack trace is printed.
                    ManagerFactory.getUserManager().logout();
                    RuicherManager.reStartApp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void showFrag(BaseFragment frag) {
        // Routed to FragMain's current fragment, so the secondary screen opens in the main content
        // area.
        FragMain.getFragMain().getCurrentFragment().showFrag(frag);
    }

    @Override
    public void refreshView() {
        // The flag holds the string true. equals on the literal gives false for null, so a missing
        // value counts as unset.
        String hasChange = SharedPreferencesUtil.getData(getActivity(), "changeUserInfo");
        if ("true".equals(hasChange)) {
            UserManager userManager = ManagerFactory.getUserManager();
            userBeanInfo = userManager.getUserInfoBean();
            Utils.loadUserPhoto(this, iv_photo);
            initData();
            SharedPreferencesUtil.saveData(getActivity(), "changeUserInfo", "");
            // These flags tell other screens to reload user data on their next refresh.
            // changeUserInfoSlideMenu is the one read by FragSlideMenu and FragSlideMenuFoot.
            SharedPreferencesUtil.saveData(getActivity(), "changeUserInfoSlideMenu", "true");
            SharedPreferencesUtil.saveData(getActivity(), "changeUserInfoFragTabControl", "true");
            SharedPreferencesUtil.saveData(getActivity(), "changeUserInfoMsgCenterTabControl", "true");
            SharedPreferencesUtil.saveData(getActivity(), "changeUserFragTabControl", "true");
            // Clearing the rebind flag here stops the second block from running in this same call,
            // since this block has already reloaded.
            SharedPreferencesUtil.saveData(getActivity(), "modifyAccountBindPhone", "");
        }
        String hasBindPhoneChange = SharedPreferencesUtil.getData(getActivity(), "modifyAccountBindPhone");
        // Runs only when the profile block did not. For example, an empty hasChange with the
        // rebind flag "true" reloads the text data but not the photo, then clears the flag.
        if (!"true".equals(hasChange) && "true".equals(hasBindPhoneChange)) {
            UserManager userManager = ManagerFactory.getUserManager();
            userBeanInfo = userManager.getUserInfoBean();
            initData();
            SharedPreferencesUtil.saveData(getActivity(), "modifyAccountBindPhone", "");
        }
    }

}
