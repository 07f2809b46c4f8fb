/*
 * Shows a list of photos with one ad banner row in a RecyclerView. The constructor flattens the
 * items into a list of image URLs, puts a banner marker right after the first photo, and finds
 * where photos whose cp differs from the first photo's begin. Each bind then either hosts the
 * banner through one shared AdService, or sizes the cell to 4:3 and loads the photo with Picasso,
 * reporting each successful load through the LoadImage callback.
 */
package evvero.mobile.modules.imagepreview;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.modules.photopreview.service.ImageListServiceOutput;
import evvero.mobile.modules.sdmob.AdService;
import evvero.mobile.sd.SdMob;
import evvero.mobile.service.SDHttpImageService;

public class ViewAllPhotoAdapter<T extends ImageListServiceOutput> extends RecyclerView.Adapter<ViewAllPhotoAdapter.ViewHolder> {
    private Context context;
    /**
     * Replaced by the caller's list when one is given; with a null list the adapter shows zero
     * rows.
     */
    private ArrayList<T> mData = new ArrayList<T>();
    private int totalData = 0;
    private boolean hasArchivedImage = false;
    /**
     * Index into imageURL, not into mData, of the first archived photo; it only matters when
     * hasArchivedImage is true.
     */
    private int archivedPosition = 0;
    /**
     * Row model: one entry per photo plus the banner marker at index 1, so getItemCount and bind
     * positions refer to this list.
     */
    private List<String> imageURL = new ArrayList<>();
    private SDHttpImageService mImageService;

    private AdService adService;
    /**
     * The holder the current adService was built for; a bind to any other holder makes a new
     * service.
     */
    private ViewHolder adHolder;

    public ViewAllPhotoAdapter(Context context, ArrayList<T> mData, LoadImage loadImage) {
        this.context = context;

        if (mData != null) {
            this.mData = mData;

            int archivedCPId = 0;
            for (int i = 0; i < this.mData.size(); i++) {
                imageURL.add(this.mData.get(i).imageURL);

                // The marker goes in after the first photo only, so a non-empty list always has
                // the banner as its second row, and an empty list gets no banner.
                if (i == 0) {
                    imageURL.add(BANNER_IN_ADAPTER);
                }

                // The first item's cp is the reference; the first later item whose cp differs
                // marks where archived photos start, and later changes are ignored once that is
                // found.
                if (i == 0) {
                    archivedCPId = this.mData.get(i).cp;
                } else if (this.mData.get(i).cp != archivedCPId && !hasArchivedImage) {
                    hasArchivedImage = true;
                    archivedPosition = i;
                }
            }

            totalData = imageURL.size();

            // Shifted by one because the banner at index 1 sits before every later photo: for cp
            // values 5,5,7 the rows are photo0, banner, photo1, photo2, and the switch at item 2
            // becomes row 3.
            if (hasArchivedImage) {
                archivedPosition += 1;

                Log.d("viewAllPhoto", "archivedPosition:" + archivedPosition);
            }
        }

        this.loadImage = loadImage;
    }

    public LoadImage loadImage;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_view_all_photo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final int pos = holder.getAdapterPosition();
        Log.d("viewAllPhoto", "pos: "+pos);

        if (pos < imageURL.size()) {
            final String URL = imageURL.get(pos);
            if (URL.equals(BANNER_IN_ADAPTER)) {
                Log.d("viewAllPhoto", "Banner");

                holder.layout_banner_container_250.setVisibility(View.VISIBLE);
                holder.archivedText.setVisibility(View.GONE);
                holder.imageContainer.setVisibility(View.GONE);

                // Banner cells share one AdService. A bind to a new holder creates it and loads ads;
                // later binds to the same holder only resume it.
                holder.layout_banner_container_250.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adService == null || adHolder != holder) {
                            adHolder = holder;
                            adService = new AdService(context, true, SdMob.ad_bnr_more_info_page.id, AdSize.MEDIUM_RECTANGLE, holder.view_sdmob_250, null, AdSize.MEDIUM_RECTANGLE, holder.view_adx_250, AdService.admob_order, AdService.adx_order, AdService.admob_order);
                            adService.loadAds();
                        } else {
                            adService.resume();
                        }
                    }
                });

            } else {
                Log.d("viewAllPhoto", "imageURL: "+URL);

                holder.layout_banner_container_250.setVisibility(View.GONE);
                holder.imageContainer.setVisibility(View.VISIBLE);

                // Posted so the container has been measured first; reading the width during bind
                // could give 0 before layout.
                holder.imageContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        int w = holder.imageContainer.getMeasuredWidth();
                        // Height is 75% of the width, giving a 4:3 box; a width of 1080 gives a
                        // height of 810.
                        int h = (int) (w * 0.75F);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,h);
                        holder.imageContainer.setLayoutParams(lp);

                        // Every row at or after the archived start gets the archived label.
                        if (hasArchivedImage && pos >= archivedPosition) {
                            holder.archivedText.setVisibility(View.VISIBLE);
                            downloadImage(URL,S_WIDTH, S_HEIGHT,true, holder);
                        } else {
                            holder.archivedText.setVisibility(View.GONE);
                            downloadImage(URL,S_WIDTH, S_HEIGHT,false, holder);
                        }
                    }
                });
            }
        }
    }

    /**
     * Fixed size Picasso resizes every photo to before display, whatever the cell's measured size
     * is.
     */
    private static int S_WIDTH = 800;
    private static int S_HEIGHT = 600;
    private static String BANNER_IN_ADAPTER = "banner";

    private void downloadImage(final String imageURL, int width, int height, boolean archived, @NonNull final ViewHolder holder) {

        // onSuccess reports the URL to the LoadImage listener; onError only swaps in a placeholder
        // and reports nothing.
        Picasso.get()
                .load(imageURL)
                .resize(width, height)
                .into(holder.imageAllPhoto, new Callback() {
                    @Override
                    public void onSuccess() {
                        loadImage.done(imageURL);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.imageAllPhoto.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.location_no_photo));
                    }
                });

    }

    /**
     * Lets the owner hear about each photo that finished loading; since this runs per bind, the
     * same URL can be reported again as rows are recycled.
     */
    public interface LoadImage {
        void done(String imageURL);
    }
    @Override
    public int getItemCount() {
        return totalData;
    }

    /**
     * Each cell holds both an image area and a banner area; bind toggles visibility so only one of
     * them shows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout imageContainer;
        private ImageView imageAllPhoto;
        private TextView archivedText;
        private LinearLayout layout_banner_container_250;
        private RelativeLayout view_sdmob_250;
        private RelativeLayout view_adx_250;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageContainer = itemView.findViewById(R.id.imageContainer);
            imageAllPhoto = itemView.findViewById(R.id.imageAllPhoto);
            archivedText = itemView.findViewById(R.id.archivedText);
            layout_banner_container_250 = itemView.findViewById(R.id.layout_banner_container_250);
            view_sdmob_250 = itemView.findViewById(R.id.view_sdmob_250);
            view_adx_250 = itemView.findViewById(R.id.view_adx_250);
        }
    }
}
