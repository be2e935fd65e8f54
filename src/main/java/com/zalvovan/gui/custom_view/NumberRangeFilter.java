/*
 * Input filter that builds the text an edit would produce and keeps the edit only when that text
 * parses as an integer inside an inclusive range; the context is used only for error logging.
 */
package com.zalvovan.gui.custom_view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

/**
 * Accepts only input that keeps the field an integer within the given range.
 */
public class NumberRangeFilter implements InputFilter {
    private int min;
    private int max;

    private Context context;

    public NumberRangeFilter(Context context, int min, int max) {
        this.context = context;
        this.min = min;
        this.max = max;
    }

    private boolean inRange(int min, int max, int value) {
        return value >= min && value <= max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Puts the new text in place of the replaced span. For example, with range 1..100 and
            // field "5", typing "0" gives "50" (kept) and "00" gives "500" (dropped); clearing the
            // field gives "", which fails to parse.
            int value = Integer.parseInt(dest.subSequence(0, dstart) + String.valueOf(source) + dest.subSequence(dend, dest.length()));
            if (inRange(min, max, value)) {
                return null;
            }
        } catch (NumberFormatException nfe) {
            // Not a number: the input is rejected below
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(context, Category.GUI_ERROR, e);
        }
        // An empty replacement drops the edit; returning null above keeps it as typed.
        return "";
    }
}
