/*
 * Wraps the smartlib login and device-binding HTTP calls in a lazily created singleton and relays
 * each outcome to an optional MusciInterface. login and logout keep the static curUserId in step
 * with the session. addDevice and delDevice build request bodies through HttpRequestFactory, using
 * the token HopeLoginBusiness holds at call time, and send them with HopeSDK.httpSend.
 */
package com.pelsatra.ruicher.net.controller;

import android.util.Log;

import com.google.gson.JsonObject;
import com.ixrelix.core.utils.GsonKit;
import com.lib.smartlib.HopeLoginBusiness;
import com.lib.smartlib.HopeSDK;
import com.lib.smartlib.callback.HttpCallback;
import com.lib.smartlib.callback.ILoginCallback;
import com.pelsatra.ruicher.music.net.HttpRequestFactory;
import com.pelsatra.ruicher.util.LogUtils;

public class MusicController {
    private static MusicController instance;
    private static String TAG = "MusicController";
    /**
     * Account id of the session opened through login. It is set on login success and cleared on
     * login failure or logout success; a failed logout leaves it unchanged.
     */
    public static String curUserId = null;

    private MusicController(){
    }

    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call.
     */
    public static MusicController getInstance(){
        if (instance == null) {
            instance = new MusicController();
        }

        return instance;
    }

    public void login(String userId, String userAccount, MusciInterface musciInterface){
        LogUtils.e(TAG,"userId = " + userId + " userAccount = " + userAccount);
        try {
            // Concatenating with an empty string passes the text "null", rather than a null
            // reference, when an argument is null.
            HopeLoginBusiness.getInstance().openLogin("" +userId, ""+userAccount, new ILoginCallback() {
                @Override
                public void onSuccess(String s) {
                    curUserId = userId;
                    if (musciInterface != null) {
                        musciInterface.loginSuccess(s);
                    }
                }

                @Override
                public void onFailure(String s) {
                    curUserId = null;
                    if (musciInterface != null) {
                        musciInterface.loginFail(s);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            if (musciInterface != null) {
                musciInterface.loginFail(e.getLocalizedMessage());
            }
        }
    }

    public void logout(MusciInterface musciInterface){
        // There is no try block here, so an exception from starting the logout reaches the caller
        // instead of logoutFail.
        HopeLoginBusiness.getInstance().logout(new ILoginCallback() {
            @Override
            public void onSuccess(String s) {
                curUserId = null;
                if (musciInterface != null) {
                    musciInterface.logoutSuccess(s);
                }
            }

            @Override
            public void onFailure(String s) {
                if (musciInterface != null) {
                    musciInterface.logoutFail(s);
                }
            }
        });
    }

    public void addDevice(String resultStr, MusciInterface musciInterface){
        LogUtils.e(TAG, resultStr);
        try {
            // resultStr must be a JSON object with string fields comName, deviceCata, deviceName,
            // deviceSN and playerType, and a numeric parentId. A missing field makes get return
            // null and the getter throw; the catch below turns that into bindFailed, as it does
            // for text that fails to parse.
            JsonObject jo = GsonKit.parse(resultStr, JsonObject.class);
            final String comName = jo.get("comName").getAsString();
            final String deviceCata = jo.get("deviceCata").getAsString();
            final String deviceName = jo.get("deviceName").getAsString();
            final String deviceSN = jo.get("deviceSN").getAsString();
            final String playerType = jo.get("playerType").getAsString();
            final long parentId = jo.get("parentId").getAsLong() ;
            // The token is read from HopeLoginBusiness when the request body is built, so the
            // request carries the session as it stands at that moment.
            String param = HttpRequestFactory.deviceBinding(HopeLoginBusiness.getInstance().getToken(), comName, deviceSN,
                    deviceCata, deviceName, playerType, parentId);
            LogUtils.e(TAG,param);
            HopeSDK.getInstance().httpSend("/hopeApi/device/binding", param, new HttpCallback() {
                @Override
                public void onSuccess(String s) {
                    Log.d("HopeSDK", "success:" + s);
                    if (musciInterface != null) {
                        musciInterface.bindSuccess(s);
                    }
                }

                @Override
                public void onFailure(String s) {
                    Log.d("HopeSDK", "error:" + s);
                    if (musciInterface != null) {
                        musciInterface.bindFailed(s);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            if (musciInterface != null) {
                musciInterface.bindFailed(e.getLocalizedMessage());
            }
        }

    }

    public void delDevice(long deviceId, MusciInterface musciInterface){
        // Follows the same flow as addDevice but without a catch, so errors while building or
        // sending the request propagate to the caller.
        String param = HttpRequestFactory.deviceUnbinding(deviceId, HopeLoginBusiness.getInstance().getToken());
        HopeSDK.getInstance().httpSend("/hopeApi/device/unbinding", param, new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d("HopeSDK", "success:" + s);
                if (musciInterface != null) {
                    musciInterface.unbindSuccess(s);
                }
            }

            @Override
            public void onFailure(String s) {
                Log.d("HopeSDK", "error:" + s);
                if (musciInterface != null) {
                    musciInterface.unbindFailed(s);
                }
            }
        });
    }

    public void saveUserInfo(String userName,String pwd,String token){

    }

    public void saveHaveUserInfo(boolean isHaveSimplePwd){

    }
}
