/*
 * Check box that hands its background, font and padding to a ColoredViewHelper created in each
 * constructor, with the pressed state turned off.
 */
package com.zalvovan.gui.custom_view.colored_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class ColoredCheckBox extends CheckBox {


    private ColoredViewHelper helper;

    public ColoredCheckBox(Context context) {
        super(context);
        initHelper(null);
    }

    public ColoredCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(attrs);
    }

    public ColoredCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHelper(attrs);
    }

    private void initHelper(AttributeSet attrs) {
        helper = new ColoredViewHelper(this, attrs);
        // No pressed layer, so pressing leaves the fill unchanged.
        helper.setPressable(false);
    }

    public void setFont(FontStyle fontStyle) {
        helper.setFont(fontStyle);
    }

    /**
     * Padding is handled by the helper; this may be called before the helper exists.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The values skip super; the helper folds them into the padding of the background drawable
        // it builds after layout.
        if (helper != null) {
            helper.setPadding(left, top, right, bottom);
        }
    }
}
