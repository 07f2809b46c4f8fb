package com.sellerio.apmediationsdk

import com.google.android.gms.ads.VersionInfo

object ApMediationUtils {

    @JvmField
    val sdkVersion = VersionInfo(2, 0, 2);

    @JvmStatic
    fun buildConfigUrl(id: String): String {
        // The id is inserted into the path as given, without URL encoding.
        return "${serverBase()}/androidm/$id.json"
    }

    /**
     * Where the remote config and the log intake are reached: the system property
     * "apmediation.server" (the stand-in server in stubs/standin/mediation), else this machine.
     */
    @JvmStatic
    fun serverBase(): String = System.getProperty("apmediation.server", "http://127.0.0.1:8093")

    /**
     * Randomly determines whether an ad event should be included based on the provided sampling percentage.
     * @param sampling The sampling percentage.
     * @return true if the ad event should be included, false otherwise.
     */
    @JvmStatic
    fun isInSample(sampling: Int): Boolean {
        // A value of 100 or more always passes, and 0 or less never does. Otherwise one of 101
        // values from 0..100 is drawn: sampling 50 passes 50 of 101.
        return sampling >= 100 || (sampling > 0 && (0..100).random() < sampling)
    }

    @JvmStatic
    fun parseSdkVersion(): VersionInfo{
            try {
                val versionParts = "2.0.2".split(".")
                val major = versionParts.getOrNull(0)?.toIntOrNull() ?: 0
                val minor = versionParts.getOrNull(1)?.toIntOrNull() ?: 0
                val point = versionParts.getOrNull(2)?.toIntOrNull() ?: 0
                return VersionInfo(major, minor, point)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reached only if parsing throws. Parts that are missing or not numeric become 0
            // instead.
            return sdkVersion;
    }
}
