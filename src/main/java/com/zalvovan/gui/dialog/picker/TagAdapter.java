/*
 * Supplies one round colored button for each TagColor value to the picker grid, in enum order.
 * Tapping a button passes its color to the listener through PickerItemClickListener.
 */
package com.zalvovan.gui.dialog.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.schema.TagColor;
import com.zalvovan.gui.custom_view.colored_view.ColoredButton;
import com.zalvovan.gui.custom_view.colored_view.ShapeStyle;

public class TagAdapter extends BaseAdapter {

    private Context context;
    /**
     * Package-visible so PickerItemClickListener can read it when a button is clicked; it may be
     * null.
     */
    TagListener listener;


    public TagAdapter(final Context context, final TagListener listener) {
        this.context = context;
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return TagColor.values().length;
    }


    /**
     * Item and id lookups carry no data: every position returns null and 0, so only getView
     * matters to the grid.
     */
    @Override
    public Object getItem(final int i) {
        return null;
    }


    @Override
    public long getItemId(final int i) {
        return 0;
    }


    @Override
    public View getView(final int i, final View view, final ViewGroup viewGroup) {
        final TagColor tagColor = TagColor.values()[i];

        final ColoredButton button = new ColoredButton(context);
        button.setTag(tagColor);
        button.setShape(ShapeStyle.OVAL);
        button.setColorResId(tagColor.getForegroundRes());
        final int listButtonSize = context.getResources().getDimensionPixelSize(R.dimen.list_button_size);
        button.setLayoutParams(new AbsListView.LayoutParams(listButtonSize, listButtonSize));
        button.setOnClickListener(new PickerItemClickListener(this, tagColor));

        return button;
    }

}
