package com.pelsatra.ruicher.camera;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.hichip.control.CameraDevice;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.camera.LiveViewActivity;
import com.pelsatra.ruicher.activity.camera.VideoOnlineActivity;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailCamera;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraImage;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraVideo;

import org.junit.Test;

import java.io.File;

/** The live picture of a camera v1, and the snapshots and recordings taken from it. */
public class LiveViewTest extends CameraTestBase {

	/** Waits until the page shows the picture the camera sends now; its colour. */
	int picture(Activity page) {
		ImageView monitor = page.findViewById(R.id.live_view_monitor);
		CameraDevice camera = CameraDevice.get(uid);
		waitFor(() -> monitor.getDrawable() != null && colour(monitor) == camera.frame(), 5000);
		return colour(monitor);
	}

	static int colour(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(1, 1);
	}

	/** The file the app opens with that type. */
	static File opened(String type) {
		Intent it = started();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals(type, it.getType());
		return new File(it.getData().getPath());
	}

	/** The tile opens the camera online with its live picture, which changes; a snapshot and a recording open from 图片 and 录像. */
	@Test
	public void tileShowsPictureSnapshotAndRecording() throws Exception {
		v1Online();
		tapTile("门口", false);
		LiveViewActivity live = next(LiveViewActivity.class, 5000);
		assertTrue(texts(live.getWindow().getDecorView()).contains(main.getString(R.string.pppp_status_online)));
		int first = picture(live);
		idle(600);
		assertNotEquals(first, picture(live));
		click(live.findViewById(R.id.live_view_snapshot));
		click(live.findViewById(R.id.live_view_record));
		idle(500);
		click(live.findViewById(R.id.live_view_record));
		back(live);
		settle();

		menu(R.id.frag_camera_btn_image);
		GridView photos = view(waitPage(FragCameraImage.class), R.id.frag_camera_image_gridview);
		idle(100);
		assertEquals(1, photos.getAdapter().getCount());
		click(photos.getChildAt(0));
		File photo = opened("image/*");
		assertTrue(photo.getPath(), photo.getName().endsWith(".jpg") && photo.length() > 0);
		back(main);
		click(view(waitPage(FragDetailCamera.class), R.id.frag_camera_btn_file));
		ListView videos = view(waitPage(FragCameraVideo.class), R.id.frag_camera_video_list);
		idle(100);
		assertEquals(1, videos.getAdapter().getCount());
		click(videos.getChildAt(0).findViewById(R.id.frag_camera_video_item_panel));
		File video = opened("video/*");
		assertTrue(video.getPath(), video.getName().endsWith(".avi") && video.length() > 160 * 120 * 3);
	}

	/** The camera page's remote-video button shows the same live picture. */
	@Test
	public void remoteVideoShowsPicture() throws Exception {
		v1Online();
		menu(R.id.frag_camera_btn_video);
		picture(next(VideoOnlineActivity.class, 5000));
	}
}
