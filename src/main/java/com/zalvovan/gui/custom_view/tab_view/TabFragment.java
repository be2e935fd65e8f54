/*
 * Fragment whose content view is the one TabType keeps for the constant named in its "type"
 * argument. setDataAndListener must run before onCreateView, which passes those controllers on to
 * createView. Without arguments, or if creation throws, the returned view is null.
 */
package com.zalvovan.gui.custom_view.tab_view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvovan.gui.dialog.ActionBarDialogListener;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.loader.LoaderController;

public class TabFragment extends Fragment {
    /**
     * Static, so every TabFragment shares it and the latest onCreateView overwrites it.
     */
    private static TabType tabType;
    private LoaderController dataSource;
    private ActionBarDialogListener dialogListener;

    public void setDataAndListener(LoaderController dataSource,
            ActionBarDialogListener dialogListener) {
        this.dataSource = dataSource;
        this.dialogListener = dialogListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = null;
        try {
            if (getArguments() != null) {
                // valueOf throws for an unknown or missing name; that is caught below and the
                // fragment gets no view.
                tabType = TabType.valueOf(getArguments().getString("type"));
                view = tabType.createView(getActivity(), getFragmentManager(),
                        dataSource, dialogListener);
            }
        } catch (RuntimeException e) {
            Analytics.logException(getActivity(), Category.GUI_ERROR, e);
        }
        return view;
    }
}
