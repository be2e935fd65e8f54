/*
 * Edit text whose shaped background, border, glow and font are kept by a ColoredViewHelper.
 * setValid flags input by switching the border between transparent and red, and each color change
 * is drawn when the next global layout rebuilds the background.
 */
package com.zalvovan.gui.custom_view.colored_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zalvovan.autorecorder.R;
import com.zalvovan.util.ApiCompat;

public class ColoredEditText extends EditText {

    private ColoredViewHelper helper;

    public ColoredEditText(Context context) {
        super(context);
        initHelper(null);
    }

    public ColoredEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(attrs);
    }

    public ColoredEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHelper(attrs);
    }

    private void initHelper(AttributeSet attrs) {
        helper = new ColoredViewHelper(this, attrs);
    }


    /**
     * Takes a color value, not a resource ID; setValid shows how to get one from a resource.
     */
    public void setBorder(int colorInt) {
        helper.setBorderColor(colorInt);
    }

    public void setFont(FontStyle fontStyle) {
        helper.setFont(fontStyle);
    }


    public void setGlow(int colorInt) {
        helper.setGlowColor(colorInt);
    }

    public void setShape(ShapeStyle shapeStyle) {
        helper.setShape(shapeStyle);
    }

    /**
     * An invalid call sets only the border, so any glow set earlier stays; a valid call clears
     * both border and glow.
     */
    public void setValid(boolean valid) {
        if (valid) {
            setBorder(ApiCompat.getColorCompat(getContext(), android.R.color.transparent));
            setGlow(ApiCompat.getColorCompat(getContext(), android.R.color.transparent));
        } else {
            setBorder(ApiCompat.getColorCompat(getContext(), R.color.material_red));
        }
    }
}
