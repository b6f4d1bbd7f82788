package com.welrinor.myspace;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
