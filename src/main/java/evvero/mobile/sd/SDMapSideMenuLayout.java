/*
 * Fills the menu's ListView from SDMapMenuItemProvider when the layout is inflated. Each row shows
 * the item's title and an icon that switches to the active image while pressed. Tapping a row runs
 * that item's execute with the context and this menu. bindMenuButton ties a screen's button and
 * blocker view to the menu's open and close. countries starts as the SDBlackboard.countryList
 * object itself, not a copy of it.
 */
package evvero.mobile.sd;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Collection;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.core.Action;
import evvero.mobile.core.ui.sidemenu.SDSideMenuBasicItem;
import evvero.mobile.core.ui.sidemenu.SideMenuLayout;
import evvero.mobile.service.countrylist.CountryListServiceOutput;

/**
 * The app's side menu, inflated from a layout that holds a ListView R.id.MenuListView: the list
 * shows the rows of SDMapMenuItemProvider, and a tapped row runs its execute with the hosting
 * screen.
 */
public class SDMapSideMenuLayout extends SideMenuLayout {

    /** The countries / regions the app covers (GeoSense fills them from countries.txt). */
    public Collection<CountryListServiceOutput> countries = SDBlackboard.countryList;

    public SDMapSideMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ListView menuListView = findViewById(R.id.MenuListView);
        // Without the list view nothing is wired and the menu stays empty.
        if (menuListView == null)
            return;

        // The adapter and the click listener share this one list, so a clicked position always
        // names the row that was drawn.
        final List<SDSideMenuBasicItem> items = SDMapMenuItemProvider.getMenuItems();
        menuListView.setAdapter(new ArrayAdapter<SDSideMenuBasicItem>(getContext(), R.layout.cell_side_menu_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused; the title and icon are set on every call, so nothing
                // stale shows.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.cell_side_menu_item, parent, false);
                SDSideMenuBasicItem item = getItem(position);
                ((TextView) row.findViewById(R.id.side_menu_item_title)).setText(item.title);
                StateListDrawable icon = new StateListDrawable();
                Drawable active = ContextCompat.getDrawable(getContext(), item.activeIconResId);
                icon.addState(new int[]{android.R.attr.state_pressed}, active);
                // The pressed state must come before the empty state set, since a
                // StateListDrawable takes the first match and the empty set matches every state.
                icon.addState(new int[]{}, ContextCompat.getDrawable(getContext(), item.iconResId));
                ((ImageView) row.findViewById(R.id.side_menu_item_icon)).setImageDrawable(icon);
                return row;
            }
        });
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                items.get(position).execute(getContext(), SDMapSideMenuLayout.this);
            }
        });
    }

    /**
     * Joins a screen's menu button and the blocker view beside this menu: the button opens and
     * closes the menu, the blocker covers the screen while it is open and hands its touches on.
     */
    public void bindMenuButton(View menuButton, final View blocker) {
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIsMenuOpen())
                    slideClose();
                else
                    slideOpen();
            }
        });
        setOnSlideOpen(new Action() {
            @Override
            public void execute() {
                blocker.setVisibility(View.VISIBLE);
            }
        });
        setOnSlideClose(new Action() {
            @Override
            public void execute() {
                blocker.setVisibility(View.GONE);
            }
        });
        blocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchExecutor(event);
                // Returning true keeps touches from reaching the views under the blocker; the
                // menu's touchExecutor gets them instead.
                return true;
            }
        });
    }
}
