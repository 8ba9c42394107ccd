/*
 * Login screen that checks the country code, account and password, then runs a two-stage TCP
 * login: it connects to the login host and sends the credentials, and when readMsg decodes a
 * success it moves the socket to the gateway address held in the returned user and sends a player
 * login, opening MainActivity once that succeeds. The three third-party buttons hand off to
 * LoginActivity, and a stored third-party item is also given every incoming message. A progress
 * dialog tagged TAG plus "login" is opened before each request and closed on each success or error
 * path. A preference code lets refreshView show a one-time warning dialog.
 */
package com.pelsatra.ruicher.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.LoginActivity;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.activity.country.CountryActivity;
import com.pelsatra.ruicher.cache.ChooseCache;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.net.InitServer;
import com.pelsatra.ruicher.net.controller.LoginController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.LoginOtherManager;
import com.pelsatra.ruicher.util.OtherLoginUserUtils;
import com.pelsatra.ruicher.util.SharedPreferencesUtil;
import com.pelsatra.ruicher.util.UpdateManager;
import com.pelsatra.ruicher.view.RcEditText;

import roboguice.inject.InjectView;

public class LoginFrag extends BaseFragment {

    @InjectView(R.id.et_login_password)
    private RcEditText passWord;
    @InjectView(R.id.phone_number_view)
    private RcEditText userName;


    @InjectView(R.id.phone_nation_view)
    private TextView nationTextview;

    @InjectView(R.id.iv_login_qq)
    private ImageButton qqBtn;
    @InjectView(R.id.iv_login_webo)
    private ImageButton weBoBtn;
    @InjectView(R.id.iv_login_weixin)
    private ImageButton weixinBtn;

    /**
     * Built lazily on the first warning and reused afterwards; later warnings only replace its
     * content text.
     */
    private SweetAlertDialog sweetAlertDialog;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_login_login, null);

        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {

        // The saved account is prefilled only when it is non-empty and passes isValidNo, and the
        // saved nation is restored only in that case and only when it is non-empty, so the
        // layout's nation text stays otherwise.
        if (!StringUtil.isEmpty(PreferenceUtil.getString("loginAccount")) && OtherLoginUserUtils.isValidNo(PreferenceUtil.getString("loginAccount"))) {
            userName.setText(PreferenceUtil.getString("loginAccount") + "");
            String nation=PreferenceUtil.getString("loginNation");
            if(!StringUtil.isEmpty(nation))
                nationTextview.setText(nation);
        }
        passWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME Done action or an Enter key event on the password field submits the
                // form; returning true consumes the event so the keyboard does not act on it
                // again.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    login();
                    return true;
                }
                return false;
            }
        });

        // 第三方登陆
        qqBtn.setOnClickListener(this);
        weBoBtn.setOnClickListener(this);
        weixinBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_login:
                // LoginType "1" marks an account-and-password login, while the third-party cases
                // below store "2".
                SharedPreferencesUtil.saveData(RuicherApplication.getInstance(), "LoginType", "1");
                login();
                break;
            case R.id.btn_login_reg:
                    ((LoginActivity) getActivity()).showRegisFrag();
                break;

            case R.id.btn_login_forgetpassword:
                    ((LoginActivity) getActivity()).showForgetFrag();
                break;
            // 第三方登陆按钮
            case R.id.iv_login_qq:
                // The cast and the LoginType write happen only when the host is a LoginActivity,
                // so in any other host the tap does nothing.
                if(getActivity() instanceof  LoginActivity){
                    ((LoginActivity) getActivity()).loginByQQ();
                    SharedPreferencesUtil.saveData(RuicherApplication.getInstance(), "LoginType", "2");
                }
                break;
            case R.id.iv_login_webo:
                if(getActivity() instanceof  LoginActivity){
                    ((LoginActivity) getActivity()).loginBySINA();
                    SharedPreferencesUtil.saveData(RuicherApplication.getInstance(), "LoginType", "2");
                }
                break;
            case R.id.iv_login_weixin:
                if(getActivity() instanceof  LoginActivity){
                    ((LoginActivity) getActivity()).loginByWeiXin();
                    SharedPreferencesUtil.saveData(RuicherApplication.getInstance(), "LoginType", "2");
                }
                break;

            // The nation text is not set here; refreshView later copies it from ChooseCache.
            case R.id.phone_nation_view:
                Intent intent = new Intent();
                intent.setClass(mContext, CountryActivity.class);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }

    }




    @Override
    public void showProgressDialog() {
        super.showProgressDialog();
    }


    @Override
    public void refreshView() {
        super.refreshView();
        // Rewrites the nation field from ChooseCache on every refresh, so a country picked
        // elsewhere replaces the restored or typed value.
        nationTextview.setText(ChooseCache.getNation());
        checkShowMsgDialog();
    }
    public void checkShowMsgDialog(){
        // Codes 4, 6, 30 and 7 map to messages; any other positive code still shows the dialog,
        // with empty content text, and zero or a negative value shows nothing.
        int code = PreferenceUtil.getInt("showLoginMsg");
        String msg="";
        switch (code){
            case 4:
                msg="用户名密码错误";
                break;
            case 6:
                msg = RuicherApplication.getInstance().getString(R.string.fuwuqiyaoqiuninchongxindenglu);
                break;
            case 30:
                msg = RuicherApplication.getInstance().getString(R.string.ninyibeipoxiaxian);
                break;
            case 7:
                msg = RuicherApplication.getInstance().getString(R.string.chongxinlianjieshibai);
                break;
        }
        if(code>0){
            // The code is reset to 0 before showing, so each stored code is shown once; a second
            // refresh with no new code skips the dialog.
            PreferenceUtil.putInt("showLoginMsg", 0);
            if(sweetAlertDialog==null){
                sweetAlertDialog=new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitleText("重要提示");

                sweetAlertDialog.setCancelText(mContext.getString(R.string.cancel));
                sweetAlertDialog.setConfirmText(mContext.getString(R.string.sure));
                // Only the confirm button is visible; both listeners just cancel the dialog.
                sweetAlertDialog.showCancelButton(false);
                sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                });
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                });

            }
            sweetAlertDialog.setContentText(msg);
            sweetAlertDialog.show();
        }
    }
    public void login() {
        // Throttles attempts: if lastConnectLoginServerTime was set 2500 ms ago, 2500 < 4000 so a
        // toast is shown and nothing is sent; at 4000 ms or more the checks continue.
        if (System.currentTimeMillis() - MainActivity.lastConnectLoginServerTime < 4000L) {
            LsToast.show(mContext.getString(R.string.budepinfanfasongdenglu));
            return;
        }
        if (StringUtil.isEmpty(nationTextview.getText().toString())) {
            LsToast.show(mContext, mContext.getString(R.string.qingxuanzeguobiema));
        }else {
            final String nation=nationTextview.getText().toString().toString();

            if (!StringUtil.isEmpty(userName) && !StringUtil.isEmpty(passWord)) {
                // The password needs at least six characters, so "12345" is rejected with a toast
                // while "123456" passes.
                if (!StringUtil.isEmpty(passWord.getText().toString()) && passWord.getText().toString().length() >= 6) {
                    if (!InitServer.getInitServer().isConnectLoginServer()) {
                        // The gateway connect time is zeroed before switching to the login host
                        // and stamped again only once that connect completes, so a failed switch
                        // leaves it at 0.
                        RuicherConfig.appConnectGetwayTime = 0;
                        LogUtils.e(TAG, "RuicherConfig.appConnectGetwayTime = " + RuicherConfig.appConnectGetwayTime);
                        RcTcpUtil.switchAddress(RuicherConfig.LOGIN_HOST, RuicherConfig.LOGIN_PORT, new CoreBaseListener() {
                            @Override
                            public void onComplete(String context) {
                                // The progress dialog appears only after the socket switch
                                // completes; a switch error closes all dialogs and shows the error
                                // text.
                                showProgressDialog(TAG+"login");
                                RuicherConfig.appConnectGetwayTime = System.currentTimeMillis();
                                LogUtils.e(TAG, "RuicherConfig.appConnectGetwayTime = " + RuicherConfig.appConnectGetwayTime);
                                LoginController.loginRequest(nation,userName.getText().toString(), passWord.getText().toString());
                            }
                            @Override
                            public void onError(String err) {
                                closeProgressAllDialog();
                                LsToast.show(err);
                            }
                        });
                    } else {
                        // Already connected to the login host, so the request goes out on the
                        // current socket with no address switch.
                        showProgressDialog(TAG + "login");
                        LoginController.loginRequest(nation,userName.getText().toString(), passWord.getText().toString());
                    }
                } else {
                    LsToast.show(mContext, mContext.getString(R.string.qingshuru6weiyishangmima));
                }
            } else {
                LsToast.show(mContext, mContext.getString(R.string.yonghuminghuomimabunengweikong));
            }
        }
    }
    /**
     * Used only in the success log; the post-increment logs the count before adding, so the first
     * success logs 0.
     */
    private long loginSuccessCount=0;

    @Override
    public void readMsg(Object msg) {
        try {
            // The same bytes are passed in turn to the credential, player-login and update
            // decoders, each with its own listener.
            LoginController.loginResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    // On credential success the nation currently on screen is saved to preferences
                    // and to the user record, so the next launch can prefill it.
                    String nation=nationTextview.getText().toString();
                    PreferenceUtil.putString("loginNation", nation);
                    UserManager.user.setNation(nation);
                    ManagerFactory.getUserManager().update(UserManager.user);
                    RuicherConfig.appConnectGetwayTime = 0;
                    LogUtils.e(TAG, "RuicherConfig.appConnectGetwayTime = " + RuicherConfig.appConnectGetwayTime);
                    // The second stage reuses the same pattern as login(): zero the connect time,
                    // switch to the gateway from the returned user, stamp the time on connect,
                    // then send the player login.
                    RcTcpUtil.switchAddress(UserManager.user.getGatewayIp(), UserManager.user.getGatewayPort(), new CoreBaseListener() {
                        @Override
                        public void onComplete(String context) {
                            RuicherConfig.appConnectGetwayTime = System.currentTimeMillis();
                            LogUtils.e(TAG, "RuicherConfig.appConnectGetwayTime = " + RuicherConfig.appConnectGetwayTime);
                            // The account id and connect passport come from the user filled in by
                            // the credential response, so this must follow a successful
                            // loginResponse.
                            LoginController.loginPlayerRequest(UserManager.user.getAcctid(), UserManager.user.getConnectPassport(), RuicherConfig.BAIDU_CHANNELID);
                        }

                        @Override
                        public void onError(String err) {
                            closeProgressDialog(TAG +"login");
                            LogUtils.e(TAG, err);
                            LsToast.show(err);
                        }
                    });
                    
                }

                @Override
                public void onError(Object o) {
                    LogUtils.e(TAG, "onError = " + o.toString());
                    closeProgressDialog(TAG +"login");
                    // The error payload is unboxed as an int code; 54, 56 and 4 each show a
                    // specific toast, and any other code only closes the progress dialog.
                    int code = (int) o;
                    if (code == 54) {
                        LsToast.show(mContext, mContext.getString(R.string.zhanghaoweizhuce));
                    } else if (code == 56) {
                        LsToast.show(mContext, mContext.getString(R.string.weizhidedenglupingtaixinxi));
                    }else if (code == 4) {
                        LsToast.show(mContext, mContext.getString(R.string.zhanghaomimacuowu));
                    }
                }
            });
            LoginController.loginPlayerResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    LogUtils.e(TAG, "登录成功【"+ (loginSuccessCount++)+"】次");
                    closeProgressDialog(TAG+"login");
                    // Player login success is the end of the flow: MainActivity is started and the
                    // hosting activity is finished, so back does not return here.
                    Intent i = new Intent(mContext, MainActivity.class);
                    mContext.startActivity(i);
                    getActivity().finish();
                }

                @Override
                public void onError(Object o) {
                    closeProgressDialog(TAG +"login");
                    LsToast.show(o.toString());
                }
            });
            LoginController.updateManagerResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    // A successful update-manager response hands the activity to UpdateManager to
                    // run its login-time update check.
                    UpdateManager.loginUpdateIsRun(getActivity());
                }
                @Override
                public void onError(Object o) {
                }
            });
        }catch (Exception e){
            // Any exception from the decoders, such as a message that is not a byte array, closes
            // every progress dialog and shows its localized message.
            e.printStackTrace();
            closeProgressAllDialog();
            LsToast.show(e.getLocalizedMessage());
        }
        // Runs after the try block, so a stored third-party item receives the message even when
        // the decoders above threw.
        if(loginOtherClassItem!=null)
            LoginOtherManager.readMsg(msg,loginOtherClassItem);
    }
    @Override
    public boolean onBack() {
        ((LoginActivity)getActivity()).onBack();
        // Returning false after delegating to LoginActivity.onBack lets the activity, not this
        // fragment, decide the back behaviour.
        return false;
    }
    /**
     * Set by loginByOther and never cleared here, so once set, every later message is also
     * forwarded to LoginOtherManager.
     */
    LoginOtherManager.LoginOtherClass loginOtherClassItem;
    public void loginByOther(LoginOtherManager.LoginOtherClass item) {
        // A null item is ignored and keeps any earlier item in place; a non-null item is stored
        // before the login starts so its responses reach readMsg's forwarding.
        if(item!=null){
            loginOtherClassItem=item;
            LoginOtherManager.login(item);
        }
    }
}
