/*
 * Gives an ease-in-out interpolator, a cubic Bézier with control points (0.42, 0) and (0.58, 1).
 */
package com.evdeza.widget.anim;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

/**
 * Easing functions
 */
public class Ease {

    public static Interpolator inOut() {
        return PathInterpolatorCompat.create(0.42f, 0f, 0.58f, 1f);
    }
}
