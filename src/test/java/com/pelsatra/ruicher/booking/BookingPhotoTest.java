/*
 * A friend's pending booking carries an image name. The photo file is placed under that name in
 * the app's reservation photo folder before the owner logs in. The owner's booking page is reached
 * through the lock channel's settings page, and the test waits for the pending row's image to be
 * drawn.
 */
package com.pelsatra.ruicher.booking;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixrelix.core.widget.pullview.OnListViewListener;
import com.ixrelix.core.widget.pullview.PullListView;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.fragment.tabcontrol.FragSetting;
import com.pelsatra.ruicher.home.HomeTestBase;
import com.pelsatra.ruicher.home.Peer;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import Common.PBMessage;

/** The photo of a friend's booking. */
public class BookingPhotoTest extends HomeTestBase {

	/** The owner, who has no avatar, sees the photo of a friend's pending booking. */
	@Test
	public void friendsPhotoShown() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		server.addDevice(PHONE, BookingTest.MAC, 232, "Lock");
		// The friend's request comes before the owner logs in, so it is already pending at login.
		new Peer(server, BookingTest.B).send(PBMessage.ReserveRequestCS.newBuilder().setMac(BookingTest.MAC).setChannel(0)
				.setInf("party").setImgName("party.png").setStartTime((int) (BookingTest.stamp("18:00") / 1000))
				.setEndTime((int) (BookingTest.stamp("19:00") / 1000)).build());
		// The file name must match the booking's image name, party.png.
		File png = new File(RuicherConfig.FILE_RESERVATION_PHOTO, "party.png");
		png.getParentFile().mkdirs();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		MainActivity main = loginAs(PHONE);
		FragSetting set = new FragSetting();
		// The settings page is created directly and given the lock's channel 0 from the local
		// database.
		set.setChannelBean(ManagerFactory.getChannelManager().getChannelBeanByMacNum(BookingTest.MAC, 0), null);
		page(main).showFrag(set);
		idle(300);
		click(view(set, R.id.frag_set_setting_yuyue));
		PullListView lv = view(page(main), R.id.frag_bespeak_not_check_list);
		((OnListViewListener) get(lv, "listener")).onRefresh();
		// The adapter count includes header and footer views; the difference is the number of
		// booking rows.
		waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 1, 5000);
		// The first booking row sits right after the header views.
		ImageView img = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.item_bespeak_msg_img);
		waitFor(() -> img.getDrawable() != null, 5000);
	}
}
