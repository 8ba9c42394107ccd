/*
 * Builds the JSON text bodies for binding and unbinding a music device. Each method fills a fresh
 * Gson JsonObject with its arguments under fixed keys and returns it serialized; binding sends the
 * account token, the device's identity fields and a numeric parentId.
 */
package com.pelsatra.ruicher.music.net;

import com.google.gson.JsonObject;

/**
 * JSON bodies of the music cloud's device binding calls (HopeSDK.httpSend).
 */
public class HttpRequestFactory {

	public static String deviceBinding(String token, String comName, String deviceSN, String deviceCata,
			String deviceName, String playerType, long parentId) {
		JsonObject jo = new JsonObject();
		jo.addProperty("token", token);
		jo.addProperty("comName", comName);
		jo.addProperty("deviceSN", deviceSN);
		jo.addProperty("deviceCata", deviceCata);
		jo.addProperty("deviceName", deviceName);
		jo.addProperty("playerType", playerType);
		jo.addProperty("parentId", parentId);
		return jo.toString();
	}

	public static String deviceUnbinding(long deviceId, String token) {
		JsonObject jo = new JsonObject();
		jo.addProperty("deviceId", deviceId);
		jo.addProperty("token", token);
		return jo.toString();
	}
}
