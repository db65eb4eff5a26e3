/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.bralania;

public final class Manifest {
    public static final class permission {
      public final static java.lang.String C2D_MESSAGE = "com.bralania.permission.C2D_MESSAGE";
    }
}
