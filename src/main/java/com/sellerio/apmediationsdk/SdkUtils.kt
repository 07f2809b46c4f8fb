package com.sellerio.apmediationsdk

object SdkUtils {

    /**
     * Config flags are stored as Ints; 1 means on, anything else off.
     */
    @JvmStatic
    fun isEnabled(flag: Int): Boolean = flag == 1
}
