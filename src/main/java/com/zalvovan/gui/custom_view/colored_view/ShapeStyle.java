package com.zalvovan.gui.custom_view.colored_view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import com.zalvovan.autorecorder.R;
import com.zalvovan.util.ApiCompat;

/**
 * Background shapes for colored views. Each constant builds a state list of layered drawables for
 * the disabled, pressed and default states, tinted with the background color.
 */
public enum ShapeStyle {
    NONE {
        @Override
        public Drawable createDrawable(Context context, int backgroundColor, int borderColor, int glowColor, boolean pressable, int width, int height, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
            // Same as RECTANGLE with all three colors transparent; pressable and padding are kept.
            return RECTANGLE.createDrawable(context, ApiCompat.getColorCompat(context, android.R.color.transparent), ApiCompat.getColorCompat(context, android.R.color.transparent), ApiCompat.getColorCompat(context, android.R.color.transparent), pressable, width, height, paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    },
    RECTANGLE {
        @Override
        public Drawable createDrawable(Context context, int backgroundColor, int borderColor, int glowColor, boolean pressable, int width, int height, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
            // Width and height are ignored by every shape except FULLY_ROUNDED_RECTANGLE.
            return createStateListDrawable(context, backgroundColor, borderColor, glowColor, pressable, new RectShape(), paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    },
    OVAL {
        @Override
        public Drawable createDrawable(Context context, int backgroundColor, int borderColor, int glowColor, boolean pressable, int width, int height, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
            return createStateListDrawable(context, backgroundColor, borderColor, glowColor, pressable, new OvalShape(), paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    },
    ROUNDED_RECTANGLE {
        @Override
        public Drawable createDrawable(Context context, int backgroundColor, int borderColor, int glowColor, boolean pressable, int width, int height, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
            float roundedRectangleCornerRadius = context.getResources().getDimensionPixelSize(R.dimen.button_round_radius);
            // RoundRectShape takes an x and y radius per corner, so eight equal values round all
            // four corners alike.
            float[] roundedCorners = new float[]{roundedRectangleCornerRadius, roundedRectangleCornerRadius, roundedRectangleCornerRadius, roundedRectangleCornerRadius, roundedRectangleCornerRadius, roundedRectangleCornerRadius, roundedRectangleCornerRadius, roundedRectangleCornerRadius};
            return createStateListDrawable(context, backgroundColor, borderColor, glowColor, pressable, new RoundRectShape(roundedCorners, null, null), paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    },
    FULLY_ROUNDED_RECTANGLE {
        @Override
        public Drawable createDrawable(Context context, int backgroundColor, int borderColor, int glowColor, boolean pressable, int width, int height, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
            // Half the shorter side makes the short ends semicircular: 200x60 gives a radius of
            // 30. Before layout, or from createDefaultDrawable, a size of 0 gives radius 0 and
            // square corners.
            float rectangleRadius = Math.min(width, height) / 2f;
            float[] roundedCorners = new float[]{rectangleRadius, rectangleRadius, rectangleRadius, rectangleRadius, rectangleRadius, rectangleRadius, rectangleRadius, rectangleRadius};
            return createStateListDrawable(context, backgroundColor, borderColor, glowColor, pressable, new RoundRectShape(roundedCorners, null, null), paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    };

    /**
     * Layers, bottom to top, are glow margin, glow, border margin, fill and border. The three
     * ShapeDrawables share one Shape instance.
     */
    private Drawable createLayerDrawable(Context context, Shape shape, int paintColor, int borderColor, int glowColor, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        Drawable glowMarginDrawable = ApiCompat.getDrawableCompat(context, R.color.glow_margin);
        int glowSize = context.getResources().getDimensionPixelSize(R.dimen.glow_size);
        ShapeDrawable glowDrawable = new ShapeDrawable(shape);
        Paint glowPaint = glowDrawable.getPaint();
        glowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        glowPaint.setColor(glowColor);
        glowPaint.setShadowLayer(glowSize, 0, 0, glowColor);

        Drawable borderMarginDrawable = ApiCompat.getDrawableCompat(context, R.color.border_margin);
        ShapeDrawable paintDrawable = new ShapeDrawable(shape);
        Paint paint = paintDrawable.getPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(paintColor);

        int borderWidth = context.getResources().getDimensionPixelSize(R.dimen.border_width);
        ShapeDrawable borderDrawable = new ShapeDrawable(shape);
        Paint borderPaint = borderDrawable.getPaint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        // Border padding is the requested padding less the border width: 16px with a 2px border
        // gives 14px. Padding below the border width yields a negative value.
        borderDrawable.setPadding(paddingLeft - borderWidth, paddingTop - borderWidth, paddingRight - borderWidth, paddingBottom - borderWidth);

        // LayerDrawable draws in array order, so the border stays above the fill.
        Drawable[] drawables = new Drawable[]{glowMarginDrawable, glowDrawable, borderMarginDrawable, paintDrawable, borderDrawable};

        return new LayerDrawable(drawables);
    }

    /**
     * @param context context used to obtain resources
     * @return drawable of this shape with transparent colors, no size and no padding
     */
    public Drawable createDefaultDrawable(Context context) {
        // Pressable, with zero size and zero padding.
        return createDrawable(context, ApiCompat.getColorCompat(context, android.R.color.transparent), ApiCompat.getColorCompat(context, android.R.color.transparent), ApiCompat.getColorCompat(context, android.R.color.transparent), true, 0, 0, 0, 0, 0, 0);
    }

    /**
     * @param context       context used to obtain resources
     * @param colorInt      background color of the drawable
     * @param borderColor   border color of the drawable
     * @param glowColor     glow color of the drawable
     * @param pressable     whether the drawable has a pressed state
     * @param width         width of the view in pixels
     * @param height        height of the view in pixels
     * @param paddingLeft   space between view's and content's left edges, in pixels
     * @param paddingTop    space between view's and content's top edges, in pixels
     * @param paddingRight  space between view's and content's right edges, in pixels
     * @param paddingBottom space between view's and content's bottom edges, in pixels
     * @return the appropriate drawable
     */
    public abstract Drawable createDrawable(Context context, int colorInt, int borderColor, int glowColor, boolean pressable, int width, int height, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom);

    protected Drawable createStateListDrawable(Context context, int backgroundColor, int borderColor, int glowColor, boolean pressable, Shape shape, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        int disabledColor = ApiCompat.getColorCompat(context, R.color.material_disabled);
        int pressedColor = ApiCompat.getColorCompat(context, android.R.color.darker_gray);
        int unpressedColor = ApiCompat.getColorCompat(context, android.R.color.white);

        int transparentColor = ApiCompat.getColorCompat(context, android.R.color.transparent);
        // Compares resolved color ints, so only an exact match with transparent takes this branch.
        // A partly transparent color uses the white and gray layers.
        if (backgroundColor == transparentColor) {
            // Transparent background: only the pressed state is darkened
            disabledColor = transparentColor;
            pressedColor = ApiCompat.getColorCompat(context, R.color.material_darken_response);
            unpressedColor = transparentColor;
        }

        StateListDrawable stateList = new StateListDrawable();

        Drawable disabled = createLayerDrawable(context, shape, disabledColor, borderColor, glowColor, paddingLeft, paddingTop, paddingRight, paddingBottom);
        Drawable pressed = createLayerDrawable(context, shape, pressedColor, borderColor, glowColor, paddingLeft, paddingTop, paddingRight, paddingBottom);
        Drawable unpressed = createLayerDrawable(context, shape, unpressedColor, borderColor, glowColor, paddingLeft, paddingTop, paddingRight, paddingBottom);

        // StateListDrawable uses the first matching entry. Disabled must come before pressed, and
        // the empty catch-all state must stay last.
        stateList.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        // Without this entry a pressed view falls through to the default layer.
        if (pressable) {
            stateList.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        stateList.addState(new int[]{}, unpressed);

        // MULTIPLY applies over the whole state list. The white default layer takes the background
        // color as is, the gray pressed layer darkens it, and border and glow colors are
        // multiplied too. A transparent background is not applied: its zero alpha would clear
        // every layer.
        if (backgroundColor != transparentColor) {
            applyTint(stateList, backgroundColor);
        }

        return stateList;
    }

    protected void applyTint(Drawable drawable, int colorInt) {
        drawable.setColorFilter(new PorterDuffColorFilter(colorInt, PorterDuff.Mode.MULTIPLY));
    }
}
