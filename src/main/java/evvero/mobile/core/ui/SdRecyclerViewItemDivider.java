/*
 * Draws a divider drawable after each visible child of a RecyclerView: below the child for a
 * vertical list, to its right for a horizontal one. The drawable comes from the theme's
 * listDivider attribute unless a drawable resource id is given, and onDraw recomputes its bounds
 * for each child on every pass.
 */
package evvero.mobile.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class SdRecyclerViewItemDivider extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable mDivider;
    private int orientation = DividerItemDecoration.VERTICAL;

    public SdRecyclerViewItemDivider() {}

    public SdRecyclerViewItemDivider(Context context) {

        // The attribute array holds one entry, so index 0 is listDivider; recycle releases the
        // TypedArray once the drawable is read.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    public SdRecyclerViewItemDivider(Context context, int orientation) {
        this(context);
        this.orientation = orientation;
    }

    public SdRecyclerViewItemDivider(Context context, int orientation, int drawableId) {
        this(context ,orientation);
        // Replaces the themed drawable that the chained constructor has already loaded.
        this.mDivider = ContextCompat.getDrawable(context, drawableId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        int left;
        int right;
        int top;
        int bottom;

        // Anything other than horizontal is drawn as vertical
        if (orientation != DividerItemDecoration.HORIZONTAL) {

            // The divider spans the parent's width inside its padding; its top and bottom are set
            // per child below.
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            top = 0;
            bottom = 0;
        } else {

            left = 0;
            right = 0;
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();

            if (orientation != DividerItemDecoration.HORIZONTAL) {

                // Placed just past the child's bottom margin and as tall as the drawable, e.g. a
                // child ending at 200 with margin 8 and a 2px drawable gets bounds from 208 to
                // 210.
                top = child.getBottom() + params.bottomMargin;
                bottom = top + mDivider.getIntrinsicHeight();
            } else {

                left = child.getRight() + params.rightMargin;
                right = left + mDivider.getIntrinsicWidth();
            }

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
