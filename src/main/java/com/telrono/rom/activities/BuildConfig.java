package com.telrono.rom.activities;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
