/*
 * RecyclerView adapter with exactly one item, inflated from item_video into a holder that keeps no
 * view references and receives no data. The two player methods have empty bodies, so calling them
 * leaves the adapter unchanged.
 */
package evvero.mobile.modules.sellerio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import evvero.mobile.R;

public class VideoPagerAdapter extends RecyclerView.Adapter<VideoPagerAdapter.VideoViewHolder> {

    private final Context context;

    private static final String AP_PLACEMENT_ID = "10015-video-placement-h";


    public VideoPagerAdapter(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the layout's params, while
        // RecyclerView adds the view to the parent itself.
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_video,
                parent,
                false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        // nothing to bind
    }

    @Override
    public int getItemCount() {
        // A fixed count of one means onBindViewHolder only ever sees position 0.
        return 1;
    }

    public void releasePlayer() {

    }

    public void stopPlayer() {

    }

    /**
     * ViewHolder for the video item
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
