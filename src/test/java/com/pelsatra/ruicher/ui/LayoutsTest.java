package com.pelsatra.ruicher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.model.Area;
import com.pelsatra.ruicher.fragment.tabcontrol.FragAddTime;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailSwitch;
import com.pelsatra.ruicher.fragment.tabcontrol.FragSetTime;
import com.pelsatra.ruicher.fragment.tabcontrol.FragSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.server.Http;

/** Pages built from the layouts show only the rows their device uses; the city picker offers every province. */
public class LayoutsTest extends AppTestBase {
	MainActivity main;
	final Http http = new Http();

	/** The tiles ask zrHost which channels need the paper page first: none here. */
	@Before
	public void startHttp() throws Exception {
		http.start(0);
		http.put("/screen/zrList", "{\"code\":0,\"data\":[]}".getBytes("UTF-8"));
		RuicherConfig.zrHost = http.url("");
	}

	@After
	public void stopHttp() {
		http.stop();
	}

	/** A socket's settings page and new timer show none of the rows other kinds of device use. */
	@Test
	public void socketShowsOnlyItsRows() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		server.addDevice(PHONE, "A1B2C3D4E5F60708", 11, "插座");
		main = login(loginPage(), PHONE, PASSWORD);
		GridView grid = view(page(main), R.id.frag_tab_control_gridview);
		waitFor(() -> grid.getChildCount() == 1, 5000);
		click(grid.getChildAt(0).findViewById(R.id.item_dsc_panel));
		BaseFragment detail = waitPage(FragDetailSwitch.class);
		click(view(detail, R.id.frag_detail_set_btn));
		List<String> rows = texts(waitPage(FragSetting.class).getView());
		assertTrue(rows.contains("重命名"));
		for (String other : new String[] { "设备信息", "定时", "遥控器", "密码", "临时密码", "窗帘方向", "预约", "自定义按键" }) {
			assertFalse(other, rows.contains(other));
		}
		back(main);
		click(view(waitPage(FragDetailSwitch.class), R.id.frag_detail_time_btn));
		click(view(waitPage(FragSetTime.class), R.id.frag_set_time_add));
		rows = texts(waitPage(FragAddTime.class).getView());
		assertTrue(rows.contains("开始时间"));
		for (String other : new String[] { "模式", "风量", "温度", "结束时间", "开合比例" }) {
			assertFalse(other, rows.contains(other));
		}
	}

	/** The message list's push row shows the app's name and neither friend nor booking buttons. */
	@Test
	public void pushRowHasNoButtons() throws Exception {
		main = loginNew();
		click(((ViewGroup) main.findViewById(R.id.frag_main_foot)).getChildAt(2));
		ListView list = view(page(main), R.id.lv_friend_friend);
		List<String> push = texts(list.getChildAt(0));
		assertTrue(push.contains(main.getString(R.string.app_name)));
		for (String button : new String[] { "接受", "忽略", "同意", "拒绝" }) {
			assertFalse(button, push.contains(button));
		}
	}

	/** 杭州 picked in the city picker (浙江省 among every province) reaches the server with its code. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void hangzhouPickedWithItsCode() throws Exception {
		main = loginNew();
		main.showMenu();
		idle(500);
		click(main.getSupportFragmentManager().findFragmentByTag("Left").getView().findViewById(R.id.ll_menu_slide0));
		click(view(page(main), R.id.rl_accmanage_info));
		BaseFragment edit = page(main);
		click(view(edit, R.id.rl_reg4_city));
		ListView provinces = view(page(main), R.id.lv_reg43_city1);
		waitFor(() -> provinces.getAdapter().getCount() == 34, 5000);
		pick(provinces, "浙江省");
		pick(view(page(main), R.id.lv_reg43_city2), "杭州市");
		assertEquals("浙江省-杭州市", ((TextView) view(edit, R.id.tv_reg4_inputcity)).getText().toString());
		click(view(edit, R.id.btn_reg4_confirm));
		waitFor(() -> "330100".equals(server.snapshot(PHONE).getCity()), 5000);
	}

	/** Taps the row of the area list showing that name. */
	void pick(ListView l, String name) {
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (name.equals(((Area) l.getAdapter().getItem(i)).getAreaname())) {
				l.performItemClick(l.getChildAt(i), i, i);
				idle(100);
				return;
			}
		}
		throw new AssertionError(name);
	}

	@SuppressWarnings("unchecked")
	<T extends BaseFragment> T waitPage(Class<T> cls) {
		waitFor(() -> cls.isInstance(page(main)), 5000);
		return (T) page(main);
	}
}
