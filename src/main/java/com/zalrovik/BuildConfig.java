package com.zalrovik;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
