/*
 * Holds the package-qualified name of a custom permission as a compile-time string constant.
 */
package com.telderia.wangdai;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.telderia.wangdai.permission.JPUSH_MESSAGE";
  }
}
