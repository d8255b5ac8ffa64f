package com.zentenia;

/**
 * Permission name constants. C2D_MESSAGE is scoped under the com.zentenia package name.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.zentenia.permission.C2D_MESSAGE";
  }
}
