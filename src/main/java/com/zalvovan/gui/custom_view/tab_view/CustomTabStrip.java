/*
 * Horizontal tab strip that highlights one tab and slides a colored bar beneath it. setTabs adds
 * one equal-weight TextView per title, tagged with its index; a click calls setPosition and then
 * passes the index to the registered OnTabClickListener. setPosition recolors the previous and the
 * new tab, then sizes and offsets the bottom indicator from the display width and the tab count. A
 * global layout listener reapplies the stored position after layout and removes itself once that
 * succeeds, and runtime exceptions inside listeners go to Analytics instead of propagating.
 */
package com.zalvovan.gui.custom_view.tab_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvovan.autorecorder.R;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

public class CustomTabStrip extends FrameLayout {
    /**
     * Index of the highlighted tab; it starts at 0 and setPosition only replaces it with an index
     * that has a tab.
     */
    private int position;
    private LinearLayout tabContainer;
    private FrameLayout indicator;
    /**
     * May stay null; the click handler checks before calling it.
     */
    OnTabClickListener tabClickListener;

    public CustomTabStrip(Context context) {
        super(context);
        initViews();
    }

    public CustomTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer);
        indicator = new FrameLayout(getContext());
        indicator.setBackgroundResource(R.color.material_blue);
        addView(indicator);
        // Runs after a layout pass, by which time setTabs may have added tabs. If restorePosition
        // throws, for example when no tab exists yet and getChildAt returns null, the exception is
        // logged and removal is skipped, so the listener runs again on the next layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            restorePosition();
                            ApiCompat.removeLayoutListener(
                                    getViewTreeObserver(), this);
                        } catch (RuntimeException e) {
                            Analytics.logException(getContext(),
                                    Category.GUI_ERROR, e);
                        }
                    }
                });
    }

    public void restorePosition() {
        setPosition(position);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setPosition(int position) {
        // The old tab is reset even when the new index is out of range; then no tab stays
        // highlighted and the stored index is kept.
        if (this.position >= 0) {
            TextView previousTab = (TextView) tabContainer.getChildAt(this.position);
            previousTab.setTextColor(ApiCompat.getColorCompat(getContext(),
                    R.color.material_blue_light));
        }
        if (position >= 0 && (tabContainer.getChildCount() > position)) {
            this.position = position;
            TextView currentTab = (TextView) tabContainer.getChildAt(this.position);
            currentTab.setTextColor(ApiCompat.getColorCompat(getContext(),
                    R.color.material_blue));
            // each tab takes an equal share of the screen width
            int width = Math.round(getResources().getDisplayMetrics().widthPixels /
                    tabContainer.getChildCount());
            // The indicator is one tab wide and as tall as tab_strip_indicator_height. The width
            // above comes from integer division before Math.round, so 1080 or 1081 px over 3 tabs
            // both give 360.
            LayoutParams params = new LayoutParams(width, getResources()
                    .getDimensionPixelSize(
                            R.dimen.tab_strip_indicator_height));
            params.gravity = Gravity.BOTTOM;
            // Offset from the left edge by whole tab widths: tab 2 of 3 on a 1080 px display
            // starts at 720.
            params.leftMargin = position * width;
            indicator.setLayoutParams(params);
        }
    }

    /**
     * Appends to any tabs already present. One LayoutParams with width 0 and weight 1 is shared by
     * every child, so the LinearLayout splits its width equally.
     */
    public void setTabs(String[] tabTitles) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT);
        params.weight = 1;
        for (int i = 0; i < tabTitles.length; i++) {
            // Inflated with no parent, so the params passed to addView below decide the tab's
            // size.
            TextView v = (TextView) inflate(getContext(),
                    R.layout.view_tab_title, null);
            v.setText(tabTitles[i]);
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Recoloring happens before the listener is told; in CustomTabView that
                        // listener moves the pager, whose onPageSelected calls setPosition again
                        // with the same index.
                        int position = (Integer) v.getTag();
                        setPosition(position);
                        if (tabClickListener != null) {
                            tabClickListener.onTabClick(position);
                        }
                    } catch (RuntimeException e) {
                        Analytics.logException(getContext(),
                                Category.GUI_ERROR, e);
                    }
                }
            });
            tabContainer.addView(v, params);
        }
    }
}
