// Stand-in for the HiChip camera SDK's HiSinVoiceData (not served): sends the Wi-Fi to the camera in pairing
// mode, as the sound code would (see com.hichip.control.CameraDevice).
package com.hichip.tools;

import android.content.Context;

import com.hichip.control.CameraDevice;

public class HiSinVoiceData {
    private String ssid, key;

    public HiSinVoiceData(Context context) {
    }

    public void setValue(String ssid, String key) {
        this.ssid = ssid;
        this.key = key;
    }

    public void startSinVoice() {
        if (ssid != null) {
            CameraDevice.pair(ssid, key);
        }
    }

    public void stopSinVoice() {
    }
}
