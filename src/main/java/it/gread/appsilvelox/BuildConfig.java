package it.gread.appsilvelox;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
