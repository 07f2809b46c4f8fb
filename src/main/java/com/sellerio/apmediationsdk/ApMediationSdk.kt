package com.sellerio.apmediationsdk

import android.content.Context

/**
 * Public API for ApMediationSdk
 */
object ApMediationSdk {

    /**
     * Enable or disable publisher debug logs.
     * 
     * @param context Application or Activity context
     * @param isEnable true to enable publisher debug logging, false to disable it.
     */
    @JvmStatic
    fun enableDebug(context: Context, isEnable: Boolean) {
        // Persists the flag. It is read when initialize runs, so it applies from the next
        // initialization.
        SdkPreferences(context).setPubDebugEnabled(isEnable)
    }
}
