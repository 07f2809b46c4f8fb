/*
 * Runs the search screen. Typed text is debounced into SearchService requests, and a panel of tabs
 * shows history, saved favorites and bus services, plus one tab that opens RewardAdActivity. A
 * country picker, banner ads and a bottom navigation bar sit around it. Single picks go through
 * resultSelected and ticked rows go through onSearchResultMultiSelected, both into the
 * SearchFragmentCallback that the host hands over in onAttach. History is read as JSON from
 * SDPreferences and written through SDMapMenuItemProvider, favorites come from FavoriteHelper, and
 * bus categories are parsed from an XML asset. selectedHistoryTab decides what populateTabs draws.
 * selectedHistory and selectedFavorite hold ticked rows across rebuilds. onAttach must run before
 * onCreateView, and onResume reloads every list.
 */
package evvero.mobile.modules.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import evvero.mobile.R;
import evvero.mobile.core.SDLogger;
import evvero.mobile.core.SDPreferences;
import evvero.mobile.core.SDStory;
import evvero.mobile.core.StringTools;
import evvero.mobile.core.service.HttpServiceCompletion;
import evvero.mobile.core.service.HttpServiceListener;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItemInterface;
import evvero.mobile.core.ui.SdRecyclerViewItemMargin;
import evvero.mobile.core.ui.UIHelper;
import evvero.mobile.modules.businessdetail.KlookPromoTicketsData;
import evvero.mobile.modules.businessdetail.service.BusinessBranchService;
import evvero.mobile.modules.businessdetail.service.BusinessBranchServiceInput;
import evvero.mobile.modules.businessdetail.service.BusinessBranchServiceOutput;
import evvero.mobile.modules.businessdirectory.BusinessDirectoryActivity;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.direction.DirectionActivity;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.modules.favorite.service.DirectionFavoriteListServiceOutput;
import evvero.mobile.modules.favorite.service.FavoriteListServiceOutput;
import evvero.mobile.modules.locationdetail.bus.BusCategoryData;
import evvero.mobile.modules.locationdetail.bus.BusServiceCell;
import evvero.mobile.modules.locationdetail.bus.BusServiceProvider;
import evvero.mobile.modules.locationdetail.bus.service.BusServicesService;
import evvero.mobile.modules.map.RewardAdActivity;
import evvero.mobile.modules.nearby.NearbyActivityThree;
import evvero.mobile.modules.sdmob.AdService;
import evvero.mobile.modules.search.service.SearchService;
import evvero.mobile.modules.search.service.SearchServiceInput;
import evvero.mobile.modules.search.service.SearchServiceOutput;
import evvero.mobile.modules.trafficcamera.TrafficCameraActivityV2;
import evvero.mobile.sd.FlowLayout;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.sd.SDHashDataArrayList;
import evvero.mobile.sd.SDMapMenuItemProvider;
import evvero.mobile.sd.SdMob;
import evvero.mobile.service.SDHttpServiceOutput;
import evvero.mobile.service.URLFactory;
import evvero.mobile.service.countrylist.CountryListServiceOutput;

/**
 * Fragment that is also the SearchResultItemListener of its own result and history rows, so taps
 * on those rows arrive in onSearchResultSelected below.
 */
public class SearchFragment extends Fragment implements SearchResultItem.SearchResultItemListener{

    /**
     * One listener shared by the tab strip and the result, history, favorite and bus lists; it
     * acts only when a drag starts.
     */
    private RecyclerView.OnScrollListener onScrollListener;
    /**
     * Layout manager of the result list, kept so new results and resets can scroll back to the top
     * with scrollToPositionWithOffset(0, 0).
     */
    private LinearLayoutManager linearLayoutManager;

    private RelativeLayout searchContainer;
    private RecyclerView searchResultView;
    private RecyclerView tabRecentView, tabBusService, recyclerViewTab;
    private RecyclerView tabFavoriteView;
    private TextView searchCancelButton;
    private Button countryButton;
    private TextView TitleBarFragmentSearch;
    private ProgressBar progressBar;
    /**
     * Set in onAttach; every keyboard hide and show in this class goes through it, so it has to
     * exist before any listener fires.
     */
    private InputMethodManager imm;
    private ImageButton menuButton;

    private RelativeLayout mADXView;
    private FrameLayout mSdMobView;
    /**
     * Current banner loader: populateBanner pauses and replaces it, and the clear, cancel and
     * clear-all buttons pause it.
     */
    private AdService adService;

    private FlowLayout flowLayout;
    /**
     * Filled by processParsing from the bus category asset. Each entry pairs a label cn with a
     * category id cat, which getSubCategoryID and createSubButtons read.
     */
    private ArrayList<BusCategoryData> busCategoryData;

    private ImageButton searchClearButton;

    private ViewGroup searchResultLayout;
    private EditText searchEditText;
    /**
     * View laid over the edit box while search is collapsed; tapping it opens the panel, and it is
     * shown again whenever the panel closes.
     */
    private View searchEditCover;
    /**
     * Holds at most one running branch request: downloadBranches aborts it before starting
     * another, and onFailed sets it back to null.
     */
    private BusinessBranchService businessBranchService;

    /**
     * Public so the host can reach it. It is shown after a result is chosen and hidden whenever
     * the panel opens.
     */
    public TextView clearAllButton;

    /**
     * The host activity must implement this. onAttach casts the context to it and keeps the
     * callback it returns, and throws when the cast is not possible.
     */
    public interface OnSearchFragmentInteractionListener {
        SearchFragmentCallback onAttachSearchFragment();
    }

    public interface SearchResultCallback {
        void onSearchResult(SDHttpServiceOutput<SearchServiceOutput> response);
    }

    /**
     * Receives every outcome of this screen. Each call site checks mCallback for null because
     * onDetach clears it.
     */
    public interface SearchFragmentCallback {
        void onSearch(String search);
        void onMenuButtonClicked();
        void onAdsPaused();
        void onSearchResultCollapsed();
        void onSearchResultExpanded();
        void onSearchResultSelected(LocationBusinessServiceOutput data);
        void onSearchResultMultiSelected(List<LocationBusinessServiceOutput> data);
        void onSearchClearClicked();
        void onSearchCancelClicked();
        void onSearchClearAllClicked();
        void onSearchCountryChanged(String countryCode, boolean countryChanged);
        void onBusinessDirectoryClicked();
    }

    private SearchFragmentCallback mCallback;
    private OnSearchFragmentInteractionListener mListener;
    private Context mContext;

    public static SearchFragment newInstance(String param1, String param2) {
        SearchFragment fragment = new SearchFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, finds the views and parses the bus category asset through mContext,
     * which onAttach has already set. It gives each of the six lists its own adapter and layout
     * manager, then wires the listeners. initTabs runs only after the tab callbacks are assigned,
     * because the tab cells capture them when built. changeCountry is called with false, so the
     * lists are loaded later by onResume, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);


        searchContainer = (RelativeLayout)view.findViewById(R.id.searchContainer);
        searchResultView = (RecyclerView) view.findViewById(R.id.searchResultView);
        recyclerViewTab = (RecyclerView) view.findViewById(R.id.recyclerViewTab);
        tabRecentView = (RecyclerView) view.findViewById(R.id.tabRecentView);
        tabFavoriteView = (RecyclerView) view.findViewById(R.id.tabFavoriteView);
        tabBusService = (RecyclerView) view.findViewById(R.id.tabBusServiceView);
        tabTickets = (RecyclerView) view.findViewById(R.id.tabTicketsView);
        tabPromoCodes = (RecyclerView) view.findViewById(R.id.tabPromoCodesView);
        searchResultLayout = (ViewGroup)view.findViewById(R.id.searchResultLayout);
        searchEditText = (EditText)view.findViewById(R.id.searchEditText);
        searchEditCover = view.findViewById(R.id.searchEditCover);
        searchClearButton = (ImageButton)view.findViewById(R.id.clearButton);
        searchCancelButton = (TextView) view.findViewById(R.id.CancelButton);
        clearAllButton = (TextView) view.findViewById(R.id.textViewClearButton);
        countryButton = (Button)view.findViewById(R.id.countryButton);
        mSdMobView = (FrameLayout) view.findViewById(R.id.view_sdmob);
        mADXView = (RelativeLayout) view.findViewById(R.id.view_adx);
        menuButton = (ImageButton)view.findViewById(R.id.menuButton);
        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        TitleBarFragmentSearch = (TextView) view.findViewById(R.id.TitleBarFragmentSearch);
        flowLayout = (FlowLayout) view.findViewById(R.id.bus_flow_layout);
        buttonSelectViewLayout = (LinearLayout) view.findViewById(R.id.buttonSelectViewLayout);
        buttonSelectView = (Button) view.findViewById(R.id.buttonSelectView);
        buttonRemove = (Button) view.findViewById(R.id.buttonRemove);

        // Parse Bus Category
        parseXML("bus_category_sg.xml", "bus", "");

        // Each adapter is built from the list field for its tab; the rest of the class edits those
        // fields and then notifies the matching adapter.
        searchAdapter = new SdRecyclerViewAdapter(searchResultDataset);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        searchResultView.setLayoutManager(linearLayoutManager);
        searchResultView.setAdapter(searchAdapter);
        searchResultView.addItemDecoration(new SdRecyclerViewItemMargin(15));

        // Holds one row, the SearchHistoryTabItem added in initTabs, which in turn draws the tab
        // strip.
        tabAdapter = new SdRecyclerViewAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerViewTab.setLayoutManager(manager);
        recyclerViewTab.setAdapter(tabAdapter);

        tabAdapterRecent = new SdRecyclerViewAdapter(searchHistoryList);
        LinearLayoutManager manager2 = new LinearLayoutManager(getActivity());
        tabRecentView.setLayoutManager(manager2);
        tabRecentView.setAdapter(tabAdapterRecent);

        tabAdapterFavorite = new SdRecyclerViewAdapter(searchFavoriteList);
        LinearLayoutManager manager3 = new LinearLayoutManager(getActivity());
        tabFavoriteView.setLayoutManager(manager3);
        tabFavoriteView.setAdapter(tabAdapterFavorite);

        tabAdapterBusService = new SdRecyclerViewAdapter(searchBusServicesList);
        LinearLayoutManager manager4 = new LinearLayoutManager(getActivity());
        tabBusService.setLayoutManager(manager4);
        tabBusService.setAdapter(tabAdapterBusService);

        tabAdapterTickets = new SdRecyclerViewAdapter(searchTickets);
        LinearLayoutManager manager5 = new LinearLayoutManager(getActivity());
        tabTickets.setLayoutManager(manager5);
        tabTickets.setAdapter(tabAdapterTickets);

        tabAdapterPromoCodes = new SdRecyclerViewAdapter(searchPromo);
        LinearLayoutManager manager6 = new LinearLayoutManager(getActivity());
        tabPromoCodes.setLayoutManager(manager6);
        tabPromoCodes.setAdapter(tabAdapterPromoCodes);

        // new Handler() binds to the looper of the calling thread. onCreateView runs on the main
        // thread, so searchRun later executes on the UI thread.
        searchHandler = new Handler();

        // The panel and the clear button start hidden, which leaves the cover over the edit box as
        // the way in.
        searchClearButton.setVisibility(View.GONE);
        searchResultLayout.setVisibility(View.GONE);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallback != null){
                    mCallback.onMenuButtonClicked();
                }
            }
        });
        // Returning false leaves the touch unconsumed, so the click listener above still receives
        // the tap.
        menuButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        countryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryButtonClicked();;
            }
        });

        // When any of these lists starts being dragged, the edit box loses focus and the keyboard
        // closes.
        onScrollListener = new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                {
                    //Dragging
                    searchEditText.clearFocus();
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };

        recyclerViewTab.addOnScrollListener(onScrollListener);
        searchResultView.addOnScrollListener(onScrollListener);

        tabRecentView.addOnScrollListener(onScrollListener);
        tabFavoriteView.addOnScrollListener(onScrollListener);
        tabBusService.addOnScrollListener(onScrollListener);

        // Gaining focus opens the panel only while it is hidden, so refocusing an open panel does
        // not repeat the tab-open post or rebuild the tabs. Losing focus does nothing here.
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus && searchResultLayout.getVisibility()!=View.VISIBLE) {
                    if (mCallback != null) {
                        mCallback.onAdsPaused();
                    }
                    buttonSelectViewLayout.setVisibility(View.GONE);
                    searchResultLayout.setVisibility(View.VISIBLE);
                    searchCancelButton.setVisibility(View.VISIBLE);
                    clearAllButton.setVisibility(View.GONE);
                    SDStory.post(URLFactory.createGantSearchTabsOpen(selectedGantTab), SDStory.createDefaultParams());
                    populateTabs();
                }
            }
        });

        // Debounces typing into searches. Each edit cancels the pending searchRun and posts a new
        // one 200 ms later, so c, a, f typed within 200 ms of each other send one request, for
        // "caf".
        searchEditText.addTextChangedListener(new TextWatcher() {
            long lastTime = 0;

            // Latest trimmed text, read by the runnable only when it fires, so the search always
            // uses the text of the final edit.
            String keyword = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Cancelling first means that clearing the box also drops any search still
                // waiting.
                searchHandler.removeCallbacks(searchRun);

                keyword = searchEditText.getText().toString();
                keyword = keyword.trim();
                // Blank or whitespace-only text such as "   " hides the clear button and starts no
                // search.
                if(keyword.compareToIgnoreCase("")==0) {
                    searchClearButton.setVisibility(View.GONE);
                    return;
                }

                // Only edits made while the box has focus start a search. setSearchEditText clears
                // focus before it writes a chosen venue, so filling the box that way sends no
                // request.
                if(searchEditText.isFocused()) {
                    buttonSelectViewLayout.setVisibility(View.GONE);
                    searchClearButton.setVisibility(View.VISIBLE);
                    searchCancelButton.setVisibility(View.VISIBLE);
                    // Typing while a tab is showing switches to TAB_EMPTY and the result list; the
                    // check avoids rebuilding the tabs on every keystroke.
                    if(selectedHistoryTab!=SearchHistoryTabItem.TAB_EMPTY){
                        selectedHistoryTab = SearchHistoryTabItem.TAB_EMPTY;
                        showRecyclerView(searchResultView);
                        populateTabs();
                    }

                    searchRun = new Runnable() {
                        @Override
                        public void run() {
                            doSearch(keyword);
                        }
                    };

                    searchHandler.postDelayed(searchRun, 200);
                }
            }
        });

        // Opens search from the collapsed state: removes the cover, loads a fresh banner, and then
        // either resumes the existing query or opens the tab panel.
        searchEditCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searchEditText.getText().length() > 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                }
                searchEditCover.setVisibility(View.GONE);
                populateBanner(1);
                if(mCallback != null){
                    mCallback.onAdsPaused();
                }
                searchCancelButton.setVisibility(View.VISIBLE);
                clearAllButton.setVisibility(View.GONE);
                SDStory.post(URLFactory.createGantSearchTabsOpen(selectedGantTab), SDStory.createDefaultParams());

                // With text present, requestFocus triggers the focus listener. Writing the same
                // text back fires afterTextChanged while the box is focused, which schedules a
                // search for that text.
                if(searchEditText.getText().length() > 0) {
                    searchEditText.requestFocus();
                    searchEditText.setText(searchEditText.getText());
                    return;
                }

                buttonSelectViewLayout.setVisibility(View.GONE);
                searchResultLayout.setVisibility(View.VISIBLE);
                // The favorite and bus tabs survive reopening; any other tab, including TAB_EMPTY
                // left behind by typing, falls back to history.
                if(selectedHistoryTab == SearchHistoryTabItem.TAB_FAVORITE || selectedHistoryTab == SearchHistoryTabItem.TAB_BUS) {
                    // no change
                }else{
                    selectedHistoryTab = SearchHistoryTabItem.TAB_HISTORY;
                }
                showRecyclerView(tabRecentView);
                populateTabs();
            }
        });

        // Clears the query. If the panel is open, focus stays in the box and the keyboard is
        // requested; otherwise doClearButton resets the collapsed state and any ticked rows.
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (adService != null) {
                    adService.pause();
                }

                if(mCallback != null) {
                    mCallback.onSearchClearClicked();
                }
                // setText fires afterTextChanged with empty text, which cancels any pending
                // search.
                searchEditText.setText("");

                if(searchResultLayout.getVisibility() == View.VISIBLE) {
                    if (searchEditText.requestFocus()) {
                        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }else{
                    doClearButton();
                }

                searchClearButton.setVisibility(View.GONE);
            }
        });

        // Closes the panel without choosing anything, and drops ticked rows by reloading those
        // lists with clearing on.
        searchCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.clearFocus();
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0);

                if (adService != null) {
                    adService.pause();
                }
                // The select bar is made visible only when more than one history or favorite row
                // exists; with one or none its visibility is left as it was.
                if(totalSelectable > 1){
                    buttonSelectViewLayout.setVisibility(View.VISIBLE);
                }else if(totalSelectableFav > 1) {
                    buttonSelectViewLayout.setVisibility(View.VISIBLE);
                }

                // getAllHistory(true) rebuilds the rows unticked and empties selectedHistory; the
                // favorite check below does the same for favorites.
                if(selectedHistory.size() > 0){
                    getAllHistory(true);
                }

                if(selectedFavorite.size() > 0){
                    getAllFavorite(true);
                }

                searchResultLayout.setVisibility(View.GONE);
                searchCancelButton.setVisibility(View.GONE);
                searchEditCover.setVisibility(View.VISIBLE);
                if (mCallback != null) {
                    mCallback.onSearchCancelClicked();
                }
            }
        });

        // Resets after a result has been shown. It empties the text, and if rows were ticked it
        // shows the select bar and reloads those lists with the ticks cleared before telling the
        // host.
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (adService != null) {
                    adService.pause();
                }

                searchEditText.setText("");
                clearAllButton.setVisibility(View.GONE);

                if(selectedHistory.size() > 0){
                    buttonSelectViewLayout.setVisibility(View.VISIBLE);
                    getAllHistory(true);
                }

                if(selectedFavorite.size() > 0){
                    buttonSelectViewLayout.setVisibility(View.VISIBLE);
                    getAllFavorite(true);
                }

                if (mCallback != null) {
                    mCallback.onSearchClearAllClicked();
                }
            }
        });

        // The three tab callbacks share one pattern. Tapping the current tab returns early.
        // Otherwise selectedGantTab is set, open and click events are posted through SDStory, the
        // keyboard closes, and populateTabs redraws for the new tab.
        searchHistoryTabHistoryCallback = new SearchHistoryTabItemCell.Callback() {
            @Override
            public void onSelected(SearchHistoryTabItemCell data) {
                if (selectedHistoryTab == data.id) {
                    return;
                }
                selectedGantTab = SearchHistoryTabItem.GANT_TAB_HISTORY;
                SDStory.post(URLFactory.createGantSearchTabsOpen(selectedGantTab), SDStory.createDefaultParams());
                SDStory.post(URLFactory.createGantSearchTabsClick(selectedGantTab), SDStory.createDefaultParams());
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0);
                selectedHistoryTab = data.id;
                populateTabs();
            }
        };

        searchHistoryTabMySaveCallback = new SearchHistoryTabItemCell.Callback() {
            @Override
            public void onSelected(SearchHistoryTabItemCell data) {
                if (selectedHistoryTab == data.id) {
                    return;
                }
                selectedGantTab = SearchHistoryTabItem.GANT_TAB_FAVORITE;
                SDStory.post(URLFactory.createGantSearchTabsOpen(selectedGantTab), SDStory.createDefaultParams());
                SDStory.post(URLFactory.createGantSearchTabsClick(selectedGantTab), SDStory.createDefaultParams());
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0);
                selectedHistoryTab = data.id;
                populateTabs();
            }
        };

        searchHistoryTabBusServicesCallback = new SearchHistoryTabItemCell.Callback() {
            @Override
            public void onSelected(SearchHistoryTabItemCell data) {
                if (selectedHistoryTab == data.id) {
                    return;
                }
                selectedGantTab = SearchHistoryTabItem.GANT_TAB_BUS;
                SDStory.post(URLFactory.createGantSearchTabsOpen(selectedGantTab), SDStory.createDefaultParams());
                SDStory.post(URLFactory.createGantSearchTabsClick(selectedGantTab), SDStory.createDefaultParams());
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0);
                selectedHistoryTab = data.id;
                populateTabs();
            }
        };

        // This tab never becomes selectedHistoryTab; tapping it only starts RewardAdActivity.
        seachHistoryTabRemovePopUpAdsCallback = new SearchHistoryTabItemCell.Callback() {
            @Override
            public void onSelected(SearchHistoryTabItemCell data) {
                Intent intent = new Intent(mContext, RewardAdActivity.class);
                startActivity(intent);
            }
        };

        // Taps on favorite rows skip the history bookkeeping in onSearchResultSelected and go
        // straight to resultSelected.
        favoriteSelectedCallback = new SearchResultItem.SearchResultItemListener() {
            @Override
            public void onSearchResultSelected(SearchResultItem item) {
                resultSelected(item);
            }
        };

        // Bus cells carry raw hashData. Wrapping it in LocationBusinessServiceOutput and calling
        // populateData gives resultSelected the same shape it gets from other rows.
        busServiceCellSelectedcallback = new BusServiceCell.OnClickListener()
        {
            @Override
            public void onClick(BusServiceCell cell) {

                LocationBusinessServiceOutput data = new LocationBusinessServiceOutput(cell.data.hashData);
                data.populateData();
                resultSelected(new SearchResultItem(data, null, 0, false));
            }
        };

        // Deletes one history row after Yes in the dialog; No does nothing. The entry leaves both
        // the stored list and the shown rows, the stored list is saved, then the history tab is
        // shown and its rows rebuilt, which also clears the ticks.
        historyDeleteClickListener = new SearchResultItem.SearchResultItemDeleteListener() {
            @Override
            public void onSearchResultDeleteClick(final SearchResultItem item, Long favId) {
                UIHelper.showDialog(getActivity(), "Remove", item.searchServiceOutput.venue+"?","Yes","No",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mSearchHistoryList.remove(item.searchServiceOutput);
                                searchHistoryList.remove(item);

                                SDMapMenuItemProvider.saveSearchHistory(mSearchHistoryList);
                                populateHistory();
                                reloadAllHistory();
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
            }
        };

        // Toggles the tick of a history row, but only while the history list is visible. The work
        // is posted to the icon view, so it runs on the UI thread after the current event.
        historySelectClickListener = new SearchResultItem.SearchResultItemSelectListener() {
            @Override
            public void onSearchResultSelectClick(final SearchResultItem item, Long favId, final ImageView imageView) {

                if(imageView != null && tabRecentView.getVisibility() == View.VISIBLE) {
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {

                            // A row matches a ticked entry when placeID, companyID, addressID and
                            // categoryID all agree. index counts the entries skipped, so with
                            // ticks [A, B], tapping B stops at index 1 and remove(1) unticks it. A
                            // row that matches nothing is appended.
                            if(selectedHistory.size() >= 1){
                                int index = 0;
                                boolean doAdd = true;
                                for (LocationBusinessServiceOutput trySelected: selectedHistory){
                                    if(trySelected.placeID != item.searchServiceOutput.placeID)
                                    {
                                        index++;
                                        continue;
                                    }

                                    if(trySelected.companyID != item.searchServiceOutput.companyID)
                                    {
                                        index++;
                                        continue;
                                    }

                                    if(trySelected.addressID != item.searchServiceOutput.addressID)
                                    {
                                        index++;
                                        continue;
                                    }

                                    if(trySelected.categoryID != item.searchServiceOutput.categoryID)
                                    {
                                        index++;
                                        continue;
                                    }

                                    doAdd = false;
                                    break;
                                }
                                if(doAdd){
                                    selectedHistory.add(item.searchServiceOutput);
                                    imageView.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_selected_green_a40_24));
                                }else {
                                    imageView.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_select_black_a40_24));
                                    selectedHistory.remove(index);
                                }
                            }else{
                                selectedHistory.add(item.searchServiceOutput);
                                imageView.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_selected_green_a40_24));
                            }

                            // Unticking the last row reloads history with clearing on, which
                            // redraws every row unticked.
                            if(selectedHistory.size() < 1) {
                                getAllHistory(true);
                                return;
                            }

                            // isDirectory is recomputed on each toggle: it is true when any
                            // remaining tick has typeID 11.
                            isDirectory = false;
                            for (LocationBusinessServiceOutput trySelected: selectedHistory) {
                                if(trySelected.typeID == 11){
                                    isDirectory = true;
                                }
                            }
                        }
                    });
                }
            }
        };

        // Acts on whichever of history or favorites is showing; any other tab does nothing.
        buttonSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(tabRecentView.getVisibility() == View.VISIBLE) {
                    if(selectedHistory.size()<=0){
                        UIHelper.showAlertDialog(getActivity(), "Info", "Please tick the checkbox first before continuing");
                        return;
                    }

                    // More than one tick is refused when any ticked row has typeID 11 (tracked in
                    // isDirectory); a single such row passes.
                    if(selectedHistory.size()>1){
                        if(isDirectory){
                            UIHelper.showAlertDialog(getActivity(), "Info", "You cannot view directory listing with others or view several different directory listings at once. Please select only one directory listing to view it");
                            return;
                        }
                    }

                    // Passing false keeps selectedHistory intact, and it is then handed to the
                    // host; the rows are rebuilt with their ticks kept.
                    getAllHistory(false);
                    if (mCallback != null) {
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0);
                        searchResultLayout.setVisibility(View.GONE);
                        searchEditCover.setVisibility(View.VISIBLE);
                        searchEditText.clearFocus();
                        searchEditText.setText("");
                        searchCancelButton.setVisibility(View.GONE);
                        clearAllButton.setVisibility(View.VISIBLE);
                        mCallback.onSearchResultMultiSelected(selectedHistory);
                    }
                }
                else if (tabFavoriteView.getVisibility() == View.VISIBLE){
                    // With more than one favorite ticked, two refusals apply: isDirection (typeID
                    // 3) is checked before isDirectory (typeID 11), so a mix of both shows the
                    // direction message.
                    if(selectedFavorite.size()>0){
                        if(selectedFavorite.size() > 1){
                            if(isDirection){
                                UIHelper.showAlertDialog(getActivity(), "Info", "You cannot view direction with others or view several different directions at once. Please select only one saved direction to view it");
                                return;
                            }else
                            if(isDirectory){
                                UIHelper.showAlertDialog(getActivity(), "Info", "You cannot view directory listing with others or view several different directory listings at once. Please select only one directory listing to view it");
                                return;
                            }
                        }

                        // Same as the history branch: the rebuild does not clear, so
                        // selectedFavorite still holds the ticks passed to the host.
                        getAllFavorite(false);

                        if (mCallback != null) {
                            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0);
                            searchResultLayout.setVisibility(View.GONE);
                            searchEditCover.setVisibility(View.VISIBLE);
                            searchEditText.clearFocus();
                            searchEditText.setText("");
                            searchCancelButton.setVisibility(View.GONE);
                            clearAllButton.setVisibility(View.VISIBLE);
                            mCallback.onSearchResultMultiSelected(selectedFavorite);
                        }
                    }else{
                        UIHelper.showAlertDialog(getActivity(), "Info", "Please tick the checkbox first before continuing");
                        return;
                    }
                }else{
                    // do nothing
                }
            }
        });

        buttonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Remove works only on the list that is showing and only when something is ticked.
                // It deletes those entries.
                if(tabRecentView.getVisibility() == View.VISIBLE) {
                    if(selectedHistory.size()>0){
                        removeSelectedHistory();
                    }
                }
                else if (tabFavoriteView.getVisibility() == View.VISIBLE){
                    if(selectedFavorite.size()>0){
                        removeSelectedFavorite();
                    }
                }
            }
        });

        // Deletes a favorite after Yes. Its row is removed, it is deleted through FavoriteHelper
        // by the favId parsed from its hashData (with -1L as the fallback argument), and the
        // favorite tab is shown again.
        favoriteDeleteClickListener = new SearchResultItem.SearchResultItemDeleteListener() {
            @Override
            public void onSearchResultDeleteClick(final SearchResultItem item, Long favId) {
                UIHelper.showDialog(getActivity(), "Remove", item.searchServiceOutput.venue+"?","Yes","No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                searchFavoriteList.remove(item);
                                FavoriteHelper.deleteFavorite(getActivity(), SDBlackboard.currentCountryCode, StringTools.tryParseLong(item.searchServiceOutput.hashData.get("favId"), -1L));
                                populateFavorite();
                                tabAdapterFavorite.notifyDataSetChanged();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
            }
        };

        // Toggles a favorite's tick like the history handler. Here a match needs the same
        // latitude, longitude, placeID, companyID, addressID and favId; categoryID is not
        // compared.
        favoriteSelectClickListener = new SearchResultItem.SearchResultItemSelectListener() {
            @Override
            public void onSearchResultSelectClick(final SearchResultItem item, Long favId, final ImageView imageView) {
                if(imageView != null && tabFavoriteView.getVisibility() == View.VISIBLE) {
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {

                            if(selectedFavorite.size() >= 1){
                                // The tapped row's favId is parsed once; each ticked entry's favId
                                // is parsed inside the loop and compared with equals, so two saves
                                // of one place with different favIds stay separate.
                                Long mfavId = StringTools.tryParseLong(item.searchServiceOutput.hashData.get("favId"), -1L);
                                Long mfavIdToCompare;
                                int index = 0;
                                boolean doAdd = true;
                                for (LocationBusinessServiceOutput trySelected: selectedFavorite){
                                    mfavIdToCompare = StringTools.tryParseLong(trySelected.hashData.get("favId"), -1L);
                                    if(item.searchServiceOutput.latitude != trySelected.latitude)
                                    {
                                        index++;
                                        continue;
                                    }
                                    if(item.searchServiceOutput.longitude != trySelected.longitude)
                                    {
                                        index++;
                                        continue;
                                    }
                                    if(trySelected.placeID != item.searchServiceOutput.placeID)
                                    {
                                        index++;
                                        continue;
                                    }

                                    if(trySelected.companyID != item.searchServiceOutput.companyID)
                                    {
                                        index++;
                                        continue;
                                    }

                                    if(trySelected.addressID != item.searchServiceOutput.addressID)
                                    {
                                        index++;
                                        continue;
                                    }

                                    if(!mfavId.equals(mfavIdToCompare))
                                    {
                                        index++;
                                        continue;
                                    }

                                    doAdd = false;
                                    break;
                                }
                                if(doAdd){
                                    selectedFavorite.add(item.searchServiceOutput);
                                    imageView.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_selected_green_a40_24));
                                }else {
                                    imageView.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_select_black_a40_24));
                                    selectedFavorite.remove(index);
                                }
                            }else{
                                selectedFavorite.add(item.searchServiceOutput);
                                imageView.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_selected_green_a40_24));
                            }


                            if(selectedFavorite.size() < 1) {
                                getAllFavorite(true);
                                return;
                            }
                            // Both flags are rebuilt from the remaining ticks: typeID 3 sets
                            // isDirection and typeID 11 sets isDirectory.
                            isDirection = false;
                            isDirectory = false;
                            for (LocationBusinessServiceOutput trySelected: selectedFavorite) {
                                if(trySelected.typeID == 3){
                                    isDirection = true;
                                }
                                if(trySelected.typeID == 11){
                                    isDirectory = true;
                                }
                            }

                        }
                    });
                }
            }
        };

        // Drag-to-reorder for favorites, up and down only, with swipe disabled. populateTabs
        // attaches it to the favorite list alone, and onMove still refuses moves when another tab
        // is selected.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            int dragFrom = -1;
            int dragTo = -1;

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                if(selectedHistoryTab == SearchHistoryTabItem.TAB_FAVORITE) {
                    final int fromPos = viewHolder.getAdapterPosition();
                    final int toPos = target.getAdapterPosition();

                    if (dragFrom == -1) {
                        dragFrom = fromPos;
                    }
                    dragTo = toPos;

                    // Both lists are swapped at the same positions so the shown order and
                    // FavoriteHelper's order stay aligned. For example, dragging row 2 up one
                    // place calls onMove(2, 1), which swaps indexes 2 and 1 in each list.
                    Collections.swap(searchFavoriteList, fromPos, toPos);
                    Collections.swap(FavoriteHelper.getFavorites(SDBlackboard.currentCountryCode), fromPos, toPos);
                    tabAdapterFavorite.notifyItemMoved(fromPos, toPos);

                    return true;
                }else{
                    return false;
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            }

            @Override
            public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
                super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            }

            // Runs when a drag ends, so the reordered list goes to FavoriteHelper.syncFavorites
            // once per drag instead of once per swap.
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                FavoriteHelper.syncFavorites(getActivity(), SDBlackboard.currentCountryCode);
            }
        });

        initTabs();

        // Passing false updates the button, the picker index and the host, but leaves loading the
        // lists to onResume.
        changeCountry(SDBlackboard.currentCountryCode, false);

        // Marks home as the current item in the bar.
        bottomNavigationView = view.findViewById(R.id.bottomNavigationDefaultFragmentSearch);
        bottomNavigationView.setItemIconTintList(null);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        bottomNavigationView.setSelectedItemId(R.id.bottom_nav_def_home);

        return view;
    }

    private BottomNavigationView bottomNavigationView;

    /**
     * Sets the bottom margins of the lists from the navigation bar height. Posting defers the work
     * until the bar has been laid out, since getMeasuredHeight returns 0 before that. With a 56 px
     * bar, history and favorites get 56, or 112 when their count is above 1, and bus services get
     * 56. The result list gets 56 and sits below the tab strip instead of below the category
     * buttons.
     */
    private void setBottomMargin()
    {
        bottomNavigationView.post(new Runnable() {
            @Override
            public void run() {
                int mh = bottomNavigationView.getMeasuredHeight();
                Log.d("SearchFragment", "bottomNavigationView (a) height:" + mh);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, Math.round(UIHelper.toPixel(4f)), 0, mh);
                lp.addRule(RelativeLayout.BELOW, R.id.bus_flow_layout);

                if(totalSelectable> 1){
                    Log.d("SearchFragment", "totalSelectable > 1, doubling margin bottom");
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp2.setMargins(0, Math.round(UIHelper.toPixel(4f)), 0, mh*2);
                    lp2.addRule(RelativeLayout.BELOW, R.id.bus_flow_layout);
                    tabRecentView.setLayoutParams(lp2);
                }else {
                    tabRecentView.setLayoutParams(lp);
                }

                if(totalSelectableFav > 1) {
                    Log.d("SearchFragment", "totalSelectableFav > 1, doubling margin bottom");
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp2.setMargins(0, Math.round(UIHelper.toPixel(4f)), 0, mh*2);
                    lp2.addRule(RelativeLayout.BELOW, R.id.bus_flow_layout);
                    tabFavoriteView.setLayoutParams(lp2);
                }else{
                    tabFavoriteView.setLayoutParams(lp);
                }
                tabBusService.setLayoutParams(lp);

                RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp3.setMargins(0, Math.round(UIHelper.toPixel(4f)), 0, mh);
                lp3.addRule(RelativeLayout.BELOW, R.id.recyclerViewTab);
                searchResultView.setLayoutParams(lp3);
            }
        });
    }

    /**
     * Assigned in an instance initializer, which runs before the constructor body, so the listener
     * already exists when onCreateView registers it.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener;
    {
        mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if (mContext != null) {
                    // Any open panel or shown result is closed first through the buttons' own
                    // click handlers, so ticks are cleared the same way as after a manual tap.
                    if(searchCancelButton.getVisibility() == View.VISIBLE){
                        searchCancelButton.performClick();
                    }
                    if(clearAllButton.getVisibility() == View.VISIBLE) {
                        clearAllButton.performClick();
                    }

                    // Home stays on this screen and returns true. Each other item opens its screen
                    // with the current longitude, latitude and country code and finishes the host
                    // activity. A detached fragment or an unknown item returns false, so the bar
                    // keeps its old selection.
                    switch (item.getItemId()) {
                        case R.id.bottom_nav_def_home:
                            return true;
                        case R.id.bottom_nav_def_nearby: {
                            Intent intent = new Intent(mContext, NearbyActivityThree.class);
                            intent.putExtra("longitude", SDBlackboard.currentLongitude);
                            intent.putExtra("latitude", SDBlackboard.currentLatitude);
                            intent.putExtra("countryCode", SDBlackboard.currentCountryCode);
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                            return true;
                        }
                        case R.id.bottom_nav_def_directory: {
                            Intent intent = new Intent(mContext, BusinessDirectoryActivity.class);
                            intent.putExtra("longitude", SDBlackboard.currentLongitude);
                            intent.putExtra("latitude", SDBlackboard.currentLatitude);
                            intent.putExtra("countryCode", SDBlackboard.currentCountryCode);
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                            return true;
                        }
                        case R.id.bottom_nav_def_traffic: {
                            Intent intent = new Intent(mContext, TrafficCameraActivityV2.class);
                            intent.putExtra("longitude", SDBlackboard.currentLongitude);
                            intent.putExtra("latitude", SDBlackboard.currentLatitude);
                            intent.putExtra("countryCode", SDBlackboard.currentCountryCode);
                            intent.putExtra("showMenuButton", true);
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                            return true;
                        }
                        case R.id.bottom_nav_def_directions: {
                            Intent intent = new Intent(mContext, DirectionActivity.class);
                            intent.putExtra("longitude", SDBlackboard.currentLongitude);
                            intent.putExtra("latitude", SDBlackboard.currentLatitude);
                            intent.putExtra("countryCode", SDBlackboard.currentCountryCode);
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                            return true;
                        }
                    }
                }
                return false;
            }
        };
    }

    /**
     * Row counts set by the history and favorite loaders. A count above 0 shows the select bar in
     * populateHistory or populateFavorite; above 1 it doubles the list margin in setBottomMargin
     * and lets cancel show the bar again.
     */
    private int totalSelectable = 0;
    private int totalSelectableFav = 0;

    /**
     * Opens the asset fileName in every case. It parses that stream when xmlString is empty and
     * parses xmlString otherwise, and only type "bus" is processed. Parse and read errors are
     * printed, not thrown, and the stream is closed in finally.
     */
    private void parseXML(String fileName, String type, String xmlString)
    {
        InputStream inputStream = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            inputStream = mContext.getAssets().open(fileName);

            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            if( xmlString.length() < 1 )
            {
                parser.setInput(inputStream, null);
            }
            else
            {
                SDLogger.info(type + " -> " + xmlString);
                parser.setInput(new StringReader(xmlString));
            }

            if(type.equals("bus"))
            {
                processParsing(parser);
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks pull events until END_DOCUMENT. A dataset tag records version; each data tag starts a
     * new BusCategoryData stamped with that version. cat and cn text goes into the newest entry,
     * and tags met before the first data are skipped. For <dataset
     * version="x"><data><cat>5</cat><cn>Red</cn></data></dataset> the list holds one entry with
     * cat "5", cn "Red" and version "x".
     */
    private void processParsing(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        int eventType = parser.getEventType();
        BusCategoryData currentData = null;
        busCategoryData = new ArrayList<BusCategoryData>();

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            String name = null;
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if("dataset".equals(name))
                    {
                        version = parser.getAttributeValue(null, "version");
                    }
                    else if ("data".equals(name)) {
                        currentData = new BusCategoryData();
                        busCategoryData.add(currentData);
                        currentData.version = version;
                    }
                    else if(currentData != null)
                    {
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // which the next() call below then steps past.
                        if ("cat".equals(name))
                            currentData.cat = parser.nextText();
                        else if ("cn".equals(name))
                            currentData.cn = parser.nextText();

                    }
                    break;

                case XmlPullParser.END_TAG:
                    break;
            }

            eventType = parser.next();
        }
    }

    /**
     * Pauses the previous loader before replacing it, so only the newest AdService loads ads.
     */
    private void populateBanner(int sizeState)
    {
        if(adService !=null) {
            adService.pause();
        }

        adService = new AdService(mContext,
                true,
                SdMob.ad_bnr_search_result.id,
                AdSize.BANNER,
                mSdMobView,
                SdMob.ad_manager_search_result.id,
                AdSize.BANNER,
                mADXView,
                AdService.admob_order,
                AdService.adx_order,
                AdService.admob_order
        );

        adService.loadAds();
    }

    /**
     * Each resume sets the category to "All" when none has been picked, then reloads every list;
     * the checks skip this while the fragment is detached.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if(getActivity() != null && mContext != null) {
            if (selected_category.length() < 1)
                selected_category = "All";
            resetAllList();
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Common endpoint for single picks: writes the choice into the box, posts a search event, and
     * informs the host.
     */
    private void resultSelected(SearchResultItem item)
    {
        setSearchEditText(item.searchServiceOutput);
        SDStory.post(URLFactory.createGantOthersSearch(), SDStory.createDefaultParams());

        if(mCallback != null)
        {
            mCallback.onSearchResultSelected(item.searchServiceOutput);
        }
    }
    /**
     * Collapses search and shows the chosen place in the box, except for typeID 3, where nothing
     * changes. Focus is cleared before setText, so the text watcher starts no search. typeID
     * 20160824 shows venue and address joined by one space (venue "A", address "B" gives "A B");
     * other types show only the venue.
     */
    public void setSearchEditText(LocationBusinessServiceOutput data) {
        if(data.typeID != 3) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0);
            searchResultLayout.setVisibility(View.GONE);
            if(searchEditText.getText().length() > 0) {
                searchClearButton.setVisibility(View.VISIBLE);
            }
            searchEditCover.setVisibility(View.VISIBLE);
            searchEditText.clearFocus();
            if (data.typeID == 20160824){
                searchEditText.setText(String.format("%s %s", data.venue, data.address));
            }else{
                searchEditText.setText(data.venue);
            }
            searchCancelButton.setVisibility(View.GONE);
            clearAllButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the context for assets, ads, drawables and intents, takes the callback from the host,
     * and caches the InputMethodManager. A host that does not implement
     * OnSearchFragmentInteractionListener gets a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        if (context instanceof OnSearchFragmentInteractionListener) {
            mListener = (OnSearchFragmentInteractionListener) context;
            mCallback = mListener.onAttachSearchFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Clears the host references so later events see null; every use of mCallback checks for null
     * first.
     */
    @Override
    public void onDetach() {
        mListener = null;
        mCallback = null;
        mContext = null;
        super.onDetach();
    }

    /**
     * Created in onCreateView. searchRun is the single pending debounced search and is replaced on
     * each edit.
     */
    private Handler searchHandler;
    private Runnable searchRun = null;

    /**
     * The latest request; older requests compare themselves with it and drop their answers.
     */
    private SearchService mSearchService = null;

    /**
     * Shows the spinner and starts an async search for keyword in the current country. Each call
     * replaces mSearchService, so if the reply for "ca" arrives after "caf" was sent, its
     * onSuccess sees a different mSearchService and returns without drawing. A failure hides the
     * spinner on the UI thread, provided the fragment still has an activity.
     */
    private void doSearch(String keyword)
    {
        progressBar.setVisibility(View.VISIBLE);

        final SearchServiceInput input = new SearchServiceInput(
                SDBlackboard.currentCountryCode,
                keyword,
                true
        );

        mSearchService = new SearchService(input) {
            SearchService currentService = this;
            @Override
            public void onSuccess(SDHttpServiceOutput<SearchServiceOutput> response)
            {
                super.onSuccess(response);
                if(mSearchService != currentService)
                    return;

                populateSearchResult(response);
            }

            @Override
            public void onFailed(Exception e) {
                super.onFailed(e);
                Activity mainActivity = getActivity();
                if (mainActivity != null) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };

        mSearchService.executeAsync();
    }

    private SdRecyclerViewAdapter searchAdapter;
    /**
     * Stored history for the current country as loaded by getAllHistory; the history loaders and
     * removers and the duplicate check in onSearchResultSelected all read it.
     */
    private final ArrayList<SearchServiceOutput> mSearchHistoryList = new ArrayList<SearchServiceOutput>();

    /**
     * Row lists, one per list view. searchTabItems holds all four tab cells, and
     * searchHistoryTabItemCells holds the ones populateTabs lets through.
     */
    private List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> searchResultDataset = new ArrayList<>();
    private List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> searchFavoriteList = new ArrayList<>();
    private List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> searchHistoryList = new ArrayList<>();
    private List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> searchHistoryTabItemCells = new ArrayList<>();
    private List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> searchTabItems = new ArrayList<>();
    private List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> searchBusServicesList = new ArrayList<>();

    private List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> searchTickets = new ArrayList<>();
    private List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> searchPromo = new ArrayList<>();

    /**
     * Ticked rows. They survive list rebuilds only when the loader is called with false, and they
     * are matched back to rows by ID fields, not by identity.
     */
    private List<LocationBusinessServiceOutput> selectedHistory = new ArrayList<LocationBusinessServiceOutput>();
    /**
     * Working lists for the remove buttons, emptied at the start of each removal.
     */
    private List<LocationBusinessServiceOutput> removingHistory = new ArrayList<LocationBusinessServiceOutput>();
    private List<LocationBusinessServiceOutput> selectedFavorite = new ArrayList<LocationBusinessServiceOutput>();
    private List<DirectionFavoriteListServiceOutput> selectedDirection = new ArrayList<DirectionFavoriteListServiceOutput>();
    private List<Long>removingFavorite = new ArrayList<Long>();

    private SdRecyclerViewAdapter tabAdapter, tabAdapterFavorite, tabAdapterRecent, tabAdapterBusService, tabAdapterTickets, tabAdapterPromoCodes;

    private SearchHistoryTabItem searchHistoryTabItem;
    private SearchHistoryTabItemCell.Callback searchHistoryTabHistoryCallback;
    private SearchHistoryTabItemCell.Callback searchHistoryTabBusServicesCallback;
    private SearchHistoryTabItemCell.Callback searchHistoryTabMySaveCallback;
    private SdRecyclerViewAdapter searchHistoryTabAdapter;
    private SearchHistoryTabItemCell.Callback seachHistoryTabRemovePopUpAdsCallback;

    private SearchResultItem.SearchResultItemListener favoriteSelectedCallback;
    private SearchResultItem.SearchResultItemDeleteListener favoriteDeleteClickListener, historyDeleteClickListener;
    private SearchResultItem.SearchResultItemSelectListener favoriteSelectClickListener, historySelectClickListener;
    private BusServiceCell.OnClickListener busServiceCellSelectedcallback;
    private ItemTouchHelper itemTouchHelper;
    private LinearLayout buttonSelectViewLayout;
    private Button buttonSelectView;
    private Button buttonRemove;

    /**
     * Tab that populateTabs shows: TAB_HISTORY at start, TAB_EMPTY while typing, or a value set by
     * the tab callbacks, openSearch or clickSearch.
     */
    private int selectedHistoryTab = SearchHistoryTabItem.TAB_HISTORY;

    /**
     * Tab name passed to URLFactory for the tab-open and tab-click events.
     */
    private String selectedGantTab = SearchHistoryTabItem.GANT_TAB_HISTORY;

    /**
     * Labels already placed as category buttons, so setButton adds each label only once.
     */
    private ArrayList text_list = new ArrayList();
    /**
     * Version attribute of the last dataset tag seen by processParsing, copied into each entry
     * after it.
     */
    private String version = "";
    /**
     * Label of the chosen bus category. onResume sets it to "All" when empty, and category button
     * taps overwrite it.
     */
    private String selected_category = "";

    /**
     * Set by the select handlers from the ticked typeIDs and checked by the view button before a
     * multi-select.
     */
    private boolean isDirectory = false;
    private boolean isDirection = false;

    /**
     * Draws results only while the box still holds text, so a reply that arrives after clearing is
     * ignored. The last result gets a Bottom cell and the rest get Mid cells: three results give
     * Mid 0, Mid 1, Bottom 2, and none leave the list empty. The spinner is hidden either way.
     */
    private void populateSearchResult(SDHttpServiceOutput<SearchServiceOutput> response)
    {
        if(searchEditText.getText().length()>0) {
            showRecyclerView(searchResultView);
            searchAdapter.clear();

            int idx = 0;
            int lastIdx = response.childs.size() - 1;
            for (SearchServiceOutput data : response.childs) {
                if (idx == lastIdx) {
                    searchAdapter.add(new SearchResultItemBottom(data, this, idx, true));
                } else {
                    searchAdapter.add(new SearchResultItemMid(data, this, idx, true));
                }
                idx++;
            }
            linearLayoutManager.scrollToPositionWithOffset(0, 0);
            searchAdapter.notifyDataSetChanged();
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Re-reads stored history with the ticks cleared.
     */
    private void populateHistoryList()
    {
        getAllHistory(true);
    }

    /**
     * Rebuilds history rows from the in-memory list without reading preferences; it is used after
     * a local delete. Rows that match a tick take that entry's selectable flag, and the rest use
     * their own (false for typeID 11). Every row is built with its clear flag set to true, and the
     * ticks are cleared at the end.
     */
    private void reloadAllHistory()
    {
        tabAdapterRecent.clear();
        int selectedTypeID;
        boolean notFound = true;
        boolean sel = true;
        int idx = 0;
        int lastIdx = mSearchHistoryList.size()-1;
        // After this loop totalSelectable equals the number of stored entries.
        totalSelectable = 0;
        for (SearchServiceOutput out : mSearchHistoryList){
            totalSelectable ++;
        }

        for (SearchServiceOutput data : mSearchHistoryList) {
            selectedTypeID = data.typeID;
            sel = selectedTypeID != 11;
            notFound = true;

            if(selectedHistory.size()> 0) {
                for (LocationBusinessServiceOutput trySelected : selectedHistory) {
                    selectedTypeID = trySelected.typeID;
                    boolean selectedSel;
                    if (selectedTypeID == 11) {
                        selectedSel = false;
                    } else {
                        selectedSel = true;
                    }

                    if (trySelected.placeID != data.placeID) {
                        continue;
                    }

                    if (trySelected.companyID != data.companyID) {
                        continue;
                    }

                    if (trySelected.addressID != data.addressID) {
                        continue;
                    }

                    if (trySelected.categoryID != data.categoryID) {
                        continue;
                    }

                    if (idx == lastIdx) {
                        searchHistoryList.add(new SearchResultItemBottom(data, this, historyDeleteClickListener, historySelectClickListener, true, selectedSel, totalSelectable, idx, false, false));
                    } else {
                        searchHistoryList.add(new SearchResultItemMid(data, this, historyDeleteClickListener, historySelectClickListener, true, selectedSel, totalSelectable, idx, false, false));
                    }

                    notFound = false;
                    break;
                }
            }
            if(notFound) {
                if (idx == lastIdx) {
                    searchHistoryList.add(new SearchResultItemBottom(data, this, historyDeleteClickListener, historySelectClickListener, true, sel, totalSelectable, idx, false, false));
                } else {
                    searchHistoryList.add(new SearchResultItemMid(data, this, historyDeleteClickListener, historySelectClickListener, true, sel, totalSelectable, idx, false, false));
                }
            }
            idx++;
        }
        // notifyDataSetChanged goes through runOnUiThread and is skipped when the fragment has no
        // activity.
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tabAdapterRecent.notifyDataSetChanged();
                }
            });
        }
        selectedHistory.clear();
    }

    /**
     * Collects every stored entry that matches a tick by placeID, companyID, addressID and
     * categoryID, then removes them in a second pass. Removing inside the for-each over
     * mSearchHistoryList would throw ConcurrentModificationException. The shortened list is saved,
     * the rows are rebuilt with ticks cleared, and the history tab is shown.
     */
    private void removeSelectedHistory()
    {
        removingHistory.clear();
        for (SearchServiceOutput data : mSearchHistoryList) {
            for (LocationBusinessServiceOutput trySelected : selectedHistory) {
                if (trySelected.placeID != data.placeID) {
                    continue;
                }

                if (trySelected.companyID != data.companyID) {
                    continue;
                }

                if (trySelected.addressID != data.addressID) {
                    continue;
                }

                if (trySelected.categoryID != data.categoryID) {
                    continue;
                }

                removingHistory.add(data);
            }
        }

        if(removingHistory.size() > 0){
            for (LocationBusinessServiceOutput out : removingHistory){
                mSearchHistoryList.remove(out);
            }
        }

        SDMapMenuItemProvider.saveSearchHistory(mSearchHistoryList);
        reloadAllHistory();
        populateHistory();
    }

    /**
     * Loads stored history for the current country and rebuilds its rows. The JSON is kept under
     * "search_history_key_" plus the uppercased code, so "sg" reads "search_history_key_SG", and a
     * missing key leaves the list empty. Rows that match a tick keep it and pass
     * clearSelectedHistory to the cell; the rest pass true. Ticks are cleared only when
     * clearSelectedHistory is true, which is how buttonSelectView keeps them for the host.
     */
    private void getAllHistory(boolean clearSelectedHistory)
    {
        mSearchHistoryList.clear();
        searchHistoryList.clear();
        tabAdapterRecent.clear();
        final SDPreferences preferences = SDPreferences.getInstance();
        final String key = "search_history_key_" + SDBlackboard.currentCountryCode.toUpperCase();
        String response = preferences.getStringForKey(key, null);

        if (response != null) {
            Gson gson = new GsonBuilder().create();
            // Each hashData map in the stored JSON becomes one SearchServiceOutput, in stored
            // order.
            SDHashDataArrayList hashDataArrayList = gson.fromJson(response, SDHashDataArrayList.class);
            for (HashMap<String, String> hashData : hashDataArrayList.hashData) {
                SearchServiceOutput historyEntry = new SearchServiceOutput(hashData);
                mSearchHistoryList.add(historyEntry);
            }
        }

        int idx = 0;
        int lastIdx = mSearchHistoryList.size() - 1;
        int selectedTypeID;
        boolean notFound = true;
        boolean sel = true;
        totalSelectable = 0;
        for (SearchServiceOutput out : mSearchHistoryList) {
            totalSelectable ++;
        }

        for (SearchServiceOutput data : mSearchHistoryList) {
            selectedTypeID = data.typeID;
            sel = selectedTypeID != 11;
            notFound = true;

            if(selectedHistory.size()> 0) {
                for (LocationBusinessServiceOutput trySelected : selectedHistory) {
                    selectedTypeID = trySelected.typeID;
                    boolean selectedSel;
                    if (selectedTypeID == 11) {
                        selectedSel = false;
                    } else {
                        selectedSel = true;
                    }

                    if (trySelected.placeID != data.placeID) {
                        continue;
                    }

                    if (trySelected.companyID != data.companyID) {
                        continue;
                    }

                    if (trySelected.addressID != data.addressID) {
                        continue;
                    }

                    if (trySelected.categoryID != data.categoryID) {
                        continue;
                    }

                    if (idx == lastIdx) {
                        searchHistoryList.add(new SearchResultItemBottom(data, this, historyDeleteClickListener, historySelectClickListener, clearSelectedHistory, selectedSel, totalSelectable, idx, false, false));
                    } else {
                        searchHistoryList.add(new SearchResultItemMid(data, this, historyDeleteClickListener, historySelectClickListener, clearSelectedHistory, selectedSel, totalSelectable, idx, false, false));
                    }

                    notFound = false;
                    break;
                }
            }

            // The else belongs to the inner if: an unmatched row at the last index gets a Bottom
            // cell, and any other unmatched row gets a Mid cell.
            if(notFound)
            if(idx == lastIdx) {
                searchHistoryList.add(new SearchResultItemBottom(data, this, historyDeleteClickListener, historySelectClickListener, true, sel, totalSelectable, idx, false, false));
            }else
            {
                searchHistoryList.add(new SearchResultItemMid(data, this, historyDeleteClickListener, historySelectClickListener, true, sel, totalSelectable, idx, false, false));
            }

            idx++;
        }

        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tabAdapterRecent.notifyDataSetChanged();
                }
            });
        }
        if(clearSelectedHistory) {
            selectedHistory.clear();
        }
    }

    /**
     * Favorites as last loaded by getAllFavorite. removeSelectedFavorite matches ticks against
     * this list, so it has to be loaded first.
     */
    List<FavoriteListServiceOutput> favorites = new ArrayList<>();
    /**
     * Finds each loaded favorite that matches a tick on longitude, latitude, placeID, companyID,
     * addressID and favId, and deletes those favIds through FavoriteHelper. It then reloads
     * favorites with ticks cleared and shows the tab. The conversion mirrors getAllFavorite, so
     * the compared fields come from the same source as the ticked rows.
     */
    private void removeSelectedFavorite()
    {
        removingFavorite.clear();
        Long _favId = -1L;
        Long _mFavId;
        for (FavoriteListServiceOutput favData : favorites) {
            LocationBusinessServiceOutput convertedData;
            if(favData instanceof DirectionFavoriteListServiceOutput)
            {
                convertedData = new DirectionFavoriteListServiceOutput(favData.hashData);
            }else{
                convertedData = new SearchServiceOutput(favData.hashData);
            }
            convertedData.populateData();

            convertedData.venue = favData.venue;
            convertedData.saveName =  favData.saveName;
            convertedData.type = favData.type;
            convertedData.typeID =  favData.typeID;
            convertedData.longitude = favData.longitude;
            convertedData.latitude = favData.latitude;
            convertedData.placeID = favData.placeID;
            convertedData.companyID = favData.companyID;
            convertedData.addressID = favData.addressID;
            convertedData.address = favData.address;
            convertedData.countryCode = favData.countryCode;

            _favId = StringTools.tryParseLong(favData.hashData.get("favId"), -1L);

            for (LocationBusinessServiceOutput trySelected : selectedFavorite) {
                _mFavId = StringTools.tryParseLong(trySelected.hashData.get("favId"), -1L);

                if (trySelected.longitude != convertedData.longitude) {
                    continue;
                }

                if (trySelected.latitude != convertedData.latitude) {
                    continue;
                }

                if (trySelected.placeID != convertedData.placeID) {
                    continue;
                }

                if (trySelected.companyID != convertedData.companyID) {
                    continue;
                }

                if (trySelected.addressID != convertedData.addressID) {
                    continue;
                }

                if(!_favId.equals(_mFavId)) {
                    continue;
                }

                removingFavorite.add(_favId);
            }
        }

        if(removingFavorite.size() > 0) {
            for (Long favid : removingFavorite) {
                FavoriteHelper.deleteFavorite(getActivity(), SDBlackboard.currentCountryCode, favid);
            }
        }

        getAllFavorite(true);
        populateFavorite();
    }

    /**
     * Syncs favorites for the current country, copies each FavoriteData's data into favorites, and
     * rebuilds the rows. Each favorite becomes a DirectionFavoriteListServiceOutput or a
     * SearchServiceOutput, is populated, and then has its main fields overwritten from the stored
     * entry. totalSelectableFav becomes the favorite count, or 0 when there are none. Ticks are
     * matched and kept as in getAllHistory, and cleared only when clearSelectedFavorite is true.
     */
    public void getAllFavorite(boolean clearSelectedFavorite)
    {
        FavoriteHelper.syncFavorites(getActivity(), SDBlackboard.currentCountryCode);
        List<FavoriteHelper.FavoriteData> favDatas = FavoriteHelper.getFavorites(SDBlackboard.currentCountryCode);
        favorites.clear();
        if(favDatas != null && favDatas.size() > 0) {
            for (FavoriteHelper.FavoriteData favData : favDatas) {
                favorites.add(favData.data);
            }
        }
        totalSelectableFav = 0;

        if(favorites.size()<1)
        {
            searchFavoriteList.clear();
        }else{
            int idx = 0;
            int lastIdx = favorites.size()-1;
            searchFavoriteList.clear();
            totalSelectableFav = 0;

            for (FavoriteListServiceOutput out : favorites) {
                totalSelectableFav ++;
            }

            boolean notFound = true;
            boolean sel = true;
            for (FavoriteListServiceOutput favData : favorites) {
                LocationBusinessServiceOutput convertedData;
                if(favData instanceof DirectionFavoriteListServiceOutput)
                {
                    convertedData = new DirectionFavoriteListServiceOutput(favData.hashData);
                }else{
                    convertedData = new SearchServiceOutput(favData.hashData);
                }
                convertedData.populateData();
                convertedData.venue = favData.venue;
                convertedData.saveName =  favData.saveName;
                convertedData.type = favData.type;
                convertedData.typeID =  favData.typeID;
                convertedData.longitude = favData.longitude;
                convertedData.latitude = favData.latitude;
                convertedData.placeID = favData.placeID;
                convertedData.companyID = favData.companyID;
                convertedData.addressID = favData.addressID;
                convertedData.address = favData.address;
                convertedData.countryCode = favData.countryCode;

                Long _favId = StringTools.tryParseLong(favData.hashData.get("favId"), -1L);

                // Rows with typeID 3 or 11 are passed false as their selectable flag; all others
                // get true.
                if(convertedData.typeID == 3 || convertedData.typeID == 11){
                    sel = false;
                }else{
                    sel = true;
                }

                notFound = true;

                if(selectedFavorite.size()> 0) {
                    for (LocationBusinessServiceOutput trySelected : selectedFavorite) {
                        boolean selectedSel;
                        if(trySelected.typeID == 3 || trySelected.typeID == 11){
                            selectedSel = false;
                        }else{
                            selectedSel = true;
                        }

                        Long _mFavId = StringTools.tryParseLong(trySelected.hashData.get("favId"), -1L);

                        if (trySelected.longitude != convertedData.longitude) {
                            continue;
                        }

                        if (trySelected.latitude != convertedData.latitude) {
                            continue;
                        }

                        if (trySelected.placeID != convertedData.placeID) {
                            continue;
                        }

                        if (trySelected.companyID != convertedData.companyID) {
                            continue;
                        }

                        if (trySelected.addressID != convertedData.addressID) {
                            continue;
                        }

                        if(!_favId.equals(_mFavId)) {
                            continue;
                        }

                        if(idx == lastIdx) {
                            searchFavoriteList.add(new SearchFavResultItemBottom(convertedData, favoriteSelectedCallback, favoriteDeleteClickListener, favoriteSelectClickListener, clearSelectedFavorite, selectedSel, totalSelectableFav, idx, false, true, false));
                        }else
                        {
                            searchFavoriteList.add(new SearchFavResultItemMid(convertedData, favoriteSelectedCallback, favoriteDeleteClickListener, favoriteSelectClickListener, clearSelectedFavorite, selectedSel, totalSelectableFav, idx, false, true, false));
                        }

                        notFound = false;
                        break;
                    }
                }

                // Unmatched rows get a Bottom cell at the last index and a Mid cell elsewhere; two
                // favorites with none ticked give Mid 0, Bottom 1.
                if(notFound)
                if(idx == lastIdx) {
                    searchFavoriteList.add(new SearchFavResultItemBottom(convertedData, favoriteSelectedCallback, favoriteDeleteClickListener, favoriteSelectClickListener, true, sel, totalSelectableFav, idx, false, true, false));
                }else
                {
                    searchFavoriteList.add(new SearchFavResultItemMid(convertedData, favoriteSelectedCallback, favoriteDeleteClickListener, favoriteSelectClickListener, true, sel, totalSelectableFav, idx, false, true, false));
                }

                idx++;
            }
        }

        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tabAdapterFavorite.notifyDataSetChanged();
                }
            });
        }

        if(clearSelectedFavorite) {
            selectedFavorite.clear();
        }
    }

    /**
     * Requests bus services for the current country and for the category id of selected_category,
     * which is "0" when no category matches. A null response leaves the current cells as they are.
     */
    private void getAllBusServices(){
        String categoryID = getSubCategoryID();
        BusServiceProvider.getBusServices(SDBlackboard.currentCountryCode, categoryID, new HttpServiceCompletion<SDHttpServiceOutput<BusServicesService.Output>>() {
            @Override
            public void onCompletion(HttpServiceListener<SDHttpServiceOutput<BusServicesService.Output>> service, final SDHttpServiceOutput<BusServicesService.Output> response) {
                if(response == null){
                    return;
                }

                final List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> cells = new ArrayList<>();
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        // The cells are built off the main thread. The list is replaced and
                        // populateTabs runs on the main thread once they are done.
                        // The count starts at 1, so the last service is the one where count equals
                        // the size. With 3 services the second argument is true, true, false.
                        int count = 1;
                        for(BusServicesService.Output out: response.childs)
                        {
                            if(count == response.childs.size())
                            {
                                cells.add(new BusServiceCell(out, false, busServiceCellSelectedcallback));
                            }
                            else
                            {
                                cells.add(new BusServiceCell(out, true, busServiceCellSelectedcallback));
                            }
                            count++;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        searchBusServicesList.clear();
                        searchBusServicesList.addAll(cells);
                        populateTabs();
                    }
                }.execute();

            }
        });
    }

    /**
     * Replaces any running branch request with one for the result's company and promoId, passing 0
     * for the two middle inputs. On success the branches are sorted in place by distance.
     */
    private void downloadBranches(SearchServiceOutput searchServiceOutput, final int branchIndex)
    {
        if(businessBranchService != null) {
            businessBranchService.abort();
            businessBranchService = null;
        }

        final BusinessBranchServiceInput businessBranchServiceInput = new BusinessBranchServiceInput(
                searchServiceOutput.countryCode,
                searchServiceOutput.companyID,
                0,
                0,
                searchServiceOutput.promoId
        );

        businessBranchService = new BusinessBranchService(businessBranchServiceInput){
            int index = branchIndex;
            @Override
            public void onSuccess(SDHttpServiceOutput<BusinessBranchServiceOutput> response) {
                super.onSuccess(response);
                Collections.sort(response.childs, new Comparator<BusinessBranchServiceOutput>() {
                    @Override
                    public int compare(BusinessBranchServiceOutput o1, BusinessBranchServiceOutput o2) {
                        // Distances are parsed as floats. With o1 at "1.5" and o2 at "3.0", r1 >
                        // r2 returns -1 and o1 comes first, so the order is ascending. A distance
                        // that is not a number makes parseFloat throw NumberFormatException.
                        float r2 = Float.parseFloat(o1.distance);
                        float r1 = Float.parseFloat(o2.distance);

                        if(r1 > r2)
                            return -1;

                        if(r1 == r2)
                            return 0;

                        return 1;
                    }
                });
            }

            @Override
            public void onReceiveData(BusinessBranchServiceOutput response) {
                super.onReceiveData(response);
            }

            @Override
            public void onFailed(Exception e) {
                super.onFailed(e);
                businessBranchService = null;
            }
        };
        businessBranchService.execute();
    }

    /**
     * Shows at most one of the four main lists; null hides all four.
     */
    private void showRecyclerView(RecyclerView recyclerView)
    {
        searchResultView.setVisibility(View.GONE);
        tabRecentView.setVisibility(View.GONE);
        tabFavoriteView.setVisibility(View.GONE);
        tabBusService.setVisibility(View.GONE);

        if(recyclerView != null)
        {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Position of the current country in SDBlackboard.countryList; it is preselected in the picker
     * and updated by changeCountry.
     */
    private int mSelectedCountryCodeIndex = 0;

    /**
     * resetAllList clears every list and reloads bus services, favorites and history. populateTabs
     * runs once right away and again once the lists are reloaded.
     */
    private void resetAllList()
    {
        // Adapters are cleared before the reloads start; bus services come back through their own
        // request and its populateTabs call.
        recyclerViewTab.setVisibility(View.VISIBLE);
        searchAdapter.clear();
        tabAdapterRecent.clear();
        tabAdapterFavorite.clear();
        tabAdapterBusService.clear();
        getAllBusServices();

        // The background step does nothing. The task only defers loading favorites and history to
        // onPostExecute on the main thread, after this method has returned.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                getAllFavorite(true);
                getAllHistory(true);
                populateTabs();
            }
        }.execute();

        populateTabs();
        linearLayoutManager.scrollToPositionWithOffset(0, 0);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Shows history and drops any ticked favorites. The select bar appears whenever at least one
     * history row exists, and the list margin makes room for it.
     */
    private void populateHistory()
    {
        // populate history here
        showRecyclerView(tabRecentView);

        if(selectedFavorite.size()>0) {
            getAllFavorite(true);
        }

        if(totalSelectable > 0){
            buttonSelectViewLayout.setVisibility(View.VISIBLE);
            setBottomMarginButtonSelectViewLayout(true, tabRecentView);
        }
        else
        {
            buttonSelectViewLayout.setVisibility(View.GONE);
            setBottomMarginButtonSelectViewLayout(false, tabRecentView);
        }
    }

    /**
     * Sets rv's bottom margin after layout, through post, to the select button height plus the
     * navigation bar height, or to the bar height alone when visible is false. For example, 48 and
     * 56 px give 104, or 56 when hidden.
     */
    private void setBottomMarginButtonSelectViewLayout(final boolean visible, final RecyclerView rv)
    {
        buttonSelectView.post(new Runnable() {
            @Override
            public void run() {
                int mh, bh, bvh = 0;

                bh = buttonSelectView.getMeasuredHeight();
                bvh = bottomNavigationView.getMeasuredHeight();
                mh = bh + bvh;

                if(!visible){
                    mh = bvh;
                }

                Log.d("SearchFragment", "bottomNavigationView height:" + bvh);
                Log.d("SearchFragment", "margin bottom:" + mh);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, Math.round(UIHelper.toPixel(4f)), 0, mh);
                lp.addRule(RelativeLayout.BELOW, R.id.bus_flow_layout);
                rv.setLayoutParams(lp);
            }
        });
    }

    /**
     * Favorite counterpart of populateHistory: shows favorites, drops ticked history entries, and
     * sizes the select bar and margin from totalSelectableFav.
     */
    private void populateFavorite()
    {
        //populate fav here
        showRecyclerView(tabFavoriteView);

        if(selectedHistory.size()>0) {
            getAllHistory(true);
        }
        if(totalSelectableFav>0){
            buttonSelectViewLayout.setVisibility(View.VISIBLE);
            setBottomMarginButtonSelectViewLayout(true, tabFavoriteView);
        }else{
            buttonSelectViewLayout.setVisibility(View.GONE);
            setBottomMarginButtonSelectViewLayout(false, tabFavoriteView);
        }
    }

    /**
     * Rebuilds the category buttons, shows bus services, clears the ticks in both other tabs, and
     * hides the select bar.
     */
    private void populateBusServices()
    {
        createSubButtons();
        showRecyclerView(tabBusService);

        if(selectedHistory.size()>0) {
            getAllHistory(true);
        }
        if(selectedFavorite.size()>0) {
            getAllFavorite(true);
        }

        buttonSelectViewLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the cat of the first category whose cn equals selected_category, so "All" gives the
     * cat of the "All" entry; returns "0" when nothing matches.
     */
    private String getSubCategoryID()
    {
        String id = "0";
        for (BusCategoryData busCategoryData: busCategoryData) {
            if(busCategoryData.cn.equals(selected_category)) {
                id =  busCategoryData.cat;
                break;
            }
        }
        return id;
    }

    private ArrayList<KlookPromoTicketsData> ticketsData, promoData;
    private RecyclerView tabTickets, tabPromoCodes, tabRemovePopUpAds;

    /**
     * Adds one button per category. The entry named "All" passes clearAll, which removes any
     * buttons and labels placed before it.
     */
    private void createSubButtons() {
        for (BusCategoryData busCategoryData: busCategoryData) {
            if(busCategoryData.cn.equals("All")){
                setButton(true, busCategoryData.cn, flowLayout, text_list, mContext);
            }else {
                setButton(false, busCategoryData.cn, flowLayout, text_list, mContext);
            }
        }
    }

    /**
     * Adds one category button to topFlowLayout. Empty text is ignored, and a label already in
     * arrayList is skipped, so each label appears once. The chosen category gets the filled
     * background and white text; the others get the outlined background and #349934 text. The
     * label is padded with two spaces on each side and a tap trims them, so "  All  " selects
     * "All" and then reloads every list.
     */
    private void setButton(boolean clearAll, String text, FlowLayout topFlowLayout, ArrayList arrayList, Context context) {
        if(text.equals("")){
            return;
        }

        if(clearAll) {
            topFlowLayout.removeAllViews();
            arrayList.clear();
        }

        if(!arrayList.contains(text)) {
            arrayList.add(text);
            Button button = new Button(context);
            FlowLayout.LayoutParams newViewParams = new FlowLayout.LayoutParams(20, 20);
            if (text.equals(selected_category)) {
                //noinspection deprecation
                button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nearby_sub_button_fill));
                button.setTextColor(Color.WHITE);
            } else {
                //noinspection deprecation
                button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nearby_sub_button));
                button.setTextColor(Color.parseColor("#349934"));
            }

            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setMinHeight(60);
            button.setMinimumHeight(60);
            button.setMaxHeight(60);
            button.setPadding(6, 6, 6, 6);
            button.setTextSize(12);
            button.setSingleLine(true);
            button.setEllipsize(TextUtils.TruncateAt.END);

            button.setText("  " + text + "  ");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected_category = ((Button) v).getText().toString().trim();
                    resetAllList();
                }
            });

            topFlowLayout.addView(button, newViewParams);
        }
    }

    /**
     * Creates the four tab cells with their callbacks, and a nested adapter over
     * searchHistoryTabItemCells, which populateTabs fills. The single SearchHistoryTabItem row
     * goes into tabAdapter.
     */
    private void initTabs()
    {
        searchTabItems.add(new SearchHistoryTabItemCell(searchHistoryTabHistoryCallback, SearchHistoryTabItem.TAB_HISTORY, "History"));
        searchTabItems.add(new SearchHistoryTabItemCell(searchHistoryTabMySaveCallback, SearchHistoryTabItem.TAB_FAVORITE, "My Saves"));
        searchTabItems.add(new SearchHistoryTabItemCell(searchHistoryTabBusServicesCallback, SearchHistoryTabItem.TAB_BUS, "Bus Directory"));
        searchTabItems.add(new SearchHistoryTabItemCell(seachHistoryTabRemovePopUpAdsCallback, SearchHistoryTabItem.TAB_REMOVEPOPUPADS, "Remove Popup Ads"));
        searchHistoryTabAdapter = new SdRecyclerViewAdapter(searchHistoryTabItemCells);

        searchHistoryTabItem = new SearchHistoryTabItem(searchHistoryTabAdapter);
        tabAdapter.add(searchHistoryTabItem);
        tabAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws the tab strip and the selected tab. Every cell is flagged as selected or not, and
     * the bus tab is left out unless the NextBus feature is available. The drag helper is detached
     * first and reattached only for favorites, so reordering works on that tab alone. TAB_EMPTY
     * and the ad tab match no branch and leave the lists as they are. Bottom margins are
     * recomputed at the end.
     */
    public void populateTabs() {
        progressBar.setVisibility(View.VISIBLE);
        itemTouchHelper.attachToRecyclerView(null);

        boolean willShowNextBus = SDBlackboard.isFeatureAvailable("NextBus");

        searchHistoryTabItemCells.clear();
        for (SdRecyclerViewItemInterface item: searchTabItems) {
            SearchHistoryTabItemCell data = (SearchHistoryTabItemCell) item;
            data.isSelected = data.id == selectedHistoryTab;
            if (data.id != SearchHistoryTabItem.TAB_BUS || willShowNextBus) {
                searchHistoryTabItemCells.add(data);
            }
        }


        flowLayout.removeAllViews();

        if (selectedHistoryTab == SearchHistoryTabItem.TAB_FAVORITE) {
            itemTouchHelper.attachToRecyclerView(tabFavoriteView);
            populateFavorite();
            tabAdapterFavorite.notifyDataSetChanged();
        }
        else if (selectedHistoryTab == SearchHistoryTabItem.TAB_HISTORY) {
            populateHistory();
            tabAdapterRecent.notifyDataSetChanged();
        }
        else if(selectedHistoryTab == SearchHistoryTabItem.TAB_BUS){
            populateBusServices();
            tabAdapterBusService.notifyDataSetChanged();
        }

        searchHistoryTabAdapter.notifyDataSetChanged();
        tabAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        setBottomMargin();
    }

    /**
     * Shows a single-choice country list preselected at mSelectedCountryCodeIndex. Picking a row
     * only moves the index. OK applies it only when it differs: moving from 0 to 2 calls
     * changeCountry with the code of countryList.get(2). Cancel or back restores originalSetting.
     */
    private void countryButtonClicked()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //create the Dialog here
        builder.setTitle("Select the country / region");
        final int originalSetting = mSelectedCountryCodeIndex;

        // Labels are the country names in countryList order, so a chosen position maps straight
        // back to its code.
        CharSequence[] cts = new CharSequence[SDBlackboard.countryList.size()];
        int idx = 0;
        for(CountryListServiceOutput countryOutput : SDBlackboard.countryList)
        {
            cts[idx++] = countryOutput.countryName;
        }
        builder.setSingleChoiceItems(cts, mSelectedCountryCodeIndex, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mSelectedCountryCodeIndex = which;
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mSelectedCountryCodeIndex = originalSetting;
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mSelectedCountryCodeIndex != originalSetting)
                {
                    final String countryCode = SDBlackboard.countryList.get(mSelectedCountryCodeIndex).countryCode;
                    changeCountry(countryCode);
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSelectedCountryCodeIndex = originalSetting;
            }
        });

        builder.show();
    }

    /**
     * Public form for the host; it always resets and reloads the lists.
     */
    public void changeCountry(String countryCode)
    {
        changeCountry(countryCode, true);
    }

    /**
     * Makes countryCode the global current country and finds its picker index case-insensitively;
     * the last match wins, and no match keeps the old index. It shows the code on the button,
     * tells the host whether lists will reset, and reloads them when bResetAll is true.
     */
    public void changeCountry(final String countryCode, boolean bResetAll)
    {
        SDBlackboard.currentCountryCode = countryCode;

        int idx = 0;
        for(CountryListServiceOutput countryOutput : SDBlackboard.countryList)
        {
            if(countryOutput.countryCode.compareToIgnoreCase(countryCode) == 0)
            {
                mSelectedCountryCodeIndex = idx;
            }
            idx++;
        }

        countryButton.setText(countryCode);

        if(mCallback != null)
            mCallback.onSearchCountryChanged(countryCode, bResetAll);

        if(bResetAll)
            resetAllList();
    }

    /**
     * Handles a tapped result or history row: it is recorded in history unless already there, then
     * selected.
     */
    @Override
    public void onSearchResultSelected(SearchResultItem item)
    {
        SearchServiceOutput newData = new SearchServiceOutput(item.searchServiceOutput.hashData);

        // Entries of type 11 get directory_type "nearby" in newData's hashData, and the tapped
        // item's data is populated again.
        if(newData.type == 11)
        {
            newData.hashData.put("directory_type", "nearby");
            item.searchServiceOutput.populateData();
        }

        boolean notFound = true;
        if(mSearchHistoryList.size() > 0)
            for(SearchServiceOutput s : mSearchHistoryList)
            {
                // Two entries count as the same by type: type 1 by placeID and addressID, type 2
                // by companyID and locationID, type 11 by categoryID, and type 18 by busNumbers.
                // Other types never match, so they are always added.
                if( (newData.type == 1  && newData.placeID == s.placeID  && newData.addressID == s.addressID  ) ||
                        (newData.type == 2  && newData.companyID == s.companyID  && newData.locationID == s.locationID  ) ||
                        (newData.type == 11  && newData.categoryID == s.categoryID) ||
                        (newData.type == 18  && newData.busNumbers.equals(s.busNumbers) ))
                {
                    notFound = false;
                    break;
                }
            }

        // Already in history: re-read history with ticks cleared, then select the item without
        // adding a new entry.
        if(!notFound)
        {
            populateHistoryList();
            resultSelected(item);
            return;
        }

        //add data to history
        newData.populateData();
        // The shared history list in SDMapMenuItemProvider is checked separately. The first
        // matching entry there is removed before addSearchHistory adds the new one, so the place
        // appears once.
        int removeIndex = -1;
        if(SDMapMenuItemProvider.mSearchHistoryList.size() > 0)
        {
            int idx = 0;
            for(SearchServiceOutput s : SDMapMenuItemProvider.mSearchHistoryList)
            {
                if( (newData.type == 1  && newData.placeID == s.placeID  && newData.addressID == s.addressID  ) ||
                        (newData.type == 2  && newData.companyID == s.companyID  && newData.locationID == s.locationID  ) ||
                        (newData.type == 11  && newData.categoryID == s.categoryID) ||
                        (newData.type == 18  && newData.busNumbers.equals(s.busNumbers) ))
                {
                    removeIndex = idx;
                    break;
                }
                idx++;
            }
        }

        if(removeIndex >= 0)
        {
            SDMapMenuItemProvider.mSearchHistoryList.remove(removeIndex);
        }
        SDMapMenuItemProvider.addSearchHistory(newData);
        populateHistoryList();
        resultSelected(item);
    }

    public boolean isSearchResultVisible()
    {
        if(searchResultLayout.getVisibility() == View.VISIBLE)
            return true;

        return false;
    }

    /**
     * Applies state to the country button, the search container, and the cancel and clear-all
     * buttons. The title bar is shown exactly when state is GONE, so VISIBLE and INVISIBLE both
     * hide it.
     */
    public void toggleSearchContainer(int state)
    {
        countryButton.setVisibility(state);
        searchContainer.setVisibility(state);
        searchCancelButton.setVisibility(state);
        clearAllButton.setVisibility(state);

        if(state == View.GONE)
        {
            TitleBarFragmentSearch.setVisibility(View.VISIBLE);
        }
        else
        {
            TitleBarFragmentSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Like toggleSearchContainer, but cancel and clear-all are hidden whatever state is.
     */
    public void toggleSearchContainer2(int state)
    {
        countryButton.setVisibility(state);
        searchContainer.setVisibility(state);
        searchCancelButton.setVisibility(View.GONE);
        clearAllButton.setVisibility(View.GONE);

        if(state == View.GONE)
        {
            TitleBarFragmentSearch.setVisibility(View.VISIBLE);
        }
        else
        {
            TitleBarFragmentSearch.setVisibility(View.GONE);
        }
    }

    /**
     * id is a string resource id, as setText(int) expects.
     */
    public void setTitleBarFragmentSearch(int id){
        TitleBarFragmentSearch.setText(id);
    }

    /**
     * Opens the panel on tabFilter. Clearing the text starts no search, and populateTabs draws the
     * tab. requestFocus lets the focus listener open the panel if it is hidden. The cover is
     * removed last.
     */
    public void openSearch(int tabFilter)
    {
        selectedHistoryTab = tabFilter;
        searchEditText.setText("");
        populateTabs();

        searchEditText.requestFocus();
        if(searchEditText.getText().length() > 0) {
            searchClearButton.setVisibility(View.VISIBLE);
        }
        searchEditCover.setVisibility(View.GONE);
    }

    /**
     * Opens search as a tap on the cover would: performClick runs the cover's listener even though
     * the cover is hidden. That listener keeps TAB_FAVORITE or TAB_BUS and turns any other
     * tabFilter into TAB_HISTORY.
     */
    public void clickSearch(int tabFilter)
    {
        selectedHistoryTab = tabFilter;
        searchEditCover.setVisibility(View.GONE);
        searchEditCover.performClick();
    }

    /**
     * Blocks the country picker and typing while the side menu is open; onSideMenuClose enables
     * both again.
     */
    public void onSideMenuOpen()
    {
        countryButton.setEnabled(false);
        searchEditText.setEnabled(false);
    }

    public void onSideMenuClose()
    {
        countryButton.setEnabled(true);
        searchEditText.setEnabled(true);
    }

    /**
     * In search mode it clicks clear-all and then cancel, which resets the shown result and closes
     * the panel. Otherwise it only closes an open panel.
     */
    public void buttonCancelClicked(boolean isSearchMode) {
        if(isSearchMode){
            clearAllButton.performClick();
            searchCancelButton.performClick();
        }else{
            if(searchResultLayout.getVisibility() == View.VISIBLE) {
                searchCancelButton.performClick();
            }
        }
    }

    /**
     * Resets the collapsed search box: empty text, no focus, and both buttons hidden. Ticked
     * history or favorites are cleared by reloading, and the select bar is shown if any were
     * ticked.
     */
    public void doClearButton() {
        searchEditText.setText("");
        searchEditText.clearFocus();
        searchClearButton.setVisibility(View.GONE);
        clearAllButton.setVisibility(View.GONE);

        if(selectedHistory.size() > 0){
            buttonSelectViewLayout.setVisibility(View.VISIBLE);
            getAllHistory(true);
        }

        if(selectedFavorite.size() > 0){
            buttonSelectViewLayout.setVisibility(View.VISIBLE);
            getAllFavorite(true);
        }

    }
}
