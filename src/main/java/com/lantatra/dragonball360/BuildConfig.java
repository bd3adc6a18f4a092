package com.lantatra.dragonball360;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
