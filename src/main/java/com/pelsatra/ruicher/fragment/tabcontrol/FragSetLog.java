/*
 * Shows the operation log of one device (an infrared device, a device channel or a touch switch)
 * and lets the user export it to a text file. The host sets one of the three beans before the view
 * is created. onCoreViewCreated then fills the header, shows a progress dialog with a 10-second
 * timeout and sends a record request. readMsg decodes the reply into records and builds the list
 * adapter from them. A pull-to-refresh clears the adapter and repeats the same request, and export
 * writes the adapter's records out line by line.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import Common.PBMessage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.widget.pullview.OnListViewListener;
import com.ixrelix.core.widget.pullview.PullListView;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.adapter.SetDeviceLogAdapter;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.net.controller.SetController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.FileUtils;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcTextView;

import java.util.List;

import roboguice.inject.InjectView;

public class FragSetLog extends BaseFragment {

    @InjectView(R.id.frag_set_time_icon)
    private ImageView icon;
    @InjectView(R.id.frag_set_time_name)
    private RcTextView name;
    @InjectView(R.id.frag_set_time_dsc)
    private RcTextView dsc;
    @InjectView(R.id.frag_set_time_mac)
    private RcTextView mac;
    @InjectView(R.id.frag_set_log_list_view)
    private PullListView listView;

    /**
     * Holds the records currently shown; null means no reply has been shown yet. Refresh resets it
     * to null, readMsg builds one only while it is null, and export reads its list.
     */
    private SetDeviceLogAdapter adapter;
    /**
     * The first non-null bean, checked in the order infraredBean, channelBean, touchSwitchBean,
     * decides the header, the request, the adapter and the export. The host sets it through the
     * setters before the view is created.
     */
    private ChannelBean channelBean;
    private InfraredBean infraredBean;
    private TouchSwitchBean touchSwitchBean;

    /**
     * Message 1 is the load timeout posted by sendLoading. If readMsg has not removed it within
     * the delay, it shows the failure toast, closes the dialog and stops the refresh indicator.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LsToast.show("日志加载失败，请重试！");
                    closeProgressAllDialog();
                    if (listView != null)
                        listView.stopRefresh();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Removing any pending timeout first keeps only one timer alive. Calling this at 0 s and again
     * at 4 s leaves a single failure due at 14 s, instead of one at 10 s and another at 14 s.
     */
    private void sendLoading() {
        if (mHandler.hasMessages(1))
            mHandler.removeMessages(1);
        showProgressDialog();
        mHandler.sendEmptyMessageDelayed(1, 10 * 1000);
    }

    @Override
    public View onCoreCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_set_log, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        setTitle(getString(R.string.tv_set_log));
        setTitleLeftVisiable(true, getString(R.string.btn_back),
                getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(true, getString(R.string.btn_export),
                null);
        // An infrared device is always described as class 31. An icon number of 0 falls back to
        // icon set 12.
        if (infraredBean != null) {
            name.setText(mContext.getString(R.string.shebeimingcheng) + infraredBean.getName());
            dsc.setText(Utils.getDeviceDsc(31));
            mac.setText(infraredBean.getControlId() + "");
            if (infraredBean.getIconSn() == 0)
                icon.setImageResource(Utils.getIconSet(12));
            else
                icon.setImageResource(Utils.getIconSet(infraredBean.getIconSn()));

            sendLoading();
            // Request type 2 identifies the device by its control id; the MAC, channel and switch
            // id arguments are left null or zero.
            SetController.deviceChannelRecordRequest(2, null, 0, infraredBean.getControlId(), 0l);
            // Only pull-to-refresh is enabled, and onLoadMore does nothing, so the list is always
            // one whole reply.
            listView.setPullLoadEnable(false);
            listView.setOnListViewListener(new OnListViewListener() {
                @Override
                public void onRefresh() {
                    // Clearing the adapter is what lets readMsg build a new list from the next
                    // reply; without it, refreshed records would be ignored.
                    adapter = null;
                    listView.setAdapter(adapter);
                    sendLoading();
                    SetController.deviceChannelRecordRequest(2, null, 0,
                            infraredBean.getControlId(), 0l);
                }

                @Override
                public void onLoadMore() {
                }
            });

        } else if (channelBean != null) {
            name.setText(mContext.getString(R.string.shebeimingcheng) + channelBean.getChannelNickName());
            dsc.setText(Utils.getDeviceDsc(channelBean.getDeviceclas()));
            mac.setText(channelBean.getDeviceMac() + "");
            // The icon is picked from the device class. For class 31 it depends on channel number
            // 0, 1 or 2, and any other channel number sets no icon here. Unlisted classes use
            // Utils.getDeviceIcon. A custom icon number above 0 then overrides all of these.
            switch (channelBean.getDeviceclas()) {
                case 11:
                    icon.setImageResource(Utils.getIconSet(1));
                    break;
                case 22:
                    icon.setImageResource(Utils.getIconSet(4));
                    break;
                case 31:
                    if (channelBean.getChannelNumber() == 0)
                        icon.setImageResource(Utils.getIconSet(5));
                    else if (channelBean.getChannelNumber() == 1)
                        icon.setImageResource(Utils.getIconSet(3));
                    else if (channelBean.getChannelNumber() == 2)
                        icon.setImageResource(Utils.getIconSet(21));
                    break;
                case 101:
                case 102:
                    icon.setImageResource(Utils.getIconSet(63));
                    break;
                case 121:
                    icon.setImageResource(Utils.getIconSet(2));
                    break;
                case 151:
                    icon.setImageResource(Utils.getIconSet(25));
                    break;
                default:
                    icon.setImageResource(Utils.getDeviceIcon(channelBean.getDeviceclas()));
                    break;
            }
            // 有自定义图标时优先使用
            if (channelBean.getIconSn() > 0)
                icon.setImageResource(Utils.getIconSet(channelBean.getIconSn()));

            sendLoading();
            // Request type 1 identifies the channel by device MAC and channel number; both numeric
            // ids are zero.
            SetController.deviceChannelRecordRequest(1, channelBean.getDeviceMac(),
                    channelBean.getChannelNumber(), 0l, 0l);
            listView.setPullLoadEnable(false);
            listView.setOnListViewListener(new OnListViewListener() {
                @Override
                public void onRefresh() {
                    adapter = null;
                    listView.setAdapter(adapter);
                    sendLoading();
                    SetController.deviceChannelRecordRequest(1, channelBean.getDeviceMac(),
                            channelBean.getChannelNumber(), 0l, 0l);
                }

                @Override
                public void onLoadMore() {
                }
            });
        } else if (touchSwitchBean != null) {
            // 触摸开关
            name.setText(mContext.getString(R.string.shebeimingcheng) + touchSwitchBean.getName());
            dsc.setText(Utils.getDeviceDsc(touchSwitchBean.getClas()));

            // The header's MAC field shows the switch key here. That text also ends up in the
            // export file name.
            mac.setText(touchSwitchBean.getKey() + "");
            // An icon number of 0 or less falls back to icon set 0.
            if (touchSwitchBean.getIconSn() > 0)
                icon.setImageResource(Utils.getIconSet(touchSwitchBean.getIconSn()));
            else
                icon.setImageResource(Utils.getIconSet(0));

            sendLoading();
            // Request type 3 passes only the switch id, as the last argument.
            SetController.deviceChannelRecordRequest(3, null, 0, 0l,
                    touchSwitchBean.getSwitchId());
            listView.setPullLoadEnable(false);
            listView.setOnListViewListener(new OnListViewListener() {
                @Override
                public void onRefresh() {
                    adapter = null;
                    listView.setAdapter(adapter);
                    sendLoading();
                    SetController.deviceChannelRecordRequest(3, null, 0, 0l,
                            touchSwitchBean.getSwitchId());
                }

                @Override
                public void onLoadMore() {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;

            case R.id.app_right:
                export();
                break;

            default:
                break;
        }
    }

    // 导出
    public void export() {
        try {
            String deivceCn = "";
            // The device class and name are resolved with the same bean priority as the header, so
            // each record is described as it is on screen. With no bean set, they stay 0 and an
            // empty string.
            int deviceClas = 0;
            if (infraredBean != null) {
                deviceClas = 31;
                deivceCn = infraredBean.getName();
            } else if (channelBean != null) {
                deviceClas = channelBean.getDeviceclas();
                deivceCn = channelBean.getChannelNickName();
            } else if (touchSwitchBean != null) {
                deviceClas = touchSwitchBean.getClas();
                deivceCn = touchSwitchBean.getName();
            }
            // With no adapter or no rows, nothing is written and no toast appears.
            if (adapter != null && adapter.getCount() > 0) {
                List<PBMessage.Record> list = adapter.getList();
                // 使用StringBuffer
                StringBuffer sbu = new StringBuffer();
                for (PBMessage.Record r : list) {
                    // 格式化
                    String time = StringUtil.getCalendar2HHmmss(r.getTime());
                    String day = StringUtil.getDateStr2Day(r.getTime());
                    String info = Utils.getOperationDsc(deviceClas, deivceCn,
                            r);
                    // Each record becomes one CRLF-terminated line of the form "day time
                    // description". The date, time and description text come from StringUtil and
                    // Utils.
                    sbu.append(day + " " + time + " " + info);
                    sbu.append("\r\n");
                }
                // The name is built from the device name and the header's MAC text. For example, a
                // device named "Hall" with MAC text "1234" gives "Hall_1234.txt".
                String fileName = deivceCn + "_" + mac.getText() + ".txt";
                FileUtils.exportLogText2File(sbu.toString(), fileName);
                LsToast.show("导出完成【" + fileName + "】！");
            }
        } catch (Exception e) {
            // Any failure while formatting or writing is caught and shown in a toast with the
            // exception's message.
            e.printStackTrace();
            LsToast.show("导出出错：" + e.getLocalizedMessage());
        }
    }

    @Override
    public void readMsg(Object obj) {
        try {
            // The incoming object must be a byte array. The decoder hands the decoded record list
            // to onSuccess.
            SetController.deviceChannelRecordResponse((byte[]) obj,
                    new DecodeListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            // Cancels the load timeout so the failure toast does not follow a
                            // successful reply.
                            if (FragSetLog.this.mHandler.hasMessages(1))
                                FragSetLog.this.mHandler.removeMessages(1);

                            closeProgressAllDialog();
                            List<PBMessage.Record> records = (List<PBMessage.Record>) obj;
                            if (infraredBean != null) {
                                // Only the first reply after a reset builds the list. Replies
                                // arriving while a list is shown are dropped until a refresh
                                // clears the adapter. The refresh indicator is stopped only in
                                // this case.
                                if (adapter == null) {
                                    adapter = new SetDeviceLogAdapter(
                                            mContext,
                                            records,
                                            infraredBean.getName(), 31);
                                    listView.setAdapter(adapter);
                                    listView.stopRefresh();
                                }
                            } else if (channelBean != null) {
                                if (adapter == null) {
                                    adapter = new SetDeviceLogAdapter(
                                            mContext,
                                            records,
                                            channelBean.getChannelNickName(),
                                            channelBean.getDeviceclas());
                                    listView.setAdapter(adapter);
                                    listView.stopRefresh();
                                }
                            } else if (touchSwitchBean != null) {
                                if (adapter == null) {
                                    adapter = new SetDeviceLogAdapter(
                                            mContext,
                                            records,
                                            touchSwitchBean.getName(),
                                            touchSwitchBean.getClas());
                                    listView.setAdapter(adapter);
                                    listView.stopRefresh();
                                }
                            }
                        }

                        // Decode errors are ignored here, so the pending 10-second timeout is what
                        // reports the failure.
                        @Override
                        public void onError(Object obj) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bean accessors are read in onCoreViewCreated, export and readMsg, so a bean must be set
     * before the view is created.
     */
    public ChannelBean getChannelBean() {
        return channelBean;
    }

    public void setChannelBean(ChannelBean channelBean) {
        this.channelBean = channelBean;
    }

    public InfraredBean getInfraredBean() {
        return infraredBean;
    }

    public void setInfraredBean(InfraredBean infraredBean) {
        this.infraredBean = infraredBean;
    }

    public TouchSwitchBean getTouchSwitchBean() {
        return touchSwitchBean;
    }

    public void setTouchSwitchBean(TouchSwitchBean touchSwitchBean) {
        this.touchSwitchBean = touchSwitchBean;
    }

}
