/*
 * Shows a picker grid whose adapter and title come from a GridType; choosing an item goes to a
 * TagSelectListener bound to this dialog and tag.
 */
package com.zalvovan.gui.dialog.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.GridView;

import com.zalvovan.gui.dialog.ActionBarDialogFragment;

public class GridDialog extends ActionBarDialogFragment {


    public GridDialog() { }


    @SuppressLint("ValidFragment")
    public GridDialog(final Context context, final GridType gridType, final String tag, final int colorResId) {
        final GridView gridView = new GridView(context);
        gridView.setGravity(Gravity.CENTER);
        gridView.setAdapter(gridType.createAdapter(context, new TagSelectListener(this, tag)));
        // The grid always has five columns, whatever the screen width.
        gridView.setNumColumns(5);

        setContent(gridType.getTitleResId(), null, gridView);
    }

}
