package com.pelsatra.ruicher.scenes;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.fragment.tabfamily.FragSmartHomeAdd;
import com.pelsatra.ruicher.fragment.tabfamily.FragTabFamily;

import org.junit.Test;

/** Conditions added after a time condition, and a row removed while editing a saved scene. */
public class SceneEditTest extends SceneSteps {

	/** In a saved scene, an action added and then another long-pressed away: the added one stays. */
	@Test
	public void removeKeepsAdded() throws Exception {
		scenes();
		newScene("提醒");
		addCondition("无条件执行");
		tap(R.id.app_right);
		addAction("推送");
		type(view(page(), R.id.frag_smart_home_action_push_edit), "hi");
		tap(R.id.app_right);
		tap(R.id.app_right);
		until(() -> page() instanceof FragTabFamily && row("提醒") != null);
		click(row("提醒").findViewById(R.id.iv_family_group_panel));
		addAction("插座");
		tap(R.id.frag_smart_home_condition_switch_layout);
		choose("打开");
		tap(R.id.app_right);
		ListView acts = view(page(), R.id.lv_action);
		assertEquals(2, acts.getAdapter().getCount());
		longPress(acts.getChildAt(0));
		tap("确定");
		assertEquals(1, acts.getAdapter().getCount());
		assertEquals(SOCKET_MAC, ((FragSmartHomeAdd) page()).getExecParameterBeanList().get(0).getDeviceMac());
	}

	/** A night light and a touch switch added after a time condition. */
	@Test
	public void afterTimeCondition() throws Exception {
		account();
		server.addDevice(PHONE, "C0FFEE000041", 41, "夜灯");
		server.devices.addTouchSwitch(PHONE, "C0FFEE000191", 1, 0, "床头");
		scenes();
		tap(R.id.app_right);
		addCondition("定时");
		tap(R.id.frag_smart_home_condition_start_time_layout);
		pick("07", "30");
		tap(R.id.app_right);
		addCondition("夜灯");
		tap(R.id.app_right);
		addCondition("床头");
		tap(R.id.frag_smart_home_condition_switch_layout);
		choose("打开");
		tap(R.id.app_right);
		assertEquals(3, ((ListView) view(page(), R.id.lv_condition)).getAdapter().getCount());
	}
}
