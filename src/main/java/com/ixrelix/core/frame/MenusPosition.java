/*
 * Enum of five constants: TOP, BOTTOM, LEFT, RIGHT and LEFTFRAG.
 */
package com.ixrelix.core.frame;

public enum MenusPosition {
	TOP, BOTTOM, LEFT, RIGHT, LEFTFRAG
}
