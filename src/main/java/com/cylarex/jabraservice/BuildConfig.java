package com.cylarex.jabraservice;

/**
 * Build settings read by the code; LOGCAT is off, as in a release build.
 */
public final class BuildConfig {
	public static final boolean LOGCAT = false;
}
