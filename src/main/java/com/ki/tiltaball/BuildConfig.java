package com.ki.tiltaball;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
