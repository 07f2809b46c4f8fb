/*
 * Restores the ad units that a config sync saved in the "ApMediationSdkSettings" preferences, and
 * starts loading some of them early. Each of the three JSON strings goes through
 * AdUnitParser.parseAdUnit, which picks one unit by weight. The pick is stored in AdUnitParser's
 * shared fields, so the later getters reuse it instead of drawing again. Interstitial and rewarded
 * picks may then start a load with a null listener, but only when isInSample accepts the unit's
 * isQuickLoadEnabled value. The banner pick is only stored.
 */
package com.sellerio.apmediationsdk.admob

import android.content.Context
import com.sellerio.apmediationsdk.ApMediationUtils
import com.sellerio.apmediationsdk.common.IntArrayUtils
import com.sellerio.apmediationsdk.interstitial.InterstitialAdManager
import com.sellerio.apmediationsdk.interstitial.InterstitialManager
import com.sellerio.apmediationsdk.interstitial.NativeAdManager
import com.sellerio.apmediationsdk.rewarded.RewardedAdLoadManager
import com.sellerio.apmediationsdk.rewarded.RewardedAdShowManager

class AdUnitsLoadSuspend(
    private val context: Context
) {
    fun load() {
        val sp = context.getSharedPreferences(
            "ApMediationSdkSettings",
            Context.MODE_PRIVATE
        )
        var adUnits = sp.getString(
            "iAdUnits",
            ""
        ).orEmpty()
        if (adUnits.isNotBlank()) {
            // A blank string leaves the previous pick in place, but a string that parses to no
            // valid unit sets the field to null, and no load starts.
            AdUnitParser.interstitialAdUnit = AdUnitParser.parseAdUnit(adUnits)
            AdUnitParser.interstitialAdUnit?.takeIf {
                ApMediationUtils.isInSample(it.isQuickLoadEnabled)
            }?.apply {
                // The value decrementNonZero returns for coreAdTypeValue picks the loader: 2, 0
                // and 4 each start a different manager, and any other value starts nothing.
                when (IntArrayUtils.decrementNonZero(coreAdTypeValue)) {
                    2 -> AdUnitParser.interstitialAdUnit?.let {
                        InterstitialManager.loadAd(context, it, null)
                    }
                    0 -> AdUnitParser.interstitialAdUnit?.let {
                        InterstitialAdManager.load(context, it, null)
                    }
                    4 -> AdUnitParser.interstitialAdUnit?.let {
                        NativeAdManager.loadAd(context, it, null)
                    }
                }
            }
        }

        adUnits = sp.getString(
            "rAdUnits",
            ""
        ).orEmpty()
        if (adUnits.isNotBlank()) {
            AdUnitParser.rewardedAdUnit = AdUnitParser.parseAdUnit(adUnits)
            AdUnitParser.rewardedAdUnit?.takeIf {
                ApMediationUtils.isInSample(it.isQuickLoadEnabled)
            }?.apply {
                // For rewarded, only results 2 and 0 start anything, and 0 goes through the show
                // manager's displayAd rather than a load call.
                when (IntArrayUtils.decrementNonZero(coreAdTypeValue)) {
                    2 -> AdUnitParser.rewardedAdUnit?.let {
                        RewardedAdLoadManager.loadAd(context, it, null)
                    }
                    0 -> AdUnitParser.rewardedAdUnit?.let {
                        RewardedAdShowManager.displayAd(context, it, null)
                    }
                }
            }
        }

        adUnits = sp.getString(
            "bAdUnits",
            ""
        ).orEmpty()
        if (adUnits.isNotBlank()) {
            AdUnitParser.bannerAdUnit = AdUnitParser.parseAdUnit(adUnits)
        }
    }
}
