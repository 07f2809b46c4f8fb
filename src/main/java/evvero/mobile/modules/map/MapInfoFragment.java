/*
 * Shows the title of one map item and a row of action buttons chosen by the item's type and
 * category, and passes user actions to the hosting activity through a callback. onAttach gets that
 * callback from the host, onCreate reads the item from the arguments, and onCreateView binds the
 * views, wires the click listeners and calls loadOutput. loadOutput hides the action buttons, sets
 * the title and calls createDetailsIntent, which shows the buttons that fit, picks the detail
 * screen in pinClass and reports fragmentInfoReady. setSearchServiceOutput swaps in a new item
 * later and runs the same path again. isInfoDirectory switches between a plain action row and a
 * directory-info row, and checkSaveIcon updates the favorite icon in whichever row is active.
 */
package evvero.mobile.modules.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;

import evvero.mobile.R;
import evvero.mobile.core.SDStory;
import evvero.mobile.core.StringTools;
import evvero.mobile.core.ui.UIHelper;
import evvero.mobile.modules.businessdetail.BusinessDetailActivityV3;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.direction.DirectionActivity;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.modules.locationdetail.bus.BusArrivalActivityV2;
import evvero.mobile.modules.locationdetail.bus.BusRouteActivity;
import evvero.mobile.modules.locationdetail.businessin.BusinessInActivityV2;
import evvero.mobile.modules.locationdetail.erp.ErpDetailActivityV2;
import evvero.mobile.modules.locationdetail.expresswayexit.ExpressWayExitActivityV2;
import evvero.mobile.modules.locationdetail.trafficcam.TrafficCameraLocationDetailActivityV2;
import evvero.mobile.modules.nearby.NearbyActivityThree;
import evvero.mobile.modules.search.service.SearchServiceOutput;
import evvero.mobile.modules.share.ShareManager;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.service.URLFactory;

/**
 * Activities containing this fragment must implement the
 * {@link MapInfoFragment.OnMapInfoFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MapInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MapInfoFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the item as a Parcelable; onCreate reads it back
     * with the same key.
     */
    public static final String ARG_SEARCH_ITEM = "arg_search_item";
    public static final String ARG_BUTTON_SHARE_VISIBLE = "arg_button_share";
    public static final String ARG_BUTTON_SAVE_VISIBLE = "arg_button_save";
    public static final String ARG_BUTTON_DIRECTIONS_VISIBLE = "arg_button_directions";
    public static final String ARG_BUTTON_CALL_VISIBLE = "arg_button_call";
    public static final String ARG_BUTTON_ARRIVAL_VISIBLE = "arg_button_arrival";

    /**
     * The item on display. It is set from the arguments or by setSearchServiceOutput and cleared
     * by clearSearchServiceOutput, and loadOutput and every click handler read it.
     */
    public LocationBusinessServiceOutput searchServiceOutput;

    /**
     * Backup of the item, assigned along with searchServiceOutput. clearSearchServiceOutput leaves
     * it alone, so the Nearby button can restore the item after a clear. Nearby sets it to null
     * once it hands the item on.
     */
    public LocationBusinessServiceOutput searchServiceOutputTemp;

    private OnMapInfoFragmentInteractionListener mListener;
    /**
     * Obtained once in onAttach from the host's onAttachMapInfoFragment; requestClose,
     * requestExpand, requestCollapse and showDetails check it for null before use.
     */
    private MapInfoFragmentCallback mCallback;
    /**
     * Host context saved in onAttach and set to null in onDetach. It is cast to Activity for
     * transitions and finish, and while it is null loadOutput shows the loading text instead of
     * item content.
     */
    private Context mContext;

    private TextView mMapInfoText;
    private LinearLayout mSaveButton;
    private LinearLayout mShareButton;
    private LinearLayout buttonSaveInfo;
    private LinearLayout buttonShareInfo;
    private LinearLayout vertLineOne;
    private LinearLayout vertLineTwo;
    private LinearLayout vertLineThree;
    private LinearLayout buttonNearbyInfo;
    private LinearLayout buttonAllInfo;
    private RelativeLayout buttonAllShape;
    private RelativeLayout buttonNearbyShape;
    private ImageView buttonAllImage;
    private ImageView buttonNearbyImage;
    private TextView buttonAllText;
    private TextView buttonNearbyText;
    private ImageView buttonSaveImageWhite;
    private ImageView buttonSaveImageYellow;
    private LinearLayout mDirectionButton;
    private LinearLayout mArrivalButton;
    private LinearLayout mCallButton;
    private LinearLayout mDirectoryButton;
    private LinearLayout mRatesButton;
    private LinearLayout mListingButton;
    private LinearLayout mNearbyButton;
    private LinearLayout mDetailsButton;
    private LinearLayout mCameraButton;
    private LinearLayout mCarParkButton;
    private LinearLayout mMapButton;
    private ViewGroup mLayoutInfo;
    private FrameLayout mLayoutText;
    private ProgressBar mProgressBar;
    private ImageButton mRightButton;
    public ViewGroup mPopUpLayout;
    private View mLayoutActions;
    /**
     * Built by createDetailsIntent with the item under the "data" extra. showDetails replaces its
     * target class with pinClass before starting it.
     */
    private Intent detailsIntent;
    /**
     * Destination of the detail-style buttons. If it is null they do nothing, if it is MapActivity
     * the host is asked to toggle the map view, and any other class is started as an activity.
     */
    private Class pinClass;
    private ImageView star_green;
    private ImageView star_yellow;

    /**
     * Chooses between the directory-info row (green background, its own share, save and nearby
     * buttons, yellow or white save icon) and the plain row (white background, yellow or green
     * star). Only setSearchServiceOutput sets it.
     */
    private boolean isInfoDirectory;

    /**
     * Puts the item into the fragment arguments, which Android keeps when it re-creates the
     * fragment, so onCreate can restore it.
     */
    public static MapInfoFragment newInstance(SearchServiceOutput searchServiceOutput) {
        MapInfoFragment fragment = new MapInfoFragment();
        Bundle args = new Bundle();

        args.putParcelable(ARG_SEARCH_ITEM, searchServiceOutput);

        fragment.setArguments(args);
        return fragment;
    }

    public MapInfoFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both item fields stay null, and loadOutput shows the loading text
        // until setSearchServiceOutput provides an item.
        if (getArguments() != null) {
            searchServiceOutput = getArguments().getParcelable(ARG_SEARCH_ITEM);
            searchServiceOutputTemp = searchServiceOutput;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initLayout has to run first, because initEvent and initData dereference the view fields
        // it assigns.
        View view = inflater.inflate(R.layout.fragment_map_info, container, false);
        initLayout(view);
        initEvent();
        initData();

        return  view;
    }

    private void initData() {
        loadOutput();
    }

    private void initEvent() {
        // Share asks ShareManager to build text from the current country code and the item. When
        // the text arrives, it is shared together with the title currently shown in mMapInfoText.
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareManager.buildShareText(SDBlackboard.currentCountryCode, searchServiceOutput, new ShareManager.Callback() {
                    @Override
                    public void onShareTextGenerated(String text) {
                        ShareManager.share(getContext(), mMapInfoText.getText().toString(), text);
                    }
                });
            }
        });

        // Directory-info twin of the share button, with the same behavior.
        buttonShareInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShareManager.buildShareText(SDBlackboard.currentCountryCode, searchServiceOutput, new ShareManager.Callback() {
                    @Override
                    public void onShareTextGenerated(String text) {
                        ShareManager.share(getContext(), mMapInfoText.getText().toString(), text);
                    }
                });
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save does nothing if there is no item or the title text equals the empty string.
                // After the toggle, the icon is refreshed from the item the helper returns, and
                // the host is told through onSaveClicked.
                if(searchServiceOutput == null || mMapInfoText.getText().equals("")){
                    return;
                }
                FavoriteHelper.toggleFavorite(getActivity(), SDBlackboard.currentCountryCode, searchServiceOutput, new FavoriteHelper.FavoriteCallback() {
                    @Override
                    public void onFinished(LocationBusinessServiceOutput item, boolean flag, Exception ex) {
                        checkSaveIcon(getActivity(),item);
                        mCallback.onSaveClicked();
                    }
                });
            }
        });

        buttonSaveInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Directory-info twin of the save button: same guard, same toggle, same icon
                // refresh.
                if(searchServiceOutput == null || mMapInfoText.getText().equals("")){
                    return;
                }
                FavoriteHelper.toggleFavorite(getActivity(), SDBlackboard.currentCountryCode, searchServiceOutput, new FavoriteHelper.FavoriteCallback() {
                    @Override
                    public void onFinished(LocationBusinessServiceOutput item, boolean flag, Exception ex) {
                        checkSaveIcon(getActivity(),item);
                        mCallback.onSaveClicked();
                    }
                });
            }
        });

        mDirectionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens directions with no start point, this item as the destination and the
                // current country code. Calling overridePendingTransition(0, 0) on both sides of
                // startActivity turns off the transition animation.
                Intent intent = new Intent(getActivity(), DirectionActivity.class);
                intent.putExtra("menu_visible", false);
                intent.putExtra("startData", (Parcelable) null);
                intent.putExtra("endData", (Parcelable)searchServiceOutput);

                intent.putExtra("countryCode", SDBlackboard.currentCountryCode);

                intent.putExtra("only_backbutton", true);
                ((Activity)mContext).overridePendingTransition(0, 0);
                mContext.startActivity(intent);
                ((Activity)mContext).overridePendingTransition(0, 0);

            }
        });

        mNearbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the host to close the info panel first. If the item was cleared while the
                // backup still holds it, the backup is restored before the coordinates are chosen.
                requestClose();
                Intent intent = new Intent(getActivity(), NearbyActivityThree.class);
                if(searchServiceOutput == null && searchServiceOutputTemp != null){
                    searchServiceOutput = searchServiceOutputTemp;
                }
                // With no item at all, Nearby is centered on the device's current position stored
                // in SDBlackboard.
                if (searchServiceOutput == null) {
                    intent.putExtra("longitude", SDBlackboard.currentLongitude);
                    intent.putExtra("latitude", SDBlackboard.currentLatitude);
                } else {
                    // A zero longitude or zero latitude counts as missing and falls back to the
                    // current position. For example, an item at longitude 0 and latitude 1.3 still
                    // sends SDBlackboard's coordinates, not the item's.
                    if (searchServiceOutput.longitude == 0 || searchServiceOutput.latitude == 0) {

                        intent.putExtra("longitude", SDBlackboard.currentLongitude);
                        intent.putExtra("latitude", SDBlackboard.currentLatitude);
                    } else {

                        intent.putExtra("longitude", searchServiceOutput.longitude);
                        intent.putExtra("latitude", searchServiceOutput.latitude);
                    }
                }

                // The item is passed as well, even when null, together with a flag that the launch
                // came from this info panel.
                intent.putExtra("mapInfoData", (Parcelable)searchServiceOutput);
                intent.putExtra("mapInfo", true);
                intent.putExtra("countryCode", SDBlackboard.currentCountryCode);
                // When an item is sent, the backup is dropped and the host activity is finished
                // before Nearby starts, so Nearby takes its place. With no item, the host stays
                // open underneath.
                if(searchServiceOutput!=null){
                    searchServiceOutputTemp = null;

                    ((Activity)mContext).finish();
                }
                ((Activity)mContext).overridePendingTransition(0, 0);

                mContext.startActivity(intent);
                ((Activity)mContext).overridePendingTransition(0, 0);
            }
        });


        buttonNearbyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nearby tab: the All tab gets the filled shape, the white icon and white text,
                // and the Nearby tab gets the outline shape, the green icon and green text. Then
                // the host is notified.
                buttonAllShape.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rectangle_shape_fill));
                buttonAllImage.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_list_info_white_24dp));
                buttonAllText.setTextColor(Color.parseColor("#ffffff"));

                buttonNearbyShape.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rectangle_shape));
                buttonNearbyImage.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_list_info_24dp));
                buttonNearbyText.setTextColor(Color.parseColor("#349934"));

                mCallback.onNearbyClicked();
            }
        });

        buttonAllInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the Nearby tab handler: the styles swap the other way and the host
                // gets onInfoDirectoryClicked.
                buttonNearbyShape.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rectangle_shape_fill));
                buttonNearbyImage.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_list_info_white_24dp));
                buttonNearbyText.setTextColor(Color.parseColor("#ffffff"));

                buttonAllShape.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rectangle_shape));
                buttonAllImage.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_list_info_24dp));
                buttonAllText.setTextColor(Color.parseColor("#349934"));

                mCallback.onInfoDirectoryClicked();
            }
        });

        mLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the info area behaves like the detail buttons, so where it goes depends
                // on pinClass.
                showDetails(detailsIntent);
            }
        });

        // Tapping the collapsed pop-up hides it and asks the host to expand; requestCollapse shows
        // it again.
        mPopUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestExpand();
            }
        });

        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestClose();
            }
        });

        mCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. Before that, the company ID, the phone number and a page tag are posted to
                // a URL built from the company ID.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + searchServiceOutput.phoneNumber));

                HashMap<String, String> params = SDStory.createDefaultParams();
                params.put("c_id", Integer.toString(searchServiceOutput.companyID));
                params.put("c_pid", searchServiceOutput.phoneNumber);
                params.put("opg", "business_listing_in");
                SDStory.post(URLFactory.createGantBusinessCall("" + searchServiceOutput.companyID), params);
                startActivity(intent);
            }
        });

        // This button and the ones after it all call showDetails with the same intent, so the
        // screen opened depends only on pinClass and not on which button was pressed.
        mDirectoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetails(detailsIntent);
            }
        });

        mRatesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetails(detailsIntent);
            }
        });

        mArrivalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetails(detailsIntent);
            }
        });

        mDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetails(detailsIntent);
            }
        });

        mCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetails(detailsIntent);
            }
        });

        mCarParkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetails(detailsIntent);
            }
        });

        mListingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetails(detailsIntent);
            }
        });

        mMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetails(detailsIntent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reads the favorite state again each time the fragment starts, so the icon matches any
        // change made while another screen was in front.
        if(searchServiceOutput != null){
            checkSaveIcon(getActivity(),searchServiceOutput);
        }
    }

    /**
     * Places the drawable above the button text, sized to 24 units square after UIHelper.toPixel
     * converts them to pixels; setCompoundDrawables needs those bounds set first.
     */
    private void setButtonImage(Button button, int id){
        Drawable mDrawable = getResources().getDrawable(id, null);
        mDrawable.setBounds(0, 0, (int)UIHelper.toPixel(24), (int)UIHelper.toPixel(24));
        button.setCompoundDrawables(null, mDrawable, null, null);
    }

    private void initLayout(View view) {
        // Looks up every view that the listeners and layout methods use. The plain row and the
        // directory-info row are both bound here, and visibility decides which one the user sees.
        mProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar);

        mMapInfoText = (TextView)view.findViewById(R.id.textView);
        mShareButton = (LinearLayout) view.findViewById(R.id.buttonShare);
        mSaveButton = (LinearLayout) view.findViewById(R.id.buttonSave);
        star_green = (ImageView) view.findViewById(R.id.star_green);
        star_yellow = (ImageView) view.findViewById(R.id.star_yellow);

        mDirectionButton = (LinearLayout) view.findViewById(R.id.buttonDirection);
        mNearbyButton = (LinearLayout) view.findViewById(R.id.buttonNearby);
        mCallButton = (LinearLayout) view.findViewById(R.id.buttonCall);
        mArrivalButton = (LinearLayout) view.findViewById(R.id.buttonBusArrival);
        mRatesButton = (LinearLayout) view.findViewById(R.id.buttonRates);

        mDirectoryButton = (LinearLayout) view.findViewById(R.id.buttonBuildingDirectory);
        mListingButton = (LinearLayout) view.findViewById(R.id.buttonAllListings);
        mDetailsButton = (LinearLayout) view.findViewById(R.id.buttonDetails);
        mCameraButton = (LinearLayout) view.findViewById(R.id.buttonCamera);
        mCarParkButton = (LinearLayout) view.findViewById(R.id.buttonCarPark);
        mMapButton = (LinearLayout) view.findViewById(R.id.buttonMap);

        buttonShareInfo = (LinearLayout) view.findViewById(R.id.buttonShareInfo);
        vertLineOne = (LinearLayout) view.findViewById(R.id.vertLineOne);
        buttonSaveInfo = (LinearLayout) view.findViewById(R.id.buttonSaveInfo);
        vertLineTwo = (LinearLayout) view.findViewById(R.id.vertLineTwo);
        buttonNearbyInfo = (LinearLayout) view.findViewById(R.id.buttonNearbyInfo);
        vertLineThree = (LinearLayout) view.findViewById(R.id.vertLineThree);
        buttonAllInfo = (LinearLayout) view.findViewById(R.id.buttonAllInfo);
        buttonAllShape = (RelativeLayout) view.findViewById(R.id.buttonAllShape);
        buttonAllImage = (ImageView) view.findViewById(R.id.buttonAllImage);
        buttonAllText = (TextView) view.findViewById(R.id.buttonAllText);
        buttonNearbyShape = (RelativeLayout) view.findViewById(R.id.buttonNearbyShape);
        buttonNearbyImage = (ImageView) view.findViewById(R.id.buttonNearbyImage);
        buttonNearbyText = (TextView) view.findViewById(R.id.buttonNearbyText);

        buttonSaveImageWhite = (ImageView) view.findViewById(R.id.buttonSaveImageWhite);
        buttonSaveImageYellow = (ImageView) view.findViewById(R.id.buttonSaveImageYellow);

        mLayoutInfo = (ViewGroup)view.findViewById(R.id.layoutInfoFragment);
        mLayoutText = (FrameLayout) view.findViewById(R.id.layout_text);
        mRightButton = (ImageButton)view.findViewById(R.id.rightButton);
        mPopUpLayout = (ViewGroup)view.findViewById(R.id.popUpLayout);

        mLayoutActions = view.findViewById(R.id.layoutActions);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mContext = activity;
        if (activity instanceof OnMapInfoFragmentInteractionListener) {
            mListener = (OnMapInfoFragmentInteractionListener) activity;
            mCallback = mListener.onAttachMapInfoFragment();
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnMapInfoFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Clearing mContext makes any later loadOutput call take the loading branch instead of
        // touching the activity.
        mListener = null;
        mContext = null;
        super.onDetach();
    }

    /**
     * Parameter shadows the field. Favorite state comes from FavoriteHelper.isFavorite for the
     * current country, and only the icon pair of the active row (chosen by isInfoDirectory) is
     * switched.
     */
    private void checkSaveIcon(Context context, LocationBusinessServiceOutput searchServiceOutput){
        if(FavoriteHelper.isFavorite(SDBlackboard.currentCountryCode, searchServiceOutput)){
            if(isInfoDirectory){
                buttonSaveImageYellow.setVisibility(View.VISIBLE);
                buttonSaveImageWhite.setVisibility(View.GONE);
            }else{
                star_yellow.setVisibility(View.VISIBLE);
                star_green.setVisibility(View.GONE);
            }
        }
        else{
            if(isInfoDirectory){
                buttonSaveImageYellow.setVisibility(View.GONE);
                buttonSaveImageWhite.setVisibility(View.VISIBLE);
            }else{
                star_yellow.setVisibility(View.GONE);
                star_green.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lets the host select the All tab from code, with the same styling and callback as a real
     * tap.
     */
    public void clickButtonAllInfo() {
        buttonAllInfo.performClick();
    }

    public void clickNearby() {
        buttonNearbyInfo.performClick();
    }

    /**
     * Starts from the state loadOutput left, with the action buttons hidden. It reveals the
     * buttons that fit item.type and categoryID, sets pinClass, and ends by calling
     * fragmentInfoReady on every path.
     */
    private void createDetailsIntent(Context context, LocationBusinessServiceOutput searchServiceOutput){
        detailsIntent = new Intent(context, MapActivity.class);
        detailsIntent.putExtra("data",(Parcelable)searchServiceOutput);
        mLayoutActions.setVisibility(View.VISIBLE);

        // Type 20160825 hides the whole action row and leaves pinClass null, so the detail buttons
        // and the info-area tap do nothing.
        if(searchServiceOutput.type == 20160825) {
            pinClass = null;
            mLayoutActions.setVisibility(View.GONE);
        }else{
            // Only one share/save/nearby set is revealed, the one that matches the active row.
            if(isInfoDirectory) {
                buttonShareInfo.setVisibility(View.VISIBLE);
                vertLineOne.setVisibility(View.VISIBLE);
                buttonSaveInfo.setVisibility(View.VISIBLE);
                vertLineTwo.setVisibility(View.VISIBLE);
                buttonNearbyInfo.setVisibility(View.VISIBLE);
                vertLineThree.setVisibility(View.VISIBLE);
            }else{
                mShareButton.setVisibility(View.VISIBLE);
                mSaveButton.setVisibility(View.VISIBLE);
                mNearbyButton.setVisibility(View.VISIBLE);
            }

            checkSaveIcon(context,searchServiceOutput);

            // Types 1 and 2 enable directions. Type 2 always goes to the business detail screen,
            // and type 1 picks its screen from categoryID.
            if(searchServiceOutput.type == 2 || searchServiceOutput.type == 1){

                mDirectionButton.setVisibility(View.VISIBLE);
                mDirectionButton.setEnabled(true);

                if(searchServiceOutput.type == 2){
                    mDetailsButton.setVisibility(View.VISIBLE);
                    pinClass = BusinessDetailActivityV3.class;
                }else{
                    // For example, categoryID 28 shows the rates button and sets
                    // ErpDetailActivityV2. Category 29 sets a screen but shows no extra button.
                    if(searchServiceOutput.categoryID == 1118){
                        mCameraButton.setVisibility(View.VISIBLE);
                        pinClass = TrafficCameraLocationDetailActivityV2.class;
                    }else if(searchServiceOutput.categoryID == 93 || searchServiceOutput.categoryID == 5003) {
                        mArrivalButton.setVisibility(View.VISIBLE);
                        pinClass = BusArrivalActivityV2.class;
                    }else if(searchServiceOutput.categoryID == 29) {
                        pinClass = ExpressWayExitActivityV2.class;
                    }else if(searchServiceOutput.categoryID == 28) {
                        mRatesButton.setVisibility(View.VISIBLE);
                        pinClass = ErpDetailActivityV2.class;
                    }else{
                        // Any other type-1 category opens BusinessInActivityV2; 1009 shows the car
                        // park button and any other value shows the directory button.
                        pinClass = BusinessInActivityV2.class;
                        if(searchServiceOutput.categoryID == 1009){
                            mCarParkButton.setVisibility(View.VISIBLE);
                        }else{
                            mDirectoryButton.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }else if(searchServiceOutput.type == 18){
                // Type 18 opens the route screen and packs the route text into "bus_detail" from
                // the hashData keys c, s1/e1, s2/e2 and t1 to t3. Each part appears only when its
                // key is present.
                mDetailsButton.setVisibility(View.VISIBLE);
                pinClass = BusRouteActivity.class;
                detailsIntent.putExtra("isFromSearch", true);
                detailsIntent.putExtra("bus_route_name", searchServiceOutput.venue);
                detailsIntent.putExtra("bus_number", searchServiceOutput.busNumbers);
                String content = searchServiceOutput.hashData.get("c");
                String busStart1 = searchServiceOutput.hashData.get("s1");
                String busEnd1 = searchServiceOutput.hashData.get("e1");
                String busStart2 = searchServiceOutput.hashData.get("s2");
                String busEnd2 = searchServiceOutput.hashData.get("e2");
                String tripOne = searchServiceOutput.hashData.get("t1");
                String tripTwo = searchServiceOutput.hashData.get("t2");
                String tripThree = searchServiceOutput.hashData.get("t3");
                StringBuilder linesBuilder = new StringBuilder();
                // Worked case: c "Loop", s1 "A", e1 "B", no s2, t1 "6am" gives "Loop\nA - B\n6am".
                if(content != null){
                    linesBuilder.append(content);
                    linesBuilder.append("\n");
                }
                if(busStart1 != null){
                    linesBuilder.append(busStart1);
                    linesBuilder.append(" - ");
                    linesBuilder.append(busEnd1);
                }
                if(busStart2 != null){
                    // The second leg goes on a new line only when a first leg was written before
                    // it, since content already ends with a newline.
                    if(busStart1 != null){
                        linesBuilder.append("\n");
                    }
                    linesBuilder.append(busStart2);
                    linesBuilder.append(" - ");
                    linesBuilder.append(busEnd2);
                }
                if(tripOne != null){
                    linesBuilder.append("\n");
                    linesBuilder.append(tripOne);
                }
                if(tripTwo != null){
                    linesBuilder.append("\n");
                    linesBuilder.append(tripTwo);
                }
                if(tripThree != null){
                    linesBuilder.append("\n");
                    linesBuilder.append(tripThree);
                }
                String contentTxt = linesBuilder.toString();
                detailsIntent.putExtra("bus_detail", contentTxt);
            }else if(searchServiceOutput.type == 20160824){

                // Type 20160824 shows directions and opens the business-in screen, with no extra
                // button.
                mDirectionButton.setVisibility(View.VISIBLE);
                mDirectionButton.setEnabled(true);
                pinClass = BusinessInActivityV2.class;

            }else {
                // Any other type disables directions and sets MapActivity, so the detail buttons
                // toggle the map view. The directoryType field then picks the visible tab: "all"
                // shows the All tab, "nearby" shows the listing button and hides the map button.
                mDirectionButton.setEnabled(false);
                pinClass = MapActivity.class;
                if(searchServiceOutput.directoryType != null && searchServiceOutput.directoryType.equals("all")) {
                    buttonAllInfo.setVisibility(View.VISIBLE);
                    mListingButton.setVisibility(View.GONE);
                }else if(searchServiceOutput.directoryType != null && searchServiceOutput.directoryType.equals("nearby")){
                    mMapButton.setVisibility(View.GONE);
                    mListingButton.setVisibility(View.VISIBLE);
                }
            }
        }

        // Reached by every branch, including the hidden-row case, so the host can count on one
        // ready signal per load.
        mCallback.fragmentInfoReady();
    }

    public void showProgressBar(boolean on){
        if(on)
            mProgressBar.setVisibility(View.VISIBLE);
        else
            mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Asks the host to close the panel; Nearby also uses it before leaving.
     */
    public void requestClose(){
        if(mCallback!=null)
            mCallback.onInfoRequestClose();
    }

    public void requestExpand(){
        // The pop-up is hidden before the host is told, so it is already gone when the host
        // expands the panel.
        mPopUpLayout.setVisibility(View.GONE);
        if(mCallback!=null)
            mCallback.onInfoRequestExpand();
    }

    public void requestCollapse(){
        mPopUpLayout.setVisibility(View.VISIBLE);
        if(mCallback!=null)
            mCallback.onInfoRequestCollapse();
    }

    /**
     * Sets both item fields and the mode before loadOutput, because createDetailsIntent and
     * checkSaveIcon read isInfoDirectory. The view must already exist, because mLayoutActions is
     * used at once.
     */
    public void setSearchServiceOutput(LocationBusinessServiceOutput output, boolean isInfoDirectory){
        searchServiceOutput = output;
        searchServiceOutputTemp = output;
        this.isInfoDirectory = isInfoDirectory;

        if(isInfoDirectory){
            mLayoutActions.setBackgroundColor(Color.parseColor("#349934"));
        }else{
            mLayoutActions.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        loadOutput();
    }

    public void setTitle(String s){ mMapInfoText.setText(s); }

    /**
     * Subtracts 22 units from the given height and keeps the row below the title area. For
     * example, 300 px becomes 256 when toPixel(22) returns 44.
     */
    public void setLayoutActionsHeight(int height){
        height = height - Math.round(UIHelper.toPixel(22));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.layout_text);
        mLayoutActions.setLayoutParams(layoutParams);
        mLayoutActions.requestLayout();
    }

    public void setLayoutActionsHeightForDirectoryInfo(int height){
        // Directory-info version: it uses the full height and has no BELOW rule. Because the
        // params object is new, the top margin set in loadOutput is dropped as well.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mLayoutActions.setLayoutParams(layoutParams);
        mLayoutActions.requestLayout();
    }

    public void setButtonWidthForDirectoryInfo(int width){
        // Splits the width, minus 3 units, into four equal parts for the four directory buttons.
        // For example, a width of 1080 with toPixel(3) equal to 9 gives Math.round(1071 / 4) =
        // 268. One params object is shared by all four.
        int tempInt = Math.round((width - UIHelper.toPixel(3)) / 4);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tempInt, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonShareInfo.setLayoutParams(layoutParams);
        buttonShareInfo.requestLayout();
        buttonSaveInfo.setLayoutParams(layoutParams);
        buttonSaveInfo.requestLayout();
        buttonNearbyInfo.setLayoutParams(layoutParams);
        buttonNearbyInfo.requestLayout();
        buttonAllInfo.setLayoutParams(layoutParams);
        buttonAllInfo.requestLayout();
    }

    public void setButtonWidth(int width){
        // Every plain detail button gets a height of 25 units.
        int height = Math.round(UIHelper.toPixel(25));

        // Width minus 180 units, halved. For example, 1080 with toPixel(180) equal to 540 gives
        // 270. The same params go to the ten buttons below, but not to share, save or nearby.
        int tempInt = Math.round((width - UIHelper.toPixel(180)) / 2);
        LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(tempInt, height);

        mDirectionButton.setLayoutParams(layoutParams);
        mDirectionButton.requestLayout();

        mArrivalButton.setLayoutParams(layoutParams);
        mArrivalButton.requestLayout();

        mCallButton.setLayoutParams(layoutParams);
        mCallButton.requestLayout();

        mDirectoryButton.setLayoutParams(layoutParams);
        mDirectoryButton.requestLayout();

        mRatesButton.setLayoutParams(layoutParams);
        mRatesButton.requestLayout();

        mListingButton.setLayoutParams(layoutParams);
        mListingButton.requestLayout();

        mCameraButton.setLayoutParams(layoutParams);
        mCameraButton.requestLayout();

        mDetailsButton.setLayoutParams(layoutParams);
        mDetailsButton.requestLayout();

        mCarParkButton.setLayoutParams(layoutParams);
        mCarParkButton.requestLayout();

        mMapButton.setLayoutParams(layoutParams);
        mMapButton.requestLayout();
    }

    public LocationBusinessServiceOutput getSearchServiceOuput(){
        return searchServiceOutput;
    }

    /**
     * Only the primary field is cleared, so searchServiceOutputTemp still lets the Nearby button
     * restore the item.
     */
    public void clearSearchServiceOutput(){
        searchServiceOutput = null;
    }

    /**
     * Hides the action buttons so no button left from an earlier item stays on screen;
     * createDetailsIntent then shows only the ones that fit the new item.
     */
    private void loadOutput(){
        mSaveButton.setVisibility(View.GONE);
        mShareButton.setVisibility(View.GONE);
        mDirectionButton.setVisibility(View.GONE);
        mNearbyButton.setVisibility(View.GONE);
        mCallButton.setVisibility(View.GONE);
        mArrivalButton.setVisibility(View.GONE);
        mRatesButton.setVisibility(View.GONE);
        mListingButton.setVisibility(View.GONE);
        mDirectoryButton.setVisibility(View.GONE);
        mRightButton.setVisibility(View.GONE);
        mDetailsButton.setVisibility(View.GONE);
        mCameraButton.setVisibility(View.GONE);
        mCarParkButton.setVisibility(View.GONE);
        mMapButton.setVisibility(View.GONE);
        buttonShareInfo.setVisibility(View.GONE);
        vertLineOne.setVisibility(View.GONE);
        buttonSaveInfo.setVisibility(View.GONE);
        vertLineTwo.setVisibility(View.GONE);
        buttonNearbyInfo.setVisibility(View.GONE);
        vertLineThree.setVisibility(View.GONE);
        buttonAllInfo.setVisibility(View.GONE);
        // Item content is shown only when there is an item and the fragment is attached; otherwise
        // the title reads "Loading...".
        if(searchServiceOutput != null && mContext != null){
            if(mContext.getPackageName() != null){
                String strDirectoryType = searchServiceOutput.hashData.get("directory_type");
                // When hashData "directory_type" equals "all" (any letter case), the title area
                // and close button are hidden, the action row gets a top margin of 10 units, and
                // no title is set.
                if(strDirectoryType != null && strDirectoryType.compareToIgnoreCase("all") == 0){
                    mLayoutText.setVisibility(View.GONE);
                    mRightButton.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mLayoutActions.getLayoutParams();
                    layoutParams.setMargins(0, Math.round(UIHelper.toPixel(10)), 0, 0);
                    mLayoutActions.setLayoutParams(layoutParams);
                    mLayoutActions.requestLayout();
                }else{
                    mLayoutText.setVisibility(View.VISIBLE);
                    mRightButton.setVisibility(View.VISIBLE);
                    String title = searchServiceOutput.venue;
                    String description = searchServiceOutput.hashData.get("desc");

                    // The title is the venue alone unless the address is non-empty. With an
                    // address, type 11 shows only the address, type 20160825 shows hashData
                    // "desc", and other types show venue plus address, so "Cafe" and "1 Main St"
                    // give "Cafe, 1 Main St".
                    if(searchServiceOutput.address != null && searchServiceOutput.address.length() > 0){
                        if(searchServiceOutput.type == 11){
                            title = searchServiceOutput.address;
                        }else if(searchServiceOutput.type == 20160825){
                            title = searchServiceOutput.hashData.get("desc");
                        }else {
                            title += ", " + searchServiceOutput.address;
                        }
                    }

                    // typeID, a separate field from type, overrides all of the above when it is 18
                    // and the description is non-empty.
                    if(searchServiceOutput.typeID == 18 && !StringTools.isStringEmpty(description)){
                        title = description;
                    }

                    mMapInfoText.setText(title);
                }

                // Runs in both branches, so the buttons and pinClass are set even when the title
                // area is hidden.
                createDetailsIntent(mContext, searchServiceOutput);
            }
        } else{
            mMapInfoText.setText("Loading...");
        }
    }

    /**
     * Public entry that lets the host open details for the current item, the same as tapping a
     * detail button.
     */
    public void showDetails() {
        showDetails(detailsIntent);
    }

    private void showDetails(Intent intent){
        // If pinClass is null nothing happens. For any class other than MapActivity, the host
        // reloads its bottom banner and the intent, retargeted to pinClass, is started from the
        // host activity.
        if(pinClass != null) {
            if (!pinClass.equals(MapActivity.class)) {
                if(mCallback != null) {
                    mCallback.reloadBottomBanner();
                }

                intent.setClass(getActivity(), pinClass);
                getActivity().startActivity(intent);
            } else {
                if(mCallback != null) {
                    mCallback.onToggleMapView();
                }
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnMapInfoFragmentInteractionListener {
        /**
         * Called once from onAttach; every event this fragment raises goes to the callback it
         * returns.
         */
        MapInfoFragmentCallback onAttachMapInfoFragment();
    }

    /**
     * Events the fragment sends to its host: requests to close, expand or collapse the panel, tab
     * selections, map toggling, load completion, save toggles and a banner reload before a detail
     * screen opens.
     */
    public interface MapInfoFragmentCallback{
        public void onInfoRequestClose();
        public void onInfoRequestExpand();
        public void onInfoRequestCollapse();
        public void onInfoDirectoryClicked();
        public void onNearbyClicked();
        public void onToggleMapView();
        public void fragmentInfoReady();
        public void onSaveClicked();
        public void reloadBottomBanner();
    }
}
