package evvero.mobile.modules.locationdetail.businessin;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

import evvero.mobile.modules.photopreview.service.ImageListServiceOutput;
import evvero.mobile.service.URLFactory;

/**
 * ViewPager2 adapter that builds one ImageSliderFragment per page. The page count is totalData.
 */
public class ImageSliderAdapter<T extends ImageListServiceOutput> extends FragmentStateAdapter {
	private ArrayList<T> mData = new ArrayList<T>();

	private int totalData;

	private String streetViewLocation;
	private String streetViewImageSize;


	private boolean hasArchivedImage = false;
	private int archivedPosition = 0;

	private String venueName;

	private String submitPhotoVenue;

	/**
	 * totalData is always set to 1, so one page is shown whatever the size of data. The return
	 * value is the result of checkImageCP.
	 */
	public boolean setData(ArrayList<T> data, String location, String imageSize, String venue, String photoVenue) {
		boolean archivedImage = false;

		if (data != null && !data.isEmpty()){
			mData = data;
			totalData = 1;
			venueName = venue;
			archivedImage = checkImageCP();
		}
		else {
			// With null or empty data there is still one page. createFragment then loads the Street View
			// image, or passes an empty URL, which shows the no-image page, when location or size
			// is empty.
			mData = null;
			totalData = 1;
		}

		streetViewLocation = location;
		streetViewImageSize = imageSize;
		submitPhotoVenue = photoVenue;

		return archivedImage;
	}

	public ImageSliderAdapter(FragmentActivity fa) {
		super(fa);
	}


	@Override
	public Fragment createFragment(int position) {
		String imageURL = "";

		if(mData == null) {
			// The Street View image is used only for page 0, only when there are no data pages,
			// and only when location and size are both non-empty. Neither string may be null here.
			if(position < 1 && streetViewLocation.length() > 0 && streetViewImageSize.length() > 0) {
				// LOAD STREETVIEW IMAGE IF THE BUILDING HAS NO IMAGE
				String streeviewURL = URLFactory.getGoogleMaps() + "/maps/api/streetview?size=" + streetViewImageSize + "&location=" + streetViewLocation + "&key=YOUR_GOOGLE_MAPS_API_KEY";
				imageURL = streeviewURL;
			}

		}
		else if(position < totalData){
			// NORMAL MODE
			if(mData != null){
				// position is used as a direct index into mData.
				imageURL = mData.get(position).imageURL;
			}
		}

		// In archived mode the page at archivedPosition shows the message, and later pages read
		// one item back. With archivedPosition 2, page 3 shows mData item 2.
		if(hasArchivedImage){
			// ARCHIVED IMAGE MODE
			if(position == archivedPosition) {
				// ATTACHING ARCHIVED MESSAGE
				return ImageSliderFragment.newInstance(imageURL, true, venueName, submitPhotoVenue);
			}
			else if(position > archivedPosition) {
				// LOAD IMAGE AFTER ARCH MESSAGE
				if((position - 1) < totalData) {
					if(mData != null) {
						imageURL = mData.get(position - 1).imageURL;
					}
				}

				return ImageSliderFragment.newInstance(imageURL, false, "", submitPhotoVenue);
			}
			else {
				return ImageSliderFragment.newInstance(imageURL, false, "", submitPhotoVenue);
			}
		}
		else {
			// NORMAL MODE
			return ImageSliderFragment.newInstance(imageURL, false, "", submitPhotoVenue);
		}
	}

	@Override
	public int getItemCount() {
		return totalData;
	}

	private boolean checkImageCP() {
		return false;
	}
}
