/*
 * Represents one alternate-route row in a RecyclerView list. It inflates the route cell layout and
 * binds a JourneyAlternateRoute into a "Via" title, a detail line of erp, time and distance, an
 * optional weight label, and a tick. A tap anywhere on the main layout reports the row's fixed
 * position through the Callback. The cell never changes routeChecked itself, so the owner must set
 * it and rebind the row for the tick to change.
 */
package evvero.mobile.modules.direction;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

class DirectionAlternateRouteCellV2 extends SdRecyclerViewItem<DirectionAlternateRouteCellV2.ViewHolder>{

    /**
     * weight, title, erp, totalTime and totalDistance are all read during binding; weight,
     * totalTime and totalDistance have methods called on them, so each must be non-null.
     */
    JourneyAlternateRoute data;
    private View.OnClickListener onClickListener;
    /**
     * The position is fixed at construction, so if rows are reordered a tap still reports the
     * original index.
     */
    private int position;
    /**
     * This flag is only read during binding and defaults to false, so the tick starts out
     * invisible.
     */
    boolean routeChecked;
    private Callback mCallback;

    public interface Callback{
        void onAlternateRouteClicked(int position);
    }

    DirectionAlternateRouteCellV2(JourneyAlternateRoute data, int position, Callback callback){
        this.data = data;
        this.mCallback = callback;
        this.position = position;

        // The listener is built once and reused on every bind. It reads mCallback when clicked, so
        // with a null callback taps do nothing.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null)
                    mCallback.onAlternateRouteClicked(DirectionAlternateRouteCellV2.this.position);
            }
        };
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

        TextView routeTitle, routeDetail, routeWeight;
        ImageView tickIcon;
        ViewGroup mainLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            routeTitle = (TextView) itemView.findViewById(R.id.text_view_route_label);
            routeDetail = (TextView) itemView.findViewById(R.id.text_view_route_detail);
            tickIcon = (ImageView) itemView.findViewById(R.id.image_view_tick);
            // The cast requires main_layout to be a RelativeLayout; any other view type throws on
            // construction.
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.main_layout);
            routeWeight = (TextView) itemView.findViewById(R.id.text_view_route_weight);
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = inflater.inflate(getViewId(), parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {

        viewHolder.mainLayout.setOnClickListener(onClickListener);

        // An empty weight, or any value other than "0", "1" or "2", hides the label; for example,
        // weight "1" shows "Expressway:".
        if (data.weight.length()>0){

            if (data.weight.equals("0")){
                viewHolder.routeWeight.setText("Shortest Route:");
                viewHolder.routeWeight.setVisibility(View.VISIBLE);
            }else if (data.weight.equals("1")){
                viewHolder.routeWeight.setText("Expressway:");
                viewHolder.routeWeight.setVisibility(View.VISIBLE);
            }else if (data.weight.equals("2")){
                viewHolder.routeWeight.setText("Avoid Major Road:");
                viewHolder.routeWeight.setVisibility(View.VISIBLE);
            }else
                viewHolder.routeWeight.setVisibility(View.GONE);

        }else
            viewHolder.routeWeight.setVisibility(View.GONE);

        viewHolder.routeTitle.setText("Via "+data.title);
        // Unit suffixes are added only when they are missing, so "12" and "12 min" both render as
        // "12 min"; erp 1.50, time 12 and distance 8.3 give "ERP 1.50, 12 min over 8.3 km".
        viewHolder.routeDetail.setText("ERP " +data.erp + ", " + ((data.totalTime.contains(" min")? data.totalTime : data.totalTime + " min")) + " over " + ((data.totalDistance.contains(" km")? data.totalDistance : data.totalDistance +" km") ));

        if (routeChecked){
            viewHolder.tickIcon.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE, unlike GONE, keeps the tick's space, so the row layout does not shift
            // when the selection changes.
            viewHolder.tickIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_direction_alternate_route;
    }
}
