/*
 * Fonts chosen by the ZalvoVan font attribute, whose integer indexes values(), so the order of the
 * constants matters; each holds the string resource naming its asset file.
 */
package com.zalvovan.gui.custom_view.colored_view;

import com.zalvovan.autorecorder.R;

public enum FontStyle {
    REGULAR(R.string.font_roboto_regular),
    LIGHT(R.string.font_roboto_light),
    CONDENSED(R.string.font_roboto_condensed),
    THIN(R.string.font_roboto_thin),
    MEDIUM(R.string.font_roboto_medium);


    private int labelResId;

    FontStyle(int labelResId) {
        this.labelResId = labelResId;
    }

    public int getLabelResId() {
        return labelResId;
    }
}
