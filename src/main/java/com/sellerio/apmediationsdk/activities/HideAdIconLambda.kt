/*
 * When invoked, hides the ad icon of the given ApNIAdActivity and removes it from layout.
 */
package com.sellerio.apmediationsdk.activities

import android.view.View
import android.widget.ImageView
import com.sellerio.apmediationsdk.R

internal class HideAdIconLambda(private val activity: ApNIAdActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<ImageView>(R.id.ad_icon).visibility = View.GONE
    }
}
