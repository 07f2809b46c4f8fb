/*
 * Groups package-private references to a small ad cell's views. It has no constructor logic or
 * methods, so whoever builds it must assign the fields.
 */
package evvero.mobile.modules.locationdetail.bus;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

public class SmallAdCellViewHolder {
    AppCompatButton buttonAction;
    ImageView imageViewIcon;
    RatingBar ratingBar;
    TextView textViewDesc;
    TextView textViewTitle;
}
