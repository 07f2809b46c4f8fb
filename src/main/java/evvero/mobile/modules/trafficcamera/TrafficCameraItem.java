/*
 * Binds one traffic-camera cell: an optional header with its marker, an optional title, a
 * subtitle, and a camera image fetched by id at the size of its container. On the first bind the
 * size is not known yet, so the measuring and the download are posted to run after layout, and the
 * size is then cached in width and height with process set. Later binds reuse the cached size.
 * mTrafficImageService acts as a guard that allows one running request per item, and it is cleared
 * when a request succeeds or fails.
 */
package evvero.mobile.modules.trafficcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.FillRatioRelativeLayout;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.service.SDHttpImageService;
import evvero.mobile.service.URLFactory;

public class TrafficCameraItem extends SdRecyclerViewItem <TrafficCameraItem.ViewHolder> {
    public Context mContext;
    public int imageId;
    public int width;
    public int height;
    /**
     * False until the first posted measurement runs; after that, binds skip measuring and use the
     * cached width and height.
     */
    public boolean process;
    public String header;
    public String title;
    public String subtitle;
    public SDHttpImageService mTrafficImageService;

    /**
     * width and height stay 0 until the container has been measured once.
     */
    public TrafficCameraItem(Context context, String header, String title, String subTitle, int id){
        mContext = context;
        imageId = id;
        process = false;
        this.header = header;
        this.title = title;
        this.subtitle = subTitle;
    }

    public static class ViewHolder extends SdRecyclerViewAdapter.ViewHolder{
        private TextView header;
        private View marker;
        private TextView title;
        private TextView subtitle;
        private FillRatioRelativeLayout traffic_camera_container;
        private ImageView traffic_camera_image;

        public ViewHolder(View item) {
            super(item);
            this.header = (TextView) item.findViewById(R.id.header);
            this.marker = item.findViewById(R.id.marker);
            this.title = (TextView) item.findViewById(R.id.title);
            this.subtitle = (TextView) item.findViewById(R.id.subtitle);
            this.traffic_camera_container = (FillRatioRelativeLayout) item.findViewById(R.id.traffic_camera_container);
            this.traffic_camera_image = (ImageView) item.findViewById(R.id.traffic_camera_image);
        }
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {

        // An empty header hides both the header text and its marker, so a cell without a header
        // shows no section divider.
        if (this.header.length() < 1){
            holder.header.setVisibility(View.GONE);
            holder.marker.setVisibility(View.GONE);
        }else{
            holder.header.setText(this.header);
            holder.header.setVisibility(View.VISIBLE);
            holder.marker.setVisibility(View.VISIBLE);
        }

        // An empty title is hidden rather than shown as a blank line; the subtitle is always set.
        if (this.title.length() < 1){
            holder.title.setVisibility(View.GONE);
        }else{
            holder.title.setText(this.title);
            holder.title.setVisibility(View.VISIBLE);
        }

        holder.subtitle.setText(this.subtitle);
        // The grey placeholder replaces any bitmap a recycled holder may still show from another
        // item until the new image arrives.
        holder.traffic_camera_image.setImageResource(R.color.light_grey);
        if (!process){
            // post runs the task after the pending layout pass, so getMeasuredWidth and
            // getMeasuredHeight return the laid-out size rather than 0.
            holder.traffic_camera_container.post(new Runnable() {
                @Override
                public void run() {
                    process = true;
                    width = holder.traffic_camera_container.getMeasuredWidth();
                    height = holder.traffic_camera_container.getMeasuredHeight();
                    downloadTrafficImage(holder.traffic_camera_image, width, height);
                }
            });
        }else {
            downloadTrafficImage(holder.traffic_camera_image, width, height);
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false));
    }

    public void downloadTrafficImage(final ImageView traffic_camera_image, int width, int height){
        // The current time in seconds goes into the image URL along with the id and size.
        Long time = System.currentTimeMillis() / 1000L;
        String trafficImageURL = URLFactory.createURLTrafficCameraImage(imageId, width, height, time);
        // To make sure that no more than one operation running at any point of time
        if( mTrafficImageService != null ){
            return;
        }

        mTrafficImageService = new SDHttpImageService(trafficImageURL,800, 600) {

            @Override
            public void onSuccess(Bitmap image) {
                traffic_camera_image.setImageBitmap(image);
                // Service no longer running.
                mTrafficImageService = null;
            }

            @Override
            public void onAborted(Exception e) {
            }

            @Override
            public void onFailed(Exception e) {
                // Service no longer running.
                mTrafficImageService = null;
            }
        };
        // The callbacks above run when the request ends, and onSuccess and onFailed free the guard
        // for the next bind.
        mTrafficImageService.executeAsync();
    }

    @Override
    protected int getViewId() {
        // createViewHolder inflates this layout for every cell of this item type.
        return R.layout.cell_traffic_camera_image;
    }
}
