package com.lorleza.FastTubeAndroid;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
