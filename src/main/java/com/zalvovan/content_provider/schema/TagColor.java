/*
 * Pairs each tag color with a background and a foreground color resource id, both read back
 * through getters.
 */
package com.zalvovan.content_provider.schema;

import com.zalvovan.autorecorder.R;

/**
 * Table's seed rows store the constant name in the tag color column, so the constant names are
 * part of stored data.
 */
public enum TagColor {
    BLACK(R.color.material_tag_bg_black, R.color.material_tag_fg_black),
    BLUE(R.color.material_tag_bg_blue, R.color.material_tag_fg_blue),
    CYAN(R.color.material_tag_bg_cyan, R.color.material_tag_fg_cyan),
    GREEN(R.color.material_tag_bg_green, R.color.material_tag_fg_green),
    RED(R.color.material_tag_bg_red, R.color.material_tag_fg_red),
    YELLOW(R.color.material_tag_bg_yellow, R.color.material_tag_fg_yellow);

    private int backgroundRes;
    private int foregroundRes;

    TagColor(int backgroundRes, int foregroundRes) {
        this.backgroundRes = backgroundRes;
        this.foregroundRes = foregroundRes;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getForegroundRes() {
        return foregroundRes;
    }
}
