package com.sellerio.apmediationsdk;

/**
 * The build constants of the SDK, which a Gradle library build would generate.
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
}
