/*
 * Detail page for a leak-water alarm channel that shows its four most recent alarm and normal
 * events. On view creation it requests the channel's stored record history and its manual alarm
 * information for the same MAC and channel. Replies arrive in readMsg as raw bytes, which are
 * offered to both the history decoder and the live alarm decoder. Both decoders write into
 * logList, kept newest first, and showLogText renders the head of that list into logText.
 * setControlModel must be called before the view is created, because the requests read
 * channelBean.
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

public class FragDetailLeakWater extends BaseFragment {

	@InjectView(R.id.frag_detail_nightlight_log_text ) private TextView logText;  // 日志信息

	// 所操作的通道bean
	private ChannelBean channelBean;
	private ControlModel controlModel;
	/**
	 * Log lines, newest at index 0. It may hold empty strings for records of other operations;
	 * showLogText skips them.
	 */
	private List<String> logList = new ArrayList<>();

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_datile_leakwater, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		// 标题
		setTitle("漏水报警器");
		setTitleLeftVisiable(true, getString(R.string.btn_back),
				getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(true,"",
				getResources().getDrawable(R.mipmap.custom_key_logo_set));
		if (null != controlModel) {
			setTitle(controlModel.getName());
		}

		// The reply to this history request is handled by the record decoder in readMsg.
		SetController.deviceChannelRecordRequest(1, channelBean.getDeviceMac(),
				channelBean.getChannelNumber(), 0L, 0L);

		// 获取手动告警器信息信息
		SetController.ManualAlarmRequestCS(channelBean.getDeviceMac(),
				channelBean.getChannelNumber(),0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;

		case R.id.app_right:
		case R.id.frag_detail_set_btn:// 设置
			FragSetting fragSetting = new FragSetting();
			fragSetting.setChannelBean(channelBean,controlModel);
			showFrag(fragSetting);
			break;

		default:
			break;
		}
	}

	@Override
	public void refreshView() {
		// 刷新
		if (null != channelBean) {
			// The title comes from the nickname stored in the database. If the channel or its
			// nickname is missing, the default leak-alarm title is used.
			ChannelBean cb = ManagerFactory.getChannelManager()
					.getChannelBeanByMacNum(channelBean.getDeviceMac(),
							channelBean.getChannelNumber());
			if (null != cb && cb.getChannelNickName() != null) {
				setTitle(cb.getChannelNickName());
			} else {
				setTitle("漏水报警器");
			}
		}
	}

	@Override
	public void readMsg(Object msg) {
		try {
			// The same byte array is handed to both decoders below, and each listener that reports
			// success updates logList.
			SetController.deviceChannelRecordResponse((byte[])msg,
					new DecodeListener() {

						@Override
						public void onSuccess(Object obj) {
							List<PBMessage.Record> recordList = (List<PBMessage.Record>) obj;
							// A history reply replaces the whole list, dropping any live alarm
							// lines added before it.
							logList.clear();
							// Walks the records from last to first, so the reply's last record
							// becomes index 0, matching the newest-first order of logList.
							for (int i = recordList.size() - 1; i >= 0; i--) {
								PBMessage.Record record = recordList.get(i);
								String log = "";
								// Operation 0x19 is logged as alarm triggered and 0x1c as normal.
								// Any other operation still adds an entry, an empty string.
								if (record.hasOperation()
										&& record.getOperation() == 0x19) {
									log = StringUtil.getDateStr2Second(record
											.getTime() ) ;
									log += " 报警触发";
								} else if (record.hasOperation()
										&& record.getOperation() == 0x1c) {
									log = StringUtil.getDateStr2Second(record
											.getTime() ) ;
									log += " 正常　　";
								}
								logList.add(log);

							}
							showLogText();
						}

						@Override
						public void onError(Object data) {

						}
					});

			SetController.DeviceAlarmResponseS((byte[])msg, new DecodeListener() {

				@Override
				public void onSuccess(Object obj) {
					JsonObject record = (JsonObject)obj;
					// MACs are compared upper-cased, so a push for this device matches regardless
					// of letter case. Pushes for other devices are ignored.
					String mac = record.get("mac").getAsString().toUpperCase();
					if (mac.equals(channelBean
							.getDeviceMac().toUpperCase())) {
						String logs = logText.getText().toString();
						String log = "";
						if (record.get("operation").getAsInt() == 1) {
							log = StringUtil.getDateStr2Second(record.get(
									"time").getAsLong() ) ;
							log += " 报警触发";
							// Live events go to the front, keeping logList newest first. An
							// operation other than 1 or 0 adds nothing, but the text is still
							// redrawn.
							logList.add(0, log);
						} else if (record.get("operation").getAsInt() == 0) {
							log = StringUtil.getDateStr2Second(record.get(
									"time").getAsLong() ) ;
							log += " 正常　　";
							logList.add(0, log);
						}
						showLogText();
					}
				}

				@Override
				public void onError(Object data) {

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the first four non-empty entries of logList, which are the newest, and joins them in
	 * reverse, so the oldest of them is on top and the newest is at the bottom, separated by HTML
	 * line breaks. For logList [A, B, C], ls becomes [A, B, C, null]; the null slot is skipped and
	 * the text is C<br/>B<br/>A.
	 */
	private void showLogText(){
		String logs = "";
		int maxNum = 4;
		int curNum = 0;
		String[] ls = new String[maxNum];
		for (String str : logList) {
			if (curNum >= maxNum) {
				break;
			}
			if (StringUtil.isEmpty(str)) {
				continue;
			}
			ls[curNum] = str;
			curNum++;
		}

		for (int i = 0; i < ls.length; i++) {
			if (null == ls[ls.length - i - 1]) {
				continue;
			}
			logs += ls[ls.length - i - 1].trim();
			// No break follows ls[0], which is always the last entry printed.
			if (i != ls.length - 1) {
				logs += "<br/>";
			}
		}
		// fromHtml turns the <br/> separators into line breaks. An empty log list clears the view.
		logText.setText(Html.fromHtml(logs));
	}

	public ControlModel getControlModel() {
		return controlModel;
	}

	public void setControlModel(ControlModel controlModel) {
		this.controlModel = controlModel;
		this.channelBean = (ChannelBean) controlModel.getBean();
	}
}
