/*
 * Binds each POILayerCategoryData in a held list to a cell_list_poi_category row: background from
 * the entry's color, icon looked up by the drawable name in ico, and text from cn. The list is
 * kept by reference, so a caller that reorders it and notifies the adapter sees rows in the new
 * order.
 */
package evvero.mobile.modules.map.layers;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import evvero.mobile.R;

public class POICategoryAdapter extends RecyclerView.Adapter<POICategoryAdapter.MyViewHolder> {

	private List<POILayerCategoryData> POICategoryList;

    public Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout_list;
        public ImageView imageview_icon;
        public TextView textview_name;

        public MyViewHolder(View view) {
            super(view);
            layout_list = (RelativeLayout)view.findViewById(R.id.layout_list);
            imageview_icon = (ImageView) view.findViewById(R.id.imageview_icon);
            textview_name = (TextView)view.findViewById(R.id.textview_name);
        }
    }

    public POICategoryAdapter(List<POILayerCategoryData> poiCategoryList) 
    {
    	POICategoryList = poiCategoryList;
    }

    @Override
    public POICategoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	mContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.cell_list_poi_category, parent, false);

        return new POICategoryAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(POICategoryAdapter.MyViewHolder holder, int position) 
    {
        POILayerCategoryData poiCategoryData = POICategoryList.get(position);

        // color must be a string Color.parseColor accepts, such as #RRGGBB; a null color falls
        // back to white.
        if(poiCategoryData.color != null)
            holder.layout_list.setBackgroundColor(Color.parseColor(poiCategoryData.color));
        else
            holder.layout_list.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // mContext is set in onCreateViewHolder, which runs before any holder it creates is bound.
        if (mContext != null)
        {
            try
            {
                // getIdentifier returns 0 when no drawable has the name in ico, and getDrawable(0)
                // then throws; the catch logs it and leaves the icon unchanged.
                int my_icon_off_id = mContext.getResources().getIdentifier(poiCategoryData.ico, "drawable", mContext.getPackageName());

                holder.imageview_icon.setBackgroundDrawable(mContext.getResources().getDrawable(my_icon_off_id));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    	holder.textview_name.setText(poiCategoryData.cn);
    }

    @Override
    public int getItemCount() {
        return POICategoryList.size();
    }
}
