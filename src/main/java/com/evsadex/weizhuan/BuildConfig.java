package com.evsadex.weizhuan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
