// Stand-in for the VStarcam demo's SystemValue (not served): the camera the app is working with.
package com.ipcamera.demo.utils;

public class SystemValue {
    public static String deviceId;
    public static String deviceName;
    public static String devicePass;
}
