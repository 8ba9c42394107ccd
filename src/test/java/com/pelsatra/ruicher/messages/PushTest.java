package com.pelsatra.ruicher.messages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Common.PBMessage;

import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.activity.SplashActivity;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.fragment.messagecenter.FragPushMsg;
import com.pelsatra.ruicher.xinge.NotificationService;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@Config(qualifiers = "h3000dp")
public class PushTest extends AppTestBase {

	/** A message from the app's own sender account shows as the push row's preview (no friend or booking buttons) and on the push page. */
	@Test
	public void pushMessages() throws Exception {
		MainActivity main = loginNew();
		ViewGroup foot = (ViewGroup) main.findViewById(R.id.frag_main_foot);
		click(foot.getChildAt(2));
		ListView list = view(page(main), R.id.lv_friend_friend);
		server.push(PHONE, PBMessage.FriendChatCS.newBuilder().setFriendAcctid(5391105).setChat("维护通知").build());
		waitFor(() -> "维护通知".equals(FriendsTest.text(list.getChildAt(0), R.id.tv_message_condition)), 5000);
		List<String> row = texts(list.getChildAt(0));
		for (String button : new String[] { "接受", "忽略", "同意", "拒绝" }) {
			assertFalse(button, row.contains(button));
		}
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle(100);
		BaseFragment p = page(main);
		assertTrue(p instanceof FragPushMsg);
		assertEquals(1, this.<ListView>view(p, R.id.lv_chat_chat).getAdapter().getCount());
	}

	/** A pushed alarm is shown as a notification, saved, kept as a push row; a click opens the push page. */
	@Test
	@SuppressWarnings("unchecked")
	public void notificationOpensPushPage() throws Exception {
		set(NotificationService.class, "instance", null);
		MainActivity main = loginNew();
		Context ctx = RuntimeEnvironment.getApplication();
		XGPushBaseReceiver.deliverText(ctx, "", "", "{\"content\":\"{\\\"uid\\\":\\\"CAM-1\\\"}\"}");
		idle(100);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertEquals(1, DatabaseUtils.queryNumEntries(NotificationService.getInstance(ctx).getReadableDatabase(), "notification"));
		assertTrue(ManagerFactory.getChatManager().getDao().queryForEq("friendAccountId", 0).get(0).getContent()
				.startsWith("CAM-1："));

		XGPushBaseReceiver.deliverClicked(ctx, 1, 0, "{\"type\":\"push\"}");
		// the splash finds the app running and closes; the main screen comes back to the front
		assertTrue(next(SplashActivity.class, 5000).isFinishing());
		for (ActivityController<?> c : (List<ActivityController<?>>) get(this, "controllers")) {
			if (c.get() == main) {
				c.pause().resume();
			}
		}
		idle(300);
		assertTrue(page(main) instanceof FragPushMsg);
	}
}
