/*
 * Shows one slide of an image slider, chosen from its arguments: an archived-images message, a
 * downloaded image, or a no-image panel with a text note. newInstance packs the URL, archive flag,
 * venue name and submit-photo venue into the argument bundle. onCreate reads them back, and
 * onViewCreated picks which panel is visible and starts the download when the URL is non-empty.
 * The image request is held in mImageService, cleared when it finishes and aborted when the view
 * is destroyed, so a late reply does not touch a discarded view.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import evvero.mobile.R;
import evvero.mobile.service.SDHttpImageService;

public class ImageSliderFragment extends Fragment {

	private static final String ARG_IMAGEURL = "ImageSliderImageURL";
	private static final String ARG_VIEWARCHIVED = "ImageSliderViewArchived";
	private static final String ARG_ARCHIVEDVENUE = "ImageSliderArchivedVenue";
	private static final String ARG_SUBMITPHOTOVENUE = "ImageSliderSubmitPhotoVenue";

	private static final String ARG_COUNTER = "ImageSliderCounter";
	private static final String ARG_TOTAL = "ImageSliderTotal";

	private String imageURL;

	private String archivedVenue;
	private String submitPhotoVenue = "";

	private boolean viewArchivedMessage = false;

	private RelativeLayout sliderImage_container;
	private ImageView sliderImage2;
	private TextView textPostPhoto;
	private RelativeLayout buttonPostPhoto;

	private LinearLayout layoutPostPhoto;

	private RelativeLayout sliderNoImage;
	private RelativeLayout sliderViewArchived;
	private TextView archivedVenueName;
	private TextView viewArchivedImagesOf;

	private SDHttpImageService mImageService;


	/**
	 * Values travel in the argument Bundle, which the framework keeps, so a fragment re-created
	 * after a configuration change gets the same URL and flags.
	 */
	public static ImageSliderFragment newInstance(String URL, boolean archived, String venue, String submitPhotoVenue) {
		Bundle args = new Bundle();

		args.putString(ARG_IMAGEURL, URL);
		args.putBoolean(ARG_VIEWARCHIVED, archived);
		args.putString(ARG_ARCHIVEDVENUE, venue);
		args.putString(ARG_SUBMITPHOTOVENUE, submitPhotoVenue);

		ImageSliderFragment fragment = new ImageSliderFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments the fields keep their initial values, such as no archive message and
		// an empty submitPhotoVenue.
		if (getArguments() != null) {
			imageURL = getArguments().getString(ARG_IMAGEURL);
			viewArchivedMessage = getArguments().getBoolean(ARG_VIEWARCHIVED);
			archivedVenue = getArguments().getString(ARG_ARCHIVEDVENUE);
			submitPhotoVenue = getArguments().getString(ARG_SUBMITPHOTOVENUE);


		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {

		return inflater.inflate(R.layout.slide_image, parent, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		sliderImage_container = (RelativeLayout) view.findViewById(R.id.sliderImage_container);
		sliderImage2 = (ImageView) view.findViewById(R.id.sliderImage2);
		sliderNoImage = (RelativeLayout) view.findViewById(R.id.sliderNoImage);
		textPostPhoto = (TextView) view.findViewById(R.id.textPostPhoto);
		buttonPostPhoto = (RelativeLayout) view.findViewById(R.id.buttonPostPhoto);
		layoutPostPhoto = (LinearLayout) view.findViewById(R.id.layoutPostPhoto);
		sliderViewArchived = (RelativeLayout) view.findViewById(R.id.sliderViewArchived);
		archivedVenueName = (TextView) view.findViewById(R.id.archivedVenueName);
		viewArchivedImagesOf = (TextView) view.findViewById(R.id.viewArchivedImagesOf);

		//SWIPING IMAGE SIZE HERE
		sliderImage_container.post(new Runnable()
		{
			@Override
			public void run()
			{
				// measure your views here
				int height = (int) (sliderImage_container.getMeasuredWidth() * 0.75F);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, height);

				sliderImage_container.setLayoutParams(layoutParams);
			}
		});


		// The archive flag takes priority: the archive message is shown even when an image URL is
		// also set.
		if(viewArchivedMessage) {
			// With no venue name, the name line is hidden and the heading switches to a generic
			// text.
			if(archivedVenue != null){
				archivedVenueName.setText(archivedVenue);
			}
			else {
				archivedVenueName.setVisibility(View.GONE);
				viewArchivedImagesOf.setText("View Archived Images");
			}


			// ATTACH VIEW ARCHIVED IMAGE MESSAGE HERE
			sliderImage2.setVisibility(View.GONE);
			sliderViewArchived.setVisibility(View.VISIBLE);
		}
		else if(imageURL.length() > 0) {
			// ATTACH IMAGE HERE
			sliderNoImage.setVisibility(View.GONE);
			sliderViewArchived.setVisibility(View.GONE);

			// Requests an 800 by 600 image, the same 4:3 ratio the container is resized to.
			downloadImage(800,600);
		}
		else {

			// ATTACH NO IMAGE HERE
			sliderImage2.setVisibility(View.GONE);
			sliderViewArchived.setVisibility(View.GONE);

			sliderNoImage.setVisibility(View.VISIBLE);

			textPostPhoto.setText(Html.fromHtml("Currently we haven't have building images at this location yet, if you have any recommendations please email to help@mapsupport.example"));

			//post photo for submit in the button
			buttonPostPhoto.setVisibility(View.GONE);
			buttonPostPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					postPhoto();
				}
			});

			layoutPostPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					postPhoto();
				}
			});

		}



	}

	@Override
	public void onDestroyView() {
		if (mImageService != null) {
			mImageService.abort();
			mImageService = null;
		}
		super.onDestroyView();
	}

	private void postPhoto() {
	}

	public void downloadImage(int width, int height) {
		// Aborts a request still running, so at most one download per fragment is in flight and
		// only the newest can set the image.
		if (mImageService != null) {
			mImageService.abort();
			mImageService = null;
		}

		mImageService = new SDHttpImageService(imageURL,width, height) {

			@Override
			public void onAborted(Exception error) {
			}

			@Override
			public void onSuccess(Bitmap output) {
				// Clearing the field on success or failure leaves onDestroyView nothing to abort
				// once the request is done.
				mImageService = null;
				sliderImage2.setImageBitmap(output);

			}

			@Override
			public void onFailed(Exception error) {
				mImageService = null;
			}

		};
		mImageService.executeAsync();
	}

}
