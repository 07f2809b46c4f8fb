package evvero.mobile.modules.offlinemap;

import evvero.mobile.modules.SDActivity;

/**
 * The offline map screen. Only its type is used in this code base: HomeWatcherApiHelper
 * registers broadcast receivers on it. Nothing starts it, so it has no content of its own.
 */
public class OfflineMapActivity extends SDActivity {
}
