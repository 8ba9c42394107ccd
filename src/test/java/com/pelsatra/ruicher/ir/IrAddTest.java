package com.pelsatra.ruicher.ir;

import static org.junit.Assert.*;

import android.widget.PopupWindow;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.ixrelix.core.net.udp.CoreUdpUtil;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.CustomKeyBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.fragment.tabcontrol.FragAddDevice;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailCustomkey;
import com.pelsatra.ruicher.fragment.tabcontrol.FragTabControl;
import com.pelsatra.ruicher.fragment.tabcontrol.learnkey.FragLearnKey;
import com.pelsatra.ruicher.fragment.tabcontrol.learnkey.FragLearnKey2;
import com.pelsatra.ruicher.fragment.tabcontrol.remotecontrol.FragChoose;
import com.pelsatra.ruicher.fragment.tabcontrol.remotecontrol.FragMatching;
import com.pelsatra.ruicher.fragment.tabcontrol.remotecontrol.FragSwitchModelTv;
import com.pelsatra.ruicher.util.StringUtil;

import org.junit.After;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import Common.PBMessage;

/** Adding remotes: from the code library, by matching one learned key, by learning keys. */
public class IrAddTest extends IrTestBase {
	/**
	 * ON and OFF are the two learned keys: learnCustomRemote keeps ON, and rawLearnedCodes keeps
	 * OFF.
	 */
	static final String ON = IrRulesTest.pad("11223344"), OFF = IrRulesTest.pad("55667788");

	@After
	public void intranet() {
		// rawLearnedCodes sets the flag to false, and cacheCode is static, so both are reset here
		// before the next test.
		RuicherConfig.isIntnet = true;
		MainActivity.cacheCode.clear();
	}

	/** "+", add device, add remote; type AC, a brand and a model of the library, a name: the server adds it with that code group. */
	@Test
	public void addFromLibrary() throws Exception {
		login();
		FragChoose choose = choose();
		click(view(choose, R.id.frag_remote_control_choose_type_btn));
		// Before a brand is chosen the list includes other brands; once Midea is picked they are
		// gone and its models, such as 通用 2, are listed.
		assertNotNull(find(choose.getView(), "格力(GREE)"));
		tapText(choose.getView(), "美的(Midea)");
		assertNull(find(choose.getView(), "格力(GREE)"));
		tapText(choose.getView(), "通用 2");
		// Saving the named remote returns to the control tab; the remote must then be saved with
		// type 1, code group 12 and the hub's mac.
		dialog("卧室空调", "保存");
		waitPage(FragTabControl.class);
		waitFor(() -> find(main.getWindow().getDecorView(), "卧室空调") != null, 5000);
		InfraredBean ac = remote("卧室空调");
		assertEquals(1, ac.getType());
		assertEquals(12, ac.getCode());
		assertEquals(HUB, ac.getMac());
	}

	/** A TV brand, then "smart match": the hub learns one key of the TV's remote, its code group is tried and saved. */
	@Test
	public void matchTvByOneKey() throws Exception {
		login();
		FragChoose choose = choose();
		click(view(choose, R.id.frag_remote_control_tv_choose_type_btn));
		tapText(choose.getView(), "三星(SAMSUNG)");
		click(view(choose, R.id.frag_remote_control_choose_model_btn));
		waitPage(FragMatching.class);
		// The matching page puts the hub into learning; one learned key is enough for the app to
		// settle on code group 104 and show it on the trial page.
		waitFor(() -> hub.isLearning(), 5000);
		hub.learn(StringUtil.hexStr2Bytes(IrRulesTest.pad("264f565df06b727900f00e151c23f031383f46f0545b6269")));
		FragSwitchModelTv tv = waitPage(FragSwitchModelTv.class);
		assertTrue(texts(tv.getView()).contains(main.getString(R.string.dangqianmazuhao) + 104));
		click(view(tv, R.id.frag_detail_power_btn));
		// The power key on the trial page sends exactly one code to the hub, recorded as 0:7F80.
		assertEquals("0:7F80", irSent(1));
		click(view(tv, R.id.frag_switch_model_btn));
		// Saving keeps the group that was tried, 104, on the new remote.
		dialog("客厅电视", "保存");
		waitFor(() -> remote("客厅电视") != null, 5000);
		assertEquals(104, remote("客厅电视").getCode());
	}

	/** Left by its back button, the matching page no longer hears the hub. */
	@Test
	public void matchingLeftStopsListening() throws Exception {
		login();
		FragChoose choose = choose();
		click(view(choose, R.id.frag_remote_control_tv_choose_type_btn));
		tapText(choose.getView(), "三星(SAMSUNG)");
		click(view(choose, R.id.frag_remote_control_choose_model_btn));
		FragMatching m = waitPage(FragMatching.class);
		click(view(m, R.id.app_left));
		waitPage(FragChoose.class);
		// Leaving by back removes the page from CoreUdpUtil's static listReadListener list, so
		// later hub messages no longer reach it.
		assertFalse(((List<?>) get(CoreUdpUtil.class, "listReadListener")).contains(m));
	}

	/** A custom remote: learn two keys, press one (sent to the hub), delete the other, submit. */
	@Test
	public void learnCustomRemote() throws Exception {
		login();
		FragChoose choose = choose();
		click(view(choose, R.id.frag_remote_control_custom_choose_type_btn));
		// The custom type asks for a name first and then opens the learning page.
		dialog("风扇", "确定");
		FragLearnKey learn = waitPage(FragLearnKey.class);
		learnKey(learn, "开", ON);
		learnKey(learn, "关", OFF);
		tapText(learn.getView(), "开");
		// Tapping the learned 开 key sends the hub one frame beginning 0:3003223344.
		assertTrue(irSent(1).startsWith("0:3003223344"));
		// A long press deletes 关 from the page; after submitting, the saved remote has one key,
		// ON.
		longTap(learn, "关");
		assertNull(find(learn.getView(), "关"));
		click(view(learn, R.id.app_right));
		waitPage(FragTabControl.class);
		waitFor(() -> remote("风扇") != null && keys(remote("风扇")).size() == 1, 5000);
		assertEquals(ON, keys(remote("风扇")).get(0).getCode());
	}

	/** On the intranet learned codes are kept (the custom remote's edit path); the raw-code page lists them. */
	@Test
	public void rawLearnedCodes() throws Exception {
		// The custom remote, with one key 开 holding ON, is on the server before login.
		PBMessage.Infrared.Builder ir = remote("风扇", 5, 0);
		ir.addButtonList(PBMessage.InfraredButton.newBuilder().setIndex(1).setName("开").setCode(ON));
		login();
		// The flag is set after login, so only the edit path runs with it off; the After step
		// restores it.
		RuicherConfig.isIntnet = false;
		FragDetailCustomkey page = open("风扇", FragDetailCustomkey.class);
		click(view(page, R.id.app_right));
		((PopupWindow) get(page, "popuwindowCustomKey")).getContentView().findViewById(R.id.popu_custom_key_edit_layout).performClick();
		FragLearnKey learn = waitPage(FragLearnKey.class);
		learnKey(learn, "关", OFF);
		longTap(learn, "开");
		// After learning 关 and deleting 开, one key is saved and it holds OFF.
		waitFor(() -> find(learn.getView(), "开") == null && remote("风扇") != null && keys(remote("风扇")).size() == 1, 5000);
		assertEquals(OFF, keys(remote("风扇")).get(0).getCode());
		learn.showFrag(new FragLearnKey2());
		FragLearnKey2 raw = waitPage(FragLearnKey2.class);
		// The raw page lists OFF in upper case after code：.
		assertTrue(((android.widget.TextView) view(raw, R.id.textView1)).getText().toString().contains("code：" + OFF.toUpperCase()));
	}

	/** "+", add device, add remote. */
	FragChoose choose() throws Exception {
		// The control tab shows 温度 once loaded; only then is the plus button tapped.
		waitFor(() -> find(main.getWindow().getDecorView(), "温度") != null, 5000);
		FragTabControl tab = (FragTabControl) page(main);
		click(view(tab, R.id.app_right));
		((PopupWindow) get(tab, "popuwindowCustomKey")).getContentView().findViewById(R.id.popu_custom_key_add_layout).performClick();
		FragAddDevice add = waitPage(FragAddDevice.class);
		click(view(add, R.id.frag_add_device_add_remote_control));
		return waitPage(FragChoose.class);
	}

	/**
	 * Looks up a remote by name in the local table; the answer is null when none matches or the
	 * manager returns null.
	 */
	static InfraredBean remote(String name) {
		Map<String, Object> m = new HashMap<>();
		m.put("name", name);
		List<InfraredBean> l = ManagerFactory.getInfraredManager().getListByParams(m);
		return l == null || l.isEmpty() ? null : l.get(0);
	}

	/**
	 * A remote's keys are the rows whose cid equals its control id.
	 */
	static List<CustomKeyBean> keys(InfraredBean ir) {
		Map<String, Object> m = new HashMap<>();
		m.put("cid", ir.getControlId());
		return ManagerFactory.getCustomKeyManager().getListByParams(m);
	}
}
