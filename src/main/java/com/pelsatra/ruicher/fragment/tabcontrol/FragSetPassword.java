/*
 * Changes a door lock channel's password or sets a temporary password, depending on showType,
 * which the host sets together with channelBean before the view is created. submit validates the
 * text fields and sends the matching request through DoorController. It then posts a 5-second
 * timeout: message 1 for a password change, message 0 for a temporary password. readMsg passes
 * each incoming message to both response decoders. On success for this channel's MAC it shows a
 * confirmation and leaves through onBack, which cancels both timeouts.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.net.controller.DoorController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcButton;
import com.pelsatra.ruicher.view.RcEditText;
import com.pelsatra.ruicher.view.RcTextView;

import roboguice.inject.InjectView;

public class FragSetPassword extends BaseFragment {

    @InjectView(R.id.frag_set_time_icon)
    private ImageView icon;
    @InjectView(R.id.frag_set_time_name)
    private RcTextView name;
    @InjectView(R.id.frag_set_time_dsc)
    private RcTextView dsc;
    @InjectView(R.id.frag_set_time_mac)
    private RcTextView mac;
    @InjectView(R.id.frag_set_password_btn)
    private RcButton btn;
    @InjectView(R.id.frag_set_password_old)
    private RcEditText passwordOld;
    @InjectView(R.id.frag_set_password_new)
    private RcEditText passwordNew;
    @InjectView(R.id.frag_set_password_new2)
    private RcEditText passwordNew2;

    private ChannelBean channelBean;
    /**
     * This value is read in onCoreViewCreated and in submit, so it must be set before the view is
     * created.
     */
    private int showType = 0;// 0:修改密码 非0：设置临时密码

    /**
     * Each message here is a timeout, not a result: 0 for a temporary password and 1 for a
     * password change. Firing means no success reply arrived within 5 seconds, so the dialog is
     * closed and a failure toast is shown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    closeProgressAllDialog();
                    LsToast.show("设置临时密码失败！");
                    break;
                case 1:
                    closeProgressAllDialog();
                    LsToast.show("修改密码失败！");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCoreCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_set_password, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // In temporary mode the old-password field is hidden and submit never reads it.
        if (showType == 0)
            setTitle(getString(R.string.tv_setpassword));
        else {
            setTitle(getString(R.string.set_temporary_password));
            passwordOld.setVisibility(View.GONE);
            passwordNew.setHint("输入临时密码");
            passwordNew2.setHint("确认临时密码");
        }
        setTitleLeftVisiable(true, getString(R.string.btn_back),
                getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(true, getString(R.string.btn_title_complete),
                null);
        // The header is filled only when a bean is set. submit always dereferences channelBean, so
        // it must be set before the user submits.
        if (channelBean != null) {
            name.setText(mContext.getString(R.string.shebeimingcheng) + channelBean.getChannelNickName());
            dsc.setText(Utils.getDeviceDsc(channelBean.getDeviceclas()));
            mac.setText(channelBean.getDeviceMac() + "");
            icon.setImageResource(Utils.getIconSet(13));
        }
        init();
    }

    private void init() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            // The button and the title's right action both submit.
            case R.id.frag_set_password_btn:
                submit();
                break;
            case R.id.app_right:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * 提交密码
     */
    private void submit() {
        if (showType == 0) {
            // 修改密码
            if (!StringUtil.isEmpty(passwordOld) && !StringUtil.isEmpty(passwordNew) && !StringUtil.isEmpty(passwordNew2)) {
                // The old password is checked locally against the password stored in the bean
                // before any request is sent.
                if (passwordOld.getText().toString().equals(channelBean.getPassword())) {
                    if (passwordNew.getText().toString().equals(passwordNew2.getText().toString())) {
                        showProgressDialog();
                        DoorController.changePwdDoorRequest(channelBean, passwordOld.getText().toString(), passwordNew.getText().toString());
                        // Removing any earlier message 1 keeps a single 5-second timeout for the
                        // latest request.
                        mHandler.removeMessages(1);
                        mHandler.sendEmptyMessageDelayed(1, 5 * 1000);
                    } else
                        LsToast.show("两次密码输入不相同！");
                } else {
                    LsToast.show("原始密码不正确！");
                }
            } else {
                LsToast.show("密码不能为空！");
            }
        } else {
            // 临时密码
            if (!StringUtil.isEmpty(passwordNew) && !StringUtil.isEmpty(passwordNew2)) {
                if (passwordNew.getText().toString().equals(passwordNew2.getText().toString())) {

                    showProgressDialog();
                    // The confirm field's value is sent; at this point it equals the new-password
                    // field.
                    DoorController.setPassword(channelBean.getDeviceMac(), channelBean.getChannelNumber(), passwordNew2.getText().toString());
                    if (mHandler.hasMessages(0))
                        mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                } else
                    LsToast.show("两次密码输入不相同！");
            } else {
                LsToast.show("密码不能为空！");
            }
        }
    }

    @Override
    public boolean onBack() {
        // Clearing both timeouts stops a failure toast from appearing after the screen is left.
        // The success handlers call onBack, so it also cancels the timeout on success.
        if (mHandler.hasMessages(0))
            mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        return super.onBack();
    }

    @Override
    public void readMsg(Object obj) {
        try {
            // Every incoming object is offered first to the change-password decoder and then to
            // the temporary-password decoder. An exception in the first decoder skips the second,
            // and any exception is only printed.
            DoorController.changePwdDoorResponse(obj, new DecodeListener() {

                @Override
                public void onSuccess(Object obj) {
                    closeProgressAllDialog();
                    Common.PBMessage.ModifyLockPwdRequestCS responseS = (Common.PBMessage.ModifyLockPwdRequestCS) obj;
                    // A reply for another lock's MAC closes the dialog but is otherwise ignored.
                    if (responseS.getMac().equals(channelBean.getDeviceMac())) {
                        // The new password from the reply is stored in the bean and persisted
                        // through the channel manager, so the next local old-password check uses
                        // it.
                        channelBean.setPassword(responseS.getNewPwd());
                        ManagerFactory.getChannelManager().update(channelBean);
                        LsToast.show("密码修改成功！");
                        onBack();
                    }
                }

                @Override
                public void onError(Object obj) {
                    closeProgressAllDialog();
                    // The error object's string form is shown to the user as is.
                    LsToast.show(obj.toString());
                }
            });
            DoorController.setPasswordResponse(obj, new DecodeListener() {
                @Override
                public void onSuccess(Object obj) {
                    closeProgressAllDialog();
                    Operator.PBOperator.SetTempPasswordCS responseS = (Operator.PBOperator.SetTempPasswordCS) obj;
                    if (responseS.getMac().equals(channelBean.getDeviceMac())) {
                        LsToast.show("临时密码设置成功！");
                        onBack();
                    }
                }

                @Override
                public void onError(Object obj) {
                    closeProgressAllDialog();
                    LsToast.show(obj.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The channel bean is read by the header, submit and both success handlers.
     */
    public ChannelBean getChannelBean() {
        return channelBean;
    }

    public void setChannelBean(ChannelBean channelBean) {
        this.channelBean = channelBean;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

}
