package com.sellerio.apmediationsdk

/**
 * Told once whether the remote config sync succeeded (true also when an older synced config is
 * reused).
 */
typealias ConfigSyncListener = (Boolean) -> Unit
