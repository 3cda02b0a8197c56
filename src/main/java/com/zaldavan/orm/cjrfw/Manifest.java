/*
 * Exposes one custom permission name as a constant nested under permission.
 */
package com.zaldavan.orm.cjrfw;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.zaldavan.orm.cjrfw.permission.JPUSH_MESSAGE";
  }
}
