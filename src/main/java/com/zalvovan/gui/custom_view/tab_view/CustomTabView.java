/*
 * Frame that inflates the view_tab layout, which must contain a ViewPager (tab_view_pager) and a
 * CustomTabStrip (tab_view_tab_strip), and keeps the two in step. setAdapterAndTabs wires both
 * directions: a swipe selects the matching tab on the strip and logs its title, and a tab click
 * moves the pager. Both child views are looked up by id at each use rather than held in fields.
 */
package com.zalvovan.gui.custom_view.tab_view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.screen.EventHandler;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

/**
 * custom swipeable tab view with a clickable tab strip
 */
public class CustomTabView extends FrameLayout {

    public CustomTabView(Context context) {
        super(context);
        initLayout();
    }

    public CustomTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {
        View v = inflate(getContext(), R.layout.view_tab, null);
        addView(v);
    }

    /**
     * titles is read by page position; when a page has no entry, the read throws after the strip
     * has already moved, and the exception is logged.
     */
    public void setAdapterAndTabs(PagerAdapter adapter, final String[] titles) {
        ViewPager pager = (ViewPager) findViewById(R.id.tab_view_pager);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                try {
                    CustomTabStrip strip = (CustomTabStrip) findViewById(R.id.tab_view_tab_strip);
                    strip.setPosition(position);
                    Analytics.logEventWithLabel(getContext(),
                            LoggedEvent.TAB_SELECTED_ON_TAB_VIEW,
                            titles[position]);
                } catch (RuntimeException e) {
                    Analytics.logException(getContext(), Category.GUI_ERROR, e);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        CustomTabStrip strip = (CustomTabStrip) findViewById(R.id.tab_view_tab_strip);
        // Tab indices follow the order of titles, which has to match the adapter's page order for
        // the two listeners to agree.
        strip.setTabs(titles);
        strip.setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                try {
                    ViewPager pager = (ViewPager) findViewById(R.id.tab_view_pager);
                    // When the page actually changes, onPageSelected above runs, recolors the same
                    // tab again and logs its title.
                    pager.setCurrentItem(position);
                } catch (RuntimeException e) {
                    Analytics.logException(getContext(), Category.GUI_ERROR, e);
                }
            }
        });
    }

    public PagerAdapter getAdapter() {
        ViewPager pager = (ViewPager) findViewById(R.id.tab_view_pager);
        return pager.getAdapter();
    }

    /**
     * TabType keeps its listener per enum constant, so this handler applies to every tab page, not
     * just this view.
     */
    public void setEventListener(EventHandler listener) {
        TabType.setListeners(listener);
    }
}
