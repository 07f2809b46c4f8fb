/*
 * Binds each NearbyCategoryData of the list to an inflated cell_list_nearby_category row. The
 * holder looks up its three views once, and onBindViewHolder fills them by position on every bind
 * or rebind, so rows show the list's order at bind time. Because the list is held by reference,
 * changes made to it elsewhere appear only after the adapter is notified.
 */
package evvero.mobile.modules.nearby.category;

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

/**
 * Rows of the nearby category picker: the category's icon and name on its colour. The list is
 * shared with the activity, which reorders it while a row is dragged.
 */
public class NearbyCategoryAdapterThree extends RecyclerView.Adapter<NearbyCategoryAdapterThree.MyViewHolder> {

    private List<NearbyCategoryData> nearbyCategoryList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout_list;
        public ImageView imageview_icon;
        public TextView textview_name;

        public MyViewHolder(View view) {
            super(view);
            layout_list = (RelativeLayout) view.findViewById(R.id.layout_list);
            imageview_icon = (ImageView) view.findViewById(R.id.imageview_icon);
            textview_name = (TextView) view.findViewById(R.id.textview_name);
        }
    }

    public NearbyCategoryAdapterThree(List<NearbyCategoryData> nearbyCategoryList) {
        this.nearbyCategoryList = nearbyCategoryList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_nearby_category, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NearbyCategoryData data = nearbyCategoryList.get(position);
        Context context = holder.itemView.getContext();

        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; a null or unparsable
        // value leaves the row white instead of failing the bind.
        int color = Color.WHITE;
        if (data.color != null) {
            try {
                color = Color.parseColor(data.color);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        holder.layout_list.setBackgroundColor(color);

        // ico names a drawable of this package; an unknown name shows no icon.
        int icon = data.ico == null ? 0 : context.getResources().getIdentifier(data.ico, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name; the icon is cleared so a
        // recycled holder does not keep the previous row's image.
        if (icon != 0)
            holder.imageview_icon.setImageResource(icon);
        else
            holder.imageview_icon.setImageDrawable(null);

        holder.textview_name.setText(data.cn);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter never asks to bind a row.
        return nearbyCategoryList == null ? 0 : nearbyCategoryList.size();
    }
}
