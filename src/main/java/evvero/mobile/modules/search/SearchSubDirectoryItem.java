/*
 * Binds one row of a search list to a business-finder result, showing either a header label or a
 * titled row with an image, and forwards taps to a listener. onPopulateViewHolder picks the
 * visible section, then looks for a JPEG cached in app-private storage under a name built from the
 * result's name and id. If no cached image is found, it shows the placeholder drawable, downloads
 * the image, saves it, and sets it on the holder only if the holder still shows this item. If a
 * cached image exists and reload is set, one background download refreshes the file without
 * touching the view.
 */
package evvero.mobile.modules.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.businessfinder.service.BusinessFinderYellowBarServiceOutput;
import evvero.mobile.service.SDHttpImageService;

public class SearchSubDirectoryItem extends
SdRecyclerViewItem<SearchSubDirectoryItem.ViewHolder> {

	public interface SearchResultItemListener {
		void onSearchResultSelected(SearchSubDirectoryItem item);
	}

	public BusinessFinderYellowBarServiceOutput subDirectoryItem;
	public ViewHolder viewHolder;
	public SearchResultItemListener searchResultItemListener;
	public Context mContext;
	/**
	 * Set to this in the constructor so the anonymous click listener can hand the item to the
	 * listener.
	 */
	public SearchSubDirectoryItem searchSubDirectoryItem;
	public Drawable images;
	/**
	 * When true and a cached image is found, the next bind starts one refresh download and clears
	 * the flag.
	 */
	public boolean reload;
	private final OnClickListener onMainLayoutClickListener;
	/**
	 * Picks which label receives the name; the visible section is chosen separately by the sign of
	 * index.
	 */
	public boolean isHeader;
	public int index;
	public Bitmap bitmap;

	public SearchSubDirectoryItem(
			BusinessFinderYellowBarServiceOutput subDirectoryItem,
			final SearchResultItemListener searchResultItemListener,
			Context mContext, boolean reload, Drawable images, int index,
			boolean isHeader) {
		super();
		this.isHeader = isHeader;

		this.subDirectoryItem = subDirectoryItem;
		this.searchResultItemListener = searchResultItemListener;
		this.index = index;
		this.images = images;

		searchSubDirectoryItem = this;
		this.mContext = mContext;
		this.reload = reload;

		// Built once per item and reused on every bind; with a null listener taps do nothing.
		onMainLayoutClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (searchResultItemListener != null) {
					searchResultItemListener
					.onSearchResultSelected(searchSubDirectoryItem);
				}
			}
		};
	}

	@Override
	protected void onPopulateViewHolder(ViewHolder viewHolder) {

		// Kept so the download callback can set the icon later. Holders are recycled, so the tag
		// records which item the holder shows now and the callback writes only if it is this one.
		this.viewHolder = viewHolder;
		viewHolder.IconButton.setTag(this);

		viewHolder.mainLayout.setOnClickListener(onMainLayoutClickListener);

		// The sign of index picks the visible section: index 3 shows new_layout, while index -1
		// shows header_layout. isHeader must agree with it, or the name lands in a hidden label.
		if (index >= 0) {
			viewHolder.new_layout.setVisibility(View.VISIBLE);
			viewHolder.header_layout.setVisibility(View.GONE);
		} else {

			viewHolder.new_layout.setVisibility(View.GONE);
			viewHolder.header_layout.setVisibility(View.VISIBLE);

		}

		if (subDirectoryItem != null) {

			if (isHeader) {

				viewHolder.HeaderLabel.setText(subDirectoryItem.name);

			} else {

				viewHolder.titleLabel.setText(subDirectoryItem.name);

				if (images != null) {
					viewHolder.IconButton.setImageDrawable(images);
				}

				bitmap = null;
				// Cache key example: name "Main St. Bakery" with id 7 gives "Main St. Bakery_7",
				// stored as "MainStBakery7.jpg".
				bitmap = loadImageBitmap(mContext, 
						subDirectoryItem.name + "_" + subDirectoryItem.id, "jpg");

				// loadImageBitmap yields null both when the file is absent and when it cannot be
				// decoded, so either case triggers a download.
				if (null == bitmap) {

					// No cached image: show the placeholder and download it
					viewHolder.IconButton.setImageDrawable(images);

					new SDHttpImageService(subDirectoryItem.biz_img, 184, 140,
							2) {

						@Override
						public void onSuccess(Bitmap bitmap) {
							saveImage(mContext, bitmap, subDirectoryItem.name
									+ "_" + subDirectoryItem.id, "jpg");
							// this.viewHolder may since have been rebound to another item, which
							// changes the tag; then the bitmap is only cached and shown on a later
							// bind.
							if (SearchSubDirectoryItem.this.viewHolder.IconButton.getTag() == SearchSubDirectoryItem.this) {
								SearchSubDirectoryItem.this.viewHolder.IconButton.setImageBitmap(bitmap);
							}
						}

						@Override
						public void onFailed(Exception e) {
						}

						@Override
						public void onAborted(Exception e) {
						}
					}.executeAsync();

				} else {
					viewHolder.IconButton.setImageBitmap(bitmap);

					// Refresh the cached image once in the background
					if (reload) {
						// Cleared before the download starts so later binds of this item do not
						// request the image again.
						reload = false;
						new SDHttpImageService(subDirectoryItem.biz_img, 184,
								140, 2) {

							@Override
							public void onSuccess(Bitmap bitmap) {
								saveImage(mContext, bitmap,
										subDirectoryItem.name + "_"
												+ subDirectoryItem.id, "jpg");

							}

							@Override
							public void onFailed(Exception e) {
							}

							@Override
							public void onAborted(Exception e) {
							}
						}.executeAsync();
					}
				}
			}
		}
	}

	@Override
	protected int getViewId() {
		return R.layout.cell_search_subdirectory;
	}

	/**
	 * Inflates whatever getViewId returns, so subclasses get their own layout with this same
	 * holder.
	 */
	@Override
	public ViewHolder createViewHolder(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View cell = inflater.inflate(getViewId(), parent, false);
		return new ViewHolder(cell);
	}

	/**
	 * Looks up both the header views and the row views, so every layout used by subclasses must
	 * contain all six ids or binding hits a null view.
	 */
	public static class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

		public TextView titleLabel;
		public TextView HeaderLabel;
		public ViewGroup mainLayout;
		public LinearLayout header_layout;
		public LinearLayout new_layout;
		public ImageView IconButton;

		public ViewHolder(View cell) {
			super(cell);
			this.header_layout = (LinearLayout) cell
					.findViewById(R.id.header_layout);
			this.HeaderLabel = (TextView) cell.findViewById(R.id.HeaderLabel);

			this.new_layout = (LinearLayout) cell.findViewById(R.id.new_layout);
			this.IconButton = (ImageView) cell.findViewById(R.id.IconButton);

			this.titleLabel = (TextView) cell.findViewById(R.id.TitleLabel);
			this.mainLayout = (ViewGroup) cell.findViewById(R.id.mainLayout);
		}

	}

	/**
	 * Writes the bitmap as JPEG at quality 90, replacing any file of the same name; errors are
	 * printed and dropped. Names that differ only in stripped characters share a file, e.g.
	 * "A-B_1" and "AB_1" both become "AB1.jpg".
	 */
	public void saveImage(Context context, Bitmap b, String imageName,
			String imgType) {

		// File name in app-private storage, stripped to alphanumerics
		String imageInternalName = imageName.replaceAll("[^a-zA-Z0-9]", "")
				+ "." + imgType;

		FileOutputStream foStream;
		try {
			foStream = context.openFileOutput(imageInternalName,
					Context.MODE_PRIVATE);

			b.compress(Bitmap.CompressFormat.JPEG, 90, foStream);

			foStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same name rule as saveImage, so a saved image is found again. A missing file raises
	 * an exception that is caught, and null is returned.
	 */
	public Bitmap loadImageBitmap(Context context, String imageName,
			String imgType) {
		// File name in app-private storage, stripped to alphanumerics
		String imageInternalName = imageName.replaceAll("[^a-zA-Z0-9]", "")
				+ "." + imgType;

		Bitmap bitmap = null;
		FileInputStream fiStream;
		try {
			fiStream = context.openFileInput(imageInternalName);
			bitmap = BitmapFactory.decodeStream(fiStream);
			fiStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
