package com.pelsatra.ruicher.activity.camera.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Values shared by the camera pages.
 */
public class HiDataValue {
	/** This phone's push token; a camera alarm push is bound to it. */
	public static String XGToken;
	public static int ANDROID_VERSION;
	/** The cameras made this run, one per uid (see MyCamera.saveInCameraList). */
	public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
}
