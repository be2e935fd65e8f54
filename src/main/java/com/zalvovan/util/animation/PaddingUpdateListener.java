/*
 * Changes a view's top padding on each animation frame; AnimationType.TOP_PADDING builds an
 * integer animator from the current top padding and registers this listener to apply each value.
 */
package com.zalvovan.util.animation;

import android.animation.ValueAnimator;
import android.view.View;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

/**
 * Handles animating the top padding of a view.
 */
class PaddingUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final View view;
    final AnimationType owner;

    PaddingUpdateListener(final AnimationType owner, final View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animator) {
        try {
            final int newPadding = (int) animator.getAnimatedValue();
            // Left, right and bottom padding are read back on every frame, so only the top side
            // changes.
            view.setPadding(view.getPaddingLeft(), newPadding, view.getPaddingRight(),
                    view.getPaddingBottom());
        } catch (final RuntimeException ex) {
            // Failures are logged instead of being thrown out of the animation callback.
            Analytics.logRuntimeException(view.getContext(), Category.UTIL_ERROR, ex);
        }
    }
}
