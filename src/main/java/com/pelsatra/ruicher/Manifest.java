/*
 * Holds two permission name strings as constants in a nested permission class.
 */
package com.pelsatra.ruicher;

public final class Manifest {
  public static final class permission {
    public static final String UPDATE_DEVICE_STATS = "android.permission.UPDATE_DEVICE_STATS";
    public static final String permission = "com.pelsatra.ruicher.config.permission";
  }
}
