/*
 * Feeds ViewPager2 one fragment per image, each built from that image's URL. The page count is the
 * size of the list last given to setData.
 */
package evvero.mobile.modules.businessdetail;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

import evvero.mobile.modules.photopreview.service.BusinessImageListServiceOutput;

public class BusinessPhotoImageSliderAdapter<T extends BusinessImageListServiceOutput> extends FragmentStateAdapter  {

    /**
     * Cached list size returned by getItemCount; it is zero until setData is called.
     */
    private int totalData;
    private ArrayList<T> mData = new ArrayList<>();

    public BusinessPhotoImageSliderAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);

    }

    /**
     * Keeps the list reference and its size; null clears both to zero pages. It always returns
     * false.
     */
    public boolean setData(Context context, ArrayList<T> data) {
        if (data != null) {
            mData = data;
            totalData = data.size();
        }
        else {
            mData = null;
            totalData = 0;
        }
        return false;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        String imageURL = "";

        // An out-of-range position or missing data yields an empty URL, which the fragment treats
        // as nothing to load.
        if( (totalData > 0) && (position < totalData) ){
            if(mData != null){
                imageURL = mData.get(position).imageURL;
            }
        }

        return BusinessPhotoImageSliderFragment.newInstance(imageURL);
    }

    @Override
    public int getItemCount() {
        return totalData;
    }

}
