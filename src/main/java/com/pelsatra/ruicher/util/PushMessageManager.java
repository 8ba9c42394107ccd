package com.pelsatra.ruicher.util;

import android.content.Context;
import android.content.Intent;

import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.activity.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the page a clicked notification points to. Custom content (JSON): "type" is "chat" (a
 * friend's message, with "acctid", "icon", "nickname"), "push" (a system message) or anything
 * else (message centre). The target goes to the MainActivity.frag preferences, which
 * MainActivity.onResume applies.
 */
public class PushMessageManager {
	private static PushMessageManager instance;
	private Map<String, PushMsgItem> items = new HashMap<String, PushMsgItem>();

	public static class PushMsgItem {
		public long acctid;
		public String icon;
		public String nickname;
	}

	public static synchronized PushMessageManager getInstance() {
		if (instance == null) {
			instance = new PushMessageManager();
		}
		return instance;
	}

	public PushMsgItem getPushItem(String id) {
		return items.get(id);
	}

	public void onNotificationClicked(Context context, String customContent) {
		String frag = "MessageCenter";
		try {
			JSONObject jo = new JSONObject(customContent);
			String type = jo.optString("type");
			if ("chat".equals(type)) {
				PushMsgItem item = new PushMsgItem();
				item.acctid = jo.getLong("acctid");
				item.icon = jo.optString("icon");
				item.nickname = jo.optString("nickname");
				String id = String.valueOf(item.acctid);
				items.put(id, item);
				PreferenceUtil.putString("MainActivity.fragChatId", id);
				frag = "Frag_Message_Chat";
			} else if ("push".equals(type)) {
				frag = "FragPushMsg";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PreferenceUtil.putString("MainActivity.frag", frag);
		Intent intent = new Intent(context, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
