/*
 * Drives a phone-number registration screen as steps inside a ViewFlipper: phone and nation entry,
 * a verification code, a password, and then an embedded RegisUserInfoFrag. Button taps in onClick
 * validate input, show a progress dialog under a tag and fire RegisController or LoginController
 * requests. Replies arrive as raw bytes in readMsg, where each decoder's listener closes the
 * matching dialog tag and moves to the next step or next request. After registration succeeds, it
 * logs in, switches the TCP address to the user's gateway, logs in the player and opens
 * MainActivity. A Handler runs the resend countdown on the send-code button.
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
import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.activity.country.CountryActivity;
import com.pelsatra.ruicher.cache.ChooseCache;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.UserInfoBean;
import com.pelsatra.ruicher.net.controller.LoginController;
import com.pelsatra.ruicher.net.controller.RegisController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcButton;
import com.pelsatra.ruicher.view.RcEditText;

import roboguice.inject.InjectView;

/**
 * 标准注册，需要等待号码验证后才能设置密码注册
 */
public class RegisFrag extends BaseFragment {
	/**
	 * Steps are the flipper's children, moved only by showNext and showPrevious; child 3 hosts the
	 * user-info fragment, which onActivityResult relies on.
	 */
	@InjectView(R.id.frag_login_regis_flipper)
	private ViewFlipper layoutFlipper;
	
	//国家选择
    @InjectView(R.id.phone_nation_view)
    private TextView reg1nation;
    
    @InjectView(R.id.phone_number_view)
	private RcEditText reg1Phone;
	
    @InjectView(R.id.et_reg2_code)
    private RcEditText codeEditText;

    @InjectView(R.id.et_reg3_inputpassword)
    private RcEditText inputPassword;
    
    @InjectView(R.id.et_reg3_confirmpassword)
    private RcEditText confirmPassword ;
    
    @InjectView(R.id.btn_reg2_sendmessage)
    private RcButton sendCodeBtn ;
    
	/**
	 * Created lazily on the first valid password step and then reused, so later taps update the
	 * same instance instead of adding a second one.
	 */
	public RegisUserInfoFrag regisUserInfoFrag;
	
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_login_regis, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		initTitle();
	}

	/**
	 * Besides the title bar, this calls Utils.jpManager on the phone field with true and loads the
	 * nation text from ChooseCache.
	 */
	private void initTitle() {
		setTitle(getString(R.string.register));
		setTitleLeftVisiable(true, getString(R.string.btn_back),
				getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(false, "");
        
        Utils.jpManager(mContext, reg1Phone, true);
        reg1nation.setText(ChooseCache.getNation());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:// 返回
			onBack();
			break;
		// An enabled send button means no countdown is running, so the account check and code
		// request run again. While it is disabled, a code was already sent, so the flipper just
		// advances.
		case R.id.btn_reg1_nextstep:
			if(sendCodeBtn.isEnabled()){
			    checkHasAccount();
			} else {
                layoutFlipper.showNext();
			}
			break;
		case R.id.btn_reg2_sendmessage: //请求验证码
            checkHasAccount();
			break;
        case R.id.btn_reg2_confirm: //提交验证码
            submitVerificationCode();
            break;
		case R.id.btn_reg3_cofirm:
			checkPassword();
			break;
            // Started without a result request, so the chosen nation reaches this screen only when
            // initTitle or refreshView reads ChooseCache again.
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
    public void refreshView() {
        // Repeats the two setup steps from initTitle, so the phone field and the nation text stay
        // in step with ChooseCache.
        Utils.jpManager(mContext, reg1Phone, true);
        reg1nation.setText(ChooseCache.getNation());
    }
	
	/**
	 * 检测是否存在账号
	 */
	private void checkHasAccount(){
        // StringUtil.isEmpty is given the phone field itself but the nation's text as a string.
        if(StringUtil.isEmpty(reg1Phone) || StringUtil.isEmpty(reg1nation.getText().toString()) ){
            LsToast.show(mContext, mContext.getString(R.string.shoujihaomabunengweikong)) ;
            return;
        }
        String nation = reg1nation.getText().toString() ;
        // The phone format check applies only when the nation text is exactly "86"; any other
        // nation goes to the server with just the empty checks passed.
        if("86".equals(nation) && !StringUtil.isMobliePhoneNum(reg1Phone.getText().toString().trim())){
            LsToast.show(mContext, mContext.getString(R.string.shoujihaogeshibuzhengque)) ;
        } else {
            // The dialog tag must equal the one closed in readMsg's account-check listener, or the
            // dialog stays open.
            showProgressDialog(TAG + "regisCheckHasAccountResponse");
            RegisController.regisCheckHasAccountRequest(reg1Phone.getText().toString().trim(), nation);
        }
	}
	
	/**
	 * 请求验证码
	 */
	private void requestVerificationCode(){
        // Called only from the account-check success listener, so a code is requested only for a
        // number that passed that check.
        showProgressDialog(TAG + "requestVerificationCode");
        String country = reg1nation.getText().toString() ;
        String phone = reg1Phone.getText().toString().trim() ;
        RegisController.requestCode(phone, country);
	}
	
	/**
	 * 提交验证码
	 */
	private void submitVerificationCode(){
	    // Repeats the phone checks from checkHasAccount, because the phone field can be edited
	    // after the code was sent.
	    if(StringUtil.isEmpty(reg1Phone) || StringUtil.isEmpty(reg1nation.getText().toString()) ){
            LsToast.show(mContext, mContext.getString(R.string.shoujihaomabunengweikong)) ;
            return;
        }
        String nation = reg1nation.getText().toString() ;
        if("86".equals(nation) && !StringUtil.isMobliePhoneNum(reg1Phone.getText().toString().trim())){
            LsToast.show(mContext, mContext.getString(R.string.shoujihaogeshibuzhengque)) ;
            return;
        }
        if(StringUtil.isEmpty(codeEditText)){
            LsToast.show(mContext.getString(R.string.qingshuruyanzhengma)) ;
            return ;
        }
        
        showProgressDialog(TAG + "checkVerificationCode");
        String country = reg1nation.getText().toString() ;
        String phone = reg1Phone.getText().toString().trim() ;
        String code = codeEditText.getText().toString().trim() ;
        // Logs country and phone only; the code is not written to the log.
        LogUtils.d(TAG, "country = " + country + " phone = " + phone);
        RegisController.checkVerificationCodeRequest(country, phone, code);
	}
	
	/**
	 * 检查密码
	 */
	private void checkPassword(){
		if(StringUtil.isEmpty(inputPassword)){
			LsToast.show(mContext.getString(R.string.qingshurumima));
			return ;
		}
		if(StringUtil.isEmpty(confirmPassword)){
			LsToast.show(mContext.getString(R.string.qingquerenmima)) ;
			return ;
		}
		// Only the confirm field is format-checked. Since the next check requires both fields to
		// match after trimming, this covers the first field too.
		if(!StringUtil.isUserNameOrPasswd(confirmPassword.getText().toString().trim())){
		    LsToast.show(mContext.getString(R.string.mimageshibuzhengque)) ;
            return ;
		}
		if(!inputPassword.getText().toString().trim().equals(confirmPassword.getText().toString().trim())){
			LsToast.show(mContext.getString(R.string.liangcishurumimabuyizhi)) ;
			return ;
		}
		if(null == regisUserInfoFrag){
			regisUserInfoFrag = new RegisUserInfoFrag() ;
		}
		// The phone is checked once more so the values handed to RegisUserInfoFrag meet the same
		// rules as the earlier steps.
		if(StringUtil.isEmpty(reg1Phone) || StringUtil.isEmpty(reg1nation.getText().toString()) ){
	        LsToast.show(mContext, mContext.getString(R.string.shoujihaomabunengweikong)) ;
	        return;
	    }
	    String nation = reg1nation.getText().toString() ;
	    if("86".equals(nation) && !StringUtil.isMobliePhoneNum(reg1Phone.getText().toString().trim())){
	        LsToast.show(mContext, mContext.getString(R.string.shoujihaogeshibuzhengque)) ;
	        return;
	    }
	    
        String regisPhone = reg1Phone.getText().toString().trim() ;
        String regisPassword = inputPassword.getText().toString().trim() ;
        
        UserInfoBean userInfoBean = new UserInfoBean() ;
        userInfoBean.setSex(1);
        userInfoBean.setNickname(regisPhone) ;
        userInfoBean.setIcon("") ;
        userInfoBean.setBrighday("2000-01-01") ;
        userInfoBean.setCity("610100") ;
        regisUserInfoFrag.setNation(nation);
        regisUserInfoFrag.setRegisPhone(regisPhone);
        regisUserInfoFrag.setRegisPassword(regisPassword);
        // The isAdded guard keeps a repeated confirm tap from adding the same fragment to the
        // container twice.
        if (!regisUserInfoFrag.isAdded()) getFragmentManager().beginTransaction().add(R.id.frag_regis_user_info_content, regisUserInfoFrag).commit();
        layoutFlipper.showNext();
	}
	
	@Override
	public boolean onBack() {
		// Returns true while stepping back through the flipper. Only on the first child does it
		// call Utils.jpManager with false and defer to the base class.
		if(layoutFlipper.getDisplayedChild() != 0){
			layoutFlipper.showPrevious();
		} else {
            Utils.jpManager(mContext, reg1Phone, false);
		    return super.onBack();
		}
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only while the user-info step, child 3, is displayed.
		if(layoutFlipper.getDisplayedChild() == 3){
			regisUserInfoFrag.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void readMsg(Object msg) {
		// Each incoming message is passed to every decoder below in turn, and which listener fires
		// depends on those decoders. Any exception, including a failed cast of msg to byte[], ends
		// the chain and shows its message.
		try {
		    //检测是否有账号
		    RegisController.regisCheckHasAccountResponse((byte[]) msg, new DecodeListener(){
		        @Override
                public void onSuccess(Object context) {
		            closeProgressDialog(TAG + "regisCheckHasAccountResponse");
		            // The progress dialog moves from the account-check tag to the code-request tag
		            // before the code request is sent.
		            requestVerificationCode();
                }
		        
		        public void onError(Object context) {
		            closeProgressDialog(TAG + "regisCheckHasAccountResponse");
		            LsToast.show(context.toString()) ;
                }
		    });
		    
		    //检测验证码
		    RegisController.checkVerificationCodeResponse((byte[]) msg, new DecodeListener(){
                @Override
                public void onSuccess(Object context) {
                    closeProgressDialog(TAG + "checkVerificationCode");
                    // Moves from the code step to the password step.
                    layoutFlipper.showNext();
                }

                public void onError(Object context) {
                    closeProgressDialog(TAG + "checkVerificationCode");
                    LsToast.show(context.toString()) ;
                }
            });
		    
		    //注册用户
			RegisController.regisUserResponse((byte[]) msg, new DecodeListener(){
			    @Override
			    public void onSuccess(Object context) {
			        // Logs in with the same nation, trimmed phone and trimmed password that were
			        // just registered, so the fields must not change between the two requests.
			        LoginController.loginRequest(reg1nation.getText().toString(), reg1Phone.getText().toString().trim(), inputPassword.getText().toString().trim());
			    }
			    
			    @Override
			    public void onError(Object context) {
			        closeProgressDialog(TAG + "regisUser");
                    LsToast.show(context.toString());
			    }
			});
			
			//登录请求
			LoginController.loginResponse((byte[]) msg, new DecodeListener(){
			    @Override
			    public void onSuccess(Object context) {
			        // The gateway host and port come from UserManager.user as set during login;
			        // the player login is sent only after the switch completes.
			        RcTcpUtil.switchAddress(UserManager.user.getGatewayIp(), UserManager.user.getGatewayPort(), new CoreBaseListener(){
                        @Override
                        public void onComplete(String context) {
                            LoginController.loginPlayerRequest(UserManager.user.getAcctid(), 
                                    UserManager.user.getConnectPassport(), 
                                    RuicherConfig.BAIDU_CHANNELID);
                        }

                        @Override
                        public void onError(String err) {
                            closeProgressDialog(TAG + "regisUser");
                            LsToast.show(err);
                        }
			        });
			    }
			    
			    @Override
			    public void onError(Object context) {
			        closeProgressDialog(TAG + "regisUser");
			        // The error payload is cast to Integer here, while the other listeners treat
			        // it as text. Three codes each show their own message, and any other code only
			        // closes the dialog.
			        int error = (Integer) context ;
	                if(54 == error){
	                    LsToast.show(mContext ,getString(R.string.zhanghaoweizhuce));
	                } else if(56 == error){
	                    LsToast.show(mContext,getString(R.string.weizhidedenglupingtaixinxi));
	                } else if(4 == error){
	                    LsToast.show(mContext,getString(R.string.zhanghaomimacuowu));
	                }
			    }
            });
			
			//登录player
			LoginController.loginPlayerResponse((byte[]) msg, new DecodeListener(){
                @Override
                public void onSuccess(Object context) {
                    closeProgressDialog(TAG + "regisUser");
                    Intent i = new Intent(mContext, MainActivity.class);
                    mContext.startActivity(i);
                    // Finishes the host activity so back navigation does not return to
                    // registration after MainActivity opens.
                    getActivity().finish();
                }

                @Override
                public void onError(Object context) {
                    closeProgressDialog(TAG + "regisUser");
                    LsToast.show(context.toString());
                }
            });
			
			RegisController.requestCodeResponse((byte[]) msg, new DecodeListener(){
			    @Override
			    public void onSuccess(Object context) {
                    // Success is handed to the handler as message 2, which closes the dialog,
                    // advances from the first step and starts the countdown.
                    handler.sendEmptyMessage(2);
                }

			    @Override
			    public void onError(Object context) {
			        closeProgressDialog(TAG + "requestVerificationCode");
                    LsToast.show("验证码请求失败！" + context);
			    }
            });
			
		} catch (Exception e) {
            e.printStackTrace();
            LsToast.show(e.getLocalizedMessage());
        }
	}
	
	@Override
	public void onDestroyView() {
		// Drops pending countdown messages so none touch the button after its view is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}
	
	/**
	 * what 0 shows the remaining seconds from arg1 on a disabled button, what 1 restores it, and
	 * what 2 starts a new countdown.
	 */
	private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    sendCodeBtn.setEnabled(false) ;
                    String msgStr = msg.arg1 + " " + mContext.getString(R.string.miaohouchongshi);
                    sendCodeBtn.setText(msgStr.trim()) ;
                    break;
                    
                case 1:
                    sendCodeBtn.setEnabled(true);
                    sendCodeBtn.setText(mContext.getString(R.string.huoquyanzhengma));
                    break;
                    
                case 2:
                    closeProgressDialog(TAG + "requestVerificationCode");
                    if(layoutFlipper.getDisplayedChild() == 0){
                        layoutFlipper.showNext();
                    }
                    // Queues one message per second. For example, with VERIFY_TIME 60, i = 0 shows
                    // "60" at once and i = 59 shows "1" after 59 s, then message 1 at 60 s
                    // re-enables the button. Messages already queued from an earlier run are not
                    // removed.
                    for(int i=0; i<RuicherConfig.VERIFY_TIME; i++){
                        Message msgTmp = new Message() ;
                        msgTmp.what = 0 ;
                        msgTmp.arg1 = RuicherConfig.VERIFY_TIME - i ;
                        handler.sendMessageDelayed(msgTmp, i*1000) ;
                    }
                    handler.sendEmptyMessageDelayed(1, (RuicherConfig.VERIFY_TIME*1000)) ;
                    break;

                default:
                    break;
            }
        }
	    
	};
	
}
