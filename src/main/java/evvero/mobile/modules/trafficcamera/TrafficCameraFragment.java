/*
 * Drives a traffic-camera screen: a row of eight area buttons picks a camera page that is loaded
 * into a WebView, and each pick also replaces the small ad banner. The host activity must
 * implement the interaction listener; onAttach gets the callback from it, and onResume reports
 * layout completion once per attach. The area list, button listeners and first banner are only set
 * up when initData runs, and setButton can then select an area by simulating a button click. Taps
 * on links inside the page either open externally or start the map activity with a pin built from
 * the link's query parameters.
 */
package evvero.mobile.modules.trafficcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import evvero.mobile.R;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.locationdetail.trafficcam.TrafficCameraLocationDetailActivityV2;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.modules.sdmob.SmallBanner;
import evvero.mobile.sd.SdMob;
import evvero.mobile.service.URLFactory;

public class TrafficCameraFragment extends Fragment {

    //Interface
    public interface OnTrafficCameraFragmentInteractionListener {
        /**
         * Called once on every attach; the returned callback is kept in mCallback and decides
         * whether onResume signals the host or finishes the activity.
         */
        TrafficCameraFragmentCallback onAttachTrafficCameraFragment();
    }
    public interface TrafficCameraFragmentCallback{
        /**
         * Fired from onResume only on the first resume after each attach; until initData runs, the
         * buttons and web view have no listeners and the area list is unset.
         */
        void onSetupLayoutComplete();
        void onForceClose();
    }

    //Main Properties
    private WebView mWebView;
    /**
     * Container that SmallBanner.createAdManagerBanner fills with the ad view each time a new
     * banner is created.
     */
    private RelativeLayout mSdSmallBanner;
    private View mBannerContainer;

    //Buttons
    private RelativeLayout buttonCW;
    private RelativeLayout buttonSEN;
    private RelativeLayout buttonECP;
    private RelativeLayout buttonBKE;
    private RelativeLayout buttonCTE;
    private RelativeLayout buttonPIE;
    private RelativeLayout buttonKJE;
    private RelativeLayout buttonKPE;

    //Text View
    private TextView textCW;
    private TextView textSEN;
    private TextView textECP;
    private TextView textBKE;
    private TextView textCTE;
    private TextView textPIE;
    private TextView textKJE;
    private TextView textKPE;

    //Context And Activity Save
    private Activity mActivity;
    private Context mContext;

    //List Area Save
    private ArrayList<TrafficArea> mAreaList;

    //Country Code save
    private String mCountryCode;

    //Listener and Callback
    private boolean layoutReady=false;
    /**
     * layoutReady, just above, is reset in onAttach, which makes onSetupLayoutComplete a one-shot
     * per attach rather than per resume.
     */
    private OnTrafficCameraFragmentInteractionListener mListener;
    private TrafficCameraFragmentCallback mCallback;

    //---------- Super -----------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(
                R.layout.traffic_camera_fragment, container, false);
        // View references are cached here, and initData and setButton cache them again from
        // getView so they always point at the fragment's current view.
        createViewExt(rootView);
        return rootView;
    }

    /**
     * Looks up every button, label, the web view and the banner views by id; it must run before
     * any listener is wired or any reset or highlight is drawn, since those read these fields.
     */
    private void createViewExt(View rootView){
        buttonCW = (RelativeLayout)rootView.findViewById(R.id.buttonCW);
        buttonSEN = (RelativeLayout)rootView.findViewById(R.id.buttonSEN);
        buttonECP = (RelativeLayout)rootView.findViewById(R.id.buttonECP);
        buttonBKE = (RelativeLayout)rootView.findViewById(R.id.buttonBKE);
        buttonCTE = (RelativeLayout)rootView.findViewById(R.id.buttonCTE);
        buttonPIE = (RelativeLayout)rootView.findViewById(R.id.buttonPIE);
        buttonKJE = (RelativeLayout)rootView.findViewById(R.id.buttonKJE);
        buttonKPE = (RelativeLayout)rootView.findViewById(R.id.buttonKPE);

        textCW = (TextView) rootView.findViewById(R.id.textCW);
        textSEN = (TextView) rootView.findViewById(R.id.textSEN);
        textECP = (TextView) rootView.findViewById(R.id.textECP);
        textBKE = (TextView) rootView.findViewById(R.id.textBKE);
        textCTE = (TextView) rootView.findViewById(R.id.textCTE);
        textPIE = (TextView) rootView.findViewById(R.id.textPIE);
        textKJE = (TextView) rootView.findViewById(R.id.textKJE);
        textKPE = (TextView) rootView.findViewById(R.id.textKPE);

        mWebView = (WebView) rootView.findViewById(R.id.traffic_web_view);
        mSdSmallBanner = (RelativeLayout)rootView.findViewById(R.id.view_sdmob);
        mBannerContainer = (LinearLayout)rootView.findViewById(R.id.layout_banner_container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no callback the fragment cannot work: it finishes the host activity, or throws if
        // no activity was recorded at attach time.
        if (mCallback == null){
            if (mActivity == null){
                throw new RuntimeException("Activiy and callback in Direction Route Summary is NULL");
            }else{
                mActivity.finish();
            }
        }
        if (mCallback != null){
            // layoutReady keeps this from firing again when the fragment is paused and resumed
            // without being reattached.
            if(!layoutReady){
                layoutReady = true;
                mCallback.onSetupLayoutComplete();
            }
        }
    }

    //---------- Methods ---------------------------------------------------------------------------
    private void onEvent(){

        // Every button handler follows the same steps: load its area index, reset all buttons,
        // highlight itself, stop the old banner's reloading and create a new banner. Indices
        // follow the area list order, CW 0, ECP 1, BKE 2, CTE 3, PIE 4, KJE 5, KPE 6, SEN 7, not
        // the order the buttons are declared.
        buttonCW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadWebView(0);
                // The reset must come before the highlight below, or the selected button would be
                // repainted with the unselected look.
                resetButtonView();
                buttonCW.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.rectangle_shape_fill));
                textCW.setTextColor(Color.parseColor("#FFFFFF"));
                if(mCurrentSmallBanner!=null){
                    // The old banner is told to stop reloading before the reference is replaced,
                    // so only the newest banner keeps refreshing.
                    mCurrentSmallBanner.setStopReload(true);
                }
                mCurrentSmallBanner = SmallBanner.createAdManagerBanner(mContext,mSdSmallBanner,SdMob.ad_manager_traffic_camera);
            }
        });

        buttonECP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadWebView(1);
                resetButtonView();
                buttonECP.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.rectangle_shape_fill));
                textECP.setTextColor(Color.parseColor("#FFFFFF"));
                if(mCurrentSmallBanner!=null){
                    mCurrentSmallBanner.setStopReload(true);
                }
                mCurrentSmallBanner = SmallBanner.createAdManagerBanner(mContext,mSdSmallBanner,SdMob.ad_manager_traffic_camera);
            }
        });

        buttonBKE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadWebView(2);
                resetButtonView();
                buttonBKE.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.rectangle_shape_fill));
                textBKE.setTextColor(Color.parseColor("#FFFFFF"));
                if(mCurrentSmallBanner!=null){
                    mCurrentSmallBanner.setStopReload(true);
                }
                mCurrentSmallBanner = SmallBanner.createAdManagerBanner(mContext,mSdSmallBanner,SdMob.ad_manager_traffic_camera);
            }
        });

        buttonCTE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadWebView(3);
                resetButtonView();
                buttonCTE.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.rectangle_shape_fill));
                textCTE.setTextColor(Color.parseColor("#FFFFFF"));
                if(mCurrentSmallBanner!=null){
                    mCurrentSmallBanner.setStopReload(true);
                }
                mCurrentSmallBanner = SmallBanner.createAdManagerBanner(mContext,mSdSmallBanner,SdMob.ad_manager_traffic_camera);
            }
        });

        buttonPIE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadWebView(4);
                resetButtonView();
                buttonPIE.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.rectangle_shape_fill));
                textPIE.setTextColor(Color.parseColor("#FFFFFF"));
                if(mCurrentSmallBanner!=null){
                    mCurrentSmallBanner.setStopReload(true);
                }
                mCurrentSmallBanner = SmallBanner.createAdManagerBanner(mContext,mSdSmallBanner,SdMob.ad_manager_traffic_camera);
            }
        });

        buttonKJE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadWebView(5);
                resetButtonView();
                buttonKJE.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.rectangle_shape_fill));
                textKJE.setTextColor(Color.parseColor("#FFFFFF"));
                if(mCurrentSmallBanner!=null){
                    mCurrentSmallBanner.setStopReload(true);
                }
                mCurrentSmallBanner = SmallBanner.createAdManagerBanner(mContext,mSdSmallBanner,SdMob.ad_manager_traffic_camera);
            }
        });

        buttonKPE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadWebView(6);
                resetButtonView();
                buttonKPE.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.rectangle_shape_fill));
                textKPE.setTextColor(Color.parseColor("#FFFFFF"));
                if(mCurrentSmallBanner!=null){
                    mCurrentSmallBanner.setStopReload(true);
                }

                mCurrentSmallBanner = SmallBanner.createAdManagerBanner(mContext,mSdSmallBanner,SdMob.ad_manager_traffic_camera);
            }
        });

        buttonSEN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SEN maps to the last area index, 7, so it only loads when the area list has at
                // least eight entries.
                loadWebView(7);
                resetButtonView();
                buttonSEN.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.rectangle_shape_fill));
                textSEN.setTextColor(Color.parseColor("#FFFFFF"));
                if(mCurrentSmallBanner!=null){
                    mCurrentSmallBanner.setStopReload(true);
                }
                mCurrentSmallBanner = SmallBanner.createAdManagerBanner(mContext,mSdSmallBanner,SdMob.ad_manager_traffic_camera);
            }
        });

        // Loading errors and link taps inside the camera page are handled by this client for as
        // long as the web view lives.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // mContext is cleared in onDetach, so errors that arrive after detaching show no
                // toast.
                if(mContext!=null){
                    Toast.makeText(mContext, "No internet connection, tap refresh to try again", Toast.LENGTH_SHORT).show();
                }

            }

            public boolean shouldOverrideKeyEvent(WebView view) {
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links under the partner site's address, over either http or https, are handed to
                // whatever app handles ACTION_VIEW, and the web view stays on the current page.
                if(url.startsWith("http://www.partner-site.example/") || url.startsWith("https://www.partner-site.example/")){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(i);
                }else{
                    // Any other link is treated as a camera location, and its query parameters
                    // become the map pin and the location record.
                    Uri Murl = Uri.parse(url);
                    // The link must carry numeric x and y query parameters. A link with a missing
                    // or non-numeric value is ignored.
                    double x;
                    double y;
                    try {
                        x = Double.parseDouble(Murl.getQueryParameter("x"));
                        y = Double.parseDouble(Murl.getQueryParameter("y"));
                    } catch (NumberFormatException | NullPointerException e) {
                        return true;
                    }
                    String location = Murl.getQueryParameter("v");
                    // The category is fixed for every camera link and is not read from the URL.
                    String category = "1118";

                    // Missing query parameters are stored as null values in the map; only x and y
                    // are checked before this point.
                    HashMap<String,String> hashMap = new HashMap<String,String>();
                    hashMap.put("pid",Murl.getQueryParameter("pid"));
                    hashMap.put("aid",Murl.getQueryParameter("aid"));
                    hashMap.put("cat", category);
                    hashMap.put("country",Murl.getQueryParameter("country"));
                    hashMap.put("v", location);
                    hashMap.put("a",Murl.getQueryParameter("a"));
                    hashMap.put("x",Murl.getQueryParameter("x"));
                    hashMap.put("y",Murl.getQueryParameter("y"));
                    // The link's img parameter is appended to a fixed image-service prefix to form
                    // the picture URL for the location record.
                    hashMap.put("img", "https://www.maps-portal.example/stock_images/travel/simg.php?r=" + Murl.getQueryParameter("img"));
                    LocationBusinessServiceOutput data = new LocationBusinessServiceOutput(hashMap);
                    // The record is filled from the map before it is parcelled into the intent.
                    data.populateData();
                    Intent i = new Intent(view.getContext(), MapActivity.class);
                    i.putExtra("data", (Parcelable)data);
                    i.putExtra("pinTitle", location);
                    // x is passed as the longitude and y as the latitude.
                    i.putExtra("pinLongitude", x);
                    i.putExtra("pinLatitude", y);
                    i.putExtra("pinActivityClass", TrafficCameraLocationDetailActivityV2.class);
                    // CLEAR_TASK together with NEW_TASK clears the current task, so the map
                    // activity starts in place of the host activity and this fragment.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    view.getContext().startActivity(i);
                }
                // Returning true in every branch, including the ignored bad-coordinate case, keeps
                // the web view from navigating to any tapped link itself.
                return true;
            }
        });
    }

    /**
     * Must follow attachment and view creation: it stores the country code, builds the area list
     * that loadWebView reads, creates the first banner and wires every listener.
     */
    public void initData(Context context,String code){
        mContext = context;
        // getView returns null before onCreateView or after the view is destroyed; in that case
        // the host activity is finished instead.
        View rootView = getView();
        if(rootView!=null){
            createViewExt(rootView);
            mCountryCode = code;
            // Clicking a button before this assignment would make loadWebView read a null list.
            mAreaList = AreaList.getAreaList(mCountryCode);
            mCurrentSmallBanner = SmallBanner.createAdManagerBanner(mContext,mSdSmallBanner,SdMob.ad_manager_traffic_camera);
            onEvent();
        }else{
            if (mContext != null){
                ((Activity)mContext).finish();
            }else{
                throw new RuntimeException("Activity and context in Traffic Camera Fragment is NULL");
            }
        }
    }

    /**
     * Restores the unselected background and text color on all eight buttons so that only the
     * button highlighted afterwards stands out.
     */
    private void resetButtonView(){
        buttonCW.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.rectangle_shape));
        buttonSEN.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.rectangle_shape));
        buttonECP.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.rectangle_shape));
        buttonBKE.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.rectangle_shape));
        buttonCTE.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.rectangle_shape));
        buttonPIE.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.rectangle_shape));
        buttonKJE.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.rectangle_shape));
        buttonKPE.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.rectangle_shape));
        textCW.setTextColor(Color.parseColor("#349934"));
        textSEN.setTextColor(Color.parseColor("#349934"));
        textECP.setTextColor(Color.parseColor("#349934"));
        textBKE.setTextColor(Color.parseColor("#349934"));
        textCTE.setTextColor(Color.parseColor("#349934"));
        textPIE.setTextColor(Color.parseColor("#349934"));
        textKJE.setTextColor(Color.parseColor("#349934"));
        textKPE.setTextColor(Color.parseColor("#349934"));
    }

    /**
     * ButtonId picks which button to click programmatically, and that button's own handler then
     * chooses the area index; ids outside 0 to 7 do nothing. For example, ButtonId 1 clicks SEN,
     * which loads area index 7. Listeners exist only after initData, so calling this earlier
     * changes nothing.
     */
    public void setButton(Context context,int ButtonId){
        mContext = context;
        View rootView = getView();
        if(rootView!=null){
            createViewExt(rootView);
            switch (ButtonId){
                case 0:buttonCW.performClick();break;
                case 1:buttonSEN.performClick();break;
                case 2:buttonECP.performClick();break;
                case 3:buttonBKE.performClick();break;
                case 4:buttonCTE.performClick();break;
                case 5:buttonPIE.performClick();break;
                case 6:buttonKJE.performClick();break;
                case 7:buttonKPE.performClick();break;
                default:break;
            }
        }else{
            if (mContext != null){
                ((Activity)mContext).finish();
            }else{
                throw new RuntimeException("Activity and context in Traffic Camera Fragment is NULL");
            }
        }
    }

    /**
     * Indices past the end of the list are skipped silently; with a five-area list, for example,
     * the KJE (5), KPE (6) and SEN (7) buttons change the highlight and banner but load no page.
     */
    private void loadWebView(int index){
        if (index < mAreaList.size()){
            TrafficArea trafficArea = mAreaList.get(index);
            // For country code "id" the area title is passed in both the first and second
            // positions; every other country passes the area type first.
            if ("id".equals(mCountryCode)){
                mWebView.loadUrl(URLFactory.createURLTrafficCamera(trafficArea.title, trafficArea.title, mCountryCode));
            }else{
                mWebView.loadUrl(URLFactory.createURLTrafficCamera(trafficArea.type, trafficArea.title, mCountryCode));
            }
        }
    }

    /**
     * The banner currently shown; each new selection replaces it, and onDetach stops its
     * reloading.
     */
    private SmallBanner mCurrentSmallBanner;

    //---------- Activity Contact ------------------------------------------------------------------
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
        // Clearing the flag lets onResume signal layout completion again after a reattach.
        layoutReady = false;

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (context instanceof OnTrafficCameraFragmentInteractionListener) {
            mListener = (OnTrafficCameraFragmentInteractionListener) context;
            // The callback is fetched here, before any resume, so onResume can rely on it being
            // set for a listener-implementing host.
            mCallback = mListener.onAttachTrafficCameraFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnTrafficCameraFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Stopping the banner's reload and the web view's loading means no work keeps running for
        // this fragment once it is detached.
        if(mCurrentSmallBanner!=null){
            mCurrentSmallBanner.setStopReload(true);
        }
        mWebView.stopLoading();
        mListener = null;
        // Clearing mContext also turns off the error toast in the web view client.
        mContext = null;
        super.onDetach();
    }
}
