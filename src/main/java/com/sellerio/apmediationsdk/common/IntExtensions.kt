package com.sellerio.apmediationsdk.common

/**
 * Kotlin form of IntArrayUtils.decrementNonZero.
 */
fun Int.decrementNonZero(): Int = IntArrayUtils.decrementNonZero(this)
