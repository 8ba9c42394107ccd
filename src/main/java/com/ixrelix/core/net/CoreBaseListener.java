package com.ixrelix.core.net;

/**
 * Callbacks of a connection or request, delivered on the main thread.
 */
public abstract class CoreBaseListener {

	public void onStart() {
	}

	public abstract void onComplete(String context);

	public abstract void onError(String err);
}
