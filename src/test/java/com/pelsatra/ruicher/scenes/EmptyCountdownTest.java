package com.pelsatra.ruicher.scenes;

import static org.junit.Assert.*;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.fragment.tabfamily.FragTabFamily;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A request the server can't use gets an error answer and the app stays connected. */
public class EmptyCountdownTest extends SceneSteps {

	/** A countdown scene saved without a duration, switched on: the server's error shows, the gateway stays. */
	@Test
	public void emptyCountdownKeepsConnection() throws Exception {
		scenes();
		newScene("倒数");
		addCondition("倒计时");
		tap(R.id.app_right);
		addAction("插座");
		tap(R.id.frag_smart_home_condition_switch_layout);
		choose("打开");
		tap(R.id.app_right);
		tap(R.id.app_right);
		until(() -> page() instanceof FragTabFamily && row("倒数") != null);
		click(row("倒数").findViewById(R.id.frag_family_switch));
		until(() -> "操作失败(3)".equals(ShadowToast.getTextOfLatestToast()));
		idle(500);
		assertTrue(server.online(PHONE));
	}
}
