/*
 * Declares one callback, appExit, which returns a boolean to its caller.
 */
package com.ixrelix.core.frame;

public interface AppExitListener {

	public boolean appExit();

}
