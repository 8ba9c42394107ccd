/*
 * Lets the signed-in user change their password, or set one when a third-party login left the
 * stored password empty. On view creation it reads the current UserBean and UserInfoBean from
 * UserManager, sets up the title bar, and hides the old-password field for a third-party account
 * with no stored password. The confirm button checks the inputs, then sends MD5 hashes through
 * AccountManagerController. The reply comes back through readMsg, and on success the local user
 * record gets the new password. The GONE state of the old-password field is what tells onClick
 * that no old password exists.
 */
package com.pelsatra.ruicher.fragment.accountmanager;

import Common.PBMessage;

import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.dao.Dao;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.MD5Encript;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.UserBean;
import com.pelsatra.ruicher.database.model.UserInfoBean;
import com.pelsatra.ruicher.net.controller.AccountManagerController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.KeyBoardUtils;
import com.pelsatra.ruicher.util.OtherLoginUserUtils;
import com.pelsatra.ruicher.util.RcCheckMobile;
import com.pelsatra.ruicher.util.RcToast;
import com.pelsatra.ruicher.view.RcButton;
import com.pelsatra.ruicher.view.RcEditText;

import roboguice.inject.InjectView;

public class Frag_Menu_AccPass extends BaseFragment {

    @InjectView(R.id.et_accpass_oldpass)
    RcEditText et_oldpass;
    @InjectView(R.id.et_accpass_newpass)
    RcEditText et_newpass;
    @InjectView(R.id.et_accpass_confirmpass)
    RcEditText et_confirmpass;
    @InjectView(R.id.btn_accpass_confirm)
    RcButton btn_cofirm;

    /**
     * Plain-text new password, overwritten on every confirm click that reaches validation.
     */
    String password;

    UserBean userBean;

    public static Frag_Menu_AccPass newInstance() {
        Frag_Menu_AccPass frag_Menu_AccPass = new Frag_Menu_AccPass();
        return frag_Menu_AccPass;
    }

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_menu_accpass, container, false);
        return view;
    }

    /**
     * Null until onCoreViewCreated runs, so otherLoginMananger must not be called before then.
     */
    UserInfoBean userBeanInfo = null;

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // Both beans must be loaded before otherLoginMananger, which dereferences them.
        // otherLoginMananger also runs after initTitle so that its setTitle call replaces the
        // default title.
        ManagerFactory.getUserManager();
        userBean = UserManager.getUserBean();
        ManagerFactory.getUserManager();
        userBeanInfo = UserManager.getUserInfoBean();
        initTitle();
        initView();
        otherLoginMananger();
    }

    private void initTitle() {
        setTitle(mContext.getString(R.string.xiugaimima));
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
        setTitleRightVisiable(false, "");
        // Both title views report clicks to this fragment's onClick, which acts only on the
        // app_left and btn_accpass_confirm ids.
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        Drawable leftDrawable = getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
        titleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        // Passing all nulls clears any compound drawable on the right title view.
        titleRight.setCompoundDrawables(null, null, null, null);

    }

    /**
     * 第三方登录 修改密码界面修改
     */
    private void otherLoginMananger() {
        if (OtherLoginUserUtils.isOtherLogin(userBeanInfo.getUserType())) {//第三方登录过来的
            if (TextUtils.isEmpty(userBean.getPassword())) {//没密码
                // Blanking the text as well as hiding the field leaves no stale old password in
                // it. onClick reads only the visibility, not the text.
                et_oldpass.setVisibility(View.GONE);
                et_oldpass.setText("");
                setTitle(mContext.getString(R.string.shezhimima));
            }
        }
    }

    private void initView() {
        btn_cofirm.setOnClickListener(this);
        et_newpass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so the message shows again each time the new text
                // equals the old-password field. While the old field is hidden and empty, only an
                // empty new text matches.
                if (et_oldpass.getText().toString().equals(s.toString())) {
                    RcToast.show(getActivity(), mContext.getString(R.string.jiumimahexinmimaxiangtong));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left://头部左侧
                KeyBoardUtils.closeKeybord(getActivity(), et_newpass);
                KeyBoardUtils.closeKeybord(getActivity(), et_confirmpass);
                KeyBoardUtils.closeKeybord(getActivity(), et_oldpass);
                onBack();
                break;
            case R.id.btn_accpass_confirm:
                String oldPassword;
                // A hidden field means there is no current password. Null then makes
                // password.equals(oldPassword) false, so the request always goes ahead, with an
                // empty string as the old hash.
                if (et_oldpass.getVisibility() == View.GONE) {
                    oldPassword = null;
                } else {
                    oldPassword = et_oldpass.getText().toString();
                }
                password = et_newpass.getText().toString();
                String confirm_password = et_confirmpass.getText().toString();
                // RcCheckMobile.isEqualPassword returns a code. 0 lets the request proceed, 1 to 3
                // each show their own message, and any other value does nothing.
                int result = RcCheckMobile.isEqualPassword(password, confirm_password);
                switch (result) {
                    case 0:
                        // Stops a request whose new password equals the typed old one, compared as
                        // plain text before hashing.
                        if (!password.equals(oldPassword)) {
                            KeyBoardUtils.closeKeybord(getActivity(), et_newpass);
                            KeyBoardUtils.closeKeybord(getActivity(), et_confirmpass);
                            KeyBoardUtils.closeKeybord(getActivity(), et_oldpass);
                            if (oldPassword == null) {
                                // The empty old value is sent as-is, not hashed, which is how a
                                // first-time password set is requested.
                                AccountManagerController.modifyAccountPwd(userBean.getAcctid(), "", MD5Encript.getMD5(password));
                            } else {
                                AccountManagerController.modifyAccountPwd(userBean.getAcctid(), MD5Encript.getMD5(oldPassword), MD5Encript.getMD5(password));
                            }
                        } else {
                            RcToast.show(getActivity(), mContext.getString(R.string.jiumimmahexinmimaxiangtong));
                        }
                        break;
                    case 1:
                        RcToast.show(getActivity(), mContext.getString(R.string.shurumimaweikong));
                        break;
                    case 2:
                        RcToast.show(getActivity(), mContext.getString(R.string.mimachangduxiaoyu6wei));
                        break;
                    case 3:
                        RcToast.show(getActivity(), mContext.getString(R.string.liangcishurubuyizhi));
                        break;
                }
                break;
        }
    }

    @Override
    public void readMsg(Object obj) {
        try {
            // The cast fails if obj is not a byte[]. That failure, and anything thrown while
            // decoding, lands in the outer catch and shows the exception message as a toast.
            AccountManagerController.modifyAccountPwdResponse((byte[]) (byte[]) obj, new DecodeListener() {
                @Override
                public void onSuccess(Object obj) {
                    LsToast.show(getActivity(), mContext.getString(R.string.mimaxiugaichenggong));
                    try {
                        // The response carries the new password. The value from the server, not
                        // the local field, is what gets stored.
                        PBMessage.ModifyPasswordResponseS loginSucessS = (PBMessage.ModifyPasswordResponseS) obj;
                        Dao<UserBean, Object> userDao = ManagerFactory.getUserManager()
                                .getDao();
                        ManagerFactory.getUserManager();
                        UserBean userBean = UserManager.getUserBean();
                        userBean.setPassword(loginSucessS.getNewPassword());
                        // Writes the changed bean back through the ORMLite DAO. The catch blocks
                        // cover both Android's and JDBC's SQLException, and either one is only
                        // printed.
                        userDao.update(userBean);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } catch (java.sql.SQLException e) {
                        e.printStackTrace();
                    }
                    // Navigates back even if the database update threw, so the screen closes while
                    // the stored password may still be the old one.
                    onBack();
                }

                @Override
                public void onError(Object obj) {
                    // On a decoded error the fragment stays open, so the user can edit the fields
                    // and try again.
                    LsToast.show(getActivity(), mContext.getString(R.string.mimaxiugaishibai));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LsToast.show(e.getLocalizedMessage());
        }
    }
}
