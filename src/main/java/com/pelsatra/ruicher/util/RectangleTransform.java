/*
 * Picasso transformation that crops a bitmap to the largest centred 4:3 area and recycles the
 * source when it crops.
 */
package com.pelsatra.ruicher.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/** Crops the image to a centred 4:3 rectangle (reservation photos). */
public class RectangleTransform implements Transformation {
	@Override
	public Bitmap transform(Bitmap source) {
		int w = source.getWidth();
		int h = source.getHeight();
		// Example: 1000x1000 gives cw = min(1000, 1333) = 1000 and ch = 750, so 125 rows are cut
		// from the top and from the bottom.
		int cw = Math.min(w, h * 4 / 3);
		int ch = Math.min(h, cw * 3 / 4);
		if (cw == w && ch == h) {
			return source;
		}
		Bitmap result = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
		source.recycle();
		return result;
	}

	@Override
	public String key() {
		return "rectangle";
	}
}
