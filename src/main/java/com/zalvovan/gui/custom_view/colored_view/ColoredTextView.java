package com.zalvovan.gui.custom_view.colored_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvovan.util.ApiCompat;

/**
 * TextView with a helper-drawn shaped background and an asset font. It is not pressable, so the
 * background has no pressed state.
 */
public class ColoredTextView extends TextView {


    private ColoredViewHelper helper;

    public ColoredTextView(Context context) {
        super(context);
        initHelper(null);
    }

    public ColoredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(attrs);
    }

    public ColoredTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHelper(attrs);
    }

    private void initHelper(AttributeSet attrs) {
        helper = new ColoredViewHelper(this, attrs);
        helper.setPressable(false);
    }

    /**
     * Sets the background color from the specified color resource ID.
     *
     * @param colorResId resource ID of a color
     * @see ColoredViewHelper#setBackgroundColor(int)
     */
    public void setColorResId(int colorResId) {
        helper.setBackgroundColor(ApiCompat.getColorCompat(getContext(), colorResId));
    }

    public void setFont(FontStyle fontStyle) {
        helper.setFont(fontStyle);
    }

    /**
     * Applies one value to all four sides through the helper.
     */
    public void setPadding(int padding) {
        helper.setPaddingAll(padding);
    }

    /**
     * Padding is handled by the helper; this may be called before the helper exists.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding is stored in the helper and reaches the view only through the rebuilt
        // background. super.setPadding is never called, so calls made from the TextView
        // constructor are lost.
        if (helper != null) {
            helper.setPadding(left, top, right, bottom);
        }
    }

    public void setShape(ShapeStyle shapeStyle) {
        helper.setShape(shapeStyle);
    }
}
