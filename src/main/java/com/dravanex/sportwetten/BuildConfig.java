package com.dravanex.sportwetten;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
