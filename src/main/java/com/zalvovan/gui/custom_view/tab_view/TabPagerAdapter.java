/*
 * Pager adapter with one page per TabType constant, so page index equals ordinal. getItem builds a
 * TabFragment carrying the constant's name and the shared controllers. instantiateItem rebinds the
 * constant's data and hands the controllers to whichever fragment the base class returns.
 * Exceptions are logged and give a null fragment or a count of 0.
 */
package com.zalvovan.gui.custom_view.tab_view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zalvovan.gui.dialog.ActionBarDialogListener;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.loader.LoaderController;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private LoaderController dataSource;
    private ActionBarDialogListener dialogListener;

    public TabPagerAdapter(Context context, FragmentManager fragmentManager,
            LoaderController dataSource, ActionBarDialogListener dialogListener) {
        super(fragmentManager);
        this.context = context;
        this.dataSource = dataSource;
        this.dialogListener = dialogListener;
    }

    @Override
    public Fragment getItem(int position) {
        TabFragment tabFragment = null;
        try {
            tabFragment = new TabFragment();
            Bundle args = new Bundle();
            // An out-of-range position throws here after the fragment exists, so that fragment is
            // returned without arguments and its onCreateView yields no view.
            args.putString("type", TabType.values()[position].name());
            tabFragment.setArguments(args);
            tabFragment.setDataAndListener(dataSource, dialogListener);
        } catch (RuntimeException e) {
            Analytics.logException(context, Category.GUI_ERROR, e);
        }
        return tabFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = null;
        try {
             // bindData acts only once the constant has a view, so on first use it does nothing
             // and createView binds instead. Later it reloads data before super.instantiateItem.
             TabType.values()[position].bindData(dataSource, dialogListener);
             object = super.instantiateItem(container, position);
             // A fragment the system restored was made without the controllers getItem hands on.
             ((TabFragment) object).setDataAndListener(dataSource, dialogListener);
        } catch (RuntimeException e) {
            Analytics.logException(context, Category.GUI_ERROR, e);
        }
        return object;
    }

    @Override
    public int getCount() {
        int count = 0;
        try {
            // Three constants give three pages.
            count = TabType.values().length;
        } catch (RuntimeException e) {
            Analytics.logException(context, Category.GUI_ERROR, e);
        }
        return count;
    }

    /**
     * Constants that have no view yet skip the reload.
     */
    public void refreshTabs() {
        for (TabType tabType : TabType.values()) {
            tabType.refresh();
        }
    }
}
