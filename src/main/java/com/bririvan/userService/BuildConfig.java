package com.bririvan.userService;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
