/*
 * Shows one smart door lock channel, sends remote unlock requests, and counts down the time left
 * on an unlock request that the lock reports. setControlModel supplies both the model and its
 * channel bean before the view is created. refreshView merges the stored channel record into the
 * current bean, then updates the icons, the countdown text and the saved state. readMsg passes
 * each network message to two DoorController decoders: one reports channel state changes, the
 * other reports an unlock request with its time window. The shared mHandler runs a one-second
 * countdown (message 0) and a timeout that ends the loading spinner (message 1); onDestroyView
 * clears both.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import Common.PBMessage.RemoteUnlockRequestS;

import Operator.PBOperator.ChannelOperationRequestCS;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.dialog.RcInputPasswordDialog;
import com.pelsatra.ruicher.net.controller.DoorController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.StringUtil;

import roboguice.inject.InjectView;

/**
 * 智能门锁详情：远程开锁及状态显示
 */
public class FragDetailDoorLock extends BaseFragment {

    @InjectView(R.id.frag_detail_switch_icon)
    private ImageView switchIcon;

    /**
     * Swaps visibility with switchBtnLoading while an open request is pending.
     */
    @InjectView(R.id.frag_detail_switch_btn)
    private ImageButton switchBtn;

    @InjectView(R.id.frag_detail_switch_btn_loading)
    private ImageButton switchBtnLoading;
    /**
     * Shows the seconds left on a pending unlock request.
     */
    @InjectView(R.id.receive_open_request_text)
    private TextView receiveText;

    /**
     * Current channel; updateChannelBean may replace it, while refreshView and readMsg change its
     * fields in place.
     */
    private ChannelBean channelBean;
    private ControlModel controlModel;

    private RcInputPasswordDialog passwordDialog;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_datile_doorlock, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        setTitle("智能门锁");
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));

        setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.custom_key_logo_set));

        // With no model, the initial switch icons and title stay as they are; refreshView may
        // later replace the title with the stored nickname.
        if (controlModel != null) {
            setSwitchStatus(controlModel.isOn());
            setTitle(controlModel.getName());
        }

        // Reloads the stored channel before the first refresh, so the screen starts from the saved
        // state.
        updateChannelBean();
        LogUtils.e("倒计时","daojishi = "+channelBean.getStateTime());
        refreshView();
    }


    /**
     * Posts message 0 at once; the handler then reposts it every second while time remains.
     */
    public void countDownTime(){ mHandler.sendEmptyMessage(0); }

    @Override
    public void onDestroyView() {
        // Drops every pending countdown and timeout message so none of them touch the views after
        // they are destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                this.onBack();
                break;
            case R.id.app_right:
            case R.id.frag_detail_set_btn: {
                FragSetting fragSetting = new FragSetting();
                fragSetting.setChannelBean(channelBean, controlModel);
                showFrag(fragSetting);
                break;
            }
            case R.id.frag_detail_switch_btn: {

                // State 1 is treated as open, so no request is sent.
                if (channelBean != null && channelBean.getChannelState() == 1) {
                    LsToast.show("门已开启！");
                } else {
                    // A positive stateTime means the lock has asked for a remote unlock. Device
                    // classes 232 to 236 are opened directly; other classes must pass the password
                    // dialog first.
                    if (channelBean != null && channelBean.getStateTime() > 0) {
                        if (channelBean.getDeviceclas() == 232 || channelBean.getDeviceclas() == 236 || channelBean.getDeviceclas() == 233
                                || channelBean.getDeviceclas() == 234 || channelBean.getDeviceclas() == 235) {
                            DoorController.openDoorRequest(channelBean);
                            startAnimation();
                        } else {
                            showPasswordDialog();
                        }
                    }else{
                        // With no pending request (stateTime 0 or no channel), a notice tells the
                        // user to press the lock's doorbell key first.
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
                        sweetAlertDialog.setTitleText("重要提示");
                        sweetAlertDialog.setCancelText(mContext.getString(R.string.cancel));
                        sweetAlertDialog.setConfirmText(mContext.getString(R.string.sure));
                        // The cancel button is hidden, and both listeners only close the dialog.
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
                        sweetAlertDialog.setContentText("请按下智能锁的门铃键，申请远程开锁。");
                        sweetAlertDialog.show();
                    }
                }
                break;
            }
        }
    }

    private void showPasswordDialog() {
        // The dialog is built once and reused; its listener reads channelBean when the user
        // confirms, so a channel replaced later is still used.
        if (passwordDialog == null) {
            passwordDialog = new RcInputPasswordDialog(mContext);
            passwordDialog.setListener(new RcInputPasswordDialog.ChangeNameConfirm() {
                @Override
                public void confirm(String name) {
                    // Text that matches the stored channel password opens the lock without sending
                    // it. Otherwise classes 231 and 235 send the typed text with the request, and
                    // any other class gets an error toast while the dialog stays open.
                    if (!StringUtil.isEmpty(name) && name.equals(channelBean.getPassword())) {
                        DoorController.openDoorRequest(channelBean);
                        startAnimation();
                        passwordDialog.cancel();
                    } else {
                        if (231 == channelBean.getDeviceclas() || 235 == channelBean.getDeviceclas()) {
                            DoorController.openDoorRequest(channelBean, name);
                            startAnimation();
                            passwordDialog.cancel();
                        } else {
                            LsToast.show(mContext.getString(R.string.pppp_status_pwd_error));
                        }
                    }
                }
            });
        }
        // Clears the previous entry each time the dialog is shown.
        passwordDialog.getName().setText("");
        passwordDialog.show();
    }

    /**
     * Replaces the button with a spinner that turns once every 1.8 seconds at constant speed until
     * message 1 stops it.
     */
    private void startAnimation() {
        switchBtnLoading.setVisibility(View.VISIBLE);
        switchBtn.setVisibility(View.GONE);
        Animation rotate = AnimationUtils.loadAnimation(mContext,
                R.anim.rotate_anim);
        rotate.setDuration(1800);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        if (rotate != null) {
            switchBtnLoading.startAnimation(rotate);
        } else {
            switchBtnLoading.setAnimation(rotate);
            switchBtnLoading.startAnimation(rotate);
        }
        // The spinner stops after 5 seconds at the latest; refreshView sends the same message
        // earlier when the door reports open.
        mHandler.sendEmptyMessageDelayed(1, 5000);
    }

    public void stopAnimation() {
        switchBtn.setVisibility(View.VISIBLE);
        switchBtnLoading.setVisibility(View.GONE);
        switchBtnLoading.clearAnimation();
    }

    /**
     * Reloads by MAC and channel number, and keeps the current bean when there is none or when the
     * lookup finds nothing.
     */
    public void updateChannelBean() {
        updateChannelBean(null);
    }

    /**
     * A non-null argument replaces the bean directly, with no database lookup.
     */
    public void updateChannelBean(ChannelBean newCb) {
        if (newCb != null) {
            channelBean = newCb;
        } else {
            if (channelBean != null) {
                ChannelBean cb = ManagerFactory.getChannelManager().getChannelBeanByMacNum(channelBean.getDeviceMac(), channelBean.getChannelNumber());
                if (cb != null) {
                    channelBean = cb;
                }
            }
        }
    }

    @Override
    public void refreshView() {
        if (channelBean != null) {
            // 刷新UI显示收到的状态
            ChannelBean cb = ManagerFactory.getChannelManager().getChannelBeanByMacNum(channelBean.getDeviceMac(), channelBean.getChannelNumber());
            if (cb != null) {
                channelBean.setIconSn(cb.getIconSn());
                channelBean.setChannelNickName(cb.getChannelNickName());
                channelBean.setChannelState(cb.getChannelState());
                channelBean.setStateTime(cb.getStateTime());
            }
            // 根据channelState的值  执行UI刷新 如果等于1  停止倒计时 隐藏visible为8
            // 根据此时状态 改变图标及标题显示
            if (channelBean.getChannelState() == 1) {
                // 显示的图标和详情界面
                switchIcon.setImageResource(R.mipmap.doorlock_open);
                switchBtn.setImageResource(R.mipmap.detail_doorlock_open);
                // 停止Animation动画（如果动画正在执行）
                mHandler.sendEmptyMessage(1);
                // 取消倒计时显示
                receiveText.setVisibility(View.GONE);
                // Logs only.
                if (channelBean.getStateTime() != 0) {
                    LogUtils.e(TAG, "门已经开启，无需再次请求开锁了。");
                }
                channelBean.setStateTime(0);
                ManagerFactory.getChannelManager().update(channelBean);
            } else {
                switchIcon.setImageResource(R.mipmap.doorlock_close);
                switchBtn.setImageResource(R.mipmap.detail_doorlock_off);
            }
            // 接收到远程开锁的响应时间存在 需要更新UI界面
            if (channelBean.getStateTime() > 0) {
                countDownTime();
            } else {
                channelBean.setStateTime(0);
                receiveText.setVisibility(View.GONE);
                ManagerFactory.getChannelManager().update(channelBean);
            }
            // The title is updated only when the stored record was found.
            if(channelBean != null && cb != null){
                setTitle(cb.getChannelNickName());
            }
        }
    }

    /**
     * Used only before the first refresh, based on the model's on flag.
     */
    private void setSwitchStatus(boolean status) {
        if (status) {
            switchIcon.setImageResource(R.mipmap.doorlock_open);
            switchBtn.setImageResource(R.mipmap.detail_doorlock_open);
        } else {
            switchIcon.setImageResource(R.mipmap.doorlock_close);
            switchBtn.setImageResource(R.mipmap.detail_doorlock_off);
        }
    }

    @Override
    public void readMsg(Object msg) {
        // Every message goes to both decoders. The channel is then reloaded and the view refreshed
        // whether or not either decoder matched. Exceptions are printed and swallowed.
        try {
            DoorController.openDoorResponse(msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    ChannelOperationRequestCS responseS = (ChannelOperationRequestCS) o;
                    if (channelBean != null) {
                        // Only a response for this channel's MAC and channel number changes the
                        // bean.
                        if (responseS.getDeviceMac().equals(channelBean.getDeviceMac())
                                && responseS.getDeviceChannel() == channelBean.getChannelNumber()) {
                            channelBean.setChannelState(responseS.getState());
                            if (channelBean.getChannelState() == 1) {
                                // Device class 202 keeps its stateTime when it opens; every other
                                // class clears it.
                                if (channelBean.getDeviceclas() != 202) {
                                    channelBean.setStateTime(0);
                                }
                                // Takes the icon and nickname from the stored record before
                                // saving, so the update does not write older values over them.
                                ChannelBean cb = ManagerFactory.getChannelManager().getChannelBeanByMacNum(channelBean.getDeviceMac(), channelBean.getChannelNumber());
                                if (cb != null) {
                                    channelBean.setIconSn(cb.getIconSn());
                                    channelBean.setChannelNickName(cb.getChannelNickName());
                                }
                                ManagerFactory.getChannelManager().update(channelBean);
                            }
                        }
                    }
                    // Runs even when the response was for another channel.
                    refreshView();
                }

                @Override
                public void onError(Object o) {

                }
            });

            DoorController.receiveOpenDoorResponse(msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    RemoteUnlockRequestS responseS = (RemoteUnlockRequestS) o;
                    if (channelBean != null) {
                        if (responseS.getMac().equals(channelBean.getDeviceMac()) && responseS.getChannel() == channelBean.getChannelNumber()) {
                            // The timestamp is used as the length of the unlock window in seconds,
                            // as the handler's countdown shows.
                            channelBean.setStateTime(responseS.getTimestamp());
                        }
                    }

                    // A pending window shows the text and starts the countdown. Otherwise the text
                    // is hidden and the spinner stopped.
                    if (channelBean.getStateTime() > 0) {
                        receiveText.setVisibility(View.VISIBLE);
                        receiveText.setText("请求开门" + channelBean.getStateTime() + "秒");
                        countDownTime();
                    } else {
                        receiveText.setVisibility(View.GONE);
                        stopAnimation();
                    }
                    refreshView();
                }

                @Override
                public void onError(Object o) {

                }
            });
            updateChannelBean();
            refreshView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ControlModel getControlModel() {
        return controlModel;
    }

    /**
     * The channel bean is taken from the model, so call this before the view is created;
     * onCoreViewCreated reads channelBean.
     */
    public void setControlModel(ControlModel controlModel) {
        this.controlModel = controlModel;
        this.channelBean = (ChannelBean) controlModel.getBean();
    }

    /**
     * 开门请求倒计时（0）及停止开锁动画（1）
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 更新UI界面
                    if (channelBean != null) {
                        // Remaining time is stateTime minus the seconds since the time saved in
                        // preferences under "<mac>_<channel>". For example, stateTime 30 saved 12
                        // s ago shows 18 and repeats in one second; at 30 s or more the text is
                        // hidden and the loop ends.
                        long time = channelBean.getStateTime();
                        long lastTime = PreferenceUtil.getLong(channelBean.getDeviceMac() + "_" + channelBean.getChannelNumber());
                        long haoshi = (System.currentTimeMillis() - lastTime) / 1000;
                        if ((time - haoshi) <= 0) {
                            receiveText.setVisibility(View.GONE);
                        } else {
                            receiveText.setVisibility(View.VISIBLE);
                            receiveText.setText("请求开门" + (time - haoshi) + "秒");
                            // Removing the message before reposting keeps repeated countDownTime
                            // calls from refreshView and readMsg from starting parallel loops.
                            mHandler.removeMessages(0);
                            mHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                    break;
                case 1: {
                    // 停止动画
                    mHandler.removeMessages(1);
                    stopAnimation();
                    break;
                }
                default:
                    break;
            }
        }
    };
}
