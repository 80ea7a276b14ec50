package com.belrevik.oao8.phpyun;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
