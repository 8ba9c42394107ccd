/*
 * Shows the detail screen of a smoke alarm channel. When the view is created it sets the title,
 * asks the device for its record history and sends a manual-alarm request. Replies reach readMsg,
 * which passes the same bytes to a history decoder and to a live-alarm decoder. Each decoder fills
 * or prepends to logList, and showLogText then rebuilds the text view from at most four entries.
 * setControlModel must run before the view is created, because onCoreViewCreated reads channelBean
 * without a null check.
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
import com.pelsatra.ruicher.net.controller.SetController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class FragDetailSmoke extends BaseFragment {

    private ControlModel controlModel;
    /**
     * Taken from controlModel in setControlModel. Its MAC and channel number identify the device
     * in every request, in refreshView and in the alarm match inside readMsg.
     */
    private ChannelBean channelBean;
    @InjectView(R.id.frag_detail_nightlight_log_text)
    private TextView logText;

    /**
     * Holds one string per record or push; its first entries are the ones showLogText picks. It
     * can hold empty strings for records with other operation codes, and showLogText skips those.
     */
    private List<String> logList = new ArrayList<String>();

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_datile_smoke, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        setTitle("烟雾报警器");
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.custom_key_logo_set));
        if (controlModel != null) {
            setTitle(controlModel.getName());
        }
        // Both requests go out each time the view is created, so coming back to this screen
        // fetches the history again.
        SetController.deviceChannelRecordRequest(1, channelBean.getDeviceMac(), channelBean.getChannelNumber(), 0L, 0L);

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
        }
    }

    @Override
    public void refreshView() {
        if (channelBean != null) {
            // Reads the stored copy by MAC and channel number, so a nickname saved after this
            // screen opened is used. Without a nickname the fixed default title is shown.
            ChannelBean cb = ManagerFactory.getChannelManager().getChannelBeanByMacNum(channelBean.getDeviceMac(), channelBean.getChannelNumber());
            if (cb != null && cb.getChannelNickName() != null) {
                setTitle(cb.getChannelNickName());
            } else {
                setTitle("烟雾报警器");
            }
        }
    }


    @Override
    public void readMsg(Object msg) {
        try {
            SetController.deviceChannelRecordResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    List<PBMessage.Record> recordList = (List<PBMessage.Record>) o;
                    String str = "";
                    // A history reply replaces any earlier log instead of merging with it.
                    logList.clear();
                    // Walks the decoded list from its last element to its first, so the last
                    // record received becomes logList[0] and is among the four that showLogText
                    // picks. Every record adds one entry, which is an empty string when its
                    // operation is neither 25 nor 28.
                    for (int i = recordList.size() - 1; i >= 0; i--) {
                        String log = "";
                        PBMessage.Record record = recordList.get(i);
                        // operation 25: alarm triggered, 28: back to normal
                        if (record.hasOperation() && record.getOperation() == 25) {
                            log = StringUtil.getDateStr2Second(record.getTime()) + " 报警触发";
                        } else if (record.hasOperation() && record.getOperation() == 28) {
                            log = StringUtil.getDateStr2Second(record.getTime()) + " 正常　　";
                        }
                        logList.add(log);
                    }

                    // This text is overwritten straight away by showLogText.
                    logText.setText("获取日志：" + Html.fromHtml(str));
                    showLogText();
                }

                @Override
                public void onError(Object o) {

                }
            });
            SetController.DeviceAlarmResponseS((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    JsonObject record = (JsonObject) o;
                    // Only pushes for this device are handled. Both MACs are upper-cased, so the
                    // match ignores letter case.
                    if (record.get("mac").getAsString().toUpperCase().equals(channelBean.getDeviceMac().toUpperCase())) {
                        String str = logText.getText().toString();
                        // Operation 1 prepends an alarm line and 0 prepends a normal line. Any
                        // other value adds nothing, but the log is still redrawn.
                        if (record.get("operation").getAsInt() == 1) {
                            String log = StringUtil.getDateStr2Second(record.get("time").getAsLong()) + " 报警触发";
                            // Inserting at index 0 makes the newest push the first entry
                            // showLogText takes. After its reversal, that entry appears on the
                            // last displayed line.
                            logList.add(0, log);
                        } else if (record.get("operation").getAsInt() == 0) {
                            String log = StringUtil.getDateStr2Second(record.get("time").getAsLong()) + " 正常　　";
                            logList.add(0, log);
                        }
                        logText.setText("SetController.DeviceAlarmResponseS " + Html.fromHtml(str));
                        showLogText();
                    }

                }

                @Override
                public void onError(Object o) {

                }
            });
        } catch (Exception e) {
            // An exception from the history decoder skips the alarm decoder entirely, and the log
            // stays as it was.
            e.printStackTrace();
        }
    }

    // Shows the first four non-empty entries of logList, in reverse order
    private void showLogText() {
        String logs = "";

        int maxNum = 4;
        int curNum = 0;
        // Example: logList [A, "", B, C, D, E] fills ls with [A, B, C, D] and renders
        // D<br/>C<br/>B<br/>A. With only [A, B], ls is [A, B, null, null]; the null slots are
        // skipped, giving B<br/>A.
        String ls[] = new String[maxNum];
        for (String str : logList) {
            if (curNum >= maxNum) {
                break;
            }
            if (!StringUtil.isEmpty(str)) {
                ls[curNum] = str;
                curNum++;
            }
        }

        for (int i = 0; i < ls.length; i++) {
            if (ls[ls.length - i - 1] != null) {
                logs += ls[ls.length - i - 1].trim();
                // The break is left off only at the final index, which reads ls[0]. Because ls[0]
                // is filled whenever any entry exists, no trailing break is written.
                if (i != ls.length - 1) {
                    logs += "<br/>";
                }
            }
        }
        logText.setText(Html.fromHtml(logs));
    }


    public ControlModel getControlModel() {
        return controlModel;
    }

    public void setControlModel(ControlModel controlModel) {
        this.controlModel = controlModel;
        // The cast requires the model's bean to be a ChannelBean.
        channelBean = (ChannelBean) controlModel.getBean();
    }

}
