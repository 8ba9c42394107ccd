// Stand-in for the HiChip camera SDK's session callback (not served).
package com.hichip.callback;

import com.hichip.control.HiCamera;

public interface ICameraIOSessionCallback {
    /** result 0 is success; data is the camera's reply to the command type. */
    void receiveIOCtrlData(HiCamera camera, int type, byte[] data, int result);

    /** 0 disconnected, 1 connecting, 3 wrong password, 4 logged in. */
    void receiveSessionState(HiCamera camera, int state);
}
