/*
 * A RelativeLayout whose height is its width times a ratio read from XML, defaulting to 1.0;
 * onMeasure rewrites both measure specs and the layout params before RelativeLayout measures the
 * children.
 */
package evvero.mobile.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import evvero.mobile.R;

public class FillRatioRelativeLayout extends RelativeLayout {
    private float mRatio;

    public FillRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FillRatio);
        mRatio = a.getFloat(R.styleable.FillRatio_fillRatio, 1.0f);
        a.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);

        // Rounds up, so a width of 301 px with ratio 0.5 gives height ceil(150.5) = 151.
        final int height = (int) Math.ceil(width * mRatio);
        // AT_MOST lets children size themselves within the width and computed height rather than
        // exactly at them.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

        // Needs layout params already set, as when the view sits in a parent.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        params.width = width;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
