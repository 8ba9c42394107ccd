package com.pelsatra.ruicher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command's app side (start.sh; not part of the test run): the server stand-in runs as its own
 * process on RuicherConfig's ports; this launches SplashActivity with the main looper in real time,
 * follows the app to the screen it reaches, prints that screen's texts and saves it as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTestBase {

	@Override
	public void startServer() {
	}

	@Override
	public void stopServer() {
	}

	@Test
	public void run() throws Exception {
		start();
		Activity a = next(Activity.class, 10000);
		idle(2000);
		View v = a.getWindow().getDecorView();
		System.out.println("Screen reached: " + a.getClass().getSimpleName());
		for (String t : texts(v)) {
			System.out.println("  " + t);
		}
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("target/start-screen.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("Saved target/start-screen.png (" + v.getWidth() + "x" + v.getHeight() + ")");
	}
}
