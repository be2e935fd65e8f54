package com.zalvovan.util.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstracts interaction with the Android animation capabilities.
 */
public class Animations {

    /**
     * A negative delay or duration selects 400 ms. Zero means no delay, or an animation that jumps
     * straight to its end value. Positive values are used as given.
     */
    private static ValueAnimator createAnimator(
            final AnimationType type, final View view, final Object endValue,
            final long startDelay, final int duration
    ) {
        final ValueAnimator animator = type.createAnimator(view, endValue);
        // Negative values select the default of 400 milliseconds
        if (startDelay < 0) {
            animator.setStartDelay(400L);
        } else {
            animator.setStartDelay(startDelay);
        }
        if (duration < 0) {
            // This follows the same rule as the delay. Zero makes the animator land on the end
            // value at once.
            animator.setDuration(400L);
        } else {
            animator.setDuration(duration);
        }
        return animator;
    }

    /**
     * This method can be used to animate a view. Multiple properties can be animated at one time.
     * Simply pass a map of {@link AnimationType} to corresponding end value, and this method will
     * do the work for you. An animation listener can be optionally registered to perform actions
     * before/after/during the animation. The animation starts immediately.
     *
     * @param view               View to be animated
     * @param properties         Map between {@link AnimationType} to end value
     * @param delayDuration      {@code true} if the default duration will be used; {@code false}
     *                           if the animation will complete immediately
     * @param listener           Optional listener to be notified as the animation progresses. This
     *                           can be set to {@code null} if the listener is not needed.
     */
    public static void playTogether(
            final View view, final Map<AnimationType, ?> properties,
            final boolean delayDuration, final Animator.AnimatorListener listener
    ) {
        // This passes delayStart as false, so the animation starts without the default delay.
        playTogether(view, properties, false, delayDuration, listener);
    }

    /**
     * This method can be used to animate a view. Multiple properties can be animated at one time.
     * Simply pass a map of {@link AnimationType} to corresponding end value, and this method will
     * do the work for you. An animation listener can be optionally registered to perform actions
     * before/after/during the animation. The view is made visible first.
     *
     * @param view               View to be animated
     * @param properties         Map between {@link AnimationType} to end value
     * @param delayStart         {@code true} if the animation will start after the default delay;
     *                           {@code false} if it will start immediately
     * @param delayDuration      {@code true} if the default duration will be used; {@code false}
     *                           if the animation will complete immediately
     * @param listener           Optional listener to be notified as the animation progresses. This
     *                           can be set to {@code null} if the listener is not needed.
     */
    public static void playTogether(
            final View view, final Map<AnimationType, ?> properties, final boolean delayStart,
            final boolean delayDuration, final Animator.AnimatorListener listener
    ) {
        // The view is made visible before animating so the change can be seen. Visibility is never
        // reset afterwards, even when alpha ends at 0.
        view.setVisibility(View.VISIBLE);
        // Here -1 selects the 400 ms default in createAnimator, and 0 means none.
        final long delay = delayStart ? -1 : 0;
        final int duration = delayDuration ? -1 : 0;
        // Make animations
        final List<Animator> animations = new ArrayList<>();
        // Each map key gives one animator, so no property is animated twice. An empty map starts
        // an empty set.
        for (final Map.Entry<AnimationType, ?> property : properties.entrySet()) {
            final ValueAnimator animator = createAnimator(
                    property.getKey(), view, property.getValue(), delay, duration
            );
            animations.add(animator);
        }
        // Register listener (if necessary) and run animation
        final AnimatorSet set = new AnimatorSet();
        // Every animator gets the same delay and duration, so they start and finish together.
        set.playTogether(animations);
        // The listener is attached to the set, not to each animator, so it sees one start and one
        // end for the whole group.
        if (listener != null) {set.addListener(listener);}
        set.start();
    }

    /**
     * This method can be used to animate a view property.
     *
     * @param type          {@link AnimationType} type to be animated
     * @param view          View to be animated
     * @param endValue      The property's value when the animation completes
     * @param startDelay    The time (in milliseconds) before the animation begins
     * @param duration      How long this animation will last
     * @param animListener  Optional listener to be notified as the animation progresses. This can be
     *                      set to {@code null}
     *                      if the listener is not needed.
     */
    public static void animate(
            final AnimationType type, final View view, final Object endValue,
            final long startDelay, final int duration,
            final Animator.AnimatorListener animListener
    ) {
        // A null view is ignored and the listener is never called. The playTogether variants have
        // no such check and throw on a null view.
        if (view != null) {
            final ValueAnimator animator = createAnimator(type, view, endValue, startDelay,
                    duration);
            if (animListener != null) {
                animator.addListener(animListener);
            }
            animator.start();
        }
    }

    /**
     * This method can be used to animate a view property, starting immediately.
     *
     * @param type          {@link AnimationType} type to be animated
     * @param view          View to be animated
     * @param endValue      The property's value when the animation completes
     * @param delayDuration {@code true} if the default duration will be used; {@code false} if the
     *                      animation will complete immediately
     * @param animListener  Optional listener to be notified as the animation progresses. This can be
     *                      set to {@code null} if the listener is not needed.
     */
    public static void animate(
            final AnimationType type, final View view, final Object endValue,
            final boolean delayDuration, final Animator.AnimatorListener animListener
    ) {
        // This passes delayStart as false, so the animation begins immediately.
        animate(type, view, endValue, false, delayDuration, animListener);
    }

    /**
     * This method can be used to animate a view property.
     *
     * @param type          {@link AnimationType} type to be animated
     * @param view          View to be animated
     * @param endValue      The property's value when the animation completes
     * @param delayStart    {@code true} if the animation will start after the default delay;
     *                      {@code false} if it will start immediately
     * @param delayDuration {@code true} if the default duration will be used; {@code false} if the
     *                      animation will complete immediately
     * @param animListener  Optional listener to be notified as the animation progresses. This can be
     *                      set to {@code null} if the listener is not needed.
     */
    public static void animate(
            final AnimationType type, final View view, final Object endValue,
            final boolean delayStart, final boolean delayDuration,
            final Animator.AnimatorListener animListener
    ) {
        // The flags are mapped onto the -1 (default 400 ms) and 0 (none) values that
        // createAnimator expects.
        animate(type, view, endValue, delayStart ? -1L : 0L, delayDuration ? -1 : 0,
                animListener);
    }
}
