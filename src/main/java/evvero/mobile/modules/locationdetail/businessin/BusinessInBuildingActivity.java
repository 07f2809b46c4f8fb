/*
 * Shows a location's businesses as icon tabs over a ViewPager2, one tab per category. It reads the
 * location from the intent and seeds the lists with an "All Businesses" entry. It then asks the
 * category service for the location's categories and appends a tab for each known category that
 * has businesses. The tabs are built once the request succeeds, fails or is aborted. Three
 * parallel lists (icons, names, IDs) are indexed by tab position and handed to the pager adapter,
 * so they must be complete before setTabLayoutManager runs. A usage event is also posted, keyed by
 * the venue name or by the place and address IDs.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.core.SDStory;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInByCategoryService;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInCategoryService;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInCategoryServiceInput;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInCategoryServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;
import evvero.mobile.service.URLFactory;

public class BusinessInBuildingActivity extends SDActivity {

  private LinearLayout layout_spinner;
  private TabLayout tabs;
  private ViewPager2 tabspager;
  /**
   * The request in flight. Success and failure clear it, so a later checkBusinessInByCategoryV2
   * aborts only a live request.
   */
  private BusinessInCategoryService mBusinessInCategoryService;


  private BusinessInByCategoryService mBusinessInByCategoryService;


  /**
   * Category ID for the first tab, which covers every business.
   */
  private static final int CATEGORY_ALL = 0;


  private TabLayoutMediator tabLayoutMediator;
  /**
   * tabIcons, categoryName and categoryID must keep the same length. The mediator reads
   * tabIcons.get(position), while the adapter takes its count from categoryName and reads
   * categoryID.get(position).
   */
  private List<Integer> tabIcons = new ArrayList<>();
  private List<String> categoryName = new ArrayList<>();
  private List<Integer> categoryID = new ArrayList<>();
  private final Integer[] masterCategoryID = {25, 77, 5, 22, 31, 72, 59, 42, 56, 78, 23};

  private ImageButton BackButtonWhite;

  private Intent intent;
  private String countryCode;
  private int placeID;
  private int addressID;


  private String venue;

  private boolean sendAnalytics;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The style is applied before super.onCreate and setContentView, so it is already in the theme
    // when the layout inflates.
    getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.business_in_building);

    intent = getIntent();
    countryCode = intent.getStringExtra("countryCode");
    // Missing IDs default to 0; they are still sent to the service and used in the event key.
    placeID = intent.getIntExtra("placeID", 0);
    addressID = intent.getIntExtra("addressID", 0);
    venue = intent.getStringExtra("venue");

    // Added before any request so the "all" entry is always at position 0; categories from the
    // response follow it.
    tabIcons.add(R.drawable.ic_bib_all);
    categoryName.add("All Businesses");
    categoryID.add(CATEGORY_ALL);

    // initLayout also starts the category request, so tab setup happens later, in a callback.
    initLayout();

    initEvent();

    sendAnalytics = false;
    // Exactly one event is posted. It uses the venue when it is non-empty; otherwise it uses
    // placeID and addressID joined by "_", so place 12 and address 3 give "12_3".
    if (venue != null && venue.length() > 0) {
      SDStory.post(URLFactory.createGantBusinessInBuilding(venue),
              SDStory.createDefaultParams());
      sendAnalytics = true;
    }

    if (!sendAnalytics) {
      SDStory.post(URLFactory.createGantBusinessInBuilding(placeID + "_" + addressID),
              SDStory.createDefaultParams());
    }
  }


  protected void initLayout() {
    BackButtonWhite = (ImageButton) findViewById(R.id.BackButtonWhite);
    tabs = (TabLayout) findViewById(R.id.tabs);
    tabspager = (ViewPager2) findViewById(R.id.tabspager);
    layout_spinner = (LinearLayout) findViewById(R.id.layout_spinner);
    // The spinner stays visible until setTabLayoutManager hides it.
    layout_spinner.setVisibility(View.VISIBLE);
    checkBusinessInByCategoryV2();
  }

  protected void initEvent() {
    BackButtonWhite.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }


  private void setTabLayoutManager() {
    // The adapter gets references to the same lists, so it sees every entry added before this
    // point.
    tabspager.setAdapter(businessInBuildingAdapter());
    tabLayoutMediator = new TabLayoutMediator(tabs, tabspager, new TabLayoutMediator.TabConfigurationStrategy() {
      @Override
      public void onConfigureTab(TabLayout.Tab tab, int position) {
        tab.setIcon(tabIcons.get(position));
        // Tabs show only their icon; category names go to the fragments instead.
        tab.setTabLabelVisibility(TabLayout.TAB_LABEL_VISIBILITY_UNLABELED);
      }
    });
    tabLayoutMediator.attach();

    TabLayout.Tab tab = tabs.getTabAt(0);
    tabs.selectTab(tab, true);

    // A count of one means no category was added (for example after a failure or an empty
    // response). In that case only the "all" tab's icon is tinted, with the primary color.
    if (tabs.getTabCount() == 1) {
      int selectedColor = ContextCompat.getColor(this, R.color.primary);
      Drawable tabIcon = tab.getIcon();
      if (tabIcon != null) {
        tabIcon = DrawableCompat.wrap(tabIcon);
        DrawableCompat.setTint(tabIcon, selectedColor);
      }
      layout_spinner.setVisibility(View.GONE);
    } else {

      // With several tabs, tab 1 is selected at once and tab 0 is selected again in a posted
      // runnable. The pager therefore ends on tab 0, after the work already queued on the tab
      // layout.
      tab = tabs.getTabAt(1);
      tabs.selectTab(tab, true);

      // A single color state list is applied to every icon so that each icon's tint follows its
      // tab's state.
      ColorStateList colorStateList = getResources().getColorStateList(R.color.tab_icon, getTheme());
      for (int i = 0; i < tabs.getTabCount(); i++) {
        Drawable tabIcon = tabs.getTabAt(i).getIcon();
        if (tabIcon != null) {
          tabIcon = DrawableCompat.wrap(tabIcon);
          DrawableCompat.setTintList(tabIcon, colorStateList);
        }
      }

      tabs.post(new Runnable() {
        @Override
        public void run() {
          TabLayout.Tab tab = tabs.getTabAt(0);
          tabs.selectTab(tab, true);
          layout_spinner.setVisibility(View.GONE);
        }
      });
    }
  }


  private BusinessInBuildingAdapter businessInBuildingAdapter() {
    final BusinessInBuildingAdapter businessInBuildingAdapter = new BusinessInBuildingAdapter(this);
    businessInBuildingAdapter.setData(this, countryCode, placeID, addressID, categoryName, categoryID);
    return businessInBuildingAdapter;
  }

  /**
   * Aborts any earlier request before starting a new one. The abort itself triggers onAborted,
   * which builds the tabs.
   */
  private void checkBusinessInByCategoryV2() {
    if (mBusinessInCategoryService != null) {
      mBusinessInCategoryService.abort();
      mBusinessInCategoryService = null;
    }

    BusinessInCategoryServiceInput input = new BusinessInCategoryServiceInput(countryCode, placeID, addressID, 0, 1000);
    mBusinessInCategoryService = new BusinessInCategoryService(input) {

      @Override
      public void onSuccess(SDHttpServiceOutput<BusinessInCategoryServiceOutput> parent) {
        if (parent.childs.size() > 0) {
          for (BusinessInCategoryServiceOutput child : parent.childs) {
            // Only categories with at least one business get a tab, and tabs follow the order of
            // the response. An ID not in the chain below is skipped, and an ID listed twice gives
            // two tabs.
            if (child.totalBusiness > 0) {
              int currCategoryID = Integer.parseInt(child.categoryID);
              if (currCategoryID == 25) {
                tabIcons.add(R.drawable.ic_bib_fb);
                categoryName.add(child.categoryName);
                categoryID.add(25);
              } else if (currCategoryID == 77) {
                tabIcons.add(R.drawable.ic_bib_halal);
                categoryName.add(child.categoryName);
                categoryID.add(77);
              } else if (currCategoryID == 5) {
                tabIcons.add(R.drawable.ic_bib_beauty);
                categoryName.add(child.categoryName);
                categoryID.add(5);
              } else if (currCategoryID == 22) {
                tabIcons.add(R.drawable.ic_bib_fashion);
                categoryName.add(child.categoryName);
                categoryID.add(22);
              } else if (currCategoryID == 31) {
                tabIcons.add(R.drawable.ic_bib_health);
                categoryName.add(child.categoryName);
                categoryID.add(31);
              } else if (currCategoryID == 72) {
                tabIcons.add(R.drawable.ic_bib_bar);
                categoryName.add(child.categoryName);
                categoryID.add(72);
              } else if (currCategoryID == 59) {
                tabIcons.add(R.drawable.ic_bib_shopping);
                categoryName.add(child.categoryName);
                categoryID.add(59);
              } else if (currCategoryID == 42) {
                tabIcons.add(R.drawable.ic_bib_medical);
                categoryName.add(child.categoryName);
                categoryID.add(42);
              } else if (currCategoryID == 56) {
                tabIcons.add(R.drawable.ic_bib_education);
                categoryName.add(child.categoryName);
                categoryID.add(56);
              } else if (currCategoryID == 78) {
                tabIcons.add(R.drawable.ic_bib_bank);
                categoryName.add(child.categoryName);
                categoryID.add(78);
              } else if (currCategoryID == 23) {
                tabIcons.add(R.drawable.ic_bib_finance);
                categoryName.add(child.categoryName);
                categoryID.add(23);
              }
            }
          }
        }
        // The connection is closed and the field cleared before the tabs are built, so a later
        // call does not abort this finished request.
        if (mBusinessInCategoryService != null) {
          mBusinessInCategoryService.closeConnection();
          mBusinessInCategoryService = null;
        }
        setTabLayoutManager();
      }

      @Override
      public void onFailed(Exception ex) {
        if (mBusinessInCategoryService != null) {
          mBusinessInCategoryService.closeConnection();
          mBusinessInCategoryService = null;
        }
        setTabLayoutManager();
      }

      @Override
      public void onAborted(Exception ex) {
        // This path builds the tabs with whatever entries were added so far, without closing the
        // connection or clearing the field.
        setTabLayoutManager();
      }
    };
    mBusinessInCategoryService.executeAsync();
  }
}
