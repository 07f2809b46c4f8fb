/*
 * Shows the businesses at one place and address in a vertical list, either all of them or only
 * those in one category, with a text box that filters the rows by business name. Each load first
 * reads an app-private file holding a serialized list of service outputs, and calls the matching
 * service only when that file is missing, unreadable or empty. Downloaded entries are written back
 * to the file on success. Cells are built with bookmarked entries first, and each successful load
 * and each filter edit ends in one of the two populate methods, which refill the shared adapter. A
 * bookmark callback from a cell updates the cached entry, rewrites the file and reloads from it.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.core.ui.LoadMoreCellRecyclerView;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItemInterface;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInByCategoryService;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInByCategoryServiceInput;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInByCategoryServiceOutput;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInService;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInServiceInput;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BusinessInBuildingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BusinessInBuildingFragment extends Fragment {

    /**
     * Bundle keys for the five values that newInstance stores and onCreate reads back; the bundle
     * outlives re-creation of the fragment, unlike the constructor's context.
     */
    private static final String ARG_countryCode = "countryCode";
    private static final String ARG_placeID = "placeID";
    private static final String ARG_addressID = "addressID";
    private static final String ARG_categoryID = "categoryID";
    private static final String ARG_categoryName = "categoryName";


    private String countryCode;
    /**
     * A categoryID of 0 selects the all-businesses path in onViewCreated and in the filter
     * listener; any other value selects the per-category path.
     */
    private int placeID;
    private int addressID;
    private int categoryID;
    private String categoryName;
    /**
     * Number of business cells added during the current build of mBusinessInDataSet; the banner
     * placement tests compare it against 1 or 2, and downloadBusinessIn resets it to 0.
     */
    private long businessInDataCounter;
    /**
     * Number of businesses plus one for the banner row, set from the cache size or from the
     * service total; a row count that differs from it adds the load-more cell.
     */
    private long mTotalData;

    /**
     * Loading indicator: each download method shows it, and it is hidden after a layout with
     * items, when a category load succeeds with no rows, or on failure or abort.
     */
    private LinearLayout layout_spinner;

    private Context context;
    public BusinessInBuildingFragment() {

        // Required empty public constructor
    }


    /**
     * Only this constructor stores the context; the no-argument constructor, which the system
     * uses to re-create the fragment, leaves it to onCreate. newInstance uses this one, and the
     * cell, file and layout-manager code all read it.
     */
    public BusinessInBuildingFragment(Context context){
        this.context=context;
    }

    /**
     * Passes the context to the storing constructor and puts the identifying values in the
     * arguments bundle, where onCreate reads them.
     */
    public static BusinessInBuildingFragment newInstance(Context context, String countryCode, int placeID, int addressID, int categoryID, String categoryName) {
        BusinessInBuildingFragment fragment = new BusinessInBuildingFragment(context);
        Bundle args = new Bundle();
        args.putString(ARG_countryCode, countryCode);
        args.putInt(ARG_placeID, placeID);
        args.putInt(ARG_addressID, addressID);
        args.putInt(ARG_categoryID, categoryID);
        args.putString(ARG_categoryName, categoryName);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireContext is available here because a fragment is attached before onCreate runs.
        if (context == null) context = requireContext();
        if (getArguments() != null) {
            countryCode = getArguments().getString(ARG_countryCode);
            placeID = getArguments().getInt(ARG_placeID);
            addressID = getArguments().getInt(ARG_addressID);
            categoryID = getArguments().getInt(ARG_categoryID);
            categoryName = getArguments().getString(ARG_categoryName);
        }
    }

    /**
     * Inflates without attaching to the container; view lookups and loading are left to
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.business_in_building_card, container, false);
        return view;
    }


    private TextView business_in_building_category_title;
    private EditText business_filter;
    private RecyclerView business_in_building_recyclerViewContent;
    /**
     * The single adapter shared by both paths; the populate methods clear it and refill it on each
     * load or filter change.
     */
    public SdRecyclerViewAdapter recyclerViewAdapter;
    public CustomLinearLayoutManager customLayoutManager;
    /**
     * List handed to the adapter at construction.
     */
    public List<SdRecyclerViewItemInterface<?>> mDataset = new ArrayList<>();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        business_in_building_category_title = view.findViewById(R.id.business_in_building_category_title);
        business_filter = view.findViewById(R.id.business_filter);
        business_in_building_recyclerViewContent = view.findViewById(R.id.business_in_building_recyclerViewContent);
        layout_spinner = view.findViewById(R.id.layout_spinner);
        // The raw List cast drops the wildcard generic type so the list can be passed to the
        // adapter constructor.
        recyclerViewAdapter = new SdRecyclerViewAdapter((List) mDataset);
        (customLayoutManager = new CustomLinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                // The spinner is hidden 250 ms after a layout that has at least one item.
                // onSuccess hides it only for a category without businesses; onFailed and
                // onAborted hide it directly.
                if (state.getItemCount() > 0) {
                    layout_spinner.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layout_spinner.setVisibility(View.GONE);
                        }
                    }, 250);
                }
            }
        }).setScrollEnabled(true);

        // The layout manager must be set before the first load, because onLayoutCompleted is what
        // hides the spinner on a non-empty result.
        business_in_building_recyclerViewContent.setLayoutManager(customLayoutManager);
        business_in_building_recyclerViewContent.setAdapter(recyclerViewAdapter);
        business_in_building_category_title.setText(categoryName);
        business_in_building_recyclerViewContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        // The first load chooses its path from categoryID: 0 loads every business at the address,
        // any other value loads one category.
        if(categoryID==0){
            downloadBusinessIn();
        }else {
            downloadBusinessInByCategory();
        }

        // Every edit re-filters the cells already built, without a new download.
        business_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed text, so input of only spaces counts as empty and shows every row.
                String text = editable.toString().trim();

                if(categoryID==0){
                    populateBusinessIn(text);
                }else {
                    // The key is built the same way, "" + categoryID, as when the category list is
                    // stored in the map, so the lookup finds it.
                    populateBusinessInByCategory(""+categoryID, text);
                }

            }
        });

    }

    /**
     * Category cells keyed by the category ID as a string; only the current category's key is
     * written and read.
     */
    private HashMap<String, List<BusinessInCell<BusinessInByCategoryServiceOutput>>> mBusinessInByCategoryDataSet = new HashMap<>();
    private BusinessInByCategoryService mBusinessInByCategoryService;
    /**
     * Rows for the all-businesses list in display order: business cells, a banner cell, and at
     * most one load-more cell at the end.
     */
    private List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> mBusinessInDataSet = new ArrayList<>();
    /**
     * Parallel to mBusinessInDataSet, index for index; null at the banner and load-more positions
     * so that filtering can skip them.
     */
    private List<BusinessInCell<BusinessInServiceOutput>> BusinessInCellList = new ArrayList<>();
    /**
     * A single load-more cell instance, reused by every rebuild.
     */
    private LoadMoreCellRecyclerView mLoadMoreCell = new LoadMoreCellRecyclerView();

    /**
     * Cache file name; the initializer runs before the arguments are read, so both download
     * methods rebuild it before use. Example: placeID 12, addressID 34 and categoryID 5 give
     * "12X34X5", and categoryID 0 gives "12X34X0".
     */
    String businessInFilename = placeID+"X"+addressID+"X"+categoryID;
    List<BusinessInServiceOutput> businessInSaved = new ArrayList<>();
    List<BusinessInByCategoryServiceOutput> businessInByCategorySaved = new ArrayList<>();

    /**
     * Name of the file for up to two bookmarked entries, without the category. Example: "12X34".
     * It is rebuilt in downloadBusinessIn for the same reason as businessInFilename.
     */
    String businessInTop2Filename = placeID+"X"+addressID;
    List<BusinessInServiceOutput> businessInSavedTop2 = new ArrayList<>();


    /**
     * Loads the all-businesses cache into businessInSaved and leaves it null when the file is
     * absent or any read step fails, which downloadBusinessIn treats as "no cache".
     */
    private void readBusinessInFromMemory(){

        // Removes every character outside letters and digits. Example: a placeID of -7 gives
        // "-7X34X0", which becomes "7X340".
        String businessInFullPath = businessInFilename.replaceAll( "[^a-zA-Z0-9]", "" );
        try {
            File file = context.getFileStreamPath(businessInFullPath);
            if (file != null && file.exists()) {

                businessInSaved = new ArrayList<>();
                FileInputStream inputStream = context.openFileInput(businessInFullPath);

                ObjectInputStream in = new ObjectInputStream(inputStream);
                // An unchecked cast of the deserialized object; a class mismatch or a stream error
                // lands in the catches below, which null the list.
                businessInSaved = (ArrayList<BusinessInServiceOutput>) in.readObject();
                in.close();
                inputStream.close();
            }
            else{
                businessInSaved = null;
            }
        }catch (FileNotFoundException e) {
            e.printStackTrace();
            businessInSaved = null;
        }catch (IOException e) {
            e.printStackTrace();
            businessInSaved = null;
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
            businessInSaved = null;
        }

    }


    /**
     * Same as readBusinessInFromMemory, but for the category list; it reads the same file name,
     * and a category ID other than 0 keeps it apart from the all-businesses file.
     */
    private void readBusinessInByCatFromMemory(){

        String businessInByCatFullPath = businessInFilename.replaceAll( "[^a-zA-Z0-9]", "" );
        try {
            File file = context.getFileStreamPath(businessInByCatFullPath);
            if (file != null && file.exists()) {

                businessInByCategorySaved = new ArrayList<>();
                FileInputStream inputStream = context.openFileInput(businessInByCatFullPath);

                ObjectInputStream in = new ObjectInputStream(inputStream);
                businessInByCategorySaved = (ArrayList<BusinessInByCategoryServiceOutput>) in.readObject();
                in.close();
                inputStream.close();
            }
            else{
                businessInByCategorySaved = null;
            }
        }catch (FileNotFoundException e) {
            e.printStackTrace();
            businessInByCategorySaved = null;
        }catch (IOException e) {
            e.printStackTrace();
            businessInByCategorySaved = null;
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
            businessInByCategorySaved = null;
        }

    }


    /**
     * Serializes businessInSaved over the cache file. MODE_PRIVATE replaces any earlier contents,
     * and closing the object stream also closes the file stream. Errors are printed and otherwise
     * ignored.
     */
    private void writeBusinessInToMemory(){
        String businessInFullPath = businessInFilename.replaceAll( "[^a-zA-Z0-9]", "" );
        try {
            FileOutputStream outStream = context.openFileOutput(businessInFullPath,
                    Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(outStream);
            oos.writeObject(businessInSaved);
            oos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the up to two bookmarked entries collected in downloadBusinessIn; on a cache miss, or
     * when nothing is bookmarked, that list is empty and an empty list is written.
     */
    private void writeBusinessInTop2ToMemory(){
        String businessInFullPath = businessInTop2Filename.replaceAll( "[^a-zA-Z0-9]", "" );
        try {
            FileOutputStream outStream = context.openFileOutput(businessInFullPath,
                    Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(outStream);
            oos.writeObject(businessInSavedTop2);
            oos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Serializes businessInByCategorySaved over the current category's cache file, with the same
     * replace-and-ignore-errors behavior as writeBusinessInToMemory.
     */
    private void writeBusinessInByCatToMemory(){
        String businessInFullPath = businessInFilename.replaceAll( "[^a-zA-Z0-9]", "" );
        try {
            FileOutputStream outStream = context.openFileOutput(businessInFullPath,
                    Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(outStream);
            oos.writeObject(businessInByCategorySaved);
            oos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the bookmark on the first entry whose venue matches without regard to case, saves the
     * list, then rebuilds from that file, so a bookmarked entry moves into the first group of
     * rows.
     */
    private void updateBusinessIn(int bookmark, String venue){
        for(BusinessInServiceOutput bis:businessInSaved){
            if(bis.venue.equalsIgnoreCase(venue)){
                bis.bookmark = bookmark;
                break;
            }
        }
        writeBusinessInToMemory();
        downloadBusinessIn();

    }


    /**
     * Category form of updateBusinessIn: it updates the first matching venue, rewrites the
     * category file and reloads the category list from it.
     */
    private void updateBusinessInCat(int bookmark, String venue){
        for(BusinessInByCategoryServiceOutput bis:businessInByCategorySaved){
            if(bis.venue.equalsIgnoreCase(venue)){
                bis.bookmark = bookmark;
                break;
            }
        }
        writeBusinessInByCatToMemory();
        downloadBusinessInByCategory();

    }


    /**
     * Rebuilds the all-businesses rows from the cache when it has entries, or else downloads them.
     * Both ways place bookmarked entries first and add a banner row early in the list.
     */
    private void downloadBusinessIn(){
        layout_spinner.setVisibility(View.VISIBLE);
        // Aborts any running download, so its callbacks do not add rows to the lists reset below.
        if (mBusinessInService != null) {
            mBusinessInService.abort();
            mBusinessInService = null;
        }

        mBusinessInDataSet = new ArrayList<>();
        BusinessInCellList = new ArrayList<>();
        // The list was just replaced, so size() - 1 is -1 and the clamp makes the value 0.
        int indexCounter = mBusinessInDataSet.size() - 1;
        indexCounter = indexCounter > 0 ? indexCounter : 0;

        businessInDataCounter = 0;
        businessInFilename = placeID+"X"+addressID+"X"+categoryID;
        boolean datafound = false;
        readBusinessInFromMemory();

        businessInTop2Filename = placeID+"X"+addressID;
        businessInSavedTop2 = new ArrayList<>();

        // A null or empty cache falls through to the download below.
        if(businessInSaved != null && businessInSaved.size() > 0) {
            long savedCount = businessInSaved.size();
            // Example: 5 cached entries give mTotalData 6, which is 5 business cells plus 1
            // banner; the rebuilt list then has 6 rows and no load-more cell is added.
            mTotalData = savedCount + 1;
            // bookmarked entries are listed first, then the rest
            for (BusinessInServiceOutput bis : businessInSaved) {
                if(bis.bookmark > 0){
                    BusinessInCell mBusinessInCell = new BusinessInCell(context, bis, new BusinessInCell.onBookmarkTap() {
                        @Override
                        public void action(int bookmark, String venue) {
                            updateBusinessIn(bookmark,venue);
                        }
                    });
                    // Only the cells in this first loop are marked, because only they hold entries
                    // with a bookmark above 0.
                    mBusinessInCell.setBookmark(1);

                    // Keeps the first two bookmarked entries in cache order for the file written
                    // at the end of this method.
                    if(businessInSavedTop2.size()<2){
                        businessInSavedTop2.add(bis);
                    }
                    mBusinessInDataSet.add(mBusinessInCell);
                    BusinessInCellList.add(mBusinessInCell);
                    businessInDataCounter++;

                    // The banner goes after the second business row, or after the only row when
                    // the cache holds one entry. Example: with 3 entries the rows are A, B,
                    // banner, C.
                    if(savedCount >= 2 && businessInDataCounter==2) {
                        BannerInCell mBannerInCell = new BannerInCell(context);
                        mBusinessInDataSet.add(mBannerInCell);
                        // Null keeps BusinessInCellList aligned with mBusinessInDataSet at the
                        // banner position.
                        BusinessInCellList.add(null);
                    }
                    else if(savedCount==1 && businessInDataCounter==1){

                        BannerInCell mBannerInCell = new BannerInCell(context);
                        mBusinessInDataSet.add(mBannerInCell);
                        BusinessInCellList.add(null);
                    }
                }
            }
            // Second pass: entries with a bookmark below 1, in cache order. businessInDataCounter
            // carries over from the first pass, so the banner still lands after the second
            // business row overall.
            for (BusinessInServiceOutput bis : businessInSaved) {
                if(bis.bookmark < 1){
                    BusinessInCell mBusinessInCell = new BusinessInCell(context, bis, new BusinessInCell.onBookmarkTap() {
                        @Override
                        public void action(int bookmark, String venue) {
                            updateBusinessIn(bookmark,venue);
                        }
                    });
                    mBusinessInDataSet.add(mBusinessInCell);
                    BusinessInCellList.add(mBusinessInCell);
                    businessInDataCounter++;

                    if(savedCount >= 2 && businessInDataCounter==2) {
                        BannerInCell mBannerInCell = new BannerInCell(context);
                        mBusinessInDataSet.add(mBannerInCell);
                        BusinessInCellList.add(null);
                    }
                    else if(savedCount==1 && businessInDataCounter==1){

                        BannerInCell mBannerInCell = new BannerInCell(context);
                        mBusinessInDataSet.add(mBannerInCell);
                        BusinessInCellList.add(null);
                    }
                }
            }

            // Adds the load-more row only when the row count does not equal mTotalData.
            if (mTotalData != mBusinessInDataSet.size()) {
                mBusinessInDataSet.add(mLoadMoreCell);
                BusinessInCellList.add(null);
            }
            // Applies the current filter text, so a reload after a bookmark tap keeps the user's
            // filter.
            populateBusinessIn(business_filter.getText().toString().trim());
            datafound=true;
            mBusinessInService = null;
        }
        // Runs on both paths, so on a download the top-two file is rewritten with an empty list
        // before the service starts.
        writeBusinessInTop2ToMemory();
        if(!datafound){

            // Fresh list that onReceiveData fills and onSuccess serializes.
            businessInSaved = new ArrayList<>();
            // indexCounter is always 0 at this point, as traced above.
            BusinessInServiceInput input = new BusinessInServiceInput(countryCode, placeID, addressID, indexCounter, 10_000, false);
            (mBusinessInService = new BusinessInService(input) {
                @Override
                public void onSuccess(SDHttpServiceOutput<BusinessInServiceOutput> output) {
                    // Example: a total of 3 gives mTotalData 4. If all 3 rows arrive, 3 cells plus
                    // the banner make 4 rows and no load-more cell is added; a total of 0 leaves 0
                    // rows against 1, so only the load-more cell is shown.
                    if (mTotalData != mBusinessInDataSet.size()) {
                        mBusinessInDataSet.add(mLoadMoreCell);
                        BusinessInCellList.add(null);
                    }
                    // Rows are shown only here, after every entry has been received and the cache
                    // written; onReceiveData only adds to the lists.
                    writeBusinessInToMemory();
                    populateBusinessIn(business_filter.getText().toString().trim());
                    mBusinessInService = null;
                }


                @Override
                public void onReceiveTotal(long total) {
                    // Plus one for the banner row, matching the cache path; onReceiveData reads
                    // this value when it places the banner.
                    mTotalData = total+1;
                }

                @Override
                public void onReceiveData(BusinessInServiceOutput output) {


                    BusinessInCell mBusinessInCell = new BusinessInCell(context, output, new BusinessInCell.onBookmarkTap() {
                        @Override
                        public void action(int bookmark, String venue) {
                            updateBusinessIn(bookmark,venue);
                        }
                    });
                    mBusinessInDataSet.add(mBusinessInCell);
                    BusinessInCellList.add(mBusinessInCell);


                    output.populateData();
                    // Downloaded entries start unbookmarked; bookmarks persist only through the
                    // cache file that updateBusinessIn rewrites.
                    output.bookmark = 0;
                    businessInSaved.add(output);
                    businessInDataCounter++;

                    // mTotalData - 1 is the total the service reported, so this is the same banner
                    // rule as the cache path: after the second row, or after the only row when the
                    // total is 1.
                    if(mTotalData-1 >= 2 && businessInDataCounter==2) {
                        BannerInCell mBannerInCell = new BannerInCell(context);
                        mBusinessInDataSet.add(mBannerInCell);
                        BusinessInCellList.add(null);
                    }
                    else if(mTotalData-1==1 && businessInDataCounter==1){

                        BannerInCell mBannerInCell = new BannerInCell(context);
                        mBusinessInDataSet.add(mBannerInCell);
                        BusinessInCellList.add(null);
                    }


                }

                @Override
                public void onFailed(Exception e) {
                    layout_spinner.setVisibility(View.GONE);
                    mBusinessInService = null;
                }

                @Override
                public void onAborted(Exception e) {
                    layout_spinner.setVisibility(View.GONE);
                    mBusinessInService = null;
                }

            }).executeAsync();

        }
    }

    /**
     * Builds the category rows from the category cache when it has entries, or else downloads
     * them. It has no banner or load-more rows, and it stores the finished cells in
     * mBusinessInByCategoryDataSet under the category key.
     */
    private void downloadBusinessInByCategory(){
        layout_spinner.setVisibility(View.VISIBLE);
        if (mBusinessInByCategoryService != null) {
            mBusinessInByCategoryService.abort();
            mBusinessInByCategoryService = null;
        }

        // A new local list on each call; the service callbacks below capture it, so a later call
        // cannot mix its rows into this one.
        List<BusinessInCell<BusinessInByCategoryServiceOutput>> arrayCell = new ArrayList<>();

        businessInFilename = placeID+"X"+addressID+"X"+categoryID;
        readBusinessInByCatFromMemory();
        if(businessInByCategorySaved != null && businessInByCategorySaved.size() > 0) {

            for (BusinessInByCategoryServiceOutput bis : businessInByCategorySaved) {
                if (bis.bookmark > 0) {

                    BusinessInCell mBusinessInCell = new BusinessInCell(context, bis, new BusinessInCell.onBookmarkTap() {
                        @Override
                        public void action(int bookmark, String venue) {
                            updateBusinessInCat(bookmark, venue);
                        }
                    });
                    // Every category cell gets the category name; only the first loop also marks
                    // the cell as bookmarked.
                    mBusinessInCell.setCategoryName(categoryName);
                    mBusinessInCell.setBookmark(1);
                    arrayCell.add(mBusinessInCell);
                }
            }

            // Unbookmarked entries follow the bookmarked ones, each group in cache order.
            for (BusinessInByCategoryServiceOutput bis : businessInByCategorySaved) {
                if (bis.bookmark < 1) {
                    BusinessInCell mBusinessInCell = new BusinessInCell(context, bis, new BusinessInCell.onBookmarkTap() {
                        @Override
                        public void action(int bookmark, String venue) {
                            updateBusinessInCat(bookmark, venue);
                        }
                    });

                    mBusinessInCell.setCategoryName(categoryName);
                    arrayCell.add(mBusinessInCell);
                }
            }

            // The cache path stores and shows the list at once, with the current filter text
            // applied.
            mBusinessInByCategoryDataSet.put("" + categoryID, arrayCell);
            populateBusinessInByCategory("" + categoryID, business_filter.getText().toString().trim());

        }else{

            businessInByCategorySaved = new ArrayList<>();

            // The input takes 0, 5000 and false in the same positions where the all-businesses
            // input takes indexCounter, 10_000 and false, plus the category ID.
            BusinessInByCategoryServiceInput mBusinessInByCategoryServiceInput = new BusinessInByCategoryServiceInput(
                countryCode, placeID, addressID, 0, 5000, false, categoryID);
            (mBusinessInByCategoryService = new BusinessInByCategoryService(mBusinessInByCategoryServiceInput) {
                @Override
                public void onSuccess(SDHttpServiceOutput<BusinessInByCategoryServiceOutput> output) {
                    // Stores the cells that onReceiveData collected, so the populate call below
                    // can find them under this key.
                    mBusinessInByCategoryDataSet.put("" + categoryID, arrayCell);

                    writeBusinessInByCatToMemory();
                    populateBusinessInByCategory("" + categoryID, business_filter.getText().toString().trim());
                    // No item is laid out, so onLayoutCompleted never hides the spinner.
                    if (arrayCell.isEmpty()) layout_spinner.setVisibility(View.GONE);

                    mBusinessInByCategoryService = null;
                }

                @Override
                public void onReceiveData(BusinessInByCategoryServiceOutput output) {
                    // The entry is prepared and added to the list that onSuccess writes to the
                    // file, unbookmarked, as in the all-businesses download.
                    output.populateData();
                    output.bookmark = 0;
                    businessInByCategorySaved.add(output);

                    BusinessInCell mBusinessInCell = new BusinessInCell(context, output, new BusinessInCell.onBookmarkTap() {
                        @Override
                        public void action(int bookmark, String venue) {
                            updateBusinessInCat(bookmark,venue);
                        }
                    });
                    mBusinessInCell.setCategoryName(categoryName);

                    arrayCell.add(mBusinessInCell);

                }

                @Override
                public void onFailed(Exception e) {
                    layout_spinner.setVisibility(View.GONE);
                    mBusinessInByCategoryService = null;
                }

                @Override
                public void onAborted(Exception e) {
                    layout_spinner.setVisibility(View.GONE);
                    mBusinessInByCategoryService = null;
                }

            }).executeAsync();

        }
    }



    /**
     * Refills the adapter from mBusinessInDataSet. An empty search adds every row, banner and
     * load-more included. A non-empty search keeps only business rows whose name contains the
     * text, ignoring case.
     */
    private void populateBusinessIn(String searching) {
        recyclerViewAdapter.clear();
        int index=0;

        if(searching.length()>0){
            // BusinessInCellList runs parallel to mBusinessInDataSet; null marks non-business rows
            for(BusinessInCell<BusinessInServiceOutput> mBusinessInCell: BusinessInCellList){
                // Null entries are the banner and load-more positions, so a search never shows
                // them. Example: rows A, B, banner, C with the search "c" add only the row at
                // index 3, if C's name contains "c".
                if(mBusinessInCell!=null && mBusinessInCell.getBusinessName().toLowerCase().contains(searching.toLowerCase())) {
                    try {
                        // The parallel list supplies the index, and this line takes the row at
                        // that index; an index out of range is caught and skipped.
                        SdRecyclerViewItemInterface srvii = mBusinessInDataSet.get(index);
                        recyclerViewAdapter.add(srvii);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Counts every entry, null ones included, so the index stays aligned with
                // mBusinessInDataSet.
                index++;
            }
        }else{
            for(SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder> cell: mBusinessInDataSet){
                recyclerViewAdapter.add(cell);
            }
        }
        recyclerViewAdapter.notifyDataSetChanged();

    }

    /**
     * Refills the adapter with the cells stored under the given category key, all of them or only
     * those whose business name contains the search text, ignoring case.
     */
    private void populateBusinessInByCategory(String index, String searchtext) {
        recyclerViewAdapter.clear();

        try {
            // If nothing is stored under the key, the for-each throws on the null list, the catch
            // prints it, and the adapter is left empty.
            for (BusinessInCell<BusinessInByCategoryServiceOutput> cell : mBusinessInByCategoryDataSet.get(index)) {

                if(searchtext.length()>0){
                    if (cell.getBusinessName().toLowerCase().contains(searchtext.toLowerCase())) {
                        recyclerViewAdapter.add(cell);
                    }
                }else {
                    recyclerViewAdapter.add(cell);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called even after an exception, so the list view always reflects the cleared or partly
        // filled adapter.
        recyclerViewAdapter.notifyDataSetChanged();
    }


    /**
     * The running all-businesses download, or null when none is running; downloadBusinessIn aborts
     * it before starting another.
     */
    private BusinessInService mBusinessInService;


    /**
     * A vertical LinearLayoutManager whose vertical scrolling can be turned off through a flag.
     */
    public class CustomLinearLayoutManager extends LinearLayoutManager {

        private boolean isScrollEnabled = true;
        public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }
        public boolean getScrollEnabledStatus(){
            return isScrollEnabled;
        }

        /**
         * Scrolls only while the flag is set and the parent class also allows vertical scrolling.
         */
        @Override
        public boolean canScrollVertically() {
            //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
            return isScrollEnabled && super.canScrollVertically();
        }
    }

}
