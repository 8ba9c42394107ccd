// Stand-in for the HiChip camera SDK's HiSmartWifiSet (not served): hands the Wi-Fi to the camera in pairing
// mode (see com.hichip.control.CameraDevice); stopping ends the pairing session.
package com.hichip.tools;

import com.hichip.control.CameraDevice;

public class HiSmartWifiSet {

    public static void HiStartSmartConnection(String ssid, String key, byte mode) {
        CameraDevice.pair(ssid, key);
    }

    public static void HiStopSmartConnection() {
        CameraDevice.endPairing();
    }
}
