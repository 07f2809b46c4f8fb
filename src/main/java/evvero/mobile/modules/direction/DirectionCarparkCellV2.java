/*
 * Builds a recycler row that shows a car park's title and code. Tapping the row passes the row's
 * position and the car park's longitude and latitude to a direction-list callback. The constructor
 * wraps the strings and the callback into one click listener. Each time a holder is bound,
 * onPopulateViewHolder attaches that listener and fills in the text.
 */
package evvero.mobile.modules.direction;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class DirectionCarparkCellV2 extends SdRecyclerViewItem<DirectionCarparkCellV2.ViewHolder>{

    /**
     * The click listener reads this field when the tap happens, not when the row is built, so
     * replacing it later changes the coordinates that are reported.
     */
    public Carpark data;
    private String carParkTitle, carParkCode;
    private View.OnClickListener onClickListener;


    DirectionCarparkCellV2(String carParkTitle, String carParkCode, Carpark data, int position, final DirectionListActivityV2.DirectionCellListener callback){

        this.carParkTitle = carParkTitle;
        this.carParkCode = carParkCode;
        this.data = data;
        // One listener is built per row and reused on every bind; if the callback is null, taps do
        // nothing.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(callback != null) {
                    callback.onCellClicked(position, DirectionCarparkCellV2.this.data.longitude, DirectionCarparkCellV2.this.data.latitude);
                }

            }
        };
    }


    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        // The view is inflated with attachToRoot false, so the recycler, not the inflater, adds it
        // to the parent.
        ViewHolder viewHolder = new ViewHolder (LayoutInflater
                .from(parent.getContext()).inflate(getViewId(), parent, false));
        return viewHolder;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        viewHolder.mainLayout.setOnClickListener(onClickListener);
        // A null title leaves the text view's current text in place, while the code is always set.
        if(carParkTitle != null){
            viewHolder.carParkTitle.setText(carParkTitle);
        }
        viewHolder.carParkCode.setText(carParkCode);
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_direction_carpark;
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder{

        TextView carParkTitle;
        TextView carParkCode;
        RelativeLayout mainLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            carParkTitle = (TextView) itemView.findViewById(R.id.textView_title);
            carParkCode = (TextView) itemView.findViewById(R.id.text_view_carpark_code);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.main_layout);
        }
    }
}
