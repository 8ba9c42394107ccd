package com.pelsatra.ruicher.music.net;

import com.google.gson.JsonObject;

/**
 * JSON texts of the music player commands sent through HopeSDK.tcpSend: {"deviceId", "cmd"[, "vol"]}.
 * The cloud answers with the same deviceId as the message id.
 */
public class TcpRequestFactory {

	private static JsonObject command(long deviceId, String cmd) {
		JsonObject jo = new JsonObject();
		jo.addProperty("deviceId", deviceId);
		jo.addProperty("cmd", cmd);
		return jo;
	}

	public static String playRequest(long deviceId) {
		return command(deviceId, "play").toString();
	}

	public static String pauseRequest(long deviceId) {
		return command(deviceId, "pause").toString();
	}

	public static String nextRequest(long deviceId) {
		return command(deviceId, "next").toString();
	}

	public static String prevRequest(long deviceId) {
		return command(deviceId, "prev").toString();
	}

	public static String inVolRequest(long deviceId) {
		return command(deviceId, "volUp").toString();
	}

	public static String deVolRequest(long deviceId) {
		return command(deviceId, "volDown").toString();
	}

	public static String setVolRequest(long deviceId, int vol) {
		JsonObject jo = command(deviceId, "setVol");
		jo.addProperty("vol", vol);
		return jo.toString();
	}

	/** Asks for the player's status (profile.status, profile.setvol, music.disName). */
	public static String getPartionStatus(long deviceId) {
		return command(deviceId, "status").toString();
	}
}
