package com.pelsatra.ruicher.devices2;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailCurtains;
import com.pelsatra.ruicher.fragment.tabcontrol.FragSetTime;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import Common.PBMessage;

/** A dialog given a cancel text offers that button. */
public class CancelButtonTest extends DevTestBase {

	/** T5: the delete-timer question is cancelled and the timer stays. */
	@Test
	public void deleteTimerCancelled() throws Exception {
		account();
		device("A1B2C3D4E5F60708", 181, "窗帘").addPlanList(PBMessage.Plan.newBuilder().setPlanName("晚").setType(1)
				.setDeviceMac("A1B2C3D4E5F60708").setPlanType(1).setStartHour(23).setStartMin(30).setMonday(true));
		login();
		click(view(open("窗帘", FragDetailCurtains.class), R.id.frag_detail_time_btn));
		LinearLayout panel = view(waitPage(FragSetTime.class), R.id.frag_set_time_panel);
		panel.getChildAt(0).performLongClick();
		Dialog d = ShadowDialog.getLatestDialog();
		Button cancel = (Button) get(d, "cancelButton");
		assertEquals("取消", cancel.getText().toString());
		click(cancel);
		assertFalse(d.isShowing());
		idle(300);
		assertEquals(1, server.devices.channel("A1B2C3D4E5F60708", 0).getPlanListCount());
		assertEquals(1, panel.getChildCount());
	}
}
