/*
 * Turns the system's close-system-dialogs broadcast into home-key callbacks. A caller sets a
 * listener, which also builds the inner receiver. It then calls startWatch to register that
 * receiver on the stored context and stopWatch to unregister it. The receiver reads the
 * broadcast's reason extra and calls onHomePressed for "homekey" and onHomeLongPressed for
 * "recentapps". Calls must follow that order: until a listener is set no receiver exists, and both
 * watch methods do nothing.
 */
package evvero.mobile.modules;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

public class HomeWatcher {
    static final String TAG = "SingaporeMap";

    private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private InnerReceiver mReceiver;


    public HomeWatcher(Context context) {
        mContext = context;
        // The filter matches only this one action, so onReceive sees no other intents.
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * set on home press listener
     * @param listener listener for call back
     */
    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        // Creating the receiver here is what enables startWatch; before this call mReceiver is
        // null.
        mReceiver = new InnerReceiver();
    }

    /**
     * start watch
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public void startWatch() {
        if (mReceiver != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The flags overload exists from API 33; RECEIVER_NOT_EXPORTED stops other apps
                // from delivering to this receiver, while system broadcasts still arrive.
                mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, mFilter);
            }

            Log.d(TAG, "start home watcher");
        }
    }

    /**
     * stop watch
     */
    public void stopWatch() {
        if (mReceiver != null) {
            // This is only valid after startWatch, because unregistering a receiver that is not
            // registered throws IllegalArgumentException.
            mContext.unregisterReceiver(mReceiver);
            Log.d(TAG, "stop home watcher");
        }
    }

    /**
     * listener on home key click
     */
    public interface OnHomePressedListener {
        public void onHomePressed();
        public void onHomeLongPressed();
    }

    /**
     * inner class
     * broadcast receiver to handle the reason of the Intent ACTION_CLOSE_SYSTEM_DIALOGS
     */
    class InnerReceiver extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

                // Broadcasts without a reason extra are ignored. Other reasons such as
                // "globalactions" are logged but reach no callback.
                if (reason != null) {
                    Log.e(TAG, "action:" + action + ",reason:" + reason);

                    if (mListener != null) {
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                            // short home key pressed
                            mListener.onHomePressed();
                        } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                            // long home key pressed
                            mListener.onHomeLongPressed();
                        }
                    }
                }
            }
        }
    }
}
