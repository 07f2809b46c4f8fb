package com.sellerio.apmediationsdk.admob

import android.content.Context
import com.sellerio.apmediationsdk.SdkPreferences
import com.sellerio.apmediationsdk.common.AdTag
import com.sellerio.apmediationsdk.common.AdUnitObject
import org.json.JSONArray
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * This class contains a reference to the APMediation ad unit and parses
 * ad unit settings retrieved as a string Json array
 */
object AdUnitParser {
    /**
     * Object reference to the config retrieved from the ad unit; if not null,
     * this ad unit will be used to cache ad units before the request is made by
     * the AdMobs' SDK
     */
    @JvmStatic
    var interstitialAdUnit: AdUnitObject? = null
    /**
     * Object reference to the config retrieved from the ad unit; if not null,
     * this ad unit will be used to cache ad units before the request is made by
     * the AdMobs' SDK
     */
    @JvmStatic
    var rewardedAdUnit: AdUnitObject? = null
    /**
     * Object reference to the config retrieved from the banner ad unit
     */
    @JvmStatic
    var bannerAdUnit: AdUnitObject? = null

    @JvmStatic
    val initialized = AtomicBoolean(false)

    /**
     * This object, for callers that take the parser as a value.
     */
    val instance: AdUnitParser get() = this

    /**
     * The ad unit of each format: the one already picked, else one picked from the units the
     * last config sync stored. Null when the config has none.
     */
    fun getBannerAdUnit(context: Context): AdUnitObject? =
        bannerAdUnit ?: storedAdUnit(context, "bAdUnits")?.also { bannerAdUnit = it }

    fun getInterstitialAdUnit(context: Context): AdUnitObject? =
        interstitialAdUnit ?: storedAdUnit(context, "iAdUnits")?.also { interstitialAdUnit = it }

    fun getRewardedAdUnit(context: Context): AdUnitObject? =
        rewardedAdUnit ?: storedAdUnit(context, "rAdUnits")?.also { rewardedAdUnit = it }

    private fun storedAdUnit(context: Context, key: String): AdUnitObject? =
        parseAdUnit(SdkPreferences(context).prefs.getString(key, "").orEmpty())

    val interstitialAttempts = AtomicInteger(0)
    val rewardedAttempts = AtomicInteger(0)
    val bannerAttempts = AtomicInteger(0)

    /**
     * @return an instance of the APMediation [AdUnitObject] generated from a Json string retrieved from the application [SharedPreferences]
     */
    fun parseAdUnit(adUnitsJSONArray: String): AdUnitObject? {
        // Null is returned for blank input, JSON that is not an array, an empty array, or an array
        // with no usable entry.
        if (adUnitsJSONArray.isBlank()) return null

        lateinit var jsonArray: JSONArray
        try {
            jsonArray = JSONArray(adUnitsJSONArray)
        } catch (e: Exception) {
            return null
        }

        if (jsonArray.length() == 0) return null

        val adUnits = ArrayList<AdUnitObject>()
        for (i in 0 until jsonArray.length()) {
            var adUnit: AdUnitObject? = null
            // A non-object element throws JSONException out of this method. Only the array parse
            // itself is caught.
            val jsonObject = jsonArray.getJSONObject(i)
            if (!jsonObject.has("gamTagId")
                || !jsonObject.has("weight")
                || !jsonObject.has("pid")
                || !jsonObject.has("adType")) continue

            val gamTagJsonString = jsonObject.getString("gamTagId")
            // An entry is skipped if its gamTagId is not a JSON array or yields no valid tag.
            val gamTagIdsList = parseWeightedIds(gamTagJsonString) ?: continue
            if (gamTagIdsList.isEmpty()) continue

            val pId = jsonObject.getString("pid")
            // getString and getInt throw if a field has the wrong type, so one bad entry aborts
            // the whole parse.
            val adType = jsonObject.getInt("adType")
            val weight = jsonObject.getInt("weight")

            // An entry is kept only with a non-blank pid, an adType in 0..2 and a positive weight.
            if (pId.isNotBlank() && adType in 0..2 && weight > 0) {
                adUnit = AdUnitObject(
                    placementId = pId,
                    gamTagIds = gamTagIdsList,
                    weight = weight,
                    adType = adType
                )
                // tTime is kept only within 1000..60000; anything else becomes 0. For example, 500
                // gives 0 and 5000 stays 5000.
                adUnit.tTime = jsonObject.optInt("tTime", 0).run {
                    if (this in 1000..60000) this else 0
                }
                adUnit.isTVisible = jsonObject.optInt("tVisible", 0)
                adUnit.isQuickLoadEnabled = jsonObject.optInt("isQuickLoadEnabled", 0)
                // A missing nativeAdId makes optString return "", which gives an empty list rather
                // than null.
                adUnit.nativeAdUnitTag = parseWeightedIds(jsonObject.optString("nativeAdId")) ?: ArrayList()
                adUnit.nativeAdEnabled = jsonObject.optInt("nativeAdEnabled", 0)
            }
            adUnit?.let { adUnits.add(it) }
        }

        if (adUnits.isNotEmpty()) {
            //create a range of <= 'maxWeight' to divide ad-units by their weights
            val maxWeight: Int = adUnits.map { it.weight }.sum()

            // This is a weighted pick. With weights 3 and 1, maxWeight is 4: draws 1..3 return the
            // first unit and 4 returns the second, so 75% against 25%.
            val randomAdUnitBasedOnWeight = (1..maxWeight).random()
            var min = 0

            adUnits.forEach {
                val max = min + it.weight

                if (randomAdUnitBasedOnWeight <= max) {
                    return@parseAdUnit it
                }

                min = max
            }
        }

        return null
    }

    /**
     * Returns null for blank or non-array input. Otherwise it returns the tags that have a
     * non-blank adUnitId and a positive weight; the list may be empty. A non-object element
     * throws.
     */
    fun parseWeightedIds(adUnitIds: String): ArrayList<AdTag>? {
        if (adUnitIds.isBlank()) return null
        lateinit var jsonArray: JSONArray
        try {
            jsonArray = JSONArray(adUnitIds)
        } catch (e: Exception) {
            return null
        }
        val adTagList = ArrayList<AdTag>()
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            val adUnitId = jsonObject.optString("adUnitId")
            val weight = jsonObject.optInt("weight", 0)
            if (adUnitId.isNotBlank() && weight > 0) {
                adTagList.add(AdTag(adUnitId, weight))
            }
        }
        return adTagList
    }
}
