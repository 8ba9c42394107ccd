package com.pelsatra.ruicher.ir;

import static org.junit.Assert.*;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ArcStateBean;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailAirCond;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailCustomkey;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailIPTV;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailProjector;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailTV;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import Common.PBMessage;

/** Pressing the keys of the remotes on the hub: each key goes to the hub as its code from the library. */
public class IrRemotesTest extends IrTestBase {

	/** Power and temperature go out with the AC's code group and whole state; 30 degrees is the top. */
	@Test
	public void airConditioner() throws Exception {
		PBMessage.Infrared.Builder ac = remote("客厅空调", 1, 12)
				.setArcState(PBMessage.ArcState.newBuilder().setTemperature(29).setWindCapacity(1).setModel(2));
		login();
		FragDetailAirCond page = open("客厅空调", FragDetailAirCond.class);
		click(view(page, R.id.iv_center_switch));
		// group 12, 29 degrees, fan 1, switched on by key 1 (power), mode 2
		assertEquals(ac.getControlId() + ":0C001D010000010102", irSent(1));
		click(view(page, R.id.ll_hardware_center2));
		assertEquals(ac.getControlId() + ":0C001E010000010602", irSent(2));
		waitFor(() -> ((ArcStateBean) ManagerFactory.getArcStateManager().getObjectById(ac.getControlId())).getTemperature() == 30, 5000);
		assertEquals(30, ac.getArcState().getTemperature());
		assertEquals(1, ac.getArcState().getSwitchData());
		click(view(page, R.id.ll_hardware_center2));
		idle(300);
		assertEquals(2, hub.sent.size());
		assertEquals(main.getString(R.string.kongtiaozuigaowendushezhiwei30sheshidu), ShadowToast.getTextOfLatestToast());
	}

	/** A TV key sends the two bytes at its offset in the TV's code group (rccode 103). */
	@Test
	public void tvKeys() throws Exception {
		long id = remote("电视", 2, 103).getControlId();
		login();
		FragDetailTV page = open("电视", FragDetailTV.class);
		click(view(page, R.id.frag_detail_power_btn));
		assertEquals(id + ":6F90", irSent(1));
		click(view(page, R.id.frag_detail_tv_part1_num_btn));
		click(view(page, R.id.frag_detail_num5_btn));
		assertEquals(id + ":817E", irSent(2));
	}

	/** The IPTV box's keys come from the built-in table; its TV key asks once for the TV remote and then powers that TV. */
	@Test
	public void iptvAndBoundTv() throws Exception {
		long box = remote("网络盒子", 4, 1).getControlId();
		long tv = remote("电视", 2, 101).getControlId();
		login();
		FragDetailIPTV page = open("网络盒子", FragDetailIPTV.class);
		click(view(page, R.id.frag_detail_power_btn));
		assertEquals(box + ":30CF", irSent(1));
		click(view(page, R.id.frag_detail_tv_power_btn));
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((View) find(d, "电视").getParent()).findViewById(R.id.item_check).performClick();
		click(d.findViewById(R.id.dialog_choose_confirm));
		waitFor(() -> page.getInfraredBean().getBindTV() == tv, 5000);
		click(view(page, R.id.frag_detail_tv_power_btn));
		assertEquals(tv + ":4FB0", irSent(2));
	}

	/** A projector key sends the pair at its offset in the projector table. */
	@Test
	public void projectorKeys() throws Exception {
		long id = remote("投影仪", 6, 2).getControlId();
		login();
		FragDetailProjector page = open("投影仪", FragDetailProjector.class);
		click(view(page, R.id.projector_btn_power));
		assertEquals(id + ":44BB", irSent(1));
	}

	/** A learned remote shows its keys; a key sends its learned code framed for the hub. */
	@Test
	public void learnedKeys() throws Exception {
		PBMessage.Infrared.Builder ir = remote("风扇", 5, 0);
		String on = IrRulesTest.pad("11223344"), off = IrRulesTest.pad("55667788");
		ir.addButtonList(PBMessage.InfraredButton.newBuilder().setIndex(1).setName("开").setCode(on));
		ir.addButtonList(PBMessage.InfraredButton.newBuilder().setIndex(2).setName("关").setCode(off));
		login();
		FragDetailCustomkey page = open("风扇", FragDetailCustomkey.class);
		tapText(page.getView(), "关");
		// framed as the hub takes it: 30 03, the code from its second byte, a checksum (232 bytes)
		String sent = irSent(1);
		assertTrue(sent, sent.startsWith(ir.getControlId() + ":3003667788000000"));
		assertEquals(464, sent.length() - sent.indexOf(':') - 1);
	}
}
