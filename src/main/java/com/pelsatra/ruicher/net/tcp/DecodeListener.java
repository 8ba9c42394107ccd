/*
 * Two-callback result interface passing an untyped success or error object.
 */
package com.pelsatra.ruicher.net.tcp;

public interface DecodeListener {
	public void onSuccess(Object o);

	public void onError(Object o);
}
