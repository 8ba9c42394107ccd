/*
 * Keeps the signed-in account and its profile in static fields shared by the whole app and
 * restores them on demand. Each lookup tries the in-memory value first, then getFirst, then JSON
 * saved in preferences under userDataJson or userInfoDataJson. The constructor must run before the
 * static getUserInfoBean, because it assigns the profile manager that method reads. logout clears
 * the saved JSON, keeps the last account name and nation, closes the TCP and UDP links and calls
 * deleteData on RuicherConfig.listTable.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ixrelix.core.database.BaseManager;
import com.ixrelix.core.database.DatabaseHelper;
import com.ixrelix.core.net.tcp.CoreTcpUtil;
import com.ixrelix.core.net.udp.CoreUdpUtil;
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.cache.ChooseCache;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.UserBean;
import com.pelsatra.ruicher.database.model.UserInfoBean;
import com.pelsatra.ruicher.net.controller.LoginController;
import com.pelsatra.ruicher.util.StringUtil;

import java.sql.SQLException;

public class UserManager extends BaseManager<UserBean> {
    public static UserBean user;
    public static UserInfoBean userInfo;
    public static long curGroupId;//默认未0 未当前正在使用对群
    public static String TAG = "UserManager";
    public Context mContext;
    /**
     * Returns 0 while no user is loaded; it reads only the static field and does not trigger the
     * lazy load in getUserBean.
     */
    public static long getAcctid() {
        return user != null ? user.getAcctid() : 0;
    }


    public static BaseManager<UserInfoBean> userInfoBeanBaseManager;
    public UserManager(Context context, Class<UserBean> clazz) {
        super(context, clazz);
        mContext=context;
        userInfoBeanBaseManager = new BaseManager<>(mContext, UserInfoBean.class);
    }

    public void init() {
        // Restores the account from getFirst and falls back to the saved JSON; if both are absent,
        // user stays null and isLogin reports false.
        user = getFirst();
        if (user == null) {
            String json = PreferenceUtil.getString("userDataJson");
            if (!StringUtil.isEmpty(json)) {
                user = GsonKit.parse(json, UserBean.class);
            }
        }
        //noinspection unchecked
        userInfo = userInfoBeanBaseManager.getFirst();
        if (userInfo == null) {
            String json = PreferenceUtil.getString("userInfoDataJson");
            if (!StringUtil.isEmpty(json)) {
                userInfo = GsonKit.parse(json, UserInfoBean.class);
            }
        }
        LogUtils.e(TAG,GsonKit.toJson(user));
    }
    /**
     * Counts a user as signed in when one is cached or when non-empty JSON is saved under
     * userDataJson; in the second case it also parses that JSON into user. Unlike getUserBean, it
     * never consults getFirst.
     */
    public boolean isLogin() {
        if (user != null)
            return true;
        if (user == null) {
            String json = PreferenceUtil.getString("userDataJson");
            if (!StringUtil.isEmpty(json)) {
                user = GsonKit.parse(json, UserBean.class);
                return true;
            }
        }
        return false;
    }

    public void logout() {
        logout(true);
    }

    /**
     * When isSendSocket is false, no logout request is sent, but all local cleanup still runs.
     */
    public void logout(boolean isSendSocket) {
        try {
            PreferenceUtil.putString("userDataJson", "");
            PreferenceUtil.putString("userInfoDataJson", "");
            PreferenceUtil.putLong("curGroupId", 0);
            // The account name and nation are written under their own keys after the session JSON
            // is cleared, so they outlast the logout.
            PreferenceUtil.putString("loginAccount", user.getAcctName());
            PreferenceUtil.putString("loginNation", user.getNation());
            ChooseCache.setNation(user.getNation());
            if (!StringUtil.isEmpty(user.getNation())) {
                PreferenceUtil.putString("loginNation", user.getNation());
            }
            // The request goes out while the TCP link is still open, before the shutdowns below.
            if (CoreTcpUtil.isActive() && isSendSocket) {
                LoginController.logoutRequest();
            }
            user = null;
            userInfo = null;
            CoreUdpUtil.shutDown();
            CoreTcpUtil.shutDown();
            // Waits 100 ms after closing both links and before the table deletion; an interrupt is
            // printed and the deletion still runs.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A SQLException here reaches the catch below only after the preferences and static
            // fields have already been cleared.
            DatabaseHelper.getHelper(mContext).deleteData(RuicherConfig.listTable);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the profile to the database, the static cache and the userInfoDataJson preference, so
     * later lookups find it at each of the three levels.
     */
    public void addOrUpdateUserInfo(UserInfoBean userInfoBean) {
        userInfoBeanBaseManager.addOrUpdate(userInfoBean);
        userInfo = userInfoBean;
        PreferenceUtil.putString("userInfoDataJson", GsonKit.toJson(userInfo));
    }
    /**
     * Resolves lazily through ManagerFactory's shared UserManager rather than a given instance and
     * caches the result in user. It returns null when the cache, getFirst and the saved JSON are
     * all empty.
     */
    public static UserBean getUserBean() {
        if (user != null) {
            return user;
        }else{
            user = ManagerFactory.getUserManager().getFirst();
            if (user == null) {
                String json = PreferenceUtil.getString("userDataJson");
                if (!StringUtil.isEmpty(json)) {
                    user = GsonKit.parse(json, UserBean.class);
                }
            }
            return user;
        }

    }
    public static UserInfoBean getUserInfoBean() {
        if (userInfo != null) {
            return userInfo;
        }else{
            userInfo = userInfoBeanBaseManager.getFirst();
            if (userInfo == null) {
                String json = PreferenceUtil.getString("userInfoDataJson");
                if (!StringUtil.isEmpty(json)) {
                    userInfo = GsonKit.parse(json, UserInfoBean.class);
                }
            }
            return userInfo;
        }


    }

    @Override
    protected void finalize() throws Throwable {
        try {
            init();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        super.finalize();
    }
}
