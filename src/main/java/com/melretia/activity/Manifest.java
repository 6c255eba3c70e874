/*
 * Exposes the app's custom MAPS_RECEIVE permission name as a compile-time string constant.
 */
package com.melretia.activity;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.melretia.activity.permission.MAPS_RECEIVE";
  }
}
