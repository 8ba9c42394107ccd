// Stand-in for the HiChip camera SDK's live-picture callback (not served).
package com.hichip.callback;

import android.graphics.Bitmap;

import com.hichip.control.HiCamera;

public interface ICameraPlayStateCallback {
    /** One decoded frame of the live picture, on the SDK's playback thread; the bitmap stays the receiver's. */
    void receiveFrame(HiCamera camera, Bitmap frame);
}
