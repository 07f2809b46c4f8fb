/*
 * Settings list row backed by a SettingsTableData. The data's runtime type picks the layout,
 * either the auto lock cell or the generic settings cell. The holder looks up the cell's views
 * once. Binding copies the title, detail and icon into those views and sends taps to the data's
 * execute.
 */
package evvero.mobile.modules.settings;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class SettingsItem extends SdRecyclerViewItem<SettingsItem.ViewHolder> {


    /**
     * Source of the row's text, icon and tap action; its runtime type also decides the layout and
     * whether binding happens at all.
     */
    private SettingsTableData mSettingsTableData;

    public SettingsItem(SettingsTableData settingsTableData) {
        mSettingsTableData  = settingsTableData;
    }

    @Override
    public void populateViewHolder(SdRecyclerViewAdapter.ViewHolder holder) {
        super.populateViewHolder(holder);
    }


    @Override
    public SettingsItem.ViewHolder createViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    protected int getViewId() {

        // Only an AutoLockTableData gets the dedicated layout; every other data type shares
        // cell_settings.
        if(mSettingsTableData instanceof AutoLockTableData)
            return R.layout.cell_auto_lock;
        else
            return R.layout.cell_settings;
    }

    @Override
    public int getTypeId() {
        return super.getTypeId();
    }

    protected void onPopulateViewHolder(ViewHolder holder) {

        // the auto lock cell has its own layout and is not populated here
        if (!(mSettingsTableData instanceof AutoLockTableData)) {
            // A fresh listener is set on each bind, replacing any earlier one. A recycled holder
            // therefore runs the execute of the data it is currently showing.
            holder.layoutItem.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mSettingsTableData.execute();

                }

            });

            // A non-null bitmap makes the icon visible; without one, the row type decides what
            // happens.
            Bitmap imageIcon = mSettingsTableData.mImageIcon;

            if (holder != null) {
                if (holder.icon != null) {
                    if (imageIcon != null) {
                        holder.icon.setImageBitmap(imageIcon);
                        holder.icon.setVisibility(View.VISIBLE);
                    } else {
                        // The privacy row keeps an empty but VISIBLE icon view, so its space is
                        // still reserved. Other rows without a bitmap use GONE, which removes the
                        // icon from the layout.
                        if (mSettingsTableData instanceof PrivacySettingTableData) {
                            holder.icon.setImageBitmap(null);
                            holder.icon.setVisibility(View.VISIBLE);
                        } else
                            holder.icon.setVisibility(View.GONE);
                    }
                }

                if (holder.titleLabel != null) {
                    // The title shows only when it is non-null and non-empty; "".equals(null) is
                    // false, so the non-short-circuit & still avoids a null dereference. Otherwise
                    // the label is hidden.
                    if ((mSettingsTableData.mTitle != null) & (!"".equals(mSettingsTableData.mTitle))) {
                        holder.titleLabel.setText(mSettingsTableData.mTitle);
                        holder.titleLabel.setVisibility(View.VISIBLE);
                    } else {
                        holder.titleLabel.setVisibility(View.GONE);
                    }
                }

                if (holder.detailLabel != null) {
                    // Same rule as the title: a null or empty detail hides the label.
                    if ((mSettingsTableData.mDetail != null) & (!"".equals(mSettingsTableData.mDetail))) {
                        holder.detailLabel.setText(mSettingsTableData.mDetail);
                        holder.detailLabel.setVisibility(View.VISIBLE);
                    } else {
                        holder.detailLabel.setVisibility(View.GONE);
                    }
                }

                // Every bound settings row hides its separator, whatever the data.
                holder.separator.setVisibility(View.GONE);
            }
        }
    }


    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder{

        public LinearLayout layoutItem;
        public ImageView icon;
        public TextView titleLabel;
        public TextView detailLabel;
        public ImageView separator;
        public ImageView imageArrow;
        public ProgressBar progressFB;

        /**
         * Views are looked up once per holder. IDs absent from the inflated layout yield null,
         * which the bind step checks for icon and labels.
         */
        public ViewHolder(View view) {
            super(view);

            layoutItem = ((LinearLayout) view.findViewById(R.id.layout_item_setting));
            icon = (ImageView) view.findViewById(R.id.image_view_icon);
            titleLabel = (TextView) view.findViewById(R.id.text_view_title_label);
            detailLabel = (TextView) view.findViewById(R.id.text_view_detail_label);
            separator = (ImageView) view.findViewById(R.id.image_view_separator);
            progressFB = (ProgressBar) view.findViewById(R.id.progressbar_fb);
        }

    }


}
