/*
 * Shows the most recent alarm and normal events for one channel as up to four lines of text. When
 * the view is created, it requests the channel's record history and sends a manual-alarm request
 * with 0. readMsg offers each incoming byte array to two decoders. A history reply replaces
 * logList, and a live alarm for the same mac adds one entry at the front. Both then call
 * showLogText, which renders the four newest non-empty entries, oldest at the top. setControlModel
 * must run before the view is created.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import Common.PBMessage;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.extension.PopuwindowCustomKey;
import com.pelsatra.ruicher.net.controller.SetController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class FragDetailWarning extends BaseFragment {

    @InjectView(R.id.frag_detail_nightlight_log_text)
    private TextView logText;

    private ChannelBean channelBean;
    private ControlModel controlModel;

    /**
     * Kept newest-first. It can hold empty strings for record operations other than 25 or 28;
     * showLogText skips these.
     */
    private List<String> logList = new ArrayList<String>();

    private PopuwindowCustomKey popuwindowCustomKey;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_datile_warning, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {

        setTitle("智能报警助手");
        setTitleLeftVisiable(true, getString(R.string.btn_back),
                getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.custom_key_logo_set));

        if (controlModel != null)
            setTitle(controlModel.getName());

        // Both requests need channelBean, so setControlModel must already have been called. The
        // reply to the first request is decoded in readMsg.
        SetController.deviceChannelRecordRequest(1,
                channelBean.getDeviceMac(), channelBean.getChannelNumber(), 0L, 0L);
        SetController.ManualAlarmRequestCS(channelBean.getDeviceMac(), channelBean.getChannelNumber(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.app_right:
            case R.id.frag_detail_set_btn:
                FragSetting fragSetting = new FragSetting();
                fragSetting.setChannelBean(channelBean, controlModel);
                showFrag(fragSetting);
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshView() {
        if (channelBean != null) {
            ChannelBean cb = ManagerFactory.getChannelManager().getChannelBeanByMacNum(channelBean.getDeviceMac(), channelBean.getChannelNumber());
            if (cb != null && cb.getChannelNickName() != null) {
                setTitle(cb.getChannelNickName());
            } else {
                setTitle("智能报警助手");
            }
        }
    }

    @Override
    public void readMsg(Object msg) {
        try {
            // Each message goes to both decoders; whichever one recognises it calls onSuccess. The
            // error callbacks do nothing.
            SetController.deviceChannelRecordResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object obj) {
                    List<PBMessage.Record> recordList = (List<PBMessage.Record>) obj;
                    logList.clear();
                    // Records are read from last to first, so the last record in the reply becomes
                    // the first entry of logList.
                    for (int i = recordList.size() - 1; i >= 0; i--) {
                        String log = "";
                        PBMessage.Record record = recordList.get(i);
                        // Operation 25 becomes an "alarm triggered" line and 28 a "normal" line
                        // padded with full-width spaces. Any other operation adds an empty string,
                        // which keeps the count of entries but is never shown.
                        if (record.hasOperation() && record.getOperation() == 25) {
                            log = StringUtil.getDateStr2Second(record.getTime()) + " " + "报警触发";
                        } else if (record.hasOperation() && record.getOperation() == 28) {
                            log = StringUtil.getDateStr2Second(record.getTime()) + " " + "正常　　";
                        }
                        logList.add(log);
                    }
                    showLogText();
                }

                @Override
                public void onError(Object obj) {

                }
            });

            SetController.DeviceAlarmResponseS((byte[]) msg, new DecodeListener() {

                @Override
                public void onSuccess(Object obj) {
                    JsonObject record = (JsonObject) obj;
                    // Live events are matched to this screen by mac alone, compared in upper case.
                    if (record.get("mac").getAsString().toUpperCase().equals(channelBean.getDeviceMac().toUpperCase())) {
                        String str = logText.getText().toString();
                        // operation 1 adds an alarm line and 0 a normal line, each at the front so
                        // it counts as newest. Other values add nothing, but the text is still
                        // redrawn.
                        if (record.get("operation").getAsInt() == 1) {
                            String log = StringUtil.getDateStr2Second(record.get("time").getAsLong()) + " " + "报警触发";
                            logList.add(0, log);
                        } else if (record.get("operation").getAsInt() == 0) {
                            String log = StringUtil.getDateStr2Second(record.get("time").getAsLong()) + " " + "正常　　";
                            logList.add(0, log);
                        }
                        showLogText();
                    }
                }

                @Override
                public void onError(Object obj) {

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First takes up to four non-empty entries from the front of logList, which are the newest.
     * Then it writes them in reverse, joined by <br/>. For example, logList [A, "", B, C, D, E]
     * gives ls [A, B, C, D] and the text D<br/>C<br/>B<br/>A. With only [A, B], the nulls are
     * skipped and the result is B<br/>A, with no trailing break.
     */
    private void showLogText() {
        String logs = "";
        String[] ls = new String[4];
        int maxNum = 4;
        int curNum = 0;
        for (String str : logList) {
            if (curNum < maxNum) {
                if (!StringUtil.isEmpty(str)) {
                    ls[curNum] = str;
                    curNum++;
                    continue;
                }
            } else
                break;
        }
        // Newest entries are first in the list, so they are shown last
        for (int i = 0; i < ls.length; i++) {
            if (ls[ls.length - i - 1] != null) {
                logs += ls[ls.length - i - 1].trim();
                if (i != (ls.length - 1)) {
                    logs += "<br/>";
                }
            }
        }
        // The string is parsed as HTML so each <br/> becomes a line break in the TextView.
        logText.setText(Html.fromHtml(logs));
    }

    public ControlModel getControlModel() {
        return controlModel;
    }

    /**
     * controlModel must be non-null, and its bean must be a ChannelBean.
     */
    public void setControlModel(ControlModel controlModel) {
        this.controlModel = controlModel;
        channelBean = (ChannelBean) controlModel.getBean();
    }

}
