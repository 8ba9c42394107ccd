/*
 * Renders scene conditions and actions outside the editor and checks the text shown. The condition
 * and action helpers wrap one bean in a one-element list, ask the matching adapter for row 0, and
 * read the text views of that row. The tests cover many start and exec types, the table of
 * start-type descriptions, and how FamilyAdapter merges scenes that share a parameter id. The
 * application context field is the only state they share.
 */
package com.pelsatra.ruicher.scenes;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.adapter.AddActionAdapter;
import com.pelsatra.ruicher.adapter.AddConditionAdapter;
import com.pelsatra.ruicher.adapter.FamilyAdapter;
import com.pelsatra.ruicher.database.model.ExecParameterBean;
import com.pelsatra.ruicher.database.model.SmartHomeBean;
import com.pelsatra.ruicher.database.model.StartParameterBean;
import com.pelsatra.ruicher.util.SmartHomeStartType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The strings of conditions and actions as the scene page shows them, and the start types' descriptions. */
public class SceneRulesTest extends AppTestBase {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** The condition row's name and value for a start type and string. */
	private String cond(int type, String s) {
		StartParameterBean b = new StartParameterBean();
		b.setName("传感器");
		b.setStartType(type);
		b.setStartString(s);
		List<StartParameterBean> l = new ArrayList<>(Arrays.asList(b));
		// Passing null as the view to recycle asks the adapter for a new row; the FrameLayout is
		// only the parent argument.
		android.view.View v = new AddConditionAdapter(ctx, l).getView(0, null, new FrameLayout(ctx));
		// Name and value are joined with | so one assertion covers both; for type 31 the name
		// shown is 无条件执行, not the bean's own name.
		return ((TextView) v.findViewById(R.id.item_add_condition_name)).getText() + "|"
				+ ((TextView) v.findViewById(R.id.item_add_condition_value)).getText();
	}

	private String act(int type, String s) {
		ExecParameterBean b = new ExecParameterBean();
		b.setName("设备");
		b.setExecType(type);
		b.setExecString(s);
		List<ExecParameterBean> l = new ArrayList<>(Arrays.asList(b));
		android.view.View v = new AddActionAdapter(ctx, l).getView(0, null, new FrameLayout(ctx));
		// Action rows are checked by value only; the name set above is never read back.
		return ((TextView) v.findViewById(R.id.item_add_condition_value)).getText().toString();
	}

	@Test
	public void conditionStrings() {
		// Time fields are start hour and minute, a stop flag, stop hour and minute, then seven day
		// flags starting with Sunday; here flags 1 and 5 give 周一周五, and stop flag 0 shows 无设置.
		assertEquals("传感器|07:05无设置,周一周五", cond(4, "7/5/0/0/0/0/1/0/0/0/1/0/"));
		assertEquals("传感器|23:30—06:00每天", cond(4, "23/30/1/6/0/1/1/1/1/1/1/1/"));
		assertEquals("传感器|08:00无设置无设置", cond(4, "8/0/0/0/0/0/0/0/0/0/0/0/"));
		// 86401 seconds is one day (86400) plus 1 second, so every unit is shown, zeros included.
		assertEquals("传感器|1天0小时0分1秒", cond(30, "86401"));
		assertEquals("传感器|请设置", cond(30, ""));
		assertEquals("传感器|温度低于-5℃", cond(8, "-5"));
		assertEquals("传感器|湿度大于等于90%", cond(14, "90"));
		assertEquals("传感器|光照小于等于很暗", cond(20, "1"));
		assertEquals("传感器|光照高于舒适", cond(16, "5"));
		assertEquals("无条件执行|", cond(31, ""));
		// Each state type gets an empty string, so its text comes from the type alone.
		String[][] states = { { "21", "打开" }, { "22", "关闭" }, { "23", "触发" }, { "26", "打开" }, { "27", "关闭" },
				{ "28", "打开" }, { "29", "关闭" }, { "46", "报警触发" }, { "47", "正常" }, { "48", "打开" }, { "49", "关闭" },
				{ "55", "打开" }, { "56", "关闭" } };
		for (String[] st : states) {
			assertEquals(st[0], "传感器|" + st[1], cond(Integer.parseInt(st[0]), ""));
		}
	}

	@Test
	public void actionStrings() {
		assertEquals("30℃制热低风,打开", act(1, "1/30/2/1/1/1/1/5"));
		// Differs from the line above only in the sixth field; with it at 0 the row shows just 关闭,
		// dropping temperature, mode and fan.
		assertEquals("关闭", act(1, "1/30/2/1/1/0/1/5"));
		assertEquals("打开", act(2, "1"));
		assertEquals("关闭", act(2, "0"));
		assertEquals("打开", act(3, "2"));
		assertEquals("关闭", act(3, "1"));
		assertEquals("到家了", act(5, "1/到家了"));
		// A push string with nothing after the 1/ prefix is shown as stored.
		assertEquals("1/", act(5, "1/"));
		assertEquals("打开", act(7, "256"));
		assertEquals("关闭", act(7, "512"));
		assertEquals("90%", act(7, "858"));
		assertEquals("打开", act(8, "1"));
		assertEquals("关闭", act(8, "0"));
	}

	@Test
	public void startTypeDescriptions() {
		String[] want = { "未知条件", "时间早于", "时间等于", "时间晚于", "定时", "时间不晚于", "温度高于", "温度等于", "温度低于", "温度大于等于",
				"温度小于等于", "湿度高于", "湿度等于", "湿度低于", "湿度大于等于", "湿度小于等于", "光照高于", "光照等于", "光照低于", "光照大于等于",
				"光照小于等于", "开关开", "开关关", "人体感应", "水浸报警", "燃气报警", "门磁开", "门磁关", "设备开", "设备关", "倒计时", "无条件执行" };
		// The index into want is the start type, covering 0 through 31.
		for (int type = 0; type < want.length; type++) {
			assertEquals("type " + type, want[type], SmartHomeStartType.getDscByType(type));
		}
		// These named constants get the same fallback text as type 0.
		assertEquals("未知条件", SmartHomeStartType.getDscByType(SmartHomeStartType.SmartHome_waring_on));
		assertEquals("未知条件", SmartHomeStartType.getDscByType(SmartHomeStartType.SmartHome_Touch_Switch_off));
	}

	/** Scenes sharing a parameter id are listed once, and the list view is told the count after the rebuild. */
	@Test
	public void familyListToldCountOfRebuiltList() {
		List<SmartHomeBean> l = new ArrayList<>();
		for (String name : new String[] { "早起", "晚安" }) {
			SmartHomeBean b = new SmartHomeBean();
			b.setParameterId(7);
			b.setParameterName(name);
			l.add(b);
		}
		// Both beans carry parameter id 7, so only one row should remain.
		FamilyAdapter adapter = new FamilyAdapter(null, ctx, l);
		ListView lv = new ListView(ctx);
		lv.setAdapter(adapter);
		// The count is checked on the ListView too, so the view must learn the rebuilt size after
		// the notification.
		adapter.notifyDataSetChanged();
		assertEquals(1, adapter.getCount());
		assertEquals(1, lv.getCount());
	}
}
