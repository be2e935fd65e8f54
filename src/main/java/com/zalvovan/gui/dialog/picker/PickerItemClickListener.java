/*
 * Forwards a tap on one color button to the adapter's listener, passing the color that button was
 * built for; when there is no listener, the tap does nothing.
 */
package com.zalvovan.gui.dialog.picker;

import android.view.View;

import com.zalvovan.content_provider.schema.TagColor;

class PickerItemClickListener implements View.OnClickListener {

    final TagAdapter adapter;
    private final TagColor tagColor;


    PickerItemClickListener(final TagAdapter adapter, final TagColor tagColor) {
        this.adapter = adapter;
        this.tagColor = tagColor;
    }


    @Override
    public void onClick(final View view) {
        if (adapter.listener != null) {
            adapter.listener.onTagSelected(tagColor);
        }
    }

}
