package com.pelsatra.ruicher.ir;

import static org.junit.Assert.*;

import android.widget.PopupWindow;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailCustomkey;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailIPTV;
import com.pelsatra.ruicher.fragment.tabcontrol.learnkey.FragLearnKey;

import org.junit.Test;

import Common.PBMessage;

/** A set-top box's keys and a key learned on a saved remote. */
public class IrKeysTest extends IrTestBase {

	/** A set-top box (type 3) sends the box table's code of vol+ (row 1: 66 99). */
	@Test
	public void boxVolumeKey() throws Exception {
		long id = remote("机顶盒", 3, 1).getControlId();
		login();
		FragDetailIPTV page = open("机顶盒", FragDetailIPTV.class);
		click(view(page, R.id.frag_detail_vol_add_btn));
		assertEquals(id + ":6699", irSent(1));
	}

	/** A key learned on a saved remote takes the server's index; deleting it leaves the other key. */
	@Test
	public void learnedKeyDeletesItself() throws Exception {
		PBMessage.Infrared.Builder ir = remote("风扇", 5, 0);
		ir.addButtonList(PBMessage.InfraredButton.newBuilder().setIndex(1).setName("开").setCode(IrAddTest.ON));
		login();
		FragDetailCustomkey page = open("风扇", FragDetailCustomkey.class);
		click(view(page, R.id.app_right));
		((PopupWindow) get(page, "popuwindowCustomKey")).getContentView().findViewById(R.id.popu_custom_key_edit_layout).performClick();
		FragLearnKey learn = waitPage(FragLearnKey.class);
		learnKey(learn, "关", IrAddTest.OFF);
		waitFor(() -> ir.getButtonListCount() == 2, 5000);
		longTap(learn, "关");
		waitFor(() -> find(learn.getView(), "关") == null && ir.getButtonListCount() == 1, 5000);
		assertEquals("开", ir.getButtonList(0).getName());
		assertNotNull(find(learn.getView(), "开"));
	}
}
