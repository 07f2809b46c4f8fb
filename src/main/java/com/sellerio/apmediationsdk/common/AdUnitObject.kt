/*
 * Holds one ad unit's settings and picks one of its tags at random, in proportion to each tag's
 * weight. Equality, hashing and the text form cover every constructor value except adExpiry, which
 * is taken but not stored; hashCode and toString use the fixed 3_000_000 in its place.
 */
package com.sellerio.apmediationsdk.common

class AdUnitObject(
        val placementId: String,
        val gamTag: ArrayList<AdTag>,
        val weight: Int,
        val coreAdType: Int,
        adExpiry: Int,
        var tTime: Int,
        var isQuickLoadEnabled: Int,
        var isTVisible: Int,
        var nativeAdUnitTag: ArrayList<AdTag>,
        var nativeAdEnabled: Int
) {
    /**
     * An ad unit as the config lists it; its timer, quick-load and native settings start at 0 and
     * the parser sets them afterwards.
     */
    constructor(placementId: String, gamTagIds: ArrayList<AdTag>, weight: Int, adType: Int) :
            this(placementId, gamTagIds, weight, adType, 3_000_000, 0, 0, 0, ArrayList<AdTag>(), 0)

    fun chooseWeightedTag(): String {
        // An empty list returns an empty tag here instead of reaching gamTag[0] below.
        if (gamTag.isEmpty()) {
            return ""
        }

        var totalWeight = 0
        for (tag in gamTag) {
            // Only positive weights count toward the total, each scaled by ten; for example,
            // weights A=2, B=0, C=3 give a total of 50.
            if (tag.weight > 0) {
                totalWeight += tag.weight * 10
            }
        }

        // The range excludes totalWeight, so the target always falls within some tag's share.
        val target = if (totalWeight > 0) (0 until totalWeight).random() else 0
        var currentWeight = 0
        for (item in gamTag) {
            currentWeight += item.weight * 10
            // Continuing the example, the running totals are 20, 20 and 50: targets 0..19 pick A,
            // targets 20..49 pick C, and B, with weight 0, is never picked.
            if (currentWeight > target) {
                return item.tag
            }
        }

        // Reached when no weight is positive; the first tag is returned.
        return gamTag[0].tag
    }

    /**
     * Maps coreAdType 0 to 3 onto 1 to 4; any other value, negative ones included, gives 5.
     */
    val coreAdTypeValue: Int get() {
        return when (coreAdType) {
            0 -> 1
            1 -> 2
            2 -> 3
            3 -> 4
            else -> 5
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdUnitObject) return false

        if (placementId != other.placementId) return false
        // List equality compares the AdTag entries in order, using the data class equals.
        if (gamTag != other.gamTag) return false
        if (weight != other.weight) return false
        if (coreAdType != other.coreAdType) return false
        if (tTime != other.tTime) return false
        if (isQuickLoadEnabled != other.isQuickLoadEnabled) return false
        if (isTVisible != other.isTVisible) return false
        if (nativeAdUnitTag != other.nativeAdUnitTag) return false
        if (nativeAdEnabled != other.nativeAdEnabled) return false

        return true
    }

    /**
     * Uses the same fields as equals, so equal objects hash alike; the constant term never varies
     * between objects.
     */
    override fun hashCode(): Int {
        var result = placementId.hashCode()
        result = 31 * result + gamTag.hashCode()
        result = 31 * result + weight
        result = 31 * result + coreAdType
        result = 31 * result + 3_000_000
        result = 31 * result + tTime
        result = 31 * result + isQuickLoadEnabled
        result = 31 * result + isTVisible
        result = 31 * result + nativeAdUnitTag.hashCode()
        result = 31 * result + nativeAdEnabled
        return result
    }

    override fun toString(): String {
        return "AdUnitObject(" +
                "placementId=$placementId, " +
                "gamTag=$gamTag, " +
                "weight=$weight, " +
                "coreAdType=$coreAdType, " +
                "adExpiry=3000000, " +
                "tTime=$tTime, " +
                "isQuickLoadEnabled=$isQuickLoadEnabled, " +
                "isTVisible=$isTVisible, " +
                "nativeAdUnitTag=$nativeAdUnitTag, " +
                "nativeAdEnabled=$nativeAdEnabled" +
                ")"
    }
}
