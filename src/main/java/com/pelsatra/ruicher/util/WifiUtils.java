/*
 * Static helpers over the Wi-Fi and connectivity system services, reached through the
 * RuicherApplication singleton, so an application instance must exist first. One static multicast
 * lock is shared by allowMulticast and closeMulticast; the other methods read the current Wi-Fi
 * connection or whether the active network is Wi-Fi.
 */
package com.pelsatra.ruicher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelsatra.ruicher.config.RuicherApplication;

public class WifiUtils {
	/**
	 * Holds only the most recent lock: each allowMulticast call creates a new one and replaces
	 * this reference, so closeMulticast releases only the latest.
	 */
	private static WifiManager.MulticastLock multicastLock;

	public static WifiManager getWifiManager() {
		WifiManager wifiManager = (WifiManager) RuicherApplication
				.getInstance().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager;
	}

	public static void allowMulticast() {

		try {
			multicastLock = getWifiManager().createMulticastLock(
					"multicast.test");
			multicastLock.acquire();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void closeMulticast() {
		try {
			if (multicastLock != null)
				multicastLock.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isOpen() {
		return getWifiManager().isWifiEnabled();
	}
	
	public static boolean isConnectUsrWifi(){
		
		WifiManager wifiManager = (WifiManager) RuicherApplication.getInstance().getApplicationContext()
		.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
		// A null BSSID gives false. Otherwise the BSSID is lowercased, trimmed and stripped of
		// quotes before the prefix test.
		String bssid  = wifiInfo.getBSSID();
		if (bssid == null) {
			return false;
		}
		
		return bssid.toLowerCase().trim().replace("\"", "").startsWith("d8:b0:4c");
	}
	
	public static WifiInfo getCurWifiInfo(){
		WifiManager wifiManager = (WifiManager) RuicherApplication.getInstance().getApplicationContext()
		.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		 
		return wifiInfo;			
	}

	
	public static String getCurWifiSSID(){
		String sid = "";
		try {
			WifiManager wifiManager = (WifiManager) RuicherApplication.getInstance().getApplicationContext()
			.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			LogUtils.d("wifiInfo", wifiInfo.toString());
			LogUtils.d("SSID", wifiInfo.getSSID());
			
			sid = wifiInfo.getSSID();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Removes double quotes, so "\"Home\"" becomes Home. If the lookup throws, the result is
		// "".
		return sid.replace("\"", "");
	}
	
	public static int getCurWifiNetWorkId(){
		int netWorkId = -1;
		try {
			WifiManager wifiManager = (WifiManager) RuicherApplication.getInstance().getApplicationContext()
			.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			LogUtils.d("wifiInfo", wifiInfo.toString());
			LogUtils.d("SSID", wifiInfo.getSSID());
			
			// Stays -1 when the service or connection lookup throws.
			netWorkId = wifiInfo.getNetworkId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return netWorkId;
	}
	
	

	/**
	 * Returns true only when there is an active network, background data is allowed and its type
	 * is TYPE_WIFI. No active network, a disabled background-data setting, another network type or
	 * any exception gives false.
	 */
	public static boolean isWifiConnected() {

		boolean connected = true;
		try { 
			ConnectivityManager mConnectivity = (ConnectivityManager) RuicherApplication
					.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mConnectivity.getActiveNetworkInfo();

			if (info == null || !mConnectivity.getBackgroundDataSetting()) {
				connected = false;
			} else {
				int netType = info.getType();
				if (netType != ConnectivityManager.TYPE_WIFI) {
					connected = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			connected = false;
		}

		return connected;// 返回当前wifi状态
	}
}
