package com.pelsatra.ruicher.camera;

import static org.junit.Assert.*;

import cn.pedant.SweetAlert.SweetAlertEditDialog;

import com.hichip.content.HiChipDefines;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailCamera;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraInfo;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraWarning;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The camera's information page and its e-mail alarm. */
public class CameraPagesTest extends CameraTestBase {
	/** The information page asks the camera for its settings and takes its alarm e-mail address. */
	@Test
	public void infoReadsCamera() throws Exception {
		v1Online();
		HiChipDefines.HI_P2P_S_EMAIL_PARAM mail = new HiChipDefines.HI_P2P_S_EMAIL_PARAM(new byte[HiChipDefines.HI_P2P_S_EMAIL_PARAM.SIZE]);
		mail.setStrTo("cam@example.com");
		ask(uid, "admin", 16653, HiChipDefines.HI_P2P_S_EMAIL_PARAM_EXT.parseContent(mail, 0));
		menu(R.id.frag_camera_btn_info);
		waitPage(FragCameraInfo.class);
		waitFor(() -> "cam@example.com".equals(get(MainActivity.cameraMap.get(uid), "emailText")), 5000);
	}

	/** The e-mail alarm turned on with a first address is kept on by the camera and shown on when opened again. */
	@Test
	public void emailAlarmKept() throws Exception {
		v1Online();
		menu(R.id.frag_camera_btn_waing);
		FragCameraWarning w = waitPage(FragCameraWarning.class);
		waitFor(() -> get(w, "param") != null && get(w, "paramEamil") != null, 5000);
		click(view(w, R.id.frag_camera_warning_email_btn));
		((SweetAlertEditDialog) ShadowDialog.getLatestDialog()).setContentText("cam@example.com");
		tapInDialog(main.getString(R.string.sure));
		waitToast(R.string.mailbox_setting_save_success);
		assertEquals(1, new HiChipDefines.HI_P2P_S_ALARM_PARAM(ask(uid, "admin", 20743, null)).u32EmailSnap);
	}

	/** The alarm page stops hearing the camera when its screen goes without its back button. */
	@Test
	public void warningPageGoneWithItsScreen() throws Exception {
		v1Online();
		menu(R.id.frag_camera_btn_waing);
		FragCameraWarning w = waitPage(FragCameraWarning.class);
		List<?> listeners = (List<?>) get(MainActivity.cameraMap.get(uid), "listeners");
		assertTrue(listeners.contains(w));
		main.finish();
		settle();
		assertFalse(listeners.contains(w));
	}
}
