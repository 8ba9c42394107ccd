// Stand-in for the zbar scanner's CaptureActivity (not served). No camera here: the caller hands the picture
// to scan as a file path in the "image" extra; the QR code in it is decoded with zxing and returned as
// "result", with "type" (the scan mode the user picked, extra "type", "other" when none).
package com.scanzbar.zbar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String path = in.getStringExtra("image");
        Bitmap bmp = path == null ? null : BitmapFactory.decodeFile(path);
        if (bmp == null) {
            setResult(RESULT_CANCELED);
        } else {
            int w = bmp.getWidth(), h = bmp.getHeight();
            int[] pixels = new int[w * h];
            bmp.getPixels(pixels, 0, w, 0, 0, w, h);
            try {
                String text = new MultiFormatReader().decode(new BinaryBitmap(
                        new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
                String type = in.getStringExtra("type");
                Intent data = new Intent();
                data.putExtra("result", text);
                data.putExtra("type", type == null ? "other" : type);
                setResult(RESULT_OK, data);
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
