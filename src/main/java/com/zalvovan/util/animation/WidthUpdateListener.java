/*
 * Resizes a view's width on each frame of an integer animator: AnimationType.WIDTH starts the
 * animator at the measured width and registers this listener, which writes each animated value
 * into the view's layout params.
 */
package com.zalvovan.util.animation;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

/**
 * Handles animating the width of a view.
 */
class WidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final View view;
    final AnimationType owner;

    WidthUpdateListener(final AnimationType owner, final View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animator) {
        try {
            // The int cast holds because WIDTH builds the animator with ofInt; the params are set
            // back on the view so the new width takes effect in layout.
            final int newWidth = (int) animator.getAnimatedValue();
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = newWidth;
            view.setLayoutParams(params);
        } catch (final RuntimeException ex) {
            Analytics.logRuntimeException(view.getContext(), Category.UTIL_ERROR, ex);
        }
    }
}
