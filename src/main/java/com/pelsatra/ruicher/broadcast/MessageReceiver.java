/*
 * Handles callbacks from the Tencent XG push SDK. A displayed notification is saved through
 * NotificationService with a local timestamp, announced by a broadcast on the UPDATE_LISTVIEW
 * action and flagged through AppFrame's message tip. A pass-through message becomes a local
 * notification titled with the payload's uid and is also stored as a ChatBean. A clicked
 * notification's custom content goes to PushMessageManager. Register, unregister and tag results
 * are written to the log and passed to show, which has no body.
 */
package com.pelsatra.ruicher.broadcast;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.hichip.base.HiLog;
import com.ixrelix.core.frame.AppFrame;
import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChatBean;
import com.pelsatra.ruicher.util.PushMessageManager;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.xinge.NotificationService;
import com.pelsatra.ruicher.xinge.XGNotification;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";

	/**
	 * One Intent instance is reused for every UPDATE_LISTVIEW broadcast sent by this receiver.
	 */
	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");

	private void show(Context context, String text) {
	}

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		// Everything from saving to the message tip sits in one catch-all, so any failure is
		// printed rather than thrown back into the SDK callback.
		try {
			XGNotification notific = new XGNotification();
			notific.setMsg_id(notifiShowedRlt.getMsgId());
			notific.setTitle(notifiShowedRlt.getTitle());
			notific.setContent(notifiShowedRlt.getContent());
			notific.setNotificationActionType(notifiShowedRlt.getNotificationActionType());
			notific.setActivity(notifiShowedRlt.getActivity());
			// The timestamp is the device's local time at the moment this notification is shown,
			// formatted with 24-hour hours.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			notific.setUpdate_time(format.format(calendar.getTime()));
			NotificationService.getInstance(context).save(notific);
			context.sendBroadcast(intent);
			String title = notifiShowedRlt.getTitle();
			String description = notifiShowedRlt.getContent();
			LogUtils.e("MessageReceiver", "title = " + title
					+ " description = " + description);
			// The same message-tip call is made when a pass-through message arrives in
			// onTextMessage.
			AppFrame.getAppFrame().isShowMsgTip(2, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	// 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被点开
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Action types other than 0 and 2 leave text empty, so only an empty line is logged.
		if (message.getActionType() == 0L) {
			// 通知在通知栏被点击啦。。。。。
			// APP自己处理点击的相关动作
			text = "通知被打开 :" + message;
			//设置APP跳转模块
			PushMessageManager.getInstance().onNotificationClicked(context, message.getCustomContent());
		} else if (message.getActionType() == 2L) {
			// 通知被清除啦。。。。
			text = "通知被清除 :" + message;
		}

		// 获取自定义key-value
		String customContent = message.getCustomContent();
		// Null or empty custom content skips parsing. Malformed JSON only prints a stack trace and
		// never stops the log lines below.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// key为前台配置的key
				if (!obj.isNull("key")) {
					// The value under "key" is only written to the log here.
					String value = obj.getString("key");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message + "注册成功";
			// 在这里拿token
			message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	// 消息透传
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String content = message.getCustomContent();
		String uid = null;
		int type = 0;
		int time = 0;
		if (content != null) {
			XGLocalMessage local_msg = new XGLocalMessage();
			try {
				// The payload is expected to be a JSON object whose "content" string holds another
				// JSON object with "uid". For example, {"content":"{\"uid\":\"X\"}"} gives uid X.
				// Any missing key throws JSONException, which leaves uid null.
				JSONObject arrJson = new JSONObject(content);
				HiLog.v("" + arrJson);
				String jsonc = arrJson.getString("content");
				uid = new JSONObject(jsonc).getString("uid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// When no uid was parsed, the push message's own title is used instead.
			if (StringUtil.isEmpty(uid))
				local_msg.setTitle(message.getTitle());
			else
				local_msg.setTitle(uid);
			local_msg.setType(1);
			// The body is always the yidongzhence string resource, whatever the payload contains.
			local_msg.setContent(context.getString(R.string.yidongzhence));
			HiLog.e("uid" + uid + "  type:" + type + "  time:" + time + "  local_msg" + local_msg);
			XGPushManager.addLocalNotification(context, local_msg);
			// This is guarded apart from the notification step, so a failure in the tip or chat
			// storage does not undo the local notification already added.
			try {
				AppFrame.getAppFrame().isShowMsgTip(2, true);
				// The chat text is the title, a full-width colon and the content, stamped with the
				// current time in milliseconds.
				ChatBean chatBean = new ChatBean(0, local_msg.getTitle() + "：" + local_msg.getContent(), System.currentTimeMillis(), false);
				ManagerFactory.getChatManager().add(chatBean);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
