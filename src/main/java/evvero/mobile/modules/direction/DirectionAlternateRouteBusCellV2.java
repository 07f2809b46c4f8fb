/*
 * Binds one alternate bus or bus-and-train route row: its summary title, a strip of already-built
 * icon views and a tick when it is the chosen route. The click listener is built once in the
 * constructor and reports the fixed route index given there, not the row's adapter position.
 */
package evvero.mobile.modules.direction;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

/**
 * One alternate bus or bus-and-train route: its summary line, its strip of line icons and a tick
 * when chosen. A tap passes the route index to the callback.
 */
class DirectionAlternateRouteBusCellV2 extends SdRecyclerViewItem<DirectionAlternateRouteBusCellV2.ViewHolder> {

    private final String title;
    private final ArrayList<View> routeIcons;
    private final int position;
    private final View.OnClickListener onClickListener;
    /**
     * Set by the owner; it is read only when the row is bound, so a change shows after the row is
     * bound again.
     */
    boolean routeChecked;

    DirectionAlternateRouteBusCellV2(String title, ArrayList<View> routeIcons, int position, final DirectionAlternateRouteCellV2.Callback callback) {
        this.title = title;
        this.routeIcons = routeIcons;
        this.position = position;
        this.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onAlternateRouteClicked(DirectionAlternateRouteBusCellV2.this.position);
            }
        };
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false));
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        viewHolder.mainLayout.setOnClickListener(onClickListener);
        viewHolder.routeTitle.setText(title);
        // The container is emptied first so icons from a previous binding do not pile up.
        viewHolder.iconContainer.removeAllViews();
        for (View icon : routeIcons) {
            // A recycled holder may still hold these icons.
            if (icon.getParent() != null)
                ((ViewGroup) icon.getParent()).removeView(icon);
            // The same icon views are reused across bindings, and a view can have only one parent,
            // hence the removal just above.
            viewHolder.iconContainer.addView(icon);
        }
        // INVISIBLE rather than GONE keeps the tick's space, so titles line up whether or not a
        // route is ticked.
        viewHolder.tickIcon.setVisibility(routeChecked ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_direction_alternate_route_bus;
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        private final RelativeLayout mainLayout;
        private final TextView routeTitle;
        private final LinearLayout iconContainer;
        private final ImageView tickIcon;

        public ViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.main_layout);
            routeTitle = view.findViewById(R.id.text_view_route_label);
            iconContainer = view.findViewById(R.id.layout_route_icons);
            tickIcon = view.findViewById(R.id.image_view_tick);
        }
    }
}
