/*
 * Formats an account for an RcTextView according to a numeric user type. Types 4, 8 and 16 count
 * as other logins. For these, the account is shown only when it is exactly 11 digits, and
 * otherwise a platform label or empty text is shown. Types 1, 2 and any other value show the
 * account as it is. accountFragSlideMenu reads the stored user from UserManager, while
 * accountUseIcon takes the account and type as arguments and adds a 20 dp icon on the right for
 * the other-login types.
 */
package com.pelsatra.ruicher.util;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.UserInfoBean;
import com.pelsatra.ruicher.view.RcTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OtherLoginUserUtils {

    public static void accountFragSlideMenu(RcTextView rcTextView) {
        UserInfoBean userInfoBean;
        // The cached user is loaded on first use; ManagerFactory.getUserManager() runs before
        // UserManager.getUserInfoBean(). If no user is found, the text is left unchanged.
        if (UserManager.userInfo == null) {
            ManagerFactory.getUserManager();
            UserManager.userInfo = UserManager.getUserInfoBean();
            if (UserManager.userInfo == null) {
                return;
            }
        }
        userInfoBean = UserManager.userInfo;
        switch (userInfoBean.getUserType()) {
            case 1:
                rcTextView.setText(userInfoBean.getAccount());
                break;
            case 2:
                // "" + account turns a null account into the text "null", whereas case 1 passes
                // the value straight to setText.
                rcTextView.setText( "" + userInfoBean.getAccount());
                break;
            case 4:
                // For example, "13800000000" is displayed, while "wx_abc" or a 10-digit value
                // shows the label instead.
                if (isValidNo(userInfoBean.getAccount())) {
                    rcTextView.setText( "" + userInfoBean.getAccount());
                } else {
                    rcTextView.setText("Wechat用户");
                }
                break;
            case 8:
                if (isValidNo(userInfoBean.getAccount())) {
                    rcTextView.setText( "" + userInfoBean.getAccount());
                } else {
                    rcTextView.setText("QQ用户");
                }
                break;
            case 16:
                if (isValidNo(userInfoBean.getAccount())) {
                    rcTextView.setText( "" + userInfoBean.getAccount());
                } else {
                    rcTextView.setText("Sina用户");
                }
                break;
            default:
                rcTextView.setText( "" + userInfoBean.getAccount());
                break;
        }
    }

    public static void accountUseIcon(String account, int type,RcTextView rcTextView) {
        // Converts 20 dp to pixels, such as 60 px at a density of 3. setCompoundDrawables draws
        // with the drawable's bounds, so each icon below gets setBounds first.
        int i =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20f,rcTextView.getResources().getDisplayMetrics());
        switch (type) {
            case 1:
                rcTextView.setText(account);
                // Clearing drawables removes any icon left from an earlier call on the same view.
                rcTextView.setCompoundDrawables(null,null,null,null);
                break;
            case 2:
                rcTextView.setText("" + account);
                rcTextView.setCompoundDrawables(null,null,null,null);
                break;
            case 4:
                if (isValidNo(account)) {
                    rcTextView.setText( "" + account);
                }else {
                    rcTextView.setText( "");
                }
                Drawable drawableW=rcTextView.getContext().getResources().getDrawable(R.mipmap.login_third_weixin);
                drawableW.setBounds(0,0,i,i);
                rcTextView.setCompoundDrawables(null,null,drawableW,null);
                break;
            case 8:
                if (isValidNo(account)) {
                    rcTextView.setText( "" + account);
                }else {
                    rcTextView.setText( "");
                }
                Drawable drawableQ=rcTextView.getContext().getResources().getDrawable(R.mipmap.login_third_qq);
                drawableQ.setBounds(0,0,i,i);
                rcTextView.setCompoundDrawables(null,null,drawableQ,null);
                break;
            case 16:
                if (isValidNo(account)) {
                    rcTextView.setText( "" + account);
                } else {
                    rcTextView.setText( "");
                }
                Drawable drawableS=rcTextView.getContext().getResources().getDrawable(R.mipmap.login_third_weibo);
                drawableS.setBounds(0,0,i,i);
                rcTextView.setCompoundDrawables(null,null,drawableS,null);
                break;
            default:
                rcTextView.setText( account);
                rcTextView.setCompoundDrawables(null,null,null,null);
                break;
        }
    }

    /**
     * Returns true only for 4, 8 and 16, the types that get an icon in accountUseIcon.
     */
    public static boolean isOtherLogin(int type) {
        switch (type) {
            case 1:
                return false;
            case 2:
                return false;
            case 4:
                return true;
            case 8:
                return true;
            case 16:
                return true;
            default:
                return false;

        }
    }

    /**
     * True only when the whole string is exactly 11 ASCII digits. A null str makes Pattern.matcher
     * throw NullPointerException, and the pattern is compiled again on each call.
     */
    public static boolean isValidNo(String str) {
        boolean result = false;
        String patternStr = "^\\d{11}$";
        Pattern p = Pattern.compile(patternStr);
        Matcher m = p.matcher(str);
        if (m.find()) {
            result = true;
        }
        return result;
    }
}
