/*
 * Maps each kind of picker to its title string and to the adapter that fills its grid; TAG builds
 * a TagAdapter.
 */
package com.zalvovan.gui.dialog.picker;

import android.content.Context;
import android.widget.BaseAdapter;

import com.zalvovan.autorecorder.R;

public enum GridType {

    TAG(R.string.dialog_edit_tag_title) {
        @Override
        public BaseAdapter createAdapter(final Context context, final TagListener listener) {
            return new TagAdapter(context, listener);
        }
    };


    private int titleResId;


    private GridType(final int titleResId) {
        this.titleResId = titleResId;
    }


    public int getTitleResId() { return titleResId; }

    /**
     * Each constant overrides this to supply its grid's adapter, which reports a choice to the
     * given listener.
     */
    public abstract BaseAdapter createAdapter(final Context context, final TagListener listener);

}
