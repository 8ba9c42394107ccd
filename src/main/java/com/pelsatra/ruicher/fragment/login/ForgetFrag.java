/*
 * Runs a password reset across three pages of a ViewFlipper: phone and nation, then SMS code, then
 * new password. Each request goes through RegisController while a progress dialog is open, keyed
 * by TAG plus a step name. Every incoming message passes through all four response decoders; their
 * listeners, or the handler, close the matching dialog and move the flow on. A successful account
 * check triggers the code request, and its success posts message 2 to the handler. The handler
 * then shows the code page and runs a one-second countdown on the send button. onBack pages
 * backwards before leaving, and onDestroyView drops pending countdown messages.
 */
package com.pelsatra.ruicher.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.LoginActivity;
import com.pelsatra.ruicher.activity.country.CountryActivity;
import com.pelsatra.ruicher.cache.ChooseCache;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.net.controller.RegisController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcButton;
import com.pelsatra.ruicher.view.RcEditText;

import roboguice.inject.InjectView;

/**
 * 忘记密码
 */
public class ForgetFrag extends BaseFragment {

    /**
     * Holds the country calling code as text, filled from ChooseCache; "86" turns on mainland
     * number format checks.
     */
    @InjectView(R.id.phone_nation_view)
    private TextView nationEdit;
    @InjectView(R.id.frag_login_find_flipper)
    private ViewFlipper layoutFlipper;
    @InjectView(R.id.et_reg2_code)
    private RcEditText codeEditText;
    @InjectView(R.id.btn_reg2_sendmessage)
    private RcButton sendCodeBtn;
    @InjectView(R.id.et_reg3_inputpassword)
    private RcEditText inputPassword;
    @InjectView(R.id.et_reg3_confirmpassword)
    private RcEditText confirmPassword;
    @InjectView(R.id.phone_number_view)

    private RcEditText reg1Phone;

    /**
     * Message codes: 0 is a countdown tick with the seconds left in arg1, 1 ends the countdown,
     * and 2 means the code request succeeded. Any exception while handling is printed and ignored.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:  //倒计时中
                        sendCodeBtn.setEnabled(false);
                        // The label is the remaining seconds followed by the miaohouchongshi
                        // string; for example, arg1 of 5 gives "5" plus that suffix.
                        sendCodeBtn.setText((msg.arg1)+mContext.getString(R.string.miaohouchongshi));
                        break;
                    case 1:  //倒计时完毕
                        sendCodeBtn.setEnabled(true);
                        sendCodeBtn.setText(getString(R.string.huoquyanzhengma));
                        break;
                    case 2:  //请求验证码返回
                        closeProgressDialog(TAG + "requestVerificationCode");
                        // Advances only from the first page, so resending a code from the code
                        // page does not skip ahead to the password page.
                        if(layoutFlipper.getDisplayedChild() == 0){
                            layoutFlipper.showNext();
                        }
                        //发送毫秒
                        for(int i = 0;i<RuicherConfig.VERIFY_TIME ;i++){
                            Message msgTmp = new Message();
                            msgTmp.what = 0;
                            msgTmp.arg1 =RuicherConfig.VERIFY_TIME - i;
                            handler.sendMessageDelayed(msgTmp, i*1000);
                        }
                        //发送完毕
                        handler.sendEmptyMessageDelayed(1, RuicherConfig.VERIFY_TIME*1000);
                        break;
                    default:
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        };
    };

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_login_find, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        initTitle();
    }

    @Override
    public void onDestroyView() {
        // Clears all queued ticks so none touch the button after its view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        setTitle(mContext.getString(R.string.zhaohuimima));
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(false, "");
        Utils.jpManager(mContext, reg1Phone, true);
        nationEdit.setText(ChooseCache.getNation());
    }
    @Override
    public void refreshView() {
        Utils.jpManager(mContext, reg1Phone, true);
       nationEdit.setText(ChooseCache.getNation());
    }
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.app_left:
                    onBack();
                    break;

                case R.id.btn_reg1_nextstep:
                    // An enabled button means no countdown is running, so a fresh code is
                    // requested; while it is disabled, a code was sent recently and the flow only
                    // moves to the code page.
                    if(sendCodeBtn.isEnabled()){//请求验证码并且跳转页面
                        checkHasAccount();
                    }else {  //只跳转页面
                        layoutFlipper.showNext();
                    }
                    break;
                case R.id.btn_reg2_sendmessage://点击时发送验证码
                    checkHasAccount();//请求验证码
                    break;

                case R.id.btn_reg2_confirm:
                    //提交验证码验证
                    submitVerificationCode();
                    break;

                case R.id.btn_reg3_cofirm:
                    // The account name is trimmed but the new password is sent exactly as typed.
                    String accountName = reg1Phone.getText().toString().trim();
                    String password = inputPassword.getText().toString();
                    if(StringUtil.isEmpty(inputPassword) || StringUtil.isEmpty(confirmPassword)){
                        LsToast.show(mContext, mContext.getString(R.string.mimabunengweikong));
                    }else if(!inputPassword.getText().toString().equals(confirmPassword.getText().toString())){
                        LsToast.show(mContext, mContext.getString(R.string.liangcimimabuxiangtong));
                    }else {
                        showProgressDialog(TAG + "findPasswordRequest");
                        // The dialog key must match the one closed in the findPasswordResponse
                        // listener.
                        RegisController.findPasswordRequest(accountName, password);
                    }
                    break;

                case R.id.phone_nation_view:
                    Intent intent = new Intent();
                    intent.setClass(mContext, CountryActivity.class);
                    mContext.startActivity(intent);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeProgressAllDialog();
            LsToast.show(e.getLocalizedMessage());
        }
    }

    //请求验证码（检测手机号是否被注册）
    private void checkHasAccount() {
        // The nation is checked first because the phone format rule depends on it.
        if(StringUtil.isEmpty(nationEdit.getText().toString())){
            LsToast.show(mContext,getString(R.string.qingxuanzeguobiema));
            return;
        }
        String nation = nationEdit.getText().toString();
        if(StringUtil.isEmpty(reg1Phone)){
            LsToast.show(mContext,getString(R.string.shoujihaomabunengweikong));
            return;
        }
        //国内手机号校验格式
        if("86".equals(nation) && !StringUtil.isMobliePhoneNum(reg1Phone.getText().toString().trim())){
            LsToast.show(mContext,getString(R.string.shoujihaogeshibuzhengque));
            return;
        }
        // Closed by either listener of findCheckHasAccountResponse in readMsg.
        showProgressDialog(TAG+"regisCheckHasAccountResponse");
        RegisController.regisCheckHasAccountRequest(reg1Phone.getText().toString().trim(), nation);
    }

    //请求验证码
    private void requestVerificationCode() {
        // Closed by handler message 2 on success or by the requestCodeResponse error listener.
        showProgressDialog(TAG + "requestVerificationCode");
        String country = nationEdit.getText().toString();
        String phone = reg1Phone.getText().toString().trim();
        RegisController.requestCode(phone, country);
    }

    // 提交验证码
    private void submitVerificationCode() {
        // The phone is checked again because onBack can return to the first page, where it can be
        // changed or cleared.
        if(StringUtil.isEmpty(reg1Phone)){
            LsToast.show(mContext, getString(R.string.shoujihaomabunengweikong));
            return;
        }
        // The mainland format is checked only when nation 86 was chosen.
        if("86".equals(nationEdit.getText().toString()) && !StringUtil.isMobliePhoneNum(reg1Phone.getText().toString().trim())){
            LsToast.show(mContext, getString(R.string.shoujihaogeshibuzhengque));
            return;
        }
        if(StringUtil.isEmpty(codeEditText)){
            LsToast.show(getString(R.string.qingshuruyanzhengma));
            return;
        }
        showProgressDialog(TAG + "checkVerificationCode");
        String country = nationEdit.getText().toString();
        String phone = reg1Phone.getText().toString().trim();
        String code = codeEditText.getText().toString().trim();
        LogUtils.d(TAG, "country = " + country + " phone = " + phone);
        // The arguments go in the order country, phone, code, unlike requestCode, which takes
        // phone before country.
        RegisController.checkVerificationCodeRequest(country, phone, code);
    }
    
    @Override
    public boolean onBack() {
        // Returning true consumes the back press while moving to the previous page.
        if (layoutFlipper.getDisplayedChild() != 0) {
            layoutFlipper.showPrevious();
            return true;
        } else {
            Utils.jpManager(mContext, reg1Phone, false);
            return super.onBack();
        }
    }

    @Override
    public void readMsg(Object msg) {

        try {
            // 检测手机是否被注册
            RegisController.findCheckHasAccountResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object result) {
                    closeProgressDialog(TAG+"regisCheckHasAccountResponse");
                    //请求发送验证码
                    requestVerificationCode();
                }

                @Override
                public void onError(Object error) {
                    closeProgressDialog(TAG+"regisCheckHasAccountResponse");
                    LsToast.show(error.toString());
                }
            });

            // 验证手机验证码
            RegisController.checkVerificationCodeResponse((byte[]) msg, new DecodeListener() {

                @Override
                public void onSuccess(Object result) {
                    closeProgressDialog(TAG + "checkVerificationCode");
                    // Moves from the code page to the password page.
                    layoutFlipper.showNext();
                }

                @Override
                public void onError(Object error) {
                    closeProgressDialog(TAG + "checkVerificationCode");
                    LsToast.show(error.toString());
                }
            });

            //修改密码
            RegisController.findPasswordResponse((byte[]) msg, new DecodeListener() {

                @Override
                public void onSuccess(Object result) {
                    closeProgressDialog(TAG + "findPasswordRequest");
                    LsToast.show(mContext.getString(R.string.xiugaichenggongqingchongxindenglu));
                    ((LoginActivity)getActivity()).showLoginFrag();
                }

                @Override
                public void onError(Object error) {
                    closeProgressDialog(TAG + "findPasswordRequest");
                    LsToast.show(error.toString());
                }
            });


            // 请求手机验证码
            RegisController.requestCodeResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object result) {
                    // The dialog is left open here; handler message 2 closes it, changes page and
                    // starts the countdown.
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onError(Object error) {
                    closeProgressDialog(TAG + "requestVerificationCode");
                    LsToast.show("验证码请求失败！" + error);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
