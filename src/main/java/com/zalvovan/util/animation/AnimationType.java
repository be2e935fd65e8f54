package com.zalvovan.util.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.zalvovan.autorecorder.R;

/**
 * This class defines the various animation types that can be created. To create a new animation
 * type, add an enum instance that implements the {@code #createAnimator} method.
 */
public enum AnimationType {
    /**
     * The property name comes from a string resource and must match a View property for
     * ObjectAnimator to find it. endValue must be a Float, or the unboxing cast throws.
     */
    X_TRANSLATION {
        @Override
        public ValueAnimator createAnimator(final View view, final Object endValue) {
            return ObjectAnimator
                    .ofFloat(view, view.getContext().getString(R.string.animation_x),
                            (float) endValue);
        }
    },
    Y_TRANSLATION {
        @Override
        public ValueAnimator createAnimator(final View view, final Object endValue) {
            return ObjectAnimator
                    .ofFloat(view, view.getContext().getString(R.string.animation_y),
                            (float) endValue);
        }
    },
    WIDTH {
        @Override
        public ValueAnimator createAnimator(final View view, final Object endValue) {
            // The animation starts from the measured width, which is 0 for a view that has not
            // been measured yet. endValue must be an Integer.
            final ValueAnimator animator = ValueAnimator.ofInt(view.getMeasuredWidth(),
                    (int) endValue);
            // ofInt only produces values; this listener applies each one to the layout params.
            animator.addUpdateListener(new WidthUpdateListener(this, view));
            return animator;
        }
    },
    HEIGHT {
        @Override
        public ValueAnimator createAnimator(final View view, final Object endValue) {
            // The animation starts from the measured height, which is 0 before measurement.
            // endValue must be an Integer.
            final ValueAnimator animator = ValueAnimator.ofInt(view.getMeasuredHeight(),
                    (int) endValue);
            animator.addUpdateListener(new HeightUpdateListener(this, view));
            return animator;
        }
    },
    X_ROTATION {
        @Override
        public ValueAnimator createAnimator(final View view, final Object endValue) {
            return ObjectAnimator
                    .ofFloat(view, view.getContext().getString(R.string.animation_x_rotate),
                            (float) endValue);
        }
    },
    TOP_PADDING {
        @Override
        public ValueAnimator createAnimator(final View view, final Object endValue) {
            // The animation starts from the current top padding. endValue must be an Integer, not
            // a Float.
            final ValueAnimator animator = ValueAnimator
                    .ofInt(view.getPaddingTop(), (int) endValue);
            animator.addUpdateListener(new PaddingUpdateListener(this, view));
            return animator;
        }
    },
    /**
     * As with the other ObjectAnimator types, endValue must be a Float.
     */
    ALPHA {
        @Override
        public ValueAnimator createAnimator(final View view, final Object endValue) {
            return ObjectAnimator
                    .ofFloat(view, view.getContext().getString(R.string.animation_alpha),
                            (float) endValue);
        }
    };

    /**
     * Using the supplied starting values, this method should be filled out to return an {@link
     * ValueAnimator} instance which can be used to animate an animation according to the specific
     * type of animation.
     *
     * @param view     View to animate
     * @param endValue Ending value, which will be used to retrieve the starting value as well as
     *                 transform to the desired value.
     *
     * @return An {@link ValueAnimator} with the correct properties set.
     */
    public abstract ValueAnimator createAnimator(View view, Object endValue);
}
