package evvero.mobile.modules.businessfindersubdirectory;

import android.widget.TextView;

/**
 * The views of one sub-directory row, kept in the row's tag.
 */
class BusinessFinderSubDirectoryCellViewHolder {
    TextView titleLabel;
}
