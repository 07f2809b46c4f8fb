/*
 * Shows the traffic alert layout and tells its host when it first resumes after attaching. The
 * host context must implement OnTrafficAlertFragmentInteractionListener; on attach the fragment
 * asks it for a TrafficAlertFragmentCallback, and onResume fires onSetupLayoutComplete on that
 * callback once, guarded by layoutReady, which onAttach resets.
 */
package evvero.mobile.modules.trafficcamera;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import evvero.mobile.R;

public class TrafficAlertFragment extends Fragment {
    private Context mContext;
    private String mCountryCode;
    private Activity mActivity;

    private OnTrafficAlertFragmentInteractionListener mListener;
    private TrafficAlertFragmentCallback mCallback;

    /**
     * False after each attach, then set true the first time onResume notifies the callback, so
     * later resumes stay silent.
     */
    private boolean layoutReady = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.traffic_alert_fragment, container, false);

        return v;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        mContext = context;
        // Resetting here lets a fragment that is detached and attached again notify its callback
        // anew.
        layoutReady = false;

        if (context instanceof OnTrafficAlertFragmentInteractionListener) {
            mListener = (OnTrafficAlertFragmentInteractionListener) context;
            mCallback = mListener.onAttachTrafficAlertFragment();

        } else {
            // Attaching to a host without the listener throws at once instead of leaving mCallback
            // null.
            throw new RuntimeException(context.toString() + " must implement OnTrafficAlertFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mCallback != null) {
            // notify only once per attach
            if(layoutReady == false) {
                layoutReady = true;
                mCallback.onSetupLayoutComplete();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mContext = null;

    }

    public interface TrafficAlertFragmentCallback {
        public void onSetupLayoutComplete();
    }

    public interface OnTrafficAlertFragmentInteractionListener {
        public TrafficAlertFragmentCallback onAttachTrafficAlertFragment();
    }
}
