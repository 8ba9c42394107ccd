/*
 * Controls one background-music device, identified by deviceId, from a detail screen. It finds the
 * owning account for the channel's device MAC, logs any music session out, logs back in, and then
 * sends play, pause, skip and volume commands over HopeSDK TCP, each usually followed by a status
 * query. Device replies come in through tcpCallback, are filtered by deviceId and posted to
 * mHandler as what 2. There the JSON drives the play/pause buttons, the volume bar and the track
 * name, which is cached in PreferenceUtil. setControlModel and setDeviceId must be called before
 * the view is created, because init reads channelBean and the cached name key uses deviceId.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;
import com.lib.smartlib.HopeLoginBusiness;
import com.lib.smartlib.HopeSDK;
import com.lib.smartlib.callback.MsgCallback;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.database.model.DeviceBean;
import com.pelsatra.ruicher.database.model.FriendBean;
import com.pelsatra.ruicher.music.net.TcpRequestFactory;
import com.pelsatra.ruicher.net.controller.MusciInterface;
import com.pelsatra.ruicher.net.controller.MusicController;
import com.pelsatra.ruicher.view.MarqueeTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 背景音乐
 * 
 */
public class FragDetailMusic extends BaseFragment {
    @InjectView(R.id.frag_detail_music_logo)
    private ImageView imgLogo;
    @InjectView(R.id.frag_detail_music_name)
    private MarqueeTextView musicNameText;
    @InjectView(R.id.frag_detail_music_voice_seekBar)
    private SeekBar voiceSeekBar;

    @InjectView(R.id.frag_detail_music_play_btn)
    private ImageView btnPlay;
    @InjectView(R.id.frag_detail_music_loading)
    private ImageView btnLoading;
    @InjectView(R.id.frag_detail_music_pause_btn)
    private ImageView btnPause;
    @InjectView(R.id.frag_detail_music_last_btn)
    private ImageView btnLast;
    @InjectView(R.id.frag_detail_music_next_btn)
    private ImageView btnNext;
    @InjectView(R.id.frag_detail_music_voice_reduce)
    private ImageView voiceReduce;
    @InjectView(R.id.frag_detail_music_voice_add)
    private ImageView voiceAdd;

    /**控制对象**/
    private ControlModel controlModel;
    /**频道对象**/
    private ChannelBean channelBean;

    /**
     * Zero means no device is bound: every command method checks for 0 and shows a toast instead
     * of sending anything.
     */
    private long deviceId = 0;
    /**网络控制延迟时间**/
    private int delayTime = 1000;
    /**获取状态间隔时间**/
    private int delayTimeAuto = 3000;
    /**
     * Filled in by init from the device and friend tables and passed to MusicController.login;
     * both stay "" when no matching record is found.
     */
    private String userId = "";
    private String userAccount = "";

    /**
     * Receives every HopeSDK TCP message but forwards only those whose msgid equals deviceId. The
     * operation is logged as four hex digits, so the status query code 517 appears as "0205".
     */
    private MsgCallback tcpCallback = new MsgCallback() {
        @Override
        public void onMsgReceive(Long msgid, int operation, String message) {
            String str = "deviceId:" + msgid + " messageId:" + String.format("%04x", operation) + " data:" + message;
            LogUtils.e("control", str);
            if (msgid.longValue() == deviceId) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = message;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Message codes: 0 queries status and re-posts itself every delayTimeAuto ms; 1 re-runs init
     * and is used as the retry after a login or logout failure; 2 carries a device reply as a JSON
     * string.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //定时获取状态
                    getPlayStatus();
                    // Re-posting itself keeps the poll going at 3000 ms intervals until the
                    // message is removed.
                    mHandler.sendEmptyMessageDelayed(0, delayTimeAuto);
                    break;
                case 1:
                    //初始化
                    init();
                    break;
                case 2:
                    try {
                        // Any reply ends the loading state. closeProgressAllDialog acts only while
                        // the spinner is visible, so after the first reply this call does nothing.
                        closeProgressAllDialog();
                        JsonObject jo = GsonKit.parse(msg.obj.toString(), JsonObject.class);
                        if (jo.has("profile")) {
                            JsonObject joProfile = jo.getAsJsonObject("profile");
                            if (joProfile.has("status")) {
                                // Status 0 shows the play button and stops the logo spin; status 1
                                // shows pause and spins the logo. The visibility checks skip
                                // updates that are already shown, so the logo animation is not
                                // restarted on every poll.
                                if (joProfile.get("status").getAsInt() == 0 && btnPlay.getVisibility() != View.VISIBLE) {
                                    btnPlay.setVisibility(View.VISIBLE);
                                    btnPause.setVisibility(View.GONE);
                                    stopAnimation();
                                } else if (joProfile.get("status").getAsInt() == 1 && btnPlay.getVisibility() != View.GONE) {
                                    btnPlay.setVisibility(View.GONE);
                                    btnPause.setVisibility(View.VISIBLE);
                                    startAnimation();
                                }
                            }
                            if (joProfile.has("setvol")) {
                                int v = joProfile.get("setvol").getAsInt();
                                // The reported volume is set directly as the seek bar progress, so
                                // its scale must match the bar's max from the layout.
                                voiceSeekBar.setProgress(v);
                            }
                        }
                        if (jo.has("music")) {
                            JsonObject joMusic = jo.getAsJsonObject("music");
                            if (joMusic.has("disName")) {
                                String musicName = joMusic.get("disName").getAsString();
                                musicNameText.setText(musicName);
                                // Cached per device so onCoreViewCreated can show the last track
                                // name before the first reply arrives.
                                PreferenceUtil.putString("music_" + deviceId, musicName);
                            }
                        }
                        // Result code 50019 replaces the track name with the reply's desc text.
                        if (jo.has("result") && jo.get("result").getAsInt() == 50019) {
                            musicNameText.setText(jo.get("desc").getAsString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public View onCoreCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.frag_detail_music, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle bundle) {
        // The title falls back to this literal when no controlModel was set.
        setTitle("背景音乐");
        if (controlModel != null) {
            setTitle(controlModel.getName());
        }
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.custom_key_logo_set));
        // init runs before the cached name is read. deviceId must already be set, or the key
        // becomes "music_0".
        init();
        String musicName = PreferenceUtil.getString("music_" + deviceId);
        musicNameText.setText(musicName);
        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is sent only when the user releases the thumb, not on each progress
                // change, and an absolute value is sent from getProgress. For example, releasing
                // at 40 sends setVolRequest(deviceId, 40) and queries status 1000 ms later.
                if (deviceId == 0) {
                    getDevice();
                    LsToast.show(RuicherApplication.getInstance().getString(R.string.qingxianquebaoshebeiliebiao));
                } else {
                    try {
                        // Control commands use code 5; status queries use code 517.
                        HopeSDK.getInstance().tcpSend(5, TcpRequestFactory.setVolRequest(deviceId, seekBar.getProgress()));
                        getPlayStatus(delayTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }

    /**
     * Resolves the account that owns the channel's device. It uses the first DeviceBean with the
     * channel's MAC: userId is its acctid as text, for example 1024 gives "1024". The account name
     * is the logged-in user's own name if the acctid matches; otherwise it is the first FriendBean
     * with that acctid. Both values are reset first, so a retry never keeps stale values.
     */
    private void init() {
        if (channelBean != null) {
            userId = "";
            userAccount = "";
            Map<String, Object> map = new HashMap<>();
            map.put("deviceMac", channelBean.getDeviceMac());
            List<DeviceBean> deviceBeanList = ManagerFactory.getDeviceManager().getListByParams(map);
            if (deviceBeanList != null && deviceBeanList.size() > 0) {
                DeviceBean deviceBean = deviceBeanList.get(0);
                userId = deviceBean.getAcctid() + "";
                if (UserManager.user != null && deviceBean.getAcctid() == UserManager.user.getAcctid()) {
                    userAccount = UserManager.user.getAcctName();
                } else {
                    Map<String, Object> mapFriendParams = new HashMap<>();
                    mapFriendParams.put("acctid", deviceBean.getAcctid());
                    List<FriendBean> friendBeanList = ManagerFactory.getFriendManager().getListByParams(mapFriendParams);
                    if (friendBeanList != null && friendBeanList.size() > 0) {
                        userAccount = friendBeanList.get(0).getFriendAccount();
                    }
                }
            }
        }
        // An existing music session is logged out first, and login happens only after logout
        // succeeds. On logout failure init is retried after 3000 ms.
        if (HopeLoginBusiness.getInstance().isLogin()) {
            // The spinner shown here hides play and pause until login succeeds or a reply arrives.
            showProgressDialog();
            MusicController.getInstance().logout(new MusciInterface() {
                @Override
                public void logoutSuccess(String arg) {
                    super.logoutSuccess(arg);
                    loginMusic();
                }

                @Override
                public void logoutFail(String arg) {
                    super.logoutFail(arg);
                    LsToast.show("请重试！");
                    LogUtils.e(TAG, "退出向往音乐失败，不能进行绑定");
                    // Posts code 1 so init runs again after 3000 ms, including the account lookup.
                    mHandler.sendEmptyMessageDelayed(1, 3000);
                }
            });
        } else {
            loginMusic();
        }

    }

    /**
     * 音乐登录
     */
    private void loginMusic() {
        // Without a channelBean nothing is sent, and any spinner shown by init stays visible.
        if (channelBean != null) {
            MusicController.getInstance().login(userId, userAccount, new MusciInterface() {
                @Override
                public void loginSuccess(String arg) {
                    // The reply callback is registered only after a successful login and is
                    // removed in onBack.
                    HopeSDK.getInstance().addMsgCallback(tcpCallback);
                    getPlayStatus(delayTime);
                    LogUtils.e(TAG, "登录成功");
                    // The fragment may already be detached when the callback fires, so UI work is
                    // posted through the activity only while it exists.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressAllDialog();
                            }
                        });
                    }
                }

                @Override
                public void loginFail(String arg) {
                    LogUtils.e(TAG, "失败：" + arg);
                    try {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Shows a reconnecting message and schedules init again
                                        // after 3000 ms, so failed logins keep retrying at that
                                        // interval.
                                        musicNameText.setText("正在努力重连设备……");
                                        mHandler.sendEmptyMessageDelayed(1, 3000);
                                        showProgressDialog();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void showProgressDialog() {
        btnLoading.setVisibility(View.VISIBLE);
        btnPause.setVisibility(View.GONE);
        btnPlay.setVisibility(View.GONE);
        btnLoading.clearAnimation();
        //加载动画
        Animation rotate = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
        rotate.setDuration(1200);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        if (rotate != null) {
            btnLoading.startAnimation(rotate);
        } else {
            btnLoading.setAnimation(rotate);
            btnLoading.startAnimation(rotate);
        }
    }

    @Override
    public void closeProgressAllDialog() {
        if (btnLoading.getVisibility() == View.VISIBLE) {
            btnLoading.setVisibility(View.GONE);
            btnPause.setVisibility(View.GONE);
            btnPlay.setVisibility(View.VISIBLE);
            btnLoading.clearAnimation();
            stopAnimation();
        }
    }

    /**
     * Queries status immediately on the calling thread.
     */
    private void getPlayStatus() {
        getPlayStatus(0);
    }

    /**
     * With time 0 the query is sent at once. Otherwise a new thread sleeps for time ms before
     * sending, for example 1000 ms after a command so the device has applied it first, and each
     * delayed call starts its own thread.
     */
    private void getPlayStatus(int time) {
        if (deviceId == 0) {
            getDevice();
            LsToast.show(RuicherApplication.getInstance().getString(R.string.qingxianquebaoshebeiliebiao));
        } else {
            try {
                LogUtils.e(TAG, "查询设备当前状态 deviceId = " + deviceId);
                if (time == 0) {
                    HopeSDK.getInstance().tcpSend(517, TcpRequestFactory.getPartionStatus(deviceId));
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(time);
                                //状态查询请求
                                HopeSDK.getInstance().tcpSend(517, TcpRequestFactory.getPartionStatus(deviceId));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void refreshView() {
        if (channelBean != null) {
            ChannelBean cb = ManagerFactory.getChannelManager().getChannelBeanByMacNum(channelBean.getDeviceMac(), channelBean.getChannelNumber());
            if (cb != null) {
                if (cb.getChannelNickName() != null) {
                    setTitle(cb.getChannelNickName());
                }
            }
        }
    }

    public void getDevice() {
    }

    @Override
    public boolean onBack() {
        // Unregisters the reply callback so replies stop reaching this fragment once it is left.
        HopeSDK.getInstance().removeMsgCallback(tcpCallback);
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                //返回
                onBack();
                break;
            case R.id.app_right:
            case R.id.frag_detail_set_btn:
                FragSetting fragSetting = new FragSetting();
                fragSetting.setChannelBean(channelBean, controlModel);
                showFrag(fragSetting);
                break;
            case R.id.frag_detail_music_logo:
                LogUtils.e(TAG, "查询状态");
                getPlayStatus();
                break;
            case R.id.frag_detail_music_voice_reduce:
                onKeyVolumeDown();
                break;
            case R.id.frag_detail_music_voice_add:
                onKeyVolumeUp();
                break;
            // Skip buttons show pause, spin the logo and show the spinner before sending. The
            // reply to the delayed status query then clears the spinner and corrects the buttons.
            case R.id.frag_detail_music_last_btn:
                btnPlay.setVisibility(View.GONE);
                btnPause.setVisibility(View.VISIBLE);
                startAnimation();
                showProgressDialog();
                last();
                break;
            case R.id.frag_detail_music_play_btn:
                play();
                break;
            case R.id.frag_detail_music_pause_btn:
                pause();
                break;
            case R.id.frag_detail_music_next_btn:
                btnPlay.setVisibility(View.GONE);
                btnPause.setVisibility(View.VISIBLE);
                startAnimation();
                showProgressDialog();
                next();
                break;
        }
        LogUtils.e(TAG, "deviceId = " + deviceId);
    }

    private void startAnimation() {
        // Spins the logo with the rotate_anim resource's own duration, unlike the spinner, which
        // is fixed at 1200 ms.
        Animation rotate = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        if (rotate != null) {
            imgLogo.startAnimation(rotate);
        } else {
            imgLogo.setAnimation(rotate);
            imgLogo.startAnimation(rotate);
        }
    }

    public void stopAnimation() {
        imgLogo.clearAnimation();
    }

    public void play() {
        if (deviceId == 0) {
            getDevice();
            LsToast.show(RuicherApplication.getInstance().getString(R.string.qingxianquebaoshebeiliebiao));
        } else {
            try {
                LogUtils.e(TAG, "控制播放 deviceId = " + deviceId);
                // The buttons switch to pause before the command is sent, and the status query
                // 1000 ms later confirms or reverts them.
                btnPlay.setVisibility(View.GONE);
                btnPause.setVisibility(View.VISIBLE);
                startAnimation();
                HopeSDK.getInstance().tcpSend(5, TcpRequestFactory.playRequest(deviceId));
                getPlayStatus(delayTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pause() {
        if (deviceId == 0) {
            getDevice();
            LsToast.show(RuicherApplication.getInstance().getString(R.string.qingxianquebaoshebeiliebiao));
        } else {
            try {
                btnPlay.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.GONE);
                stopAnimation();
                // Unlike the other commands, pause sends no follow-up status query; the UI change
                // above is what stays shown until the next reply.
                HopeSDK.getInstance().tcpSend(5, TcpRequestFactory.pauseRequest(deviceId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void next() {
        if (deviceId == 0) {
            getDevice();
            LsToast.show(RuicherApplication.getInstance().getString(R.string.qingxianquebaoshebeiliebiao));
        } else {
            try {
                HopeSDK.getInstance().tcpSend(5, TcpRequestFactory.nextRequest(deviceId));
                getPlayStatus(delayTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void last() {
        if (deviceId == 0) {
            getDevice();
            LsToast.show(RuicherApplication.getInstance().getString(R.string.qingxianquebaoshebeiliebiao));
        } else {
            try {
                HopeSDK.getInstance().tcpSend(5, TcpRequestFactory.prevRequest(deviceId));
                getPlayStatus(delayTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setVol(int vol) {
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }


    /**
     * Casts the model's bean to ChannelBean, so it throws if controlModel is null or holds another
     * bean type. It must be called before the view is created.
     */
    public void setControlModel(ControlModel controlModel) {
        this.controlModel = controlModel;
        channelBean = (ChannelBean) controlModel.getBean();
    }

    /**
     * Volume keys send relative step commands, unlike the seek bar, which sends an absolute level.
     * The status query then moves the bar to the device's new value.
     */
    public void onKeyVolumeDown() {
        if (deviceId == 0) {
            getDevice();
            LsToast.show(RuicherApplication.getInstance().getString(R.string.qingxianquebaoshebeiliebiao));
        } else {
            try {
                HopeSDK.getInstance().tcpSend(5, TcpRequestFactory.deVolRequest(deviceId));
                getPlayStatus(delayTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onKeyVolumeUp() {
        if (deviceId == 0) {
            getDevice();
            LsToast.show(RuicherApplication.getInstance().getString(R.string.qingxianquebaoshebeiliebiao));
        } else {
            try {
                HopeSDK.getInstance().tcpSend(5, TcpRequestFactory.inVolRequest(deviceId));
                getPlayStatus(delayTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
