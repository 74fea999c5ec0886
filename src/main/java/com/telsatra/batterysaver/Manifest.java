/*
 * Holds a C2D_MESSAGE permission name as a string constant.
 */
package com.telsatra.batterysaver;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.example.powerbatterysaver.permission.C2D_MESSAGE";
  }
}
