package com.zalvovan.gui.custom_view.colored_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.zalvovan.util.ApiCompat;

/**
 * Button whose background is a shaped, layered drawable built by ColoredViewHelper from ZalvoVan
 * styled attributes. It keeps its pressed state.
 */
public class ColoredButton extends Button {


    private ColoredViewHelper helper;

    public ColoredButton(Context context) {
        super(context);
        initHelper(null);
    }

    public ColoredButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(attrs);
    }

    public ColoredButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHelper(attrs);
    }

    private void initHelper(AttributeSet attrs) {
        helper = new ColoredViewHelper(this, attrs);
    }

    /**
     * Sets the background color from the specified color resource ID.
     *
     * @param colorResId resource ID of a color
     * @see ColoredViewHelper#setBackgroundColor(int)
     */
    public void setColorResId(int colorResId) {
        // The helper takes a resolved color value, so the resource ID is converted here.
        helper.setBackgroundColor(ApiCompat.getColorCompat(getContext(), colorResId));
    }

    public void setShape(ShapeStyle shapeStyle) {
        helper.setShape(shapeStyle);
    }
}
