package com.pelsatra.ruicher.scenes;

import static org.junit.Assert.*;

import Common.PBMessage;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.fragment.tabfamily.FragSmartHomeAdd;
import com.pelsatra.ruicher.fragment.tabfamily.FragTabFamily;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScenesTest extends SceneSteps {

	/** Creates "早起" (at 07:30 on weekdays switch the socket on) and waits for it in the list. */
	void createMorning() throws Exception {
		newScene("早起");
		addCondition("定时");
		tap(R.id.frag_smart_home_condition_start_time_layout);
		pick("07", "30");
		tap(R.id.frag_smart_home_condition_cycle_time_layout);
		choose("周一", "周二", "周三", "周四", "周五");
		tap(R.id.app_right);
		addAction("插座");
		tap(R.id.frag_smart_home_condition_switch_layout);
		choose("打开");
		tap(R.id.app_right);
		assertNotNull(find(page().getView(), "07:30无设置,周一周二周三周四周五"));
		tap(R.id.app_right);
		until(() -> page() instanceof FragTabFamily && row("早起") != null);
	}

	CompoundButton toggle(String name) throws Exception {
		return (CompoundButton) row(name).findViewById(R.id.frag_family_switch);
	}

	/** The new scene's name, condition and action reach the server and the list. */
	@Test
	public void create() throws Exception {
		scenes();
		createMorning();
		PBMessage.SmartHomeParameter p = param("早起");
		assertEquals(4, p.getStartParameter(0).getStartType());
		assertEquals("7/30/0/0/0/0/1/1/1/1/1/0/", p.getStartParameter(0).getStartString());
		assertEquals(2, p.getExecParameter(0).getExecType());
		assertEquals(SOCKET_MAC, p.getExecParameter(0).getDeviceMac());
		assertEquals("1", p.getExecParameter(0).getExecString());
		assertEquals(p.getParameterId(), bean("早起").getParameterId());
	}

	/** The default name counts on; a taken name and the reserved names are refused. */
	@Test
	public void namesRefused() throws Exception {
		scenes();
		createMorning();
		tap(R.id.app_right);
		assertNotNull(find(page().getView(), "智能场景-02"));
		addCondition("无条件执行");
		tap(R.id.app_right);
		addAction("推送");
		type(view(page(), R.id.frag_smart_home_action_push_edit), "hi");
		tap(R.id.app_right);
		for (String name : new String[] { "早起", "家庭保镖", "Family bodyguard" }) {
			tap(R.id.rl_name);
			enter(name);
			tap(R.id.app_right);
			assertEquals("智能场景名称重复", ShadowToast.getTextOfLatestToast());
			assertTrue(page() instanceof FragSmartHomeAdd);
		}
		assertEquals(2, server.snapshot(PHONE).getGroupList(0).getSmartHome(0).getParameterCount());
	}

	/** The home guard heads the list; a running countdown scene shows its switch on and the time left, counting down. */
	@Test
	public void listWithCountdown() throws Exception {
		scenes();
		newScene("倒数");
		addCondition("倒计时");
		tap(R.id.frag_smart_home_condition_switch_layout);
		pick("0", "1", "0");
		tap(R.id.app_right);
		addAction("插座");
		tap(R.id.frag_smart_home_condition_switch_layout);
		choose("打开");
		tap(R.id.app_right);
		tap(R.id.app_right);
		until(() -> page() instanceof FragTabFamily && row("倒数") != null);
		ListView list = view(page(), R.id.frag_tab_family_list);
		assertEquals("家庭保镖", ((TextView) list.getChildAt(0).findViewById(R.id.tv_family_group)).getText().toString());
		assertFalse(toggle("倒数").isChecked());
		assertEquals(0.7f, row("倒数").getAlpha(), 0.01);
		click(toggle("倒数"));
		final TextView left = (TextView) row("倒数").findViewById(R.id.tv_family_cutdowntime);
		until(() -> left.getVisibility() == View.VISIBLE && left.getText().toString().matches("(1分)?\\d+秒"));
		String first = left.getText().toString();
		idle(2500);
		assertNotEquals(first, left.getText().toString());
		assertTrue(toggle("倒数").isChecked());
	}

	/** The switch runs a scene and stops it; the server keeps the state and pushes it back. */
	@Test
	public void runAndStop() throws Exception {
		scenes();
		createMorning();
		click(toggle("早起"));
		until(() -> param("早起").getIsClose() == 2 && bean("早起").getIsClose() == 2);
		click(toggle("早起"));
		until(() -> param("早起").getIsClose() == 1 && bean("早起").getIsClose() == 1);
		assertFalse(toggle("早起").isChecked());
	}

	/** A long press and confirm deletes a scene; the home guard offers no delete. */
	@Test
	public void delete() throws Exception {
		scenes();
		createMorning();
		longPress(row("家庭保镖").findViewById(R.id.iv_family_group_panel));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		longPress(row("早起").findViewById(R.id.iv_family_group_panel));
		tap("确定");
		until(() -> row("早起") == null && param("早起") == null && bean("早起") == null);
		assertNotNull(row("家庭保镖"));
	}

	/** A tapped scene opens with its stored condition; renamed and saved, it keeps its id. */
	@Test
	public void rename() throws Exception {
		scenes();
		createMorning();
		long id = param("早起").getParameterId();
		click(row("早起").findViewById(R.id.iv_family_group_panel));
		assertTrue(page() instanceof FragSmartHomeAdd);
		assertNotNull(find(page().getView(), "07:30无设置,周一周二周三周四周五"));
		tap(R.id.rl_name);
		enter("晨起");
		tap(R.id.app_right);
		until(() -> page() instanceof FragTabFamily && row("晨起") != null && row("早起") == null);
		assertEquals(id, param("晨起").getParameterId());
		assertEquals("7/30/0/0/0/0/1/1/1/1/1/0/", param("晨起").getStartParameter(0).getStartString());
	}

	/** While editing, a long press removes a condition or an action; a scene left without one is not saved. */
	@Test
	public void removeConditionAndAction() throws Exception {
		scenes();
		createMorning();
		click(row("早起").findViewById(R.id.iv_family_group_panel));
		ListView conds = view(page(), R.id.lv_condition);
		longPress(conds.getChildAt(0));
		tap("确定");
		assertEquals(0, conds.getAdapter().getCount());
		tap(R.id.app_right);
		assertEquals("启动条件和动作至少各一个", ShadowToast.getTextOfLatestToast());
		addCondition("无条件执行");
		tap(R.id.app_right);
		ListView acts = view(page(), R.id.lv_action);
		longPress(acts.getChildAt(0));
		tap("确定");
		assertEquals(0, acts.getAdapter().getCount());
		addAction("推送");
		type(view(page(), R.id.frag_smart_home_action_push_edit), "起床");
		tap(R.id.app_right);
		tap(R.id.app_right);
		until(() -> page() instanceof FragTabFamily && param("早起").getStartParameter(0).getStartType() == 31);
		PBMessage.SmartHomeParameter p = param("早起");
		assertEquals(1, p.getStartParameterCount());
		assertEquals(1, p.getExecParameterCount());
		assertEquals("1/起床", p.getExecParameter(0).getExecString());
	}

	/** Scenes pushed by the server (another member's change) replace the home's list, with their state and countdown. */
	@Test
	public void pushedByServer() throws Exception {
		scenes();
		PBMessage.SmartHome home = server.snapshot(PHONE).getGroupList(0).getSmartHome(0);
		server.push(PHONE, home.toBuilder().addParameter(PBMessage.SmartHomeParameter.newBuilder().setParameterId(999)
				.setParameterName("别人的场景").setParamAcctid(1).setIsClose(2).setCountdownTime(90)).build());
		until(() -> row("别人的场景") != null && toggle("别人的场景").isChecked()
				&& ((TextView) row("别人的场景").findViewById(R.id.tv_family_cutdowntime)).getText().toString().matches("1分\\d+秒"));
		assertEquals(home.getHomeId(), bean("别人的场景").getHomeId());
		server.push(PHONE, home);
		until(() -> row("别人的场景") == null && bean("别人的场景") == null);
	}
}
