/*
 * Declares the custom C2D message permission name as a string constant.
 */
package com.pelnotec.twwl;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.pelnotec.twwl.permission.C2D_MESSAGE";
  }
}
