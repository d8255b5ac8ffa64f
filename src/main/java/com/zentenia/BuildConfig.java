package com.zentenia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
