/*
 * Holds one int constant, _all, set to zero.
 */
package com.pelsatra.ruicher;

public class BR {
  public static final int _all = 0;
}
