/*
 * Declares an empty interface, so implementers take on no methods.
 */
package com.sellerio.apmediationsdk.banner;

public interface BannerAdCallbacks {
}
