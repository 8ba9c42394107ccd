/*
 * Calls HandlerBelMessage.PackHardwareBleData once with fixed sample values: class 14, an
 * eight-byte address of 0x01 bytes, command key 1, state 1, time 0 and the payload {0x01, 0x02}.
 */
package com.pelsatra.ruicher.util;

import com.ruicher.ble.HandlerBelMessage;

public class Test {
	public void test() {
		int clas = 14;
		byte[] mac = new byte[8];
		mac[0] = 0x01;
		mac[1] = 0x01;
		mac[2] = 0x01;
		mac[3] = 0x01;
		mac[4] = 0x01;
		mac[5] = 0x01;
		mac[6] = 0x01;
		mac[7] = 0x01;
		int cmdKey = 1;
		int state = 1;
		int timeBuf = 0;
		
		byte[] data = new byte[2];
		data[0] = 0x01;
		data[1] = 0x02;
		
		HandlerBelMessage.PackHardwareBleData(clas,mac,cmdKey,state,timeBuf,data);
	}
}
