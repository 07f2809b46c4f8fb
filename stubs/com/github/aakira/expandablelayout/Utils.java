/*
 * Stand-in for Utils of aakira's expandable-layout library (com.github.aakira:expandable-layout),
 * which Maven Central does not serve. Written for this project from its callers; it holds only
 * what they use.
 */
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;

public class Utils {

    private Utils() {
    }

    /**
     * Makes an easing curve by number: 0 linear, 1 accelerate, 2 decelerate, 3
     * accelerate-decelerate, 4 anticipate, 5 overshoot, 6 anticipate-overshoot, 7 bounce, 8
     * fast-out-slow-in, 9 fast-out-linear-in, 10 linear-out-slow-in.
     */
    public static TimeInterpolator createInterpolator(int type) {
        switch (type) {
            case 0: return new LinearInterpolator();
            case 1: return new AccelerateInterpolator();
            case 2: return new DecelerateInterpolator();
            case 3: return new AccelerateDecelerateInterpolator();
            case 4: return new AnticipateInterpolator();
            case 5: return new OvershootInterpolator();
            case 6: return new AnticipateOvershootInterpolator();
            case 7: return new BounceInterpolator();
            case 8: return new PathInterpolator(0.4f, 0f, 0.2f, 1f);
            case 9: return new PathInterpolator(0.4f, 0f, 1f, 1f);
            case 10: return new PathInterpolator(0f, 0f, 0.2f, 1f);
            default: throw new IllegalArgumentException("Unknown interpolator type " + type);
        }
    }
}
