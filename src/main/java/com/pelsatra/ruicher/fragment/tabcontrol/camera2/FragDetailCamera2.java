/*
 * Connects to one IP camera and lets the user search the local network, view, configure and bind
 * it. When the view is created, the fragment asks the server whether this account may use the
 * camera in strDID. A positive reply in readMsg calls done2, which copies the user, id and
 * password into the shared SystemValue fields and starts a native peer connection on worker
 * threads. Native status callbacks reach BSMsgNotifyData and are handed to PPPPMsgHandler, which
 * sets tag and the status text that the click handlers and save test. setStrUser, setStrPwd and
 * setStrDID must be called before the view exists, or the fragment backs out at once.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.camera2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ipcamera.demo.BridgeService;
import com.ipcamera.demo.LinkCameraSettingActivity;
import com.ipcamera.demo.LocalPictureAndVideoActivity;
import com.ipcamera.demo.PlayActivity;
import com.ipcamera.demo.SettingActivity;
import com.ipcamera.demo.adapter.SearchListAdapter;
import com.ipcamera.demo.utils.SystemValue;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.fragment.tabcontrol.FragSetting;
import com.pelsatra.ruicher.net.controller.CameraController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.RcTcpReadListener;
import com.pelsatra.ruicher.util.Utils;

import java.util.Map;
import java.util.TimerTask;

import roboguice.inject.InjectView;

import vstc2.nativecaller.NativeCaller;

public class FragDetailCamera2 extends BaseFragment implements View.OnClickListener, BridgeService.AddCameraInterface,
        AdapterView.OnItemSelectedListener, BridgeService.IpcamClientInterface, BridgeService.CallBackMessageInterface,
        RcTcpReadListener {
    /**
     * Bundle keys that BSMsgNotifyData writes and PPPPMsgHandler reads, carrying the device id and
     * the status parameter from the native callback.
     */
    private static final String STR_DID = "did";
    private static final String STR_MSG_PARAM = "msgparam";
    /**
     * Shown only when the server's permission reply is true, and hidden when it is false.
     */
    @InjectView(R.id.add_camera_btn_panel)
    private LinearLayout addBtnPanel;
    private Button btnSearchCamera;
    private ChannelBean channelBean;
    private ControlModel controlModel;
    private Button done;
    /**
     * False until the first search. Later presses of the search button reopen the results dialog
     * instead of searching again. updateListHandler sets it back to false when a search finds
     * nothing.
     */
    private boolean isSearched;
    private EditText userEdit = null;
    private EditText pwdEdit = null;
    private EditText didEdit = null;
    private TextView textView_top_show = null;
    /**
     * 0xffff means unset; done2 replaces it with 1 before putting it into the intent extras.
     */
    private int option = 0xffff;
    private int CameraType = 1;
    private SearchListAdapter listAdapter = null;
    /**
     * Milliseconds the LAN search runs before updateThread stops it and shows the results.
     */
    private final static int SEARCH_TIME = 3000;
    private ProgressDialog progressdlg = null;
    private WifiManager manager = null;
    private ProgressBar progressBar = null;
    private MyWifiThread myWifiThread = null;
    /**
     * Loop condition of MyWifiThread. refreshView sets it, and stopView clears it only when a
     * MyWifiThread object exists.
     */
    private boolean blagg = false;
    /**
     * Broadcast with action "drop", sent again for every connection status message with the status
     * parameter in the extra "ifdrop".
     */
    private Intent intentbrod = null;
    private WifiInfo info = null;
    boolean bthread = true;
    private Button button_play = null;
    private Button button_setting = null;
    private Button pic_video = null;
    private Button button_linkcamera = null;
    /**
     * Connection state: 0 means not connected or failed, 2 means initialising or connecting, 1
     * means online. PPPPMsgHandler sets it; onBack and the search button reset it to 0.
     */
    private int tag = 0;
    private int startCount = 0;
    private String strUser = "";          // 用户名
    private String strPwd = "";             // 密码
    private String strDID = "";             // DID id
    /**
     * Counts wrong-password statuses so PPPPMsgHandler retries at most three times; reset to 0
     * when the camera comes online.
     */
    private int passwordErrorCount = 0;
    /**
     * Set from the server's permission reply; only then may the button connect again.
     */
    private boolean permitted = false;

    @Override
    public View onCoreCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with a null parent, so the view is not attached to the container here.
        View view = layoutInflater.inflate(R.layout.add_camera2, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        try {
            // An empty strUser means no credentials were set before the view was created, so the
            // fragment leaves at once and none of the fields below are set up.
            if (StringUtil.isEmpty(strUser)) {
                onBack();
            } else {
                progressdlg = new ProgressDialog(mContext);
                progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressdlg.setMessage(getString(R.string.searching_tip));
                listAdapter = new SearchListAdapter(mContext);
                findView();
                // Taken from the application context so the WifiManager is not tied to this
                // fragment's context.
                manager = (WifiManager) RuicherApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                InitParams();
                // Registers this fragment with BridgeService so search results and bridge messages
                // are delivered to the callback methods below.
                BridgeService.setAddCameraInterface(FragDetailCamera2.this);
                BridgeService.setCallBackMessage(this);
                intentbrod = new Intent("drop");
                startCount = 0;
                // myHandler only logs for message 1.
                myHandler.sendEmptyMessageDelayed(1, 1000);
                LogUtils.e(TAG, "进入到 主界面了 onCreate方法");
                userEdit.setText(strUser);
                pwdEdit.setText(strPwd);
                didEdit.setText(strDID);
                // Stores the password under "pwd_" plus the device id, so refreshView can notice
                // when a different value is later written under the same key.
                PreferenceUtil.putString("pwd_" + strDID, strPwd);
                // The reply arrives through readMsg; only a true permission makes the buttons
                // visible and starts the connection.
                CameraController.queryPermissionByMacRequest(strDID);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBack() {
        try {
            // Frees the native library and stops the bridge service before leaving, and resets tag
            // so the fragment no longer reports an online state.
            NativeCaller.Free();
            Intent intent = new Intent();
            intent.setClass(mContext, BridgeService.class);
            getActivity().stopService(intent);
            tag = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onBack();
    }

    /**
     * Waits 100 ms, then picks the native start call by the lowercased prefix of
     * SystemValue.deviceId. Four prefixes use StartPPPPExt, each with its own fixed string and a
     * final flag of 0 or 1. Any other id uses plain StartPPPP. For example, an id starting "VSTD"
     * lowercases to "vstd" and takes the second branch. deviceId must not be null; done2 sets it
     * before this runs.
     */
    private void startCameraPPPP() {
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        if (SystemValue.deviceId.toLowerCase().startsWith("vsta")) {
            NativeCaller
                    .StartPPPPExt(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "",
                            "EFGFFBBOKAIEGHJAEDHJFEEOHMNGDCNJCDFKAKHLEBJHKEKMCAFCDLLLHAOCJPPMBHMNOMCJKGJEBGGHJHIOMFBDNPKNFEGCEGCBGCALMFOHBCGMFK", 0);
        } else if (SystemValue.deviceId.toLowerCase().startsWith("vstd")) {
            NativeCaller
                    .StartPPPPExt(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "",
                            "HZLXSXIALKHYEIEJHUASLMHWEESUEKAUIHPHSWAOSTEMENSQPDLRLNPAPEPGEPERIBLQLKHXELEHHULOEGIAEEHYEIEK-$$", 1);
        } else if (SystemValue.deviceId.toLowerCase().startsWith("vstf")) {
            NativeCaller
                    .StartPPPPExt(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "",
                            "HZLXEJIALKHYATPCHULNSVLMEELSHWIHPFIBAOHXIDICSQEHENEKPAARSTELERPDLNEPLKEILPHUHXHZEJEEEHEGEM-$$", 1);
        } else if (SystemValue.deviceId.toLowerCase().startsWith("vste")) {
            NativeCaller
                    .StartPPPPExt(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "",
                            "EEGDFHBAKKIOGNJHEGHMFEEDGLNOHJMPHAFPBEDLADILKEKPDLBDDNPOHKKCIFKJBNNNKLCPPPNDBFDL", 0);
        } else {
            NativeCaller.StartPPPP(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "",
                    0);
        }
    }

    private void stopCameraPPPP() {
        // Stops the connection to whatever id is in SystemValue; the search button calls this
        // before it clears that id.
        NativeCaller.StopPPPP(SystemValue.deviceId);
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // Lets MyWifiThread loop while the fragment is shown.
        blagg = true;

        // Reloads the channel from the database so a nickname changed elsewhere shows in the
        // title.
        if (channelBean != null) {
            ChannelBean cb =
                    ManagerFactory.getChannelManager().getChannelBeanByMacNum(channelBean.getDeviceMac(),
                            channelBean.getChannelNumber());
            if (cb != null) {
                setTitle(cb.getChannelNickName());
            }
        }

        // If the password stored under this device's key differs from strPwd, the newer value is
        // copied into the field, the edit box and the channel record. The record is then saved; a
        // null channelBean throws here, and the catch absorbs it.
        String nowPassword = PreferenceUtil.getString("pwd_" + strDID);
        if (!strPwd.equals(nowPassword)) {
            try {
                strPwd = PreferenceUtil.getString("pwd_" + strDID);
                pwdEdit.setText(strPwd);
                channelBean.setPassword(strPwd);
                ManagerFactory.getChannelManager().update(channelBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stopView() {
        super.stopView();
        try {
            // blagg is cleared only when a MyWifiThread object has been created.
            if (myWifiThread != null) {
                blagg = false;
            }
            // If onCoreViewCreated backed out early, progressdlg is still null and this throws;
            // the catch absorbs it, and StopSearch is skipped.
            progressdlg.dismiss();
            NativeCaller.StopSearch();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        // Removes a pending end-of-search callback and its message, so no results dialog is built
        // after the view is gone.
        updateListHandler.removeCallbacks(updateThread);
        updateListHandler.removeMessages(1);
        super.onDestroyView();
    }

    private void InitParams() {
        done.setOnClickListener(this);
        btnSearchCamera.setOnClickListener(this);
    }

    public static String int2ip(long ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * Posted for SEARCH_TIME after a search starts and runs on the main thread. It stops the
     * native search, closes the spinner and sends message 1, so updateListHandler shows the
     * results.
     */
    Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            NativeCaller.StopSearch();
            progressdlg.dismiss();
            Message msg = updateListHandler.obtainMessage();
            msg.what = 1;
            updateListHandler.sendMessage(msg);
        }
    };

    /**
     * Clears old results, shows the spinner, starts the native search on a new thread and
     * schedules updateThread to end it. Results collected in the meantime come in through
     * callBackSearchResultData.
     */
    private void startSearch() {
        listAdapter.ClearAll();
        progressdlg.setMessage(getString(R.string.searching_tip));
        progressdlg.show();
        new Thread(new SearchThread()).start();
        updateListHandler.postDelayed(updateThread, SEARCH_TIME);
    }

    private void findView() {
        // Uses getView(), so this must run after the view is created, as onCoreViewCreated does.
        progressBar = (ProgressBar) getView().findViewById(R.id.main_model_progressBar1);
        textView_top_show = (TextView) getView().findViewById(R.id.login_textView1);
        button_play = (Button) getView().findViewById(R.id.play);
        button_setting = (Button) getView().findViewById(R.id.setting);
        pic_video = (Button) getView().findViewById(R.id.location_pics_videos);
        pic_video.setOnClickListener(this);
        done = (Button) getView().findViewById(R.id.done);
        done.setText("连接");
        userEdit = (EditText) getView().findViewById(R.id.editUser);
        pwdEdit = (EditText) getView().findViewById(R.id.editPwd);
        didEdit = (EditText) getView().findViewById(R.id.editDID);
        btnSearchCamera = (Button) getView().findViewById(R.id.btn_searchCamera);// 搜索
        button_linkcamera = (Button) getView().findViewById(R.id.btn_linkcamera);// 链接
        button_linkcamera.setOnClickListener(this);
        button_play.setOnClickListener(this);
        button_setting.setOnClickListener(this);
        // The title falls back to a default device description when no ControlModel was set.
        if (controlModel != null) {
            setTitle(controlModel.getName());
        } else {
            setTitle(Utils.getDeviceDsc(0x7b));
        }
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(
                R.drawable.bg_btn_left));
        setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.custom_key_logo_set));
        // Both title-bar buttons are routed into onClick.
        titleRight.setOnClickListener(this);
        titleLeft.setOnClickListener(this);
    }

    private void save() {
        // Binding is allowed only while the status text equals the online string set by
        // PPPPMsgHandler. The did, user and password fields are checked in that order, and the
        // first empty one stops with a toast. A password of "888888" first shows a warning dialog
        // and binds only after it is confirmed; any other password binds at once. The bind reply
        // comes back through readMsg.
        if (textView_top_show.getText().equals(getResources().getString(R.string
                .pppp_status_online))) {
            if (StringUtil.isEmpty(didEdit)) {
                LsToast.show(mContext.getString(R.string.uidbunengweikong));
            } else if (StringUtil.isEmpty(userEdit)) {
                LsToast.show(mContext.getString(R.string.mingchengbunengweikong));
            } else if (StringUtil.isEmpty(pwdEdit)) {
                LsToast.show(mContext.getString(R.string.mimabunengweikong));
            } else if ("888888".equals(pwdEdit.getText().toString().trim())) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitleText(mContext.getString(R.string.zhongyaotishi));
                sweetAlertDialog.setContentText(mContext.getString(R.string.camera_tips));
                sweetAlertDialog.setConfirmText(mContext.getString(R.string.sure));
                sweetAlertDialog.setIsCancle(false);
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        String uuid = didEdit.getText().toString().trim();
                        String name = userEdit.getText().toString().trim();
                        String password = pwdEdit.getText().toString().trim();
                        showProgressDialog();
                        CameraController.bindCameraRequest(uuid, password, name, 2);
                    }
                });
                sweetAlertDialog.show();
            } else {
                String uuid = didEdit.getText().toString().trim();
                String name = userEdit.getText().toString().trim();
                String password = pwdEdit.getText().toString().trim();
                showProgressDialog();
                CameraController.bindCameraRequest(uuid, password, name, 2);
            }
        } else {
            LsToast.show("请先连接摄像头！");
        }
    }

    @Override
    public void readMsg(final Object msg) {
        try {
            // The same received bytes are passed to the bind decoder and then to the permission
            // decoder; each calls its listener from its own decoding of the message.
            CameraController.bindCameraResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    LsToast.show(mContext.getString(R.string.tianjiachenggong));
                }

                @Override
                public void onError(Object o) {
                    LsToast.show(o.toString());
                }
            });

            CameraController.queryPermissionByMacResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    try {
                        // The permission decoder's success value is cast to Boolean; a different
                        // type throws, and the catch just logs it.
                        permitted = (Boolean) o;
                        if (permitted) {
                            addBtnPanel.setVisibility(View.VISIBLE);
                            // A granted permission starts the connection at once, with the
                            // credentials given before the view was created.
                            done2();
                        } else {
                            addBtnPanel.setVisibility(View.GONE);
                            textView_top_show.setText("无权限操作");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Object o) {
                    LsToast.show(o.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.app_left:
                onBack();
                break;
            case R.id.app_right:
                FragSetting fragSetting = new FragSetting();
                fragSetting.setChannelBean(channelBean, controlModel);
                showFrag(fragSetting);
                break;
            // Reports the state kept in tag. When tag is 0 it connects again through done2, if the
            // server has granted this account the camera.
            case R.id.done:
                if (tag == 1) {
                    LsToast.show("设备已经是在线状态了");
                } else if (tag == 2) {
                    LsToast.show("设备不在线");
                } else if (permitted) {
                    done2();
                }
                break;
            case R.id.play:// 查看画面
            case R.id.frag_camera_btn_watch:
                // Depends on the status text written by PPPPMsgHandler, not on tag.
                if (textView_top_show.getText().equals(getResources().getString(R.string
                        .pppp_status_online))) {// 只有设备上线，可观看设备
                    Intent intent = new Intent(mContext, PlayActivity.class);
                    startActivity(intent);
                } else {
                    LsToast.show("摄像头未在线，暂时无法查看画面");
                }
                break;
            case R.id.setting:// 设置
            case R.id.frag_camera_btn_setting:
                // tag is 1 only after the online status (2) has arrived.
                if (tag == 1) {
                    Intent intent1 = new Intent(mContext, SettingActivity.class);
                    intent1.putExtra("cameraid", SystemValue.deviceId);
                    intent1.putExtra("camera_name", SystemValue.deviceName);
                    intent1.putExtra("camera_pwd", SystemValue.devicePass);
                    startActivity(intent1);
                } else {
                    LsToast.show(getResources().getString(R.string.main_setting_prompt));
                }
                break;
            case R.id.location_pics_videos: // 本地视频图片
                // deviceId is null after the search button is pressed, until done2 sets it again.
                if (SystemValue.deviceId != null) {
                    Intent intent1 = new Intent(mContext, LocalPictureAndVideoActivity.class);
                    intent1.putExtra("cameraid", SystemValue.deviceId);
                    intent1.putExtra("camera_name", SystemValue.deviceName);
                    intent1.putExtra("camera_pwd", SystemValue.devicePass);
                    startActivity(intent1);
                } else {
                    LsToast.show("请确认是否选择设备");
                }
                break;
            case R.id.btn_searchCamera:// 搜索
                // Searching drops the current connection: it stops the native link, resets tag and
                // the status text, and clears the shared device id before the search starts.
                stopCameraPPPP();
                tag = 0;
                textView_top_show.setText(R.string.login_stuta_camer);
                SystemValue.deviceId = null;
                searchCamera();
                break;
            case R.id.btn_linkcamera: {// 链接按钮
                Intent it = new Intent(mContext, LinkCameraSettingActivity.class);
                it.putExtra("cameraid", SystemValue.deviceId);
                it.putExtra("camera_name", SystemValue.deviceName);
                it.putExtra("camera_pwd", SystemValue.devicePass);
                startActivity(it);
            }
            break;
            case R.id.frag_camera_btn_alarm:
                if (tag == 1) {
                    // The query carries the stored device password as both login and user
                    // password. It is sent to did, which holds the id from the most recent status
                    // message.
                    String cmdQuery = "get_params.cgi?loginuse=admin&loginpas=" + SystemValue
                            .devicePass + "&user=admin&pwd=" + SystemValue.devicePass + "&";
                    NativeCaller.TransferMessage(did, cmdQuery, 1);
                } else {
                    LsToast.show(getResources().getString(R.string.main_setting_prompt));
                }
                break;
        }
    }

    /**
     * The first press runs a search. Later presses reopen a dialog over the existing results, with
     * a Refresh button that searches again. isSearched goes back to false only when a search
     * returns nothing.
     */
    private void searchCamera() {

        if (isSearched == false) {
            isSearched = true;
            startSearch();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setTitle(getResources().getString(R.string.add_search_result));
            dialog.setPositiveButton(getResources().getString(R.string.refresh),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            startSearch();
                        }
                    });
            dialog.setNegativeButton(getResources().getString(R.string.str_cancel), null);
            dialog.setAdapter(listAdapter, new CameraTypeDialogListener());
            dialog.show();
        }
    }

    /**
     * Runs on a new thread, so that the camera is connected away from the caller's thread. It is
     * called by the permission reply, the done button and the wrong-password retry. An empty
     * strDID or strUser ends it with a toast. Otherwise it builds intent extras, publishes the
     * credentials in SystemValue, registers this fragment for connection callbacks, initialises
     * the native layer and starts StartPPPPThread.
     */
    private void done2() {
        new Thread() {
            @Override
            public void run() {
                try {
                    LogUtils.e(TAG, "strUser = " + strUser + " strDID = " + strDID);
                    Intent in = new Intent();
                    if (strDID.length() == 0) {
                        LsToast.show(getResources().getString(R.string.input_camera_id));
                        return;
                    }
                    if (strUser.length() == 0) {
                        LsToast.show(getResources().getString(R.string.input_camera_user));
                        return;
                    }
                    if (option == 0xffff) {
                        option = 1;
                    }
                    in.putExtra("camera_option", option);
                    in.putExtra("cameraid", strDID);
                    in.putExtra("camera_user", strUser);
                    in.putExtra("camera_pwd", strPwd);
                    in.putExtra("camera_type", CameraType);
                    // The progress bar belongs to the UI, so its change is posted to the UI thread
                    // from this worker thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);// 设置progressBar可视
                        }
                    });
                    // startCameraPPPP and the settings and play screens read these shared static
                    // fields rather than this fragment's own fields.
                    SystemValue.deviceName = strUser;
                    SystemValue.deviceId = strDID;
                    SystemValue.devicePass = strPwd;
                    BridgeService.setIpcamClientInterface(FragDetailCamera2.this);
                    NativeCaller.Init();
                    new Thread(new StartPPPPThread()).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Adds a 100 ms pause before startCameraPPPP, which pauses another 100 ms. Any exception,
     * including an interruption, is ignored.
     */
    class StartPPPPThread implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(100);
                startCameraPPPP();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only logs when a broadcast arrives.
     */
    private class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ip", "AddCameraActivity.this.finish()");
        }
    }

    /**
     * Keeps the native search call off the thread that started it; found devices come back through
     * callBackSearchResultData.
     */
    private class SearchThread implements Runnable {
        @Override
        public void run() {
            Log.d("tag", "startSearch");
            NativeCaller.StartSearch();
        }
    }

    /**
     * While blagg is true, sends message 100000 once a second. updateListHandler handles only 1
     * and 2, so that message triggers none of its branches.
     */
    class MyWifiThread extends Thread {
        public void run() {
            while (blagg) {
                super.run();
                updateListHandler.sendEmptyMessage(100000);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the same 100000 message once per run.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            updateListHandler.sendEmptyMessage(100000);
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the thread that built the
     * fragment. Message 1 ends a search: it refreshes the list, then shows a pick dialog if there
     * are results or a toast if there are none. Message 2, sent by CallBackGetStatus, shows the
     * link-camera button.
     */
    Handler updateListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                listAdapter.notifyDataSetChanged();
                if (listAdapter.getCount() > 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle(getResources().getString(R.string.add_search_result));
                    dialog.setPositiveButton(getResources().getString(R.string.refresh),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    startSearch();
                                }
                            });
                    dialog.setNegativeButton(getResources().getString(R.string.str_cancel), null);
                    dialog.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            // Picking a result fills user "admin", an empty password and the
                            // chosen id into the form; it does not start a connection.
                            Map<String, Object> mapItem = listAdapter.getItemContent(position);
                            if (mapItem != null) {
                                String strNameString = (String) mapItem.get("camera_name");
                                String strDIDString = (String) mapItem.get("cameraid");
                                String strUserString = "admin";
                                String strPwdString = "";

                                userEdit.setText(strUserString);
                                pwdEdit.setText(strPwdString);
                                didEdit.setText(strDIDString);
                            }
                        }
                    });

                    dialog.show();
                } else {
                    LsToast.show(getResources().getString(R.string.add_search_no));
                    isSearched = false;
                }
            }
            if (msg.what == 2) {
                button_linkcamera.setVisibility(View.VISIBLE);
            }

        }
    };

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Handles picks in the results dialog that searchCamera reopens, filling the form the same way
     * as the dialog built in updateListHandler.
     */
    private class CameraTypeDialogListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Map<String, Object> mapItem = listAdapter.getItemContent(which);
            if (mapItem != null) {
                String strNameString = (String) mapItem.get("camera_name");
                String strDIDString = (String) mapItem.get("cameraid");
                String strUserString = "admin";
                String strPwdString = "";

                userEdit.setText(strUserString);
                pwdEdit.setText(strPwdString);
                didEdit.setText(strDIDString);
            }
        }
    }

    // 添加摄像头的信息
    @Override
    public void callBackSearchResultData(int sysver, String strMac, String strName, String strDeviceID,
                                         String strIpAddr, int port) {
        // Called for each device the native search finds. listAdapter collects entries here, and
        // the list is redrawn only when updateListHandler gets message 1. A false return from
        // AddCamera just ends the method.
        Log.e("AddCameraActivity", strDeviceID + strName);
        if (listAdapter.AddCamera(strMac, strName, strDeviceID) == false) {
            return;
        }
    }

    public String getInfoSSID() {
        // Reads the current connection info on each call and keeps it in info.
        info = manager.getConnectionInfo();
        String ssid = info.getSSID();
        return ssid;
    }

    public int getInfoIp() {
        // Returns the raw int address, which int2ip turns into dotted form.
        info = manager.getConnectionInfo();
        int ip = info.getIpAddress();
        return ip;
    }

    /**
     * Device id from the latest status message, used by the status queries and the alarm query.
     */
    private String did = "";
    /**
     * Only message type 0 (connection status) is handled. Parameters 0 and 1 set tag to 2.
     * Parameter 2 means online: it resets the password counter, sends two CGI commands and sets
     * tag to 1. Parameters 3 to 7 set tag to 0 with a matching text. Parameter 8 is a wrong
     * password, which retries up to three times. Any other value shows unknown and leaves tag
     * unchanged.
     */
    private Handler PPPPMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            int msgParam = bd.getInt(STR_MSG_PARAM);
            int msgType = msg.what;
            Log.i("aaa", "====" + msgType + "--msgParam:" + msgParam);
            int resid;
            did = bd.getString(STR_DID);
            switch (msgType) {
                case 0: // 连接状态
                    switch (msgParam) {
                        case 3:
                            resid = R.string.pppp_status_connect_failed;
                            progressBar.setVisibility(View.GONE);
                            tag = 0;
                            break;
                        case 4:
                            resid = R.string.pppp_status_disconnect;
                            progressBar.setVisibility(View.GONE);
                            tag = 0;
                            break;
                        case 1:
                            resid = R.string.pppp_status_initialing;
                            progressBar.setVisibility(View.VISIBLE);
                            tag = 2;
                            break;
                        case 0:
                            resid = R.string.pppp_status_connecting;
                            progressBar.setVisibility(View.VISIBLE);
                            tag = 2;
                            break;
                        case 2:
                            passwordErrorCount = 0;
                            resid = R.string.pppp_status_online;
                            progressBar.setVisibility(View.GONE);
                            String cmd = "get_status.cgi?loginuse=admin&loginpas=" + SystemValue
                                    .devicePass + "&user=admin&pwd=" + SystemValue.devicePass;
                            NativeCaller.TransferMessage(did, cmd, 1);
                            String cmd2 = "camera_control.cgi?param=10&value=1&user=admin&pwd="
                                    + SystemValue.devicePass + "&loginuse=admin&loginpas=" + SystemValue.devicePass;
                            NativeCaller.TransferMessage(did, cmd2, 1);
                            tag = 1;
                            break;
                        case 5:
                            resid = R.string.pppp_status_invalid_id;
                            progressBar.setVisibility(View.GONE);
                            tag = 0;
                            break;
                        case 7:
                            resid = R.string.pppp_status_connect_timeout;
                            progressBar.setVisibility(View.GONE);
                            tag = 0;
                            break;
                        case 6:
                            resid = R.string.device_not_on_line;
                            progressBar.setVisibility(View.GONE);
                            tag = 0;
                            break;
                        case 8:
                            // 密码错误时最多重试三次
                            if (passwordErrorCount < 3) {
                                resid = R.string.pppp_status_connecting;
                                // Guarded because this retry path can run when the fragment is no
                                // longer attached.
                                if (isAttached()) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                passwordErrorCount++;
                                // With the counter at 0, 1 or 2, the status text shows connecting
                                // and the connection is started again; the fourth status 8 shows
                                // the password error. StopPPPP below still runs for this status,
                                // while done2's start call comes from its own thread after two 100
                                // ms sleeps.
                                done2();
                            } else {
                                resid = R.string.pppp_status_pwd_error;
                                progressBar.setVisibility(View.GONE);
                                tag = 0;
                            }
                            break;
                        default:
                            resid = R.string.pppp_status_unknown;
                            break;
                    }
                    textView_top_show.setText(RuicherApplication.getInstance().getString(
                            resid));
                    // Once online, the device information is requested as well.
                    if (msgParam == 2) {
                        NativeCaller.PPPPGetSystemParams(did, 4);// 获取设备信息
                    }
                    // Stops the native link for the failure statuses 3, 5, 6, 7 and 8; status 4
                    // (disconnected) does not call StopPPPP here.
                    if (msgParam == 5 || msgParam == 3 || msgParam == 6 || msgParam == 7 || msgParam == 8) {
                        NativeCaller.StopPPPP(did);
                    }
                    break;
            }
        }
    };

    @Override
    public void BSMsgNotifyData(String did, int type, int param) {
        // Packs the callback into a Message so PPPPMsgHandler changes the views on its own thread
        // rather than on the thread that delivered the callback.
        Log.d("ip", "type:" + type + " param:" + param);
        Bundle bd = new Bundle();
        Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = type;
        bd.putInt(STR_MSG_PARAM, param);
        bd.putString(STR_DID, did);
        msg.setData(bd);
        PPPPMsgHandler.sendMessage(msg);
        // Connection-status messages are also rebroadcast with the "drop" intent; getActivity()
        // must be non-null at that point.
        if (type == 0) {
            intentbrod.putExtra("ifdrop", param);
            getActivity().sendBroadcast(intentbrod);
        }
    }

    @Override
    public void BSSnapshotNotify(String did, byte[] bImage, int len) {
        // Only the snapshot length is logged; the image is not used.
        Log.i("ip", "BSSnapshotNotify---len" + len);
    }

    @Override
    public void callBackUserParams(String did, String user1, String pwd1, String user2,
                                   String pwd2, String user3, String pwd3) {
    }

    @Override
    public void CameraStatus(String did, int status) {

    }

    @Override
    public void CallBackGetStatus(String did, String resultPbuf, int cmd) {
        String cameraType = "";
        // For this command the upnp_status value is parsed and bit 16 is tested. For example,
        // 65537 is 0x10001; shifting by 16 gives 1, and masking gives 1, so message 2 is sent.
        // Integer.MAX_VALUE is treated as a clear bit. A value that is not a number makes parseInt
        // throw.
        if (cmd == 24577) {
            cameraType = spitValue(resultPbuf, "upnp_status=");
            int intType = Integer.parseInt(cameraType);
            int type14 = intType >> 16;
            type14 = type14 & 0x01;
            if (intType == Integer.MAX_VALUE) {
                type14 = 0;
            }
            if (type14 == 1) {
                updateListHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Splits on ';', trims each part and drops the first four characters of a part that starts
     * with "var". It returns the text after the first '=' of the first part that starts with tag,
     * or "-1" if none does. For example, "var upnp_status=65537;" becomes "upnp_status=65537",
     * which gives "65537".
     */
    private String spitValue(String name, String tag) {
        String[] strs = name.split(";");
        String s = null;
        for (int i = 0; i < strs.length; i++) {
            String str1 = strs[i].trim();
            if (str1.startsWith("var")) {
                str1 = str1.substring(4, str1.length());
            }
            if (str1.startsWith(tag)) {
                s = str1.substring(str1.indexOf("=") + 1);
                return s;
            }
        }
        return "-1";
    }

    public ControlModel getControlModel() {
        return controlModel;
    }

    public void setControlModel(ControlModel controlModel) {
        // Also takes the channel from the model, so the model must be non-null and its bean a
        // ChannelBean.
        this.controlModel = controlModel;
        channelBean = (ChannelBean) controlModel.getBean();
    }

    public String getStrUser() {
        return strUser;
    }

    public void setStrUser(String strUser) {
        // Must be set before the view is created; an empty value makes onCoreViewCreated back out.
        this.strUser = strUser;
    }

    public String getStrPwd() {
        return strPwd;
    }

    public void setStrPwd(String strPwd) {
        // Becomes the initial password; refreshView replaces it when the stored "pwd_" value for
        // this id differs.
        this.strPwd = strPwd;
    }

    public String getStrDID() {
        return strDID;
    }

    public void setStrDID(String strDID) {
        // Used as the id for the permission query, the password key and the connection.
        this.strDID = strDID;
    }


    /**
     * Counts how many times message 0 has opened PlayActivity; it is used only in the log line.
     */
    private int count = 0;
    /**
     * Message 0 opens PlayActivity and increments count; message 1, sent a second after the view
     * is created, only logs.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 0:// 启动测试界面
                    Intent intent = new Intent(mContext, PlayActivity.class);
                    startActivity(intent);
                    LogUtils.e(TAG, "---------------------启动测试界面[" + count + "]---------------------");
                    count++;
                    break;
                case 1:
                    LogUtils.e(TAG, "---------------------执行登录连接操作---------------------");

                    break;
                default:
                    break;
            }
        }
    };
}
