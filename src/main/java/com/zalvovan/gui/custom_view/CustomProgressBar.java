/*
 * Builds a spinner-style progress indicator from two stacked square frames: an outer one that
 * rotates endlessly and a smaller, still inner one centred over it. Construction reads the shade
 * and size from XML attributes, then sizes both frames and starts the rotation. setShade swaps the
 * background drawables of both frames and may also be called later.
 */
package com.zalvovan.gui.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.zalvovan.autorecorder.R;
import com.zalvovan.core.ZalvoVanStyleable;
import com.zalvovan.gui.custom_view.colored_view.ColorTone;

public class CustomProgressBar extends FrameLayout {
    private FrameLayout spinner;
    private FrameLayout mainView;

    private int size;

    public CustomProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Default side length in pixels; setAttributes may replace it, so the layout code below
        // must run after that call.
        size = getResources().getDimensionPixelSize(R.dimen.progress_bar_default_size);
        spinner = new FrameLayout(context);
        addView(spinner);
        mainView = new FrameLayout(context);
        // Added after the spinner, so it is drawn on top of the rotating ring.
        addView(mainView);
        setAttributes(attrs);
        // The inner frame is three quarters of the outer side, rounded; for example, a size of 64
        // gives 48.
        int scaledSize = Math.round(size * 0.75f);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER;
        spinner.setLayoutParams(layoutParams);
        // Integer division, so an odd size such as 49 pivots at 24.0 pixels.
        float center = size / 2;
        // RotateAnimation measures the pivot in pixels from the spinner's own top-left corner, so
        // it turns about its own centre.
        Animation animation = new RotateAnimation(0.0f, 359.0f, center, center);
        // One full turn every 1000 ms, forever.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000);
        spinner.startAnimation(animation);
        LayoutParams mainParams = new LayoutParams(scaledSize, scaledSize);
        mainParams.gravity = Gravity.CENTER;
        mainView.setLayoutParams(mainParams);
    }

    private void setAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, ZalvoVanStyleable.ZalvoVan, 0, 0);
        try {
            // The shade attribute is an index into ColorTone.values(); when it is absent the index
            // defaults to 0, the first tone.
            setShade(ColorTone.values()[attributes.getInt(R.styleable.ZalvoVan_shade, 0)]);
            // Setting any shade explicitly also switches the side length to the talk play button
            // size.
            if (attributes.hasValue(R.styleable.ZalvoVan_shade)) {
                size = getResources().getDimensionPixelSize(R.dimen.talk_play_button_size);
            }
        } finally {
            // The TypedArray is recycled even if setShade throws.
            attributes.recycle();
        }
    }

    public void setShade(ColorTone tone) {
        switch (tone) {
            case LIGHT:
                spinner.setBackgroundResource(R.drawable.progress_bar_light);
                mainView.setBackgroundResource(R.drawable.progress_bar_main_light);
                return;
            case DARK:
                spinner.setBackgroundResource(R.drawable.progress_bar_dark);
                mainView.setBackgroundResource(R.drawable.progress_bar_main_dark);
                return;
            // Any other tone leaves both backgrounds as they were.
            default:
                return;
        }
    }
}
