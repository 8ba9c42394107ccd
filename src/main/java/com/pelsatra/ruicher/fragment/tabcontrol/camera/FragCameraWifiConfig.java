/*
 * Sends a Wi-Fi name and password to a camera during one-key setup, through both HiSmartWifiSet's
 * smart connection and a sound signal played by HiSinVoiceData. The name field starts with the
 * phone's current SSID. Starting the setup plays the signal and shows OneKeyConfigDialog, whose
 * progress bar is advanced by a Handler message that reposts itself. The noice flag marks a
 * running transmission, blocks a second start, and tells the cancel and back paths to stop the
 * sound.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.camera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hichip.tools.HiSinVoiceData;
import com.hichip.tools.HiSmartWifiSet;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.dialog.OneKeyConfigDialog;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.WifiUtils;
import com.pelsatra.ruicher.view.RcEditText;

import roboguice.inject.InjectView;

/**
 *摄像头一键配置
 */
public class FragCameraWifiConfig extends BaseFragment {
    @InjectView(R.id.frag_camera_wifi_config_name)
    private RcEditText nameEdit;                //wifi名字
    @InjectView(R.id.frag_camera_wifi_config_pwd)
    private RcEditText pwdEdit;                 //wifi密码

    private OneKeyConfigDialog oneKeyConfigDialog;//提示摄像头声音发送的耐心等待!对话框

    private HiSinVoiceData sv;                  //摄像头数据
    private boolean noice = false;              //摄像头数据是否在发送

    private int curDsTime = 0;                  //声音发送的时间
    /**
     * At one step per 30 ms tick, 3600 steps keep the dialog open for at least about 108 s before
     * it closes itself.
     */
    private int allDsTime = 3600;               //声音发送的总时间

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.frag_camera_wifi_config, null);

        return mView;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        setTitle(mContext.getString(R.string.wifiyijianpeizhi));
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(false, "", null);

        // Created once per view; every startConfig call reuses it.
        sv = new HiSinVoiceData(mContext);
        String sid = WifiUtils.getCurWifiSSID();
        // Only a non-empty SSID is copied into the name field; otherwise the field keeps its
        // layout content.
        if (!StringUtil.isEmpty(sid)) {
            nameEdit.setText("" + sid);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.frag_camera_start_config:
                //开始配置
                startConfig();
                break;

            // This id belongs to the dialog's cancel button; startConfig registers this fragment
            // as the dialog's listener, and this case handles that id.
            case R.id.dialog_one_key_config_ing_cancel:     //取消配置
                LsToast.show(mContext.getString(R.string.quxiaopeizhi));
                cancelDialog();
                break;
            default:
                LsToast.show(mContext.getString(R.string.meiyourenheshijiandexiagnying));
                break;

        }
    }

    /**
     * 取消对话框
     */
    private void cancelDialog() {
        // Does nothing if the dialog was never created; otherwise it resets the step count, drops
        // pending ticks so the progress stops, closes the dialog, stops the smart connection, and
        // stops the sound if it is playing.
        if (oneKeyConfigDialog != null) {
            curDsTime = 0;
            oneKeyConfigDialog.setProgress(0);
            if (mHandler.hasMessages(300)) {
                mHandler.removeMessages(300);
            }
            oneKeyConfigDialog.cancel();
            HiSmartWifiSet.HiStopSmartConnection();
            if (noice) {
                noice = false;
                sv.stopSinVoice();
            }
        }
    }


    @Override
    public boolean onBack() {
        // Pending ticks are removed so no dialog updates run after leaving; the smart connection
        // is stopped only while the sound flag is set.
        mHandler.removeMessages(300);
        if (noice) {
            HiSmartWifiSet.HiStopSmartConnection();
            if (noice) {
                noice = false;
                sv.stopSinVoice();
            }
        }
        return super.onBack();
    }

    /**
     * 开始配置
     */
    private void startConfig() {
        // Blocks a second start while one is running; noice is cleared only on cancel, timeout or
        // back.
        if (noice) return;

        //判断是否为空
        if (StringUtil.isEmpty(nameEdit)) {
            LsToast.show(mContext.getString(R.string.shuruwifimingcheng));
            return;
        }
        if (StringUtil.isEmpty(pwdEdit)) {
            LsToast.show(mContext.getString(R.string.qingshuruwifimima));
            return;
        }

        //获取信息
        String ssid = nameEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();
        LogUtils.e(TAG, "ssid = [" + ssid + "]");

        //开始配置wifi
        HiSmartWifiSet.HiStartSmartConnection(ssid, pwd, (byte) 4);
        //生成声音
        sv.setValue(ssid, pwd);
        //开始发送摄像头数据
        sv.startSinVoice();
        // The flag is set only after both transmissions have started, so back and cancel know to
        // stop them.
        noice = true;//摄像头数据发送

        // The dialog is built once and reused, so its listener, its maximum of allDsTime and its
        // initial status are set only on the first start.
        if (oneKeyConfigDialog == null) {
            oneKeyConfigDialog = new OneKeyConfigDialog(mContext);
            oneKeyConfigDialog.setListener(this);

            //设置对话框整个进度
            oneKeyConfigDialog.getProgressBar().setMax(allDsTime);
            oneKeyConfigDialog.setStatus(0);
        }

        //更新对话框的进度
        mHandler.sendEmptyMessageDelayed(300, 30);
        // The first tick is queued before the dialog is shown, and each tick then reposts the next
        // one.
        oneKeyConfigDialog.show();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 300:
                    // Each tick adds one step; at 3600 the count resets and cancelDialog stops
                    // both transmissions. After 100 ticks, about 3 s in, the bar shows 100 of
                    // 3600.
                    curDsTime++;
                    if (curDsTime < allDsTime) {
                        //更新对话框进度
                        oneKeyConfigDialog.setProgress(curDsTime);
                        mHandler.sendEmptyMessageDelayed(300, 30);
                    } else {
                        //关闭
                        curDsTime = 0;
                        oneKeyConfigDialog.setProgress(0);
                        cancelDialog();
                    }
                    break;
            }
        }
    };
}
