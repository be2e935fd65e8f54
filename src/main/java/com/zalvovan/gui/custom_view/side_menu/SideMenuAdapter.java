/*
 * Feeds an expandable side menu from the SideMenuGroup constants: group and child counts and
 * titles come from the enum by position, and each row is a freshly inflated ColoredTextView with
 * indented padding. Each lookup is wrapped so that a RuntimeException is logged to Analytics under
 * GUI_ERROR and the method returns zero or null instead of throwing.
 */
package com.zalvovan.gui.custom_view.side_menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.custom_view.colored_view.ColoredTextView;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

public class SideMenuAdapter extends BaseExpandableListAdapter {


    /**
     * Used for Analytics logging and for group titles; row views use the parent's context instead.
     */
    private Context context;

    public SideMenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        int groupCount;

        try {
            groupCount = SideMenuGroup.values().length;
        } catch (RuntimeException ex) {
            Analytics.logException(context, Category.GUI_ERROR, ex);
            groupCount = 0;
        }

        return groupCount;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childCount;

        try {
            // Every group is built with null children, so this gives 0; an out-of-range
            // groupPosition is caught and also yields 0.
            childCount = SideMenuGroup.values()[groupPosition].getChildCount();
        } catch (RuntimeException ex) {
            Analytics.logException(context, Category.GUI_ERROR, ex);
            childCount = 0;
        }

        return childCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Rows are built from positions, so no backing objects are returned.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are all 0; only group ids follow position.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ColoredTextView groupTextView;

        try {
            // convertView is ignored and a new row is inflated each time; the layout root must be
            // a ColoredTextView, or the cast throws and null is returned.
            groupTextView = (ColoredTextView) View.inflate(parent.getContext(), R.layout.list_entry_side_menu, null);
            groupTextView.setText(SideMenuGroup.values()[groupPosition].getTitle(context));
            // Goes to the ColoredTextView override, which hands the values to its helper; the left
            // inset uses the group indent and the right keeps the view's current value.
            groupTextView.setPadding(
                    parent.getContext().getResources().getDimensionPixelSize(R.dimen.main_side_menu_group_padding),
                    parent.getContext().getResources().getDimensionPixelSize(R.dimen.main_side_menu_padding_vertical),
                    groupTextView.getPaddingRight(),
                    parent.getContext().getResources().getDimensionPixelSize(R.dimen.main_side_menu_padding_vertical));
        } catch (RuntimeException ex) {
            Analytics.logException(context, Category.GUI_ERROR, ex);
            groupTextView = null;
        }

        return groupTextView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ColoredTextView childTextView;

        try {
            childTextView = (ColoredTextView) View.inflate(parent.getContext(), R.layout.list_entry_side_menu, null);
            childTextView.setText(SideMenuGroup.values()[groupPosition].getChildTitleResId(childPosition));
            // Same as the group row, but with the deeper child indent on the left.
            childTextView.setPadding(
                    parent.getContext().getResources().getDimensionPixelSize(R.dimen.main_side_menu_child_padding),
                    parent.getContext().getResources().getDimensionPixelSize(R.dimen.main_side_menu_padding_vertical),
                    childTextView.getPaddingRight(),
                    parent.getContext().getResources().getDimensionPixelSize(R.dimen.main_side_menu_padding_vertical));
        } catch (RuntimeException ex) {
            Analytics.logException(context, Category.GUI_ERROR, ex);
            childTextView = null;
        }

        return childTextView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
