/*
 * Checks the avatar round trip: a photo picked from the album and cropped is uploaded by FTP,
 * stored as the user's icon, then downloaded back into the local photo folder and shown. Before
 * each test an Apache FtpServer is started on a loopback port with the app's configured account, a
 * home folder holding RuicherConfig.FTP_PATH and write permission, and RuicherConfig.FTP_PORT is
 * set to the port it actually bound. The test plays both the album and the crop app by answering
 * their activity results with PNG files written by png().
 */
package com.pelsatra.ruicher.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.fragment.slidemenu.FragUserInfo;
import com.pelsatra.ruicher.util.PhotoUtil;
import com.pelsatra.ruicher.util.Utils;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Under NATIVE graphics, the start command's mode: the picked and cropped photo is decoded by
 * BitmapFactory.decodeFile (it reads through java.io.FileDescriptor, opened to it by the JVM options).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest extends AccountTestBase {
	/**
	 * The FTP account's home; uploads land in its FTP_PATH folder.
	 */
	File home;
	DefaultFtpServer ftp;

	/** The photo server: Apache FtpServer on a free loopback port, the app's account, a folder for avatars. */
	@Before
	public void startFtp() throws Exception {
		home = Files.createTempDirectory("ftp").toFile();
		// The upload folder must exist before the app stores into it; the test later lists it.
		new File(home, RuicherConfig.FTP_PATH).mkdirs();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// Port 0 lets the listener take any free port, which is why the real port is read back
		// after start.
		lf.setPort(0);
		sf.addListener("default", lf.createListener());
		BaseUser u = new BaseUser();
		u.setName(RuicherConfig.FTP_USERNAME);
		u.setPassword(RuicherConfig.FTP_PASSWORD);
		u.setHomeDirectory(home.getPath());
		// Write permission lets the app's account upload.
		u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		sf.getUserManager().save(u);
		ftp = (DefaultFtpServer) sf.createServer();
		ftp.start();
		// The listener's port is only known once the server has started.
		RuicherConfig.FTP_PORT = ftp.getListener("default").getPort();
		Utils.loadUserPhotoState = true;
	}

	@After
	public void stopFtp() {
		ftp.stop();
	}

	/** A photo picked and cropped goes up by FTP and becomes the icon; the account page loads it back by FTP. */
	@Test
	public void uploadAndLoadBack() throws Exception {
		MainActivity main = loginNew();
		click(view(menu(main), R.id.ll_menu_slide0));
		click(view(page(main), R.id.rl_accmanage_info));
		BaseFragment edit = page(main);
		click(view(edit, R.id.rl_reg4_photo));
		// Chooses the album in the photo dialog, which starts the pick activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogphoto_album).performClick();
		ShadowActivity sa = shadowOf(main);
		Intent pick = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = new File(home, "pick.png");
		png(png);
		// Answers the pick with the file's URI, as an album app would.
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// the crop app writes where it was asked to
		Intent crop = sa.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop request is answered by writing to the path the app asked for; its folder is
		// created first.
		File cropped = new File(PhotoUtil.uritempFile.getPath());
		cropped.getParentFile().mkdirs();
		png(cropped);
		// An empty result intent: the app reads the cropped file from that path.
		sa.receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitFor(() -> "头像已上传".equals(ShadowToast.getTextOfLatestToast()), 5000);
		File[] up = new File(home, RuicherConfig.FTP_PATH).listFiles();
		// Exactly one file reaches the server, its name starting with the account's phone number.
		assertEquals(1, up.length);
		assertTrue(up[0].getName().startsWith(PHONE));

		click(view(edit, R.id.btn_reg4_confirm));
		waitFor(() -> shown(main) instanceof FragUserInfo, 5000);
		// Confirming stores the uploaded file's name as the icon.
		assertEquals(up[0].getName(), UserManager.userInfo.getIcon());
		File local = new File(RuicherConfig.FILE_USER_PHOTO, up[0].getName());
		// Equal length means the copy downloaded back by FTP is complete.
		waitFor(() -> local.length() == up[0].length(), 5000);
		// Gives the page time to show the loaded photo.
		idle(200);
		assertNotNull(this.<ImageView>view(page(main), R.id.iv_accmanage_photo).getDrawable());
	}

	static void png(File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 40x40 bitmap saved as PNG is enough for both decode steps.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
