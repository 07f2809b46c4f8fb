/*
 * Shows a place header with photo, title, detail line and buttons for direction, map and call, and
 * passes each tap to a callback that it gets from its host activity. onAttach requires the host to
 * implement OnPlaceInfoFragmentInteractionListener and stores the callback that it returns.
 * onCreate reads optional arguments from newInstance. onCreateView inflates the layout, finds the
 * views, wires the listeners and then writes the stored title, subtitle and image into the views.
 * The public setters write straight into views, so they only work after onCreateView has run.
 */
package evvero.mobile.modules.locationdetail;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import evvero.mobile.R;

public class PlaceInfoFragment extends Fragment
{
    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_SUBTITLE = "arg_subtitle";
    public static final String ARG_IMAGE_URI = "arg_image_uri";

    private LinearLayout mLayoutButton;

    public SimpleDraweeView     mButtonBusinessPhoto;
    private Button                   mButtonDirection;
    private Button                   mButtonMap;
    private Button                   mButtonTips;
    private RelativeLayout        button_business_photo_layout;
    public ImageView            mImageViewDirection;
    public TextView             mTextViewDirection;
    public TextView             mTextViewCallNow;
    private View                     mViewSeparator01;

    private TextView                 mTextviewTitle;
    private TextView                 mTextviewSubTitle;
    private TextView                 mTextviewDetail;

    /**
     * Values from the arguments or the setters; initData copies them into the views when the view
     * is created.
     */
    private String                   mTitle;
    private String                   mSubtitle;
    private String                   mImageURI;

    private OnPlaceInfoFragmentInteractionListener  mListener;
    /**
     * Set in onAttach; each click handler skips the tap when it is null.
     */
    private PlaceInfoFragmentCallback               mCallback;


    /**
     * Arguments survive recreation of the fragment; any of the three may be null.
     */
    public static PlaceInfoFragment newInstance(String title, String subTitle, String imageURI)
    {
        PlaceInfoFragment fragment = new PlaceInfoFragment();
        Bundle args = new Bundle();
        args.putString(PlaceInfoFragment.ARG_TITLE, title);
        args.putString(PlaceInfoFragment.ARG_SUBTITLE, subTitle);
        args.putString(PlaceInfoFragment.ARG_IMAGE_URI, imageURI);
        fragment.setArguments(args);
        return fragment;
    }

    public PlaceInfoFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Null when the fragment was made without newInstance, as when it is declared in a layout;
        // the three fields then stay null until a setter runs.
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            mSubtitle = getArguments().getString(ARG_SUBTITLE);
            mImageURI = getArguments().getString(ARG_IMAGE_URI);
        }
    }

    public void setTitle(String title)
    {
        mTitle = title;
        mTextviewTitle.setText(mTitle);
    }

    /**
     * Writes to the separate sub-title view and makes it visible; this is not the detail line that
     * setSubtitle controls.
     */
    public void setTitleBelow(String title){
        mTextviewSubTitle.setVisibility(View.VISIBLE);
        mTextviewSubTitle.setText(title);
    }

    /**
     * After removePhotoLayout the URI is still stored but is not loaded into the hidden view.
     */
    public void setImageURI(String imageURI){
        mImageURI = imageURI;

        if (mButtonBusinessPhoto.getVisibility()==View.VISIBLE)
            mButtonBusinessPhoto.setImageURI(Uri.parse(mImageURI));
    }

    public void removePhotoLayout(){
        mButtonBusinessPhoto.setVisibility(View.GONE);
        // LayoutParams width is in pixels, so the photo container keeps a 10-pixel strip rather
        // than collapsing fully.
        button_business_photo_layout.getLayoutParams().width = 10;
    }

    public void removeDirectionIcon(){
        mImageViewDirection.setVisibility(View.GONE);
        mTextViewDirection.setVisibility(View.GONE);
    }

    public void setSubtitle(String subtitle)
    {
        // subtitle must not be null. An empty value hides the detail line and keeps the previous
        // mSubtitle. A later non-empty call sets the text and shows the detail line again.
        if (subtitle.length()==0)
        {
            mTextviewDetail.setText("");
            mTextviewDetail.setVisibility(View.GONE);
            return;
        }
        mSubtitle = subtitle;
        mTextviewDetail.setText(mSubtitle);
        mTextviewDetail.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the shown texts rather than the stored fields. For example, title "Cafe" with an empty
     * detail line gives "Cafe", and with detail "B" gives "Cafe\nB".
     */
    public String getSubmitPhotoVenue()
    {
        // Get rid of empty line for address
        String address = mTextviewDetail.getText().toString();
        if (address.length()<1) return mTextviewTitle.getText().toString();
        return mTextviewTitle.getText().toString()+"\n"+address;
    }

    private void initData()
    {
        // setText with a null value shows empty text; the detail line is not hidden here even when
        // empty, unlike in setSubtitle.
        mTextviewTitle.setText(mTitle);
        mTextviewDetail.setText(mSubtitle);

        if (mImageURI!=null)
            mButtonBusinessPhoto.setImageURI(Uri.parse(mImageURI));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_place_info, container, false);

        // The listeners and initData need the view fields that initLayout fills.
        initLayout(view);
        initEvent();
        initData();

        return view;
    }

    private void initEvent()
    {
        mButtonBusinessPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback!=null) mCallback.onButtonBusinessPhotoClicked();
            }
        });
        mButtonDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback!=null) mCallback.onButtonDirectionClicked();
            }
        });
        mButtonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback!=null) mCallback.onButtonMapClicked();
            }
        });
        mButtonTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback!=null) mCallback.onButtonTipsClicked();
            }
        });
        // The direction text and the call-now text send taps to the same callbacks as the
        // direction and tips buttons.
        mTextViewDirection.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if (mCallback!=null) mCallback.onButtonDirectionClicked();
            }
        });

        mTextViewCallNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (mCallback!=null) mCallback.onButtonTipsClicked();
            }
        });
    }

    @Override
    public void onAttach(Activity context)
    {
        super.onAttach(context);
        // The callback is obtained here, before onCreateView wires the buttons, so it is in place
        // for the first tap.
        if (context instanceof OnPlaceInfoFragmentInteractionListener) {
            mListener = (OnPlaceInfoFragmentInteractionListener) context;
            mCallback = mListener.onAttachPlaceInfoFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnPlaceInfoFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    /**
     * The call text and its separator are always shown or hidden together.
     */
    public void setCallButtonVisibility(boolean visible)
    {
        if (visible) {
            mTextViewCallNow.setVisibility(View.VISIBLE);
            mViewSeparator01.setVisibility(View.VISIBLE);
        } else {
            mTextViewCallNow.setVisibility(View.GONE);
            mViewSeparator01.setVisibility(View.GONE);
        }
    }

    private void initLayout(View view)
    {
        mButtonBusinessPhoto = (SimpleDraweeView) view.findViewById(R.id.button_business_photo);

        mTextviewTitle = (TextView) view.findViewById(R.id.textview_title);
        mTextviewSubTitle = (TextView) view.findViewById(R.id.textview_subTitle);

        mTextviewDetail = (TextView) view.findViewById(R.id.textview_detail);

        // The button row that hideButton hides as a whole.
        mLayoutButton = (LinearLayout) view.findViewById(R.id.layout_header_button);
        mButtonDirection = (Button) view.findViewById(R.id.button_direction);
        mButtonMap = (Button) view.findViewById(R.id.button_map);
        mButtonTips = (Button) view.findViewById(R.id.button_tips);
        mImageViewDirection = (ImageView) view.findViewById(R.id.imageViewDirection);
        mTextViewDirection = (TextView) view.findViewById(R.id.textViewDirection);

        mTextViewCallNow = (TextView) view.findViewById(R.id.textViewCallNow);
        mViewSeparator01 =  view.findViewById(R.id.viewSeparator01);

        button_business_photo_layout = (RelativeLayout) view.findViewById(R.id.button_business_photo_layout);
    }

    public void enableMapButton()
    {
        mButtonMap.setEnabled(true);
    }

    /**
     * Hides the whole row that holds the direction, map and tips buttons.
     */
    public void hideButton()
    {
        mLayoutButton.setVisibility(View.GONE);
    }

    /**
     * Each method is called on the main thread from a click handler in initEvent.
     */
    public interface PlaceInfoFragmentCallback {
        void onButtonBusinessPhotoClicked();
        void onButtonDirectionClicked();
        void onButtonMapClicked();
        void onButtonTipsClicked();
    }

    /**
     * The host returns a new callback on each attach, and the fragment keeps it for its button
     * taps.
     */
    public interface OnPlaceInfoFragmentInteractionListener {
        PlaceInfoFragmentCallback onAttachPlaceInfoFragment();
    }
}
