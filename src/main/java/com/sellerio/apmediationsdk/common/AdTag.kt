/*
 * Pairs an ad tag with the weight used when choosing among tags.
 */
package com.sellerio.apmediationsdk.common

data class AdTag(val tag: String, val weight: Int)
