/*
 * Keeps one view's shape, colors, paddings, pressable flag and font, read first from the ZalvoVan
 * attributes and then changed by setters. Every change except the font registers a one-shot global
 * layout listener that asks the ShapeStyle for a new background sized to the view and installs it.
 * The font is loaded from assets and set at once.
 */
package com.zalvovan.gui.custom_view.colored_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zalvovan.autorecorder.R;
import com.zalvovan.core.ZalvoVanStyleable;
import com.zalvovan.util.ApiCompat;

/**
 * Helper for custom views that draw a shaped background and use a font, configured by {@link ZalvoVanStyleable} attributes.
 */
public class ColoredViewHelper {

    ShapeStyle shape;
    /**
     * These hold color values, not resource IDs; the attribute reads below convert resource
     * references first.
     */
    int backgroundColor;
    int borderColor;
    int glowColor;
    int paddingLeft;
    int paddingTop;
    int paddingRight;
    int paddingBottom;
    /**
     * Defaults to true; when false the shape adds no pressed-state layer.
     */
    boolean pressable = true;
    View view;
    private FontStyle font;

    public ColoredViewHelper(View view, AttributeSet attrs) {
        this.view = view;

        readAttributes(attrs);
    }

    // Rebuilds the background once the view has been laid out and its size is known
    private void addLayoutListener() {
        // Each call adds its own listener, which runs at the next global layout and then removes
        // itself, so a setter on a view that is already laid out waits for the next layout pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Width and height matter for FULLY_ROUNDED_RECTANGLE, whose corner radius is half
                // the shorter side: 40 for an 80 by 200 view.
                Drawable drawable = shape.createDrawable(view.getContext(), backgroundColor, borderColor, glowColor, pressable, view.getWidth(), view.getHeight(), paddingLeft, paddingTop, paddingRight, paddingBottom);
                ApiCompat.setViewBackground(view, drawable);

                ApiCompat.removeLayoutListener(view.getViewTreeObserver(), this);
            }
        });
    }

    private void readAttributes(AttributeSet attrs) {
        Context context = view.getContext();
        // attrs may be null for views created in code; every value then falls back to its default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ZalvoVanStyleable.ZalvoVan, 0, 0);
        try {
            // The attribute value is used as an ordinal, so its order must match FontStyle. The
            // default 0 is REGULAR, and an out-of-range value throws
            // ArrayIndexOutOfBoundsException.
            font = FontStyle.values()[typedArray.getInt(R.styleable.ZalvoVan_font, 0)];

            // The default 0 is NONE, a transparent rectangle that darkens only while pressed, and
            // only if pressable.
            shape = ShapeStyle.values()[typedArray.getInt(R.styleable.ZalvoVan_shape, 0)];

            // Read as a resource ID, so the attribute must reference a color resource; a literal
            // color falls back to transparent.
            backgroundColor = ApiCompat.getColorCompat(context, typedArray.getResourceId(R.styleable.ZalvoVan_backgroundColor, android.R.color.transparent));
            borderColor = ApiCompat.getColorCompat(context, typedArray.getResourceId(R.styleable.ZalvoVan_borderColor, android.R.color.transparent));

            glowColor = ApiCompat.getColorCompat(context, typedArray.getResourceId(R.styleable.ZalvoVan_glowColor, android.R.color.transparent));

            // For example, padding 8px with only paddingTop 4px set gives 8, 4, 8 and 8 for left,
            // top, right and bottom.
            int padding = typedArray.getDimensionPixelSize(R.styleable.ZalvoVan_padding, 0);
            paddingLeft = typedArray.getDimensionPixelSize(R.styleable.ZalvoVan_paddingLeft, padding);  // If left padding is provided, use it, otherwise use padding
            paddingTop = typedArray.getDimensionPixelSize(R.styleable.ZalvoVan_paddingTop, padding);
            paddingRight = typedArray.getDimensionPixelSize(R.styleable.ZalvoVan_paddingRight, padding);
            paddingBottom = typedArray.getDimensionPixelSize(R.styleable.ZalvoVan_paddingBottom, padding);
        } finally {
            typedArray.recycle();
        }

        addLayoutListener();

        if (view instanceof TextView) {
            applyFont();
        }
    }

    private void applyFont() {
        Context context = view.getContext();
        // The string resource holds the asset path of the font file; each call loads a new
        // Typeface.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), context.getString(font.getLabelResId()));
        ((TextView) view).setTypeface(typeface);
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;

        addLayoutListener();
    }

    public void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;

        addLayoutListener();
    }

    public void setShape(ShapeStyle shape) {
        this.shape = shape;
        addLayoutListener();
    }

    public void setFont(FontStyle font) {
        this.font = font;

        // There is no TextView check here, unlike in readAttributes; on any other view the cast in
        // applyFont throws ClassCastException.
        applyFont();
    }

    public void setPressable(boolean pressable) {
        this.pressable = pressable;

        addLayoutListener();
    }

    public void setPaddingAll(int padding) {
        setPadding(padding, padding, padding, padding);
    }

    public void setBorderColor(int colorInt) {
        this.borderColor = colorInt;

        addLayoutListener();
    }

    public void setGlowColor(int colorInt) {
        this.glowColor = colorInt;

        addLayoutListener();
    }
}
