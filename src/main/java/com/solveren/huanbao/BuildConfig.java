package com.solveren.huanbao;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
