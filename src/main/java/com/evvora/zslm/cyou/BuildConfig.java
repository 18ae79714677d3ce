package com.evvora.zslm.cyou;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
