/*
 * Supplies ViewPager2 with one BusinessInBuildingFragment per category. It uses the lists and
 * location passed to setData, and each position indexes the name and ID lists.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class BusinessInBuildingAdapter extends FragmentStateAdapter {

    private Context context;
    private String countryCode;
    private int placeID;
    private int addressID;
    private List<String> categoryName = new ArrayList<>();
    private List<Integer> categoryID = new ArrayList<>();

    public BusinessInBuildingAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    /**
     * Stores the given lists themselves, not copies. Until this is called the count is 0 and
     * context is null.
     */
    public void setData(Context context, String countryCode, int placeID,
                        int addressID, List<String> categoryName, List<Integer> categoryID){
        this.context = context;
        this.countryCode = countryCode;
        this.placeID = placeID;
        this.addressID = addressID;
        this.categoryName = categoryName;
        this.categoryID = categoryID;
    }

    @Override
    public Fragment createFragment(int position) {
        // categoryID must have at least as many entries as categoryName, or a position within
        // getItemCount would be out of range here.
        return BusinessInBuildingFragment.newInstance(context, countryCode, placeID, addressID, categoryID.get(position), categoryName.get(position));
    }

    @Override
    public int getItemCount() {
        return categoryName.size();
    }

}
