package es.com.velsator.android.xtatus_lesbian.core;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
