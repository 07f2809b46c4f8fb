/*
 * Shows the detail screen for one business or one offer, from a parcelable "data" extra, in the
 * Layout passed as the EXTRA_LAYOUT extra. onCreate finds the views, attaches the click listeners,
 * then initData rebuilds mData from the intent, fills the header, attaches the list adapter and
 * starts BusinessDetailService. A successful download is merged into mData.hashData, and then
 * populateBusinessDetailView or populateOfferDetailView adds cells to the adapter. The business
 * path also fetches an about-us URL with OkHttp and inserts cells above the location cell on the
 * UI thread. In the offer layout, validateAndSubmit sends the claim form through
 * ClaimOfferService; onResume loads ads only while canLoadAds is set.
 */
package evvero.mobile.modules.businessdetail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.Action;
import evvero.mobile.core.SDPreferences;
import evvero.mobile.core.SDStoryStats;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItemInterface;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.businessdetail.service.BusinessDetailService;
import evvero.mobile.modules.businessdetail.service.BusinessDetailServiceInput;
import evvero.mobile.modules.businessdetail.service.BusinessDetailServiceOutput;
import evvero.mobile.modules.businessdetail.service.ClaimOfferService;
import evvero.mobile.modules.businessdetail.service.ClaimOfferServiceOutput;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.modules.imagepreview.ViewAllPhotoActivity;
import evvero.mobile.modules.locationdetail.businessin.SendFeedbackCellSmall;
import evvero.mobile.modules.sdmob.AdService;
import evvero.mobile.modules.share.ShareManager;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.sd.SdMob;
import evvero.mobile.service.SDHttpServiceOutput;
import evvero.mobile.service.URLFactory;

/**
 * Holds the view references that initLayout finds once, plus the state shared by the download
 * callbacks and the click listeners; many listeners read mData directly, so they depend on
 * initData having set it.
 */
public class BusinessDetailActivityV3 extends SDActivity
{
    private Button mWhatsapp;
    private Button mTicket;
    private CheckBox mCheckBoxGetOfferTerms;
    private ImageButton mButtonGetOfferSubmit;
    private RecyclerView recyclerViewContent;
    private SdRecyclerViewAdapter recyclerViewContentAdapter;
    private LinearLayoutManager recyclerViewLayoutManager;
    private RelativeLayout layoutProgressBar;
    private ImageButton BackButtonWhite;
    private ProgressDialog mProgressDialog;
    private Button mButtonCloseEmailOffer;

    /**
     * Stays business unless the intent carries an EXTRA_LAYOUT value; it selects both the header
     * handling and the populate method used after the download.
     */
    private Layout layout = Layout.business;

    /**
     * Intent key for a Layout value passed as a serializable extra; Java enums are Serializable,
     * so the value can be read back with getSerializableExtra and cast.
     */
    public static final String EXTRA_LAYOUT = "BusinessDetailActivityV3.LAYOUT";

    private TextView mTitleBar;
    private Button mBackButton;
    private ImageButton mShareButton;
    private ImageButton mSaveButton;
    private ImageView mImageViewPremium;
    private TextView mTextViewTitle;
    private Button mButtonCallNow;
    private Button mButtonEmail;
    private Button mButtonDirection;
    private Button mButtonBranches;
    private View mLayoutGetThisOffer;
    private View mLayoutTermsDialog;
    private TextView mTextViewClaimOfferAddress;
    private TextView mTextViewShowDirection;
    private TextView mTextViewClaimOfferDescription;
    private EditText mEditTextGetOfferEmail;
    private RelativeLayout mLayoutHeader;

    /**
     * Non-null only while a detail request is in flight; the success and failure callbacks reset
     * it, and abortDownloadBusinessDetail cancels and clears it before a new request starts.
     */
    private BusinessDetailService        mBusinessDetailService;
    /**
     * Built from the intent's hashData in initData, then enriched in onSuccess with fields from
     * the downloaded record.
     */
    private LocationBusinessServiceOutput  mData;
    private ClaimOfferService claimOfferService;
    /**
     * Label passed to the feedback cell; populateBusinessDetailView rebuilds it from venue, unit
     * number and address each time it runs.
     */
    private String       feedbackFor;
    /**
     * Backing list handed to the adapter; cells are added through the adapter, not directly to
     * this list.
     */
    private List<SdRecyclerViewItemInterface<?>>   mDataset     = new ArrayList<>();
    private RelativeLayout mSdMobView;
    private RelativeLayout mADXView;
    private AdService adService;
    /**
     * Set true at the start of initData and cleared for the offer layout, so onResume, which runs
     * after onCreate, never creates the AdService for offers.
     */
    private boolean canLoadAds;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The style is applied before super.onCreate and setContentView so it is already in the
        // theme when the window and the content view are created.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_detail_v3);

        // initLayout must run first, because initEvents and initData both use the view fields it
        // assigns; initData runs last because it starts the download that fills the list.
        this.initLayout();
        this.initEvents();
        this.initData();
    }

    @Override
    public void onPause() {
        // Ads are paused before the superclass pause while the activity is still fully active.
        if(adService != null){ adService.pause(); }

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The first resume with ads allowed creates the AdService and loads the banners into
        // mSdMobView and mADXView; every later resume only resumes that service.
        if (canLoadAds)
        {
            if (adService != null) {
                adService.resume();
            } else {
                adService = new AdService(this,
                        true,
                        SdMob.ad_bnr_biz_profile.id, AdSize.BANNER, mSdMobView,
                        SdMob.ad_manager_biz_profile.id, AdSize.BANNER, mADXView,
                        AdService.admob_order, AdService.adx_order, AdService.admob_order);
                adService.loadAds();
            }
        }
    }

    private void initData() {
        canLoadAds = true;
        Intent intent = getIntent();

        // Checked for null before casting, so a missing extra keeps the business default instead
        // of producing a null layout.
        if (intent.getSerializableExtra(EXTRA_LAYOUT) != null)
        {
            layout = (Layout) intent.getSerializableExtra(EXTRA_LAYOUT);
        }

        LocationBusinessServiceOutput dataFromIntent = (LocationBusinessServiceOutput) intent
                .getParcelableExtra("data");

        if (dataFromIntent != null)
        {
            // mData is rebuilt from the parcel's hashData map; when the "data" extra is absent,
            // mData stays null, while downloadBusinessDetail still reads its fields.
            mData = new LocationBusinessServiceOutput(dataFromIntent.hashData);

            if (layout == Layout.business)
            {
                mLayoutHeader.setVisibility(View.VISIBLE);

                // The premium badge is hidden for non-premium entries and otherwise left in
                // whatever state the layout gives it.
                if (!mData.isPremium)
                {
                    mImageViewPremium.setVisibility(View.GONE);
                }

                if (mData.venue != null)
                {
                    mTextViewTitle.setText(mData.venue);
                }

                mButtonDirection.setEnabled(true);
            }
            else
            {
                mLayoutHeader.setVisibility(View.GONE);

                // The offer layout drops the business header and turns off ads, and the title bar
                // shows the offers title.
                canLoadAds = false;
                mTitleBar.setText(getString(R.string.business_offers_title));
            }

            // Sets the star icon from the current favorite state before the user can press the
            // save button.
            checkSaveIcon();
        }

        // The raw List cast lets the typed dataset be passed to the adapter's constructor; cells
        // are appended later through add.
        this.recyclerViewContentAdapter = new SdRecyclerViewAdapter((List) mDataset);
        this.recyclerViewLayoutManager = new LinearLayoutManager(this);

        this.recyclerViewContent.setAdapter(recyclerViewContentAdapter);
        this.recyclerViewContent.setLayoutManager(recyclerViewLayoutManager);

        // The download starts only after the adapter and layout manager are attached, because its
        // callbacks add cells to that adapter.
        this.downloadBusinessDetail();
    }

    private void initLayout() {
        this.mBackButton            = findViewById(R.id.button_back);
        this.BackButtonWhite = findViewById((R.id.BackButtonWhite));
        this.mShareButton           = findViewById(R.id.button_share);
        this.mSaveButton            = findViewById(R.id.button_save);
        this.mTitleBar              = findViewById(R.id.textview_title_bar);
        this.mLayoutHeader          = findViewById(R.id.layout_header);
        this.mImageViewPremium      = findViewById(R.id.image_view_premium);
        this.mTextViewTitle         = findViewById(R.id.textview_title);
        this.mButtonCallNow         = findViewById(R.id.button_call_now);
        this.mButtonEmail           = findViewById(R.id.button_email);
        this.mButtonDirection       = findViewById(R.id.button_direction);
        this.mButtonBranches        = findViewById(R.id.button_branches);
        this.mWhatsapp              = findViewById(R.id.button_whatsapp);
        this.mTicket                = findViewById(R.id.button_ticket);

        this.mLayoutGetThisOffer   = findViewById(R.id.layout_get_this_offer);
        this.mLayoutTermsDialog = findViewById(R.id.layout_terms_dialog);
        this.mTextViewClaimOfferDescription = findViewById(R.id.textView_claim_offer_description);
        this.mTextViewClaimOfferAddress = findViewById(R.id.textView_claim_offer_address);
        this.mTextViewShowDirection = findViewById(R.id.textView_show_direction);
        this.mButtonCloseEmailOffer = findViewById(R.id.buttonCloseEmailOffer);
        this.mCheckBoxGetOfferTerms = findViewById(R.id.checkBox_terms);
        this.mButtonGetOfferSubmit  = findViewById(R.id.buttonSend);
        this.mEditTextGetOfferEmail = findViewById(R.id.editTextEmail);
        this.recyclerViewContent    = findViewById(R.id.recycler_view_business);
        this.layoutProgressBar      = findViewById(R.id.layout_progress_bar);
        this.mSdMobView = findViewById(R.id.view_sdmob);
        this.mADXView = findViewById(R.id.view_adx);

        // The direction button is hidden when the preference is off; onDestroy sets the preference
        // back to true, so the next screen opened shows it again.
        if (!SDPreferences.getInstance().getDirectionIcon()) {
            mButtonDirection.setVisibility(View.GONE);
        }
    }

    private void initEvents() {
        this.mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.BackButtonWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share text is built asynchronously, and the share sheet opens only in the
                // callback, with the venue as the subject.
                ShareManager.buildShareText(SDBlackboard.currentCountryCode,
                        mData,
                        new ShareManager.Callback() {
                            @Override
                            public void onShareTextGenerated(String shareText) {
                                ShareManager.share(BusinessDetailActivityV3.this, mData.venue, shareText);
                            }
                        });
            }
        });
        this.mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favorite state is toggled through FavoriteHelper; the callback redraws the
                // star whether or not an exception was reported.
                FavoriteHelper.toggleFavorite(BusinessDetailActivityV3.this, SDBlackboard.currentCountryCode ,mData, new FavoriteHelper.FavoriteCallback() {
                    @Override
                    public void onFinished(LocationBusinessServiceOutput company, boolean favorite, Exception ex) {
                        checkSaveIcon();
                    }
                });
            }
        });
        this.mButtonCallNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mData.phoneNumber));

                startActivity(intent);
            }
        });
        this.mButtonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.mButtonDirection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SDActivityHelper.startActivityDirection(BusinessDetailActivityV3.this, null, mData, true);
            }
        });
        this.mButtonBranches.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SDActivityHelper.startActivityBranchList(BusinessDetailActivityV3.this, mData);
            }
        });
        this.mButtonCloseEmailOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the claim-offer panel without resetting the checkbox or the email text.
                mLayoutGetThisOffer.setVisibility(View.GONE);
            }
        });
        this.mTextViewShowDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDActivityHelper.startActivityDirection(BusinessDetailActivityV3.this, null, mData, true);
            }
        });

        this.mButtonGetOfferSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean result of validateAndSubmit is not used here; any failed check has
                // already shown its own dialog.
                validateAndSubmit();
            }
        });

        this.mWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDActivityHelper.startActivityWhatsapp(BusinessDetailActivityV3.this, mData);
            }
        });

        this.mTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A GetList result of exactly 1 opens the web view with the "companyprofile1" tag;
                // any other result opens the URL that GetURLChope returns for this company and
                // location.
                if (BusinessKlookList.GetList(BusinessDetailActivityV3.this,mData.companyID)==1) {
                    SDActivityHelper.startActivityWebView(BusinessDetailActivityV3.this, mData, "companyprofile1",  mData.companyID);
                } else {
                    String url = BusinessKlookList.GetURLChope(BusinessDetailActivityV3.this, mData.companyID, mData.locationID);
                    SDActivityHelper.startActivityWebViewChope(BusinessDetailActivityV3.this,url, "chope", mData.companyID);
                }
            }
        });
    }

    private void downloadBusinessDetail() {

        // Any earlier request is cancelled first, so only one set of callbacks can merge data into
        // mData and add cells.
        this.abortDownloadBusinessDetail();

        // The request is keyed by mData's country, company, location and promo id, plus
        // SDStoryStats.SDuId.
        BusinessDetailServiceInput input = new BusinessDetailServiceInput(mData.countryCode,
                SDStoryStats.SDuId,
                mData.companyID,
                mData.locationID,
                mData.promoId);

        mBusinessDetailService = new BusinessDetailService(input)
        {
            @Override
            public void onSuccess(SDHttpServiceOutput<BusinessDetailServiceOutput> output)
            {
                mBusinessDetailService = null;
                layoutProgressBar.setVisibility(View.GONE);

                // Only the first returned record is used; an empty result hides the progress bar
                // and leaves the list empty.
                if (output.childs.size() > 0)
                {
                    for (Map.Entry<String, String> entry : output.childs.get(0).hashData.entrySet())
                    {
                        // Downloaded values fill only keys that are absent or null in the local
                        // map, except "ta", which is always overwritten. Example: local {venue=A}
                        // and downloaded {venue=B, ta=x, phone=1} give {venue=A, ta=x, phone=1}.
                        if (mData.hashData.get(entry.getKey()) == null || entry.getKey().equals("ta"))
                        {
                            mData.hashData.put(entry.getKey(), entry.getValue());
                        }
                    }

                    // populateData runs after the merge and before either populate method, which
                    // then read mData's fields such as venue and phoneNumber.
                    mData.populateData();

                    if (layout == Layout.business)
                    {
                        populateBusinessDetailView();
                    }
                    else
                    {
                        populateOfferDetailView();
                    }
                }
            }

            @Override
            public void onFailed(Exception ex)
            {
                mBusinessDetailService = null;
                layoutProgressBar.setVisibility(View.GONE);
                // On failure, the business cells are built from the intent data alone, whatever
                // the current layout is.
                populateBusinessDetailView();
            }

            @Override
            public void onAborted(Exception ex)
            {
                // Only the progress bar is hidden; the service field has already been cleared by
                // abortDownloadBusinessDetail, which is what triggers this path.
                layoutProgressBar.setVisibility(View.GONE);
            }
        };

        // The progress bar is shown before executeAsync so it is visible until one of the three
        // callbacks hides it.
        layoutProgressBar.setVisibility(View.VISIBLE);
        mBusinessDetailService.executeAsync();
    }

    private void populateOfferDetailView()
    {
        // The "%company%" placeholder in the string resource is replaced with the venue name.
        this.mTextViewClaimOfferDescription.setText(getString(R.string.business_detail_claim_offer_description)
                .replace("%company%", mData.venue));

        String address = mData.address;

        if (mData.distance != null)
        {
            // Example: address "1 Main St" with distance "2 km" becomes "1 Main St (2 km away)";
            // with no distance, the address is shown alone.
            address = address + " (" + mData.distance + " away)";
        }

        this.mTextViewClaimOfferAddress.setText(address);

        /**
         * offer image
         */
        SdRecyclerViewItemInterface cell = new BusinessOfferImageCell(this,
                mData.offerImage,
                new BusinessOfferImageCell.Listener()
                {
                    @Override
                    public void onMainLayoutClicked()
                    {
                        // Tapping the offer image scrolls so the item at position 1, the cell
                        // added right after the image, sits at the top of the list.
                        recyclerViewLayoutManager.scrollToPositionWithOffset(1, 0);
                    }
                });
        this.recyclerViewContentAdapter.add(cell);

        /**
         * offer phone cell
         */

        if (!mData.phoneNumber.isEmpty())
        {

            // The phone cell is added only when the number is non-empty, so the positions of the
            // later cells shift by one when it is missing.
            cell = new BusinessOfferPhoneCell(this, mData);
            this.recyclerViewContentAdapter.add(cell);
        }

        /**
         * about us cell
         */
        cell = new BusinessAboutUsCell(this, mData.offerAbout);
        this.recyclerViewContentAdapter.add(cell);

        /**
         * business location cell
         */
        cell = new BusinessLocationCell(this, mData);
        this.recyclerViewContentAdapter.add(cell);

        /**
         * business photo cell
         */
        cell = new BusinessPhotoCell(this, mData, new Action() {
            @Override
            public void execute()
            {
                // The photo cell calls back through this action to refresh the whole list once its
                // content changes.
                recyclerViewContentAdapter.notifyDataSetChanged();
            }
        });
        this.recyclerViewContentAdapter.add(cell);

        /**
         * business branches cell
         */

        this.mButtonBranches.setVisibility(View.GONE);
        // The branches button stays hidden until this cell reports its count; for example, a count
        // of 3 sets the label to "(3) Outlets" and enables the button.
        cell = new BusinessBranchesCell(this, mData);
        ((BusinessBranchesCell)cell).setCallback(new BusinessBranchesCell.Callback() {
            @Override
            public void onFinishDownload(int branchesCount) {
                mButtonBranches.setText("("+branchesCount+") Outlets");
                mButtonBranches.setVisibility(View.VISIBLE);
                mButtonBranches.setEnabled(true);
            }
        });
        this.recyclerViewContentAdapter.add(cell);

        // One full refresh after all the offer cells have been added.
        this.recyclerViewContentAdapter.notifyDataSetChanged();
    }

    private void populateBusinessDetailView()
    {
        // The guard matters because the failure callback reaches this method even when the intent
        // carried no data.
        if(mData == null) { return; }

        this.mTextViewTitle.setText(mData.venue);

        if (mData.phoneNumber != null && !mData.phoneNumber.isEmpty())
        {
            this.mButtonCallNow.setText(mData.phoneNumber);
            this.mButtonCallNow.setEnabled(true);
        }

        // The button appears only for more than one branch; branchTotal 4 shows "(4) Outlets",
        // while 1 or 0 hides and disables it.
        if (mData.branchTotal > 1) {
            this.mButtonBranches.setText("("+mData.branchTotal+") Outlets");
            this.mButtonBranches.setVisibility(View.VISIBLE);
            this.mButtonBranches.setEnabled(true);
        } else {
            this.mButtonBranches.setVisibility(View.GONE);
            this.mButtonBranches.setEnabled(false);
        }
        // The button is shown whenever a whatsapp value is present, even an empty one; only null
        // hides it.
        if (mData.whatsapp != null) {
                this.mWhatsapp.setVisibility(View.VISIBLE);
        } else {
                this.mWhatsapp.setVisibility(View.GONE);
        }
       // The ticket button starts hidden. A company-level GetList of 1 shows "Book Tickets"; a
       // value above 1 also needs a location-level result above 1 to show "Reserve Now"; 0 or
       // below keeps it hidden.
       this.mTicket.setVisibility(View.GONE);
        if (BusinessKlookList.GetList(this,mData.companyID) > 0) {
               if (BusinessKlookList.GetList(this,mData.companyID) > 1) {
                if (BusinessKlookList.GetList(this, mData.companyID, mData.locationID) > 1) {
                       this.mTicket.setText("Reserve Now");
                       this.mTicket.setVisibility(View.VISIBLE);
                }
            } else {
                       this.mTicket.setText("Book Tickets");
                        this.mTicket.setVisibility(View.VISIBLE);
            }

       }

        /**
         * business photo cell
         */
        SdRecyclerViewItemInterface cell = new BusinessPhotoCellV2(this, mData, new Action() {
            @Override
            public void execute() {
                recyclerViewContentAdapter.notifyDataSetChanged();
            }
        }, new BusinessPhotoCellV2.ViewAllPhotoClick() {
            @Override
            public void onClick() {
                // The photo viewer receives mData as a parcelable plus a business flag.
                Intent intent = new Intent(BusinessDetailActivityV3.this, ViewAllPhotoActivity.class);
                intent.putExtra("data", (Parcelable) mData);
                intent.putExtra("business",true);
                startActivity(intent);
            }
        });
        this.recyclerViewContentAdapter.add(cell);

        this.recyclerViewContentAdapter.notifyDataSetChanged();


        // The branch_name title override and the ad label cell apply only when the entry has no
        // offer text.
        if (mData.offer == null || mData.offer.length() <= 0)
        {
            /**
             * ad label cell
             */

            String name = getIntent().getStringExtra("branch_name");

            if (name != null)
            {
                mTextViewTitle.setText(name);
            }

            cell = new BusinessAdLabelCell(this, mData);
            this.recyclerViewContentAdapter.add(cell);
            this.recyclerViewContentAdapter.notifyDataSetChanged();
        }


        /**
         * business location cell
         */
        final SdRecyclerViewItemInterface locationCell = new BusinessLocationCell(this, mData);
        // The location cell is kept in a final local so the asynchronous response can find its
        // current index and insert above it.
        this.recyclerViewContentAdapter.add(locationCell);
        this.recyclerViewContentAdapter.notifyDataSetChanged();

        // Example: venue "Cafe", unitNo "#01-02" and address "1 Main St" give "Cafe, #01-02, 1
        // Main St"; if the address already contains the unit number, "Cafe, 1 Main St"; a missing
        // venue or address leaves it empty.
        feedbackFor = "";

        if (mData.venue != null && mData.venue.length() > 0 && mData.address != null && mData.address.length() > 0)
        {
            if (mData.unitNo != null && mData.unitNo.length() > 0)
            {
                if (!mData.address.contains(mData.unitNo))
                {
                    feedbackFor = mData.venue + ", " + mData.unitNo + ", " + mData.address;
                }
                else
                {
                    feedbackFor = mData.venue + ", " + mData.address;
                }
            }
            else
            {
                feedbackFor = mData.venue + ", " + mData.address;
            }
        }

        // The about-us URL is built from the country, company id and stored API version; the same
        // URL string is later given to BusinessAboutUsCell.
        String url = URLFactory.createURLBusinessAboutUs(mData.countryCode, mData.companyID, SDPreferences.getInstance().getAPIVersion());

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue runs the request off the main thread; a failure adds nothing, and a response
        // must post back through runOnUiThread before it touches the adapter.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e)
            {
            }

            @Override
            public void onResponse(Response response) throws IOException
            {
                String data = response.body().string();

                // Only a non-empty body adds the about-us and ticket cells.
                if (data.length() > 0)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            SdRecyclerViewItemInterface cell = new BusinessAboutUsCell(BusinessDetailActivityV3.this,
                                    url);

                            // The index is read at response time, because the dealing-with and
                            // feedback cells may already have been added below the location cell.
                            int index = recyclerViewContentAdapter.dataset.indexOf(locationCell);

                            // Inserting at the location cell's index pushes it down; a ticket
                            // inserted next at the same index lands above the about-us cell,
                            // giving ticket, about-us, location.
                            recyclerViewContentAdapter.add(index, cell);

                            // ticket button
                            if (BusinessKlookList.GetList(BusinessDetailActivityV3.this,mData.companyID)==1) {
                                // A company-level GetList of 1 adds the plain booking cell;
                                // otherwise a location-level result above 1 adds the variant with
                                // the location id and the GetURLChope URL.
                                SdRecyclerViewItemInterface ticket = new BusinessBookTicket(BusinessDetailActivityV3.this, mData);
                                recyclerViewContentAdapter.add(index, ticket);
                             } else if (BusinessKlookList.GetList(BusinessDetailActivityV3.this,mData.companyID, mData.locationID)>1) {
                                Log.d(BusinessKlookList.TAG, "Add Chope reservation button");
                                SdRecyclerViewItemInterface ticket = new BusinessBookTicket(BusinessDetailActivityV3.this, mData, mData.locationID, BusinessKlookList.GetURLChope(BusinessDetailActivityV3.this, mData.companyID, mData.locationID));
                                 recyclerViewContentAdapter.add(index, ticket);
                            }
                            recyclerViewContentAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        /**
         * business dealing with cell
         */

        cell = new BusinessDealingWithCell(this, mData, recyclerViewContentAdapter);

        // The dealing-with cell gets the adapter itself, so it can change the list after it is
        // added.
        this.recyclerViewContentAdapter.add(cell);
        this.recyclerViewContentAdapter.notifyDataSetChanged();

        /**
         * feedback cell
         */
        cell = new SendFeedbackCellSmall(this, "To submit / edit business, click here.", feedbackFor);
        // The feedback cell is added last; it carries the feedbackFor label built above.
        this.recyclerViewContentAdapter.add(cell);
        this.recyclerViewContentAdapter.notifyDataSetChanged();
    }

    private void loadSmallBanner() {
    }

    /**
     * Cancels any request in flight and clears the field, so a later abort does nothing and the
     * field again means no request is pending.
     */
    private void abortDownloadBusinessDetail()
    {
        if (mBusinessDetailService != null)
        {
            mBusinessDetailService.abort();
            mBusinessDetailService = null;
        }
    }

    private void checkSaveIcon(){
        // A yellow star marks a saved favorite for the current country, and a white star marks an
        // unsaved one.
        if(FavoriteHelper.isFavorite(SDBlackboard.currentCountryCode,mData)){
        mSaveButton.setImageResource(R.drawable.ic_star_yellow);
    }else{
        mSaveButton.setImageResource(R.drawable.ic_star_white);
    }
    }

    /**
     * Selects which screen variant initData and the download callback build: the business profile
     * or the offer claim.
     */
    public enum Layout
    {
        business,
        offer;
    }

    private boolean validateAndSubmit()
    {
        // The terms checkbox is checked first; without it, a dialog is shown and nothing is sent.
        if (!mCheckBoxGetOfferTerms.isChecked())
        {
            showDialog(null, "You have not agree to the Terms");
            return false;
        }

        String value = mEditTextGetOfferEmail.getText().toString();

        if (!mData.isSubmitMethodSms && !value.matches("^[\\w_\\.+-]*[\\w_\\.-]\\@([\\w]+\\.)+[\\w]+[\\w]$"))
        {
            showDialog(null, "Please enter a valid Email Address");
            return false;
        }

        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEditTextGetOfferEmail.getWindowToken(), 0);

        // The progress dialog cannot be cancelled by the user; only the success or failure
        // callback dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Loading...");

        /*
         * show dialog here
         */
        mProgressDialog.show();

        /*
         * execute claim offer service here
         */
        claimOfferService = new ClaimOfferService(mData.companyID, mData.locationID, mData.promoId, value, mData.isSubmitMethodSms)
        {
            @Override
            public void onSuccess(SDHttpServiceOutput<ClaimOfferServiceOutput> output)
            {
                mLayoutGetThisOffer.setVisibility(View.GONE);
                mProgressDialog.dismiss();

                // Only the first child's result code is read; it picks the message shown.
                String returnCode = output.childs.get(0).result;

                // In SMS mode, "1" shows the phone success text, "phone_exist" shows the
                // already-registered text, and "0" or any other code shows the fail text; the
                // field is cleared in every case.
                if (mData.isSubmitMethodSms)
                {
                    switch (returnCode)
                    {
                        case "0" :
                            showDialog(null, getString(R.string.get_this_offer_email_fail_message));
                            break;
                        case "1" :
                            showDialog(null, getString(R.string.get_this_offer_phone_success_message));
                            break;
                        case "phone_exist" :
                            showDialog(null, getString(R.string.get_this_offer_phone_exist_message));
                            break;
                        default :
                            showDialog(null, getString(R.string.get_this_offer_email_fail_message));
                    }
                    mEditTextGetOfferEmail.setText("");
                    return;
                }

                // The email path maps codes the same way, with "email_exist" for an address
                // already used; the field is cleared afterwards.
                switch (returnCode)
                {
                    case "0" :
                        showDialog(null, getString(R.string.get_this_offer_email_fail_message));
                        break;
                    case "1" :
                        showDialog(null, getString(R.string.get_this_offer_email_success_message));
                        break;
                    case "email_exist" :
                        showDialog(null, getString(R.string.get_this_offer_email_exist_message));
                        break;
                    default :
                        showDialog(null, getString(R.string.get_this_offer_email_fail_message));
                }
                mEditTextGetOfferEmail.setText("");
            }

            @Override
            public void onFailed(Exception ex)
            {
                mLayoutGetThisOffer.setVisibility(View.GONE);
                mProgressDialog.dismiss();
                // The superclass failure handling runs before the user sees the fail message,
                // after the panel and progress dialog are closed.
                super.onFailed(ex);
                showDialog(null, getString(R.string.get_this_offer_email_fail_message));
            }
        };

        // The request is asynchronous, so true means it was started, not that the claim succeeded.
        claimOfferService.executeAsync();
        return  true;
    }

    /**
     * The title is optional; the dialog cannot be cancelled by back or outside touches, and only
     * its OK button, which has no listener, closes it.
     */
    private void showDialog(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (title != null)
        {
            builder.setTitle(title);
        }

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", null);

        AlertDialog dialog = builder.show();

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The direction icon preference is restored to true when this screen is destroyed, undoing
        // the hiding that initLayout applies.
        SDPreferences.getInstance().setDirectionIcon(true);
    }

}
