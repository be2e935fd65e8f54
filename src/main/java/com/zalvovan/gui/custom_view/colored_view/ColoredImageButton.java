/*
 * Image button whose shaped background comes from a ColoredViewHelper read from the ZalvoVan
 * attributes; colors are given as resource IDs, and padding as one value for all sides.
 */
package com.zalvovan.gui.custom_view.colored_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zalvovan.util.ApiCompat;

public class ColoredImageButton extends ImageButton {

    private ColoredViewHelper helper;

    public ColoredImageButton(Context context) {
        super(context);
        initHelper(null);
    }

    public ColoredImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(attrs);
    }

    public ColoredImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHelper(attrs);
    }

    private void initHelper(AttributeSet attrs) {
        // Lets the view resize its bounds to keep the image's aspect ratio.
        setAdjustViewBounds(true);
        helper = new ColoredViewHelper(this, attrs);
    }

    /**
     * @param colorResId resource ID of a color
     * @see ColoredViewHelper#setBackgroundColor(int)
     */
    public void setColorResId(int colorResId) {
        helper.setBackgroundColor(ApiCompat.getColorCompat(getContext(), colorResId));
    }

    /**
     * An overload, not an override of the four-argument setPadding; the value goes only to the
     * helper's background drawable.
     */
    public void setPadding(int padding) {
        helper.setPaddingAll(padding);
    }
}
