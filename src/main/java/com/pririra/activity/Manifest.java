/*
 * Holds the app's custom permission names as string constants nested under a permission class.
 */
package com.pririra.activity;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.pririra.activity.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.pririra.activity.permission.MAPS_RECEIVE";
  }
}
