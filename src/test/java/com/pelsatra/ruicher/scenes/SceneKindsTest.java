package com.pelsatra.ruicher.scenes;

import static org.junit.Assert.*;

import Common.PBMessage;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.model.ExecParameterBean;
import com.pelsatra.ruicher.database.model.StartParameterBean;
import com.pelsatra.ruicher.fragment.tabfamily.FragSmartHomeAdd;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.server.SettingsHandler;

/** Each kind of condition and action, added on a new scene: the string the page writes and the row it shows. */
public class SceneKindsTest extends SceneSteps {

	/** Logs in, opens a new scene and starts adding a condition of that choice. */
	void condition(String choice) throws Exception {
		scenes();
		tap(R.id.app_right);
		addCondition(choice);
	}

	void action(String choice) throws Exception {
		scenes();
		tap(R.id.app_right);
		addAction(choice);
	}

	/** Confirms the condition or action page and returns the last row's value text on the scene page. */
	String confirm(int list) throws Exception {
		tap(R.id.app_right);
		ListView l = view(page(), list);
		l.setSelection(l.getAdapter().getCount() - 1);
		idle(100);
		View row = l.getChildAt(l.getChildCount() - 1);
		return ((TextView) row.findViewById(R.id.item_add_condition_value)).getText().toString();
	}

	StartParameterBean cond(int i) throws Exception {
		return ((FragSmartHomeAdd) page()).getStartParameterBeanList().get(i);
	}

	ExecParameterBean act() throws Exception {
		return ((FragSmartHomeAdd) page()).getExecParameterBeanList().get(0);
	}

	/** Start, stop and days; a stop not after the start is refused. */
	@Test
	public void time() throws Exception {
		condition("定时");
		tap(R.id.frag_smart_home_condition_start_time_layout);
		pick("08", "00");
		tap(R.id.frag_smart_home_condition_stop_time_layout);
		pick("07", "30");
		tap(R.id.frag_smart_home_condition_cycle_time_layout);
		choose("周日", "周一", "周二", "周三", "周四", "周五", "周六");
		tap(R.id.app_right);
		assertEquals("开始时间不得大于结束时间", ShadowToast.getTextOfLatestToast());
		tap(R.id.frag_smart_home_condition_stop_time_layout);
		pick("09", "05");
		assertEquals("08:00—09:05每天", confirm(R.id.lv_condition));
		assertEquals(4, cond(0).getStartType());
		assertEquals("8/0/1/9/5/1/1/1/1/1/1/1/", cond(0).getStartString());
		// opened again, the page reads the string back and writes it unchanged
		click(((ListView) view(page(), R.id.lv_condition)).getChildAt(0));
		assertEquals("08:00—09:05每天", confirm(R.id.lv_condition));
		assertEquals("8/0/1/9/5/1/1/1/1/1/1/1/", cond(0).getStartString());
	}

	/** A device chosen first and timing chosen in its place: the time condition names no device. */
	@Test
	public void timeInPlaceOfDevice() throws Exception {
		condition("插座");
		tap(R.id.frag_smart_home_choose_condition);
		choose("定时");
		tap(R.id.frag_smart_home_condition_start_time_layout);
		pick("08", "00");
		confirm(R.id.lv_condition);
		assertEquals(4, cond(0).getStartType());
		assertNull(cond(0).getDeviceMac());
	}

	/** A countdown is stored in seconds. */
	@Test
	public void countdown() throws Exception {
		condition("倒计时");
		tap(R.id.frag_smart_home_condition_switch_layout);
		pick("1", "2", "3");
		assertEquals("1小时2分3秒", confirm(R.id.lv_condition));
		assertEquals(30, cond(0).getStartType());
		assertEquals("3723", cond(0).getStartString());
	}

	/** "run without condition" is offered first and no other condition may follow it. */
	@Test
	public void noCondition() throws Exception {
		condition("无条件执行");
		assertEquals("", confirm(R.id.lv_condition));
		assertEquals(31, cond(0).getStartType());
		tap(R.id.add_condition);
		assertEquals("你已经选择了无条件执行", ShadowToast.getTextOfLatestToast());
		assertTrue(page() instanceof FragSmartHomeAdd);
	}

	/** Temperature, humidity and light thresholds of a sensor's channels 0, 1 and 2. */
	@Test
	public void thresholds() throws Exception {
		account();
		server.addDevice(PHONE, "C0FFEE000031", 31, "温度", "湿度", "光照");
		condition("温度");
		tap(R.id.frag_smart_home_condition_temper_layout);
		pick("大于", "25℃");
		assertEquals("温度高于25℃", confirm(R.id.lv_condition));
		addCondition("湿度");
		tap(R.id.frag_smart_home_condition_humi_layout);
		pick("小于等于", "60%");
		assertEquals("湿度小于等于60%", confirm(R.id.lv_condition));
		addCondition("光照");
		tap(R.id.frag_smart_home_condition_lllum_layout);
		pick("等于", "亮");
		assertEquals("光照等于亮", confirm(R.id.lv_condition));
		assertEquals("6 25", cond(0).getStartType() + " " + cond(0).getStartString());
		assertEquals("15 60", cond(1).getStartType() + " " + cond(1).getStartString());
		assertEquals("17 7", cond(2).getStartType() + " " + cond(2).getStartString());
		assertEquals(2, cond(2).getChannelNumber());
	}

	/** A switch channel turned off, another scene turned on, a touch switch turned on. */
	@Test
	public void stateOfDeviceSceneOrTouchSwitch() throws Exception {
		account();
		server.addDevice(PHONE, "C0FFEE000022", 22, "灯");
		PBMessage.TouchSwitch.Builder ts = server.devices.addTouchSwitch(PHONE, "C0FFEE000191", 1, 0, "床头");
		condition("灯");
		tap(R.id.frag_smart_home_condition_switch_layout);
		choose("关闭");
		assertEquals("关闭", confirm(R.id.lv_condition));
		addCondition("家庭保镖");
		tap(R.id.frag_smart_home_condition_switch_layout);
		choose("打开");
		assertEquals("打开", confirm(R.id.lv_condition));
		addCondition("床头");
		tap(R.id.frag_smart_home_condition_switch_layout);
		choose("打开");
		assertEquals("打开", confirm(R.id.lv_condition));
		assertEquals("22 C0FFEE000022", cond(0).getStartType() + " " + cond(0).getDeviceMac());
		assertEquals(28, cond(1).getStartType());
		assertEquals(param("家庭保镖").getParameterId(), cond(1).getParamId());
		assertEquals(55, cond(2).getStartType());
		assertEquals(ts.getSwitchId(), cond(2).getSwitchId());
	}

	/** An alarm triggered. */
	@Test
	public void alarm() throws Exception {
		account();
		server.addDevice(PHONE, "C0FFEE000061", 61, "漏水");
		condition("漏水");
		tap(R.id.frag_smart_home_condition_switch_layout);
		choose("警报触发");
		assertEquals("报警触发", confirm(R.id.lv_condition));
		assertEquals(46, cond(0).getStartType());
	}

	/** A night light's sensor, with no further choice. */
	@Test
	public void nightLight() throws Exception {
		account();
		server.addDevice(PHONE, "C0FFEE000041", 41, "夜灯");
		condition("夜灯");
		assertEquals("触发", confirm(R.id.lv_condition));
		assertEquals(23, cond(0).getStartType());
	}

	/** A device channel switched off. */
	@Test
	public void deviceOnOff() throws Exception {
		action("插座");
		tap(R.id.frag_smart_home_condition_switch_layout);
		choose("关闭");
		assertEquals("关闭", confirm(R.id.lv_action));
		assertEquals("2 0 " + SOCKET_MAC, act().getExecType() + " " + act().getExecString() + " " + act().getDeviceMac());
	}

	/** Another scene run. */
	@Test
	public void otherScene() throws Exception {
		action("家庭保镖");
		tap(R.id.frag_smart_home_condition_switch_layout);
		choose("打开");
		assertEquals("打开", confirm(R.id.lv_action));
		assertEquals("3 2", act().getExecType() + " " + act().getExecString());
		assertEquals(param("家庭保镖").getParameterId(), act().getParamId());
	}

	/** A touch switch turned on. */
	@Test
	public void touchSwitch() throws Exception {
		account();
		PBMessage.TouchSwitch.Builder ts = server.devices.addTouchSwitch(PHONE, "C0FFEE000191", 1, 0, "床头");
		action("床头");
		tap(R.id.frag_smart_home_condition_switch_layout);
		choose("打开");
		assertEquals("打开", confirm(R.id.lv_action));
		assertEquals("8 1", act().getExecType() + " " + act().getExecString());
		assertEquals(ts.getSwitchId(), act().getSwitchId());
	}

	/** A curtain opened to 40 %. */
	@Test
	public void curtain() throws Exception {
		account();
		server.addDevice(PHONE, "C0FFEE000181", 181, "窗帘");
		action("窗帘");
		tap(R.id.frag_smart_home_action_switch_layout);
		choose("开合度");
		tap(R.id.frag_smart_home_action_percent_layout);
		pick("40%");
		assertEquals("40%", confirm(R.id.lv_action));
		assertEquals("7 808", act().getExecType() + " " + act().getExecString());
	}

	/** An air conditioner switched on, cooling at 24 ℃ with high fan. */
	@Test
	public void airConditioner() throws Exception {
		account();
		PBMessage.Infrared.Builder ir = SettingsHandler.addInfrared(server, PHONE, "C0FFEE000031", 1, "空调");
		action("空调");
		tap(R.id.frag_smart_home_action_infrared_layout_switch);
		pick("打开");
		tap(R.id.frag_smart_home_action_infrared_layout_model);
		pick("制冷");
		tap(R.id.frag_smart_home_action_infrared_layout_airvolume);
		pick("高风");
		tap(R.id.frag_smart_home_action_infrared_layout_temperature);
		pick("24℃");
		assertEquals("24℃制冷高风,打开", confirm(R.id.lv_action));
		assertEquals("1 1/24/4/1/1/1/1/2", act().getExecType() + " " + act().getExecString());
		assertEquals(ir.getControlId(), act().getInfraredId());
	}

	/** A learned key of a custom remote. */
	@Test
	public void customKey() throws Exception {
		account();
		SettingsHandler.addInfrared(server, PHONE, "C0FFEE000031", 5, "电视")
				.addButtonList(PBMessage.InfraredButton.newBuilder().setIndex(2).setName("开机"))
				.addButtonList(PBMessage.InfraredButton.newBuilder().setIndex(3).setName("音量+"));
		action("电视");
		tap(R.id.frag_smart_home_action_infrared_layout_switch);
		pick("音量+");
		assertEquals("音量+", confirm(R.id.lv_action));
		assertEquals("1 5/3", act().getExecType() + " " + act().getExecString());
	}

	/** A push text, at most 100 characters. */
	@Test
	public void push() throws Exception {
		action("推送");
		type(view(page(), R.id.frag_smart_home_action_push_edit), new String(new char[101]).replace('\0', '字'));
		tap(R.id.app_right);
		assertEquals("推送字数不得超过100字", ShadowToast.getTextOfLatestToast());
		type(view(page(), R.id.frag_smart_home_action_push_edit), "该起床了");
		assertEquals("该起床了", confirm(R.id.lv_action));
		assertEquals("5 1/该起床了", act().getExecType() + " " + act().getExecString());
	}
}
