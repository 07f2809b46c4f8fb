package evvero.mobile.modules.nearby.category;

import android.content.Context;

import evvero.mobile.core.ui.SdRecyclerViewItemDivider;

/**
 * The theme's list divider under each row of the category lists.
 */
public class NearbyCategoryItemDivider extends SdRecyclerViewItemDivider {

    public NearbyCategoryItemDivider(Context context) {
        super(context);
    }
}
