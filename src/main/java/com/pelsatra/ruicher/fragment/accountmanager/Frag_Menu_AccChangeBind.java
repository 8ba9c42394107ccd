/*
 * Runs the screen where the logged-in user changes the phone number bound to the account. The user
 * picks a nation through CountryActivity, which refreshView reads back from ChooseCache, then
 * types a number, requests an SMS code and confirms with that code. Text watchers enable the send
 * and confirm buttons, and a SmsTimer thread counts down through smsHandler to keep the send
 * button locked. Server replies reach readMsg as raw bytes, which are passed to both the
 * bind-change decoder and the code-request decoder. When the change succeeds, the local user
 * records are updated and the screen closes.
 */
package com.pelsatra.ruicher.fragment.accountmanager;

import Common.PBMessage;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.j256.ormlite.dao.Dao;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.country.CountryActivity;
import com.pelsatra.ruicher.cache.ChooseCache;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.UserBean;
import com.pelsatra.ruicher.database.model.UserInfoBean;
import com.pelsatra.ruicher.net.controller.AccountManagerController;
import com.pelsatra.ruicher.net.controller.RegisController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.KeyBoardUtils;
import com.pelsatra.ruicher.util.RcCheckMobile;
import com.pelsatra.ruicher.util.SharedPreferencesUtil;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.view.RcButton;
import com.pelsatra.ruicher.view.RcEditText;

import roboguice.inject.InjectView;

public class Frag_Menu_AccChangeBind extends BaseFragment {

    @InjectView(R.id.btn_menu_confirm)
    RcButton btn_confirm;

    @InjectView(R.id.phone_number_view)
    RcEditText et_phone;

    @InjectView(R.id.et_menu_sms)
    RcEditText et_sms;

    @InjectView(R.id.btn_menu_sendmessage)
    RcButton btn_sms;
    /**
     * Loaded in onCoreViewCreated; its account name is compared with the typed number so that an
     * unchanged number is rejected before any request is sent.
     */
    UserBean userBean;

    @InjectView(R.id.phone_nation_view)
    private TextView nationTextview;

    SweetAlertDialog sweetAlertDialog;

    public static Frag_Menu_AccChangeBind newInstance() {
        Frag_Menu_AccChangeBind frag_Menu_AccChangeBind = new Frag_Menu_AccChangeBind();
        return frag_Menu_AccChangeBind;
    }

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_menu_accchangebind, container, false);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // The returned manager is discarded; the bean comes from UserManager's static accessor on
        // the next line.
        ManagerFactory.getUserManager();
        userBean = UserManager.getUserBean();
        initTitle();
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.btn_menu_sendmessage:
                String phone3 = et_phone.getText().toString();
                if (phone3 != null) {
                    // Entering the current number shows a dialog, and the break inside this if
                    // leaves the whole switch, so no code is requested.
                    if (phone3.equals(userBean.getAcctName())) {

                        sweetAlertDialog = new SweetAlertDialog(getActivity(), 1)
                                .setTitleText(mContext.getString(R.string.duibuqi))
                                .setContentText(mContext.getString(R.string.yaoxiugaideshoujihaoweidangqianshouji))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                    }
                                });
                        sweetAlertDialog.show();
                        break;
                    }
                }

                // The phone and nation are read again here, and requestVerificationCode receives
                // them in nation, phone order.
                requestVerificationCode(nationTextview.getText().toString(), et_phone.getText().toString());
                break;
            case R.id.et_menu_sms:
                String code = et_sms.getText().toString();
                if (!"".equals(code)) {
                    btn_confirm.setEnabled(true);
                }
                break;
            case R.id.btn_menu_confirm:
                String phone2 = et_phone.getText().toString();
                if (phone2 != null) {
                    if (phone2.equals(userBean.getAcctName())) {
                        LsToast.show(getActivity(), mContext.getString(R.string.yaoxiugaideshoujihaoweidangqianshouji));
                        break;
                    }
                }
                // This progress key must match the one closed in readMsg's bind-change listener,
                // or the dialog stays open.
                showProgressDialog("modifyAccountBindPhone");
                AccountManagerController.modifyAccountBindPhone(userBean.getAcctid(), et_phone.getText().toString(), nationTextview.getText().toString(), et_sms.getText().toString());
                break;
            // Only opens the picker; the chosen nation appears when refreshView copies it from
            // ChooseCache.
            case R.id.phone_nation_view:
                Intent intent = new Intent();
                intent.setClass(mContext, CountryActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.phone_number_view:
                String phone = et_phone.getText().toString();
                // Only nation "86" needs a valid mobile number before the send button is enabled;
                // for any other nation, a click enables it at once.
                if ("86".equals(nationTextview.getText().toString())) {
                    if (StringUtil.isMobliePhoneNum(phone)) {
                        btn_sms.setEnabled(true);
                    }
                } else {
                    btn_sms.setEnabled(true);
                }
                break;

        }
    }

    private void initTitle() {
        setTitle(mContext.getString(R.string.genghuanshoujibangding));
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
        setTitleRightVisiable(false, "");
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);

        Drawable leftDrawable = getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
        titleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        titleRight.setCompoundDrawables(null, null, null, null);
    }

    private void initView() {
        // Both buttons start disabled, and only the watchers, clicks and handler below enable
        // them.
        btn_confirm.setEnabled(false);
        btn_sms.setEnabled(false);
        btn_sms.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The mobile-number check applies only for nation "86"; any other nation needs a
                // number. While a countdown still has time left, the button stays disabled.
                if ("86".equals(nationTextview.getText().toString()) ? StringUtil.isMobliePhoneNum(s.toString()) : s.length() > 0) {
                    // A non-null timer means a countdown has started, and the button stays locked
                    // until getI() drops to zero or below. A finished countdown leaves i at -1,
                    // which is why the test is <= 0.
                    if (smsTimer != null) {
                        if (smsTimer.getI() <= 0) {
                            btn_sms.setEnabled(true);
                        }
                    } else {
                        btn_sms.setEnabled(true);
                    }
                } else {
                    btn_sms.setEnabled(false);
                }
            }
        });

        et_sms.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a return of 0 from isSixNo enables confirm; any other value disables it
                // again, for example after a digit is deleted.
                if (RcCheckMobile.isSixNo(s.toString()) == 0) {
                    btn_confirm.setEnabled(true);
                } else {
                    btn_confirm.setEnabled(false);
                }
            }
        });
    }

    /* 验证码 定时器 */
    SmsTimer smsTimer;

    /**
     * Built with the no-argument constructor, so the Handler uses the looper of the thread that
     * creates the fragment. That lets timer and network callbacks touch views through it. Codes:
     * -1 locks the send button, 0 shows the seconds in arg1, 1 unlocks it with the resend label,
     * and 2 marks a successful code request.
     */
    Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    btn_sms.setEnabled(false);
                    break;
                case 0:

                    // For example, arg1 of 59 shows "59" followed by the localized suffix.
                    btn_sms.setText(msg.arg1 + mContext.getString(R.string.miaohouchongshi));

                    break;
                case 1:
                    btn_sms.setEnabled(true);
                    btn_sms.setText(mContext.getString(R.string.btn_sendagein));
                    break;
                case 2:
                    // The key TAG + "requestVerificationCode" matches the one opened in
                    // requestVerificationCode.
                    closeProgressDialog(TAG + "requestVerificationCode");
                    sendSmsResult(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A false argument does nothing; true creates a new countdown thread, stores it in smsTimer
     * and starts it.
     */
    public void sendSmsResult(boolean isSend) {
        if (isSend) {
            smsTimer = new SmsTimer();
            smsTimer.start();
        }
    }

    @Override
    public void onDestroyView() {
        if (smsTimer != null) {
            // stopRun ends the loop, and interrupt wakes a pending sleep so the thread exits soon.
            // Removing queued messages stops the handler from updating views after they are torn
            // down.
            smsTimer.stopRun();
            smsTimer.interrupt();
            smsTimer = null;
        }
        smsHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * A countdown thread that reports each remaining second to smsHandler and then unlocks the
     * send button.
     */
    public class SmsTimer extends Thread {
        boolean isRun = true;
        /**
         * Decremented in run and read through getI by the phone watcher.
         */
        int i = RuicherConfig.VERIFY_TIME;

        public SmsTimer() {
            // Sent from the constructing thread, so the send button is locked as soon as the timer
            // is built, before start is called.
            Message mes = smsHandler.obtainMessage();
            mes.what = -1;
            mes.sendToTarget();
        }

        public void stopRun() {
            this.isRun = false;
        }

        public int getI() {
            return i;
        }

        @Override
        public void run() {
            // The post-decrement checks the old value. If i started at 3, the ticks would send 2,
            // 1 and 0, and the loop would exit with i at -1.
            while (isRun && i-- > 0) {
                try {
                    Thread.sleep(1000);
                    Message mes = smsHandler.obtainMessage();
                    mes.what = 0;
                    mes.arg1 = i;
                    mes.sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Sent whether the countdown ran out or was stopped, so the button is re-enabled in
            // both cases.
            Message mes = smsHandler.obtainMessage();
            mes.what = 1;
            mes.sendToTarget();
        }

    }

    @Override
    public void refreshView() {
        super.refreshView();
        // Shows the nation held in ChooseCache, which is where CountryActivity's choice is read
        // from.
        nationTextview.setText(ChooseCache.getNation());

    }

    @Override
    public void readMsg(Object msg) {
        try {
            // The same byte array is passed to this decoder first and then to the code-request
            // decoder.
            AccountManagerController.modifyAccountBindPhoneResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    closeProgressDialog("modifyAccountBindPhone");
                    if (o instanceof PBMessage.SendRetCodeS) {
                        PBMessage.SendRetCodeS sendRetCodeS = (PBMessage.SendRetCodeS) o;
                        int retCode = sendRetCodeS.getCode();
                        // Code 33 is the success path, 34 and 45 each show their own toast, and
                        // any other code shows nothing.
                        if (retCode == 33) {
                            LsToast.show(getActivity(), mContext.getString(R.string.genghuanshoujibangdingchenggong));
                            try {
                                // Two local records are updated with the new number: the
                                // UserInfoBean through addOrUpdateUserInfo, and the UserBean, also
                                // given the nation, through the DAO. A failure here is only
                                // logged, so the screen still closes.
                                Dao<UserBean, Object> userDao = ManagerFactory.getUserManager().getDao();
                                ManagerFactory.getUserManager();
                                UserInfoBean userBean = UserManager.getUserInfoBean();
                                userBean.setAccount(et_phone.getText().toString());
                                ManagerFactory.getUserManager().addOrUpdateUserInfo(userBean);

                                ManagerFactory.getUserManager();
                                UserBean user = UserManager.getUserBean();
                                user.setAcctName(et_phone.getText().toString());
                                user.setNation(nationTextview.getText().toString());
                                userDao.update(user);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            KeyBoardUtils.closeKeybord(getActivity(), et_phone);
                            KeyBoardUtils.closeKeybord(getActivity(), et_sms);
                            // Stores the string "true" under the key "modifyAccountBindPhone" in
                            // shared preferences after a successful change.
                            SharedPreferencesUtil.saveData(getActivity(), "modifyAccountBindPhone", "true");
                            onBack();
                        } else if (retCode == 34) {
                            LsToast.show(getActivity(), mContext.getString(R.string.genggaishoujibangdingshibai));
                        } else if (retCode == 45) {
                            LsToast.show(getActivity(), mContext.getString(R.string.gaishoujiyijingbeibangding));
                        }
                    }
                }

                @Override
                public void onError(Object o) {
                    closeProgressDialog("modifyAccountBindPhone");
                    LsToast.show(getActivity(), mContext.getString(R.string.genggaishoujibangdingshibai));
                }
            });

            RegisController.requestCodeResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    // Goes through message 2 so the progress dialog is closed and the timer
                    // started on the handler's thread.
                    smsHandler.sendEmptyMessage(2);
                }

                @Override
                public void onError(Object o) {
                    closeProgressDialog(TAG + "requestVerificationCode");
                    // The error object is added to the end of the failure text.
                    LsToast.show(mContext.getString(R.string.yanzhengmaqingqiushibai) + o);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LsToast.show(e.getLocalizedMessage());
        }
    }

    /**
     * Opens a progress dialog that is closed either by handler message 2 or by the code-request
     * error listener in readMsg.
     */
    private void requestVerificationCode(String nation, String phone) {
        showProgressDialog(TAG + "requestVerificationCode");
        RegisController.requestCode(phone, nation);
    }
}
