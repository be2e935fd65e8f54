/*
 * Callback through which the tag picker reports the color the user chose.
 */
package com.zalvovan.gui.dialog.picker;

import com.zalvovan.content_provider.schema.TagColor;

public interface TagListener {
    void onTagSelected(final TagColor tagColor);
}
