/*
 * Item decoration that adds the same margin above and below every item, leaving the left and right
 * offsets untouched, so adjacent items end up separated by twice the margin.
 */
package evvero.mobile.core.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SdRecyclerViewItemMargin extends RecyclerView.ItemDecoration {

    private int margin;

    public SdRecyclerViewItemMargin(int margin) {
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = margin;
        outRect.top = margin;
    }
}
