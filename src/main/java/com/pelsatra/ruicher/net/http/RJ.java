package com.pelsatra.ruicher.net.http;

/**
 * Reply of the app's HTTP services: {"code":0,"msg":"...","data":...}; code 0 means success.
 */
public class RJ {
	private int code = -1;
	private String msg;
	private Object data;

	public boolean isOk() {
		return code == 0;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Object getData() {
		return data;
	}
}
