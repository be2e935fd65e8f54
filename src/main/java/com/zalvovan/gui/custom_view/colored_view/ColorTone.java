/*
 * Declares two color tones, light and dark, with no further members.
 */
package com.zalvovan.gui.custom_view.colored_view;

public enum ColorTone {
    LIGHT,
    DARK
}
