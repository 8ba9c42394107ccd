/*
 * Handles third-party account login through the app's network controllers. login sends an account
 * check, and readMsg decodes later replies for the same item. A check reply decoded as success
 * registers a new user built from the item's fields, while one decoded as error logs in directly.
 * A successful registration also leads to a login. Both login paths pass mode 6 for register types
 * 10, 6 and 18 and mode 5 for all others, always with "86" and an empty password.
 */
package com.pelsatra.ruicher.util;

import android.util.Log;

import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.database.model.UserInfoBean;
import com.pelsatra.ruicher.net.controller.LoginController;
import com.pelsatra.ruicher.net.controller.RegisController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;

public class LoginOtherManager {



    /**
     * Only sends the request; the reply must be passed to readMsg together with the same item.
     */
    public static void login(final LoginOtherClass item){
        Log.e("LoginOtherManager","LoginOtherManager login regisCheckHasAccountRequest ="+item.toString());
        RegisController.regisCheckHasAccountRequest(item.accountName,item.registerType);
    }



    /**
     * The same message is offered to both the check decoder and the registration decoder in turn.
     * msg must be a byte[]; a ClassCastException or any other exception is caught below and shown
     * as a toast.
     */
    public static void readMsg(Object msg,final LoginOtherClass item){
        try {
            Log.e("LoginOtherManager","LoginOtherManager readMsg ="+item.toString());
            RegisController.regisCheckHasAccountResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    // The registration bean is filled from the item, mapping registerType to user
                    // type and accountName to account.
                    UserInfoBean infoBean = new UserInfoBean();
                    infoBean.setUserType(item.registerType);
                    infoBean.setSex(item.sex);
                    infoBean.setIcon(item.icon);
                    infoBean.setAccount(item.accountName);
                    infoBean.setCity(item.city);
                    infoBean.setNickname(item.nickName);
                    infoBean.setBrighday(item.brithday);
                    Log.e("LoginOtherManager","LoginOtherManager readMsg regisUserRequest o="+o.toString());
                    // Registers with country code "86" and an empty password; the reply to this
                    // request comes back through regisUserResponse.
                    RegisController.regisUserRequest("86",item.accountName,"",infoBean);
                }

                @Override
                public void onError(Object o) {
                    Log.e("LoginOtherManager","LoginOtherManager readMsg regisUserRequest onError"+o.toString());
                    // The same type test appears in the registration success path below, so both
                    // login paths choose the same mode for a given item.
                    if (10 != item.registerType
                            && 6 !=item.registerType
                            && 18 != item.registerType ){
                        LoginController.loginRequest("86",item.accountName,"", 5,true);
                    }else{
                        LoginController.loginRequest("86",item.accountName,"", 6,true);
                    }
                }
            });
            RegisController.regisUserResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    LsToast.show(o.toString());
                    Log.e("LoginOtherManager","LoginOtherManager readMsg RegisController regisUserResponse  onSuccess o="+o.toString());
                    if (10 != item.registerType
                        && 6 !=item.registerType
                            && 18 != item.registerType ){
                        LoginController.loginRequest("86",item.accountName,"",5,true);
                    }else{
                        LoginController.loginRequest("86",item.accountName,"",6,true);
                    }
                }

                @Override
                public void onError(Object o) {
                    Log.e("LoginOtherManager","LoginOtherManager readMsg regisUserResponse  regisUserResponse onError o="+o.toString());
                    LsToast.show(o.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LsToast.show(e.getLocalizedMessage());
        }
    }



    /**
     * A plain holder filled by the caller. Its toString masks the password, printing "***" when
     * one is set and null otherwise, so the Log.e calls above never print it.
     */
    public static class LoginOtherClass{
        public int registerType;
        public String accountName;
        public String password;
        public String icon;
        public String nickName;
        public int sex;
        public String brithday;
        public String city;


        @Override
        public String toString() {
            return "LoginOtherClass{" +
                    "accountName='" + accountName + '\'' +
                    ", password='" + (password != null ? "***" : null) + '\'' +
                    ", icon='" + icon + '\'' +
                    ", nickName='" + nickName + '\'' +
                    ", sex=" + sex +
                    ", brithday='" + brithday + '\'' +
                    ", city='" + city + '\'' +
                    ", registerType=" + registerType +
                    '}';
        }
    }


}
