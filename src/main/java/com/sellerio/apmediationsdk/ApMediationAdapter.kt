/*
 * Bridges AdMob mediation to this SDK's own ad loading. initialize reads the first configuration's
 * "parameter" JSON and requires a non-blank "ap_config_id". It stores that id, makes sure a device
 * id exists and switches on logging from the stored flags. It then asks RemoteConfigWorker to
 * sync. On success it reports readiness and starts loading ad units once per process, guarded by
 * AdUnitParser.initialized. Each load method asks AdUnitParser for its format's ad unit using the
 * request's context. With no ad unit it reports an invalid-request failure; otherwise it hands the
 * unit, configuration and callback to a format-specific wrapper that performs the load.
 */
package com.sellerio.apmediationsdk

import android.content.Context
import android.util.Log
import com.sellerio.apmediationsdk.admob.AdMobBannerAd
import com.sellerio.apmediationsdk.admob.AdMobInterstitialAd
import com.sellerio.apmediationsdk.admob.AdUnitParser
import com.sellerio.apmediationsdk.admob.AdUnitsLoadSuspend
import com.sellerio.apmediationsdk.admob.GamRewardedAd
import com.sellerio.apmediationsdk.remoteconfig.RemoteConfigWorker
import com.sellerio.apmediationsdk.reporting.ApLogger
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class ApMediationAdapter : Adapter() {

    /**
     * A null ad unit ends the request with ERROR_CODE_INVALID_REQUEST through AdLoadErrorReporter,
     * and no wrapper is created. Otherwise AdMobBannerAd receives the callback and loads with
     * config.context.
     */
    override fun loadBannerAd(config: MediationBannerAdConfiguration, callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>) {
        val adUnits = AdUnitParser.instance
        val adUnit = adUnits.getBannerAdUnit(config.context)
        if (adUnit == null) {
            // Report the missing ad unit config
            AdLoadErrorReporter.reportLoadFailure(AdRequest.ERROR_CODE_INVALID_REQUEST, "AdUnit Config is not found", "com.sellerio.apmediationsdk", callback)
        } else {
            // Load banner ad
            val admobBannerAd = AdMobBannerAd(adUnit, config, callback);
            admobBannerAd.loadAd(config.context)
        }
    }

    /**
     * Follows the same lookup-then-delegate path as the banner, using the interstitial ad unit and
     * AdMobInterstitialAd.
     */
    override fun loadInterstitialAd(config: MediationInterstitialAdConfiguration, callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>) {
        val adUnits = AdUnitParser.instance
        val adUnit = adUnits.getInterstitialAdUnit(config.context)
        if (adUnit == null) {
            // Report the missing ad unit config
            AdLoadErrorReporter.reportLoadFailure(AdRequest.ERROR_CODE_INVALID_REQUEST, "AdUnit Config is not found", "com.sellerio.apmediationsdk", callback)
        } else {
            // Load interstitial ad
            val admobInterstitialAd = AdMobInterstitialAd(adUnit, config, callback);
            admobInterstitialAd.loadAd(config.context)
        }
    }

    /**
     * Follows the same lookup-then-delegate path as the other formats, but the rewarded format is
     * handed to GamRewardedAd.
     */
    override fun loadRewardedAd(config: MediationRewardedAdConfiguration, callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>) {
        val adUnits = AdUnitParser.instance
        val adUnit = adUnits.getRewardedAdUnit(config.context)
        if (adUnit == null) {
            // Report the missing ad unit config
            AdLoadErrorReporter.reportLoadFailure(
                AdRequest.ERROR_CODE_INVALID_REQUEST,
                "AdUnit Config is not found",
                "com.sellerio.apmediationsdk",
                callback
            )
        } else {
            // Load rewarded ad
            val admobRewardedAd =
                GamRewardedAd(adUnit, config, callback)
            admobRewardedAd.loadAd(config.context)
        }
    }

    /**
     * Both version methods return parseSdkVersion, so the adapter and SDK versions are always
     * reported as equal. For example, "2.0.2" gives VersionInfo(2, 0, 2).
     */
    override fun getSDKVersionInfo(): VersionInfo {
        return ApMediationUtils.parseSdkVersion()
    }

    override fun getVersionInfo(): VersionInfo {
       return ApMediationUtils.parseSdkVersion()
    }

    override fun initialize(
        context: Context,
        callback: InitializationCompleteCallback,
        configList: List<MediationConfiguration>
    ) {

        // Only configList[0] is read; an empty list fails at once, before anything is stored.
        if (configList.isEmpty()) {
            callback.onInitializationFailed("Configuration Invalid. Please check your admob mediation configuration." )
            return
        }

        Log.d("ApMediationAdapter", "initialize: Config: ${configList[0].serverParameters}")
        // Bundle.getString returns null when the key is absent, so the blank check covers both a
        // missing and an empty parameter.
        val config = configList[0].serverParameters.getString("parameter")
        if (config.isNullOrBlank()) {
            callback.onInitializationFailed("Config is missing. Please check your admob mediation configuration.")
            return
        }
        val configObj = try {
            JSONObject(config)
        } catch (e: JSONException) {
            callback.onInitializationFailed("Config is invalid. Please check your admob mediation configuration.")
            return
        }

        // optString yields an empty string rather than null for a missing key, so the blank check
        // is what rejects a config without an id.
        val configId: String? = configObj.optString("ap_config_id")
        Log.d("ApMediationAdapter", "initialize: Config ID: $configId")
        if (configId.isNullOrBlank()) {
            callback.onInitializationFailed("Config ID is missing. Please check your admob mediation configuration.")
            return
        }

        // Any Throwable from the preference steps or from starting the sync becomes an
        // initialization failure instead of propagating to the mediation SDK.
        try {
            // 1. Store the config id
            val sdkPrefs = SdkPreferences(context)
            sdkPrefs.setConfigId(configId.toString())
            // 2. Get or create deviceId
            sdkPrefs.ensureDeviceId()
            // 3. Enable debug logging if the publisher enabled it
            val isDebugMode = sdkPrefs.isPubDebugEnabled()
            // The publisher flag, set through ApMediationSdk.enableDebug, turns on debug logging.
            // The separate debugEnabled preference controls verbose logging.
            if (isDebugMode) ApLogger.enableDebugLogging()
            // 3.5 Enable verbose logging if enabled
            if (sdkPrefs.isDebugEnabled()) {
                ApLogger.enableVerboseLogging()
            }
            // 4. Sync Config
            syncConfig(context, callback)
        } catch (th: Throwable) {
            ApLogger.logError("ApMediationAdapter", "Initialization failed: $th")
            callback.onInitializationFailed("Something went wrong. Failed to sync config." )
        }

    }

    private fun syncConfig(context: Context, initializationCompleteCallback: InitializationCompleteCallback) {
        // The lambda runs whenever RemoteConfigWorker reports a result. A false result becomes an
        // initialization failure, and ad-unit loading is not attempted.
        RemoteConfigWorker.syncConfig(context) { success ->
            if (!success) {
                initializationCompleteCallback.onInitializationFailed( "Failed to sync config. Please check your admob mediation configuration.")
            } else {

                // Config synced successfully
                initializationCompleteCallback.onInitializationSucceeded()

                val parser = AdUnitParser.instance
                // getAndSet(true) lets only the first successful sync in the process launch
                // AdUnitsLoadSuspend. Later initializations skip it even if the earlier launch
                // threw, because the flag is already set.
                if (!parser.initialized.getAndSet(true)) {
                    try {
                        CoroutineScope(Dispatchers.Main).launch {
                            AdUnitsLoadSuspend(context).load()
                        }
                    } catch ( th : Throwable ) {
                        ApLogger.error(context, "ApMediationAdConfigHolder", "Failed to initialize AdUnits", th)
                        ApLogger.enqueueLog(context, "DEBUG", "ApMediationAdConfigHolder", "Failed to initialize AdUnits.")
                    }
                }

            }
        }
    }
}
