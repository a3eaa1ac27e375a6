package com.evvolia.dragonseal;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
