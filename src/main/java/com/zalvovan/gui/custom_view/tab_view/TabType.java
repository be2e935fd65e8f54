/*
 * Enum constants TODAY, RECENT and ALL each back one tab page, holding a TalkListView and an
 * EventHandler in instance fields shared by every pager and fragment that uses them. createView
 * builds the view through initView only when none exists and always calls bindData, which hands
 * the view its controllers and starts a load for that tab's data. refresh, setListener and
 * bindData leave the view alone while it is null, but setListener still stores the handler for
 * initView to apply, so setListeners and createView may come in either order. getTitles derives
 * tab labels from constant names in ordinal order, matching pager positions.
 */
package com.zalvovan.gui.custom_view.tab_view;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.custom_view.talk_list.TalkListView;
import com.zalvovan.gui.dialog.ActionBarDialogListener;
import com.zalvovan.gui.screen.EventHandler;
import com.zalvovan.util.DateUtil;
import com.zalvovan.util.loader.LoaderController;
import com.zalvovan.util.loader.LoaderType;

import java.util.Calendar;
import java.util.Locale;

/**
 * Each constant keeps one view and one listener until clearViews runs. createView builds the view
 * on first use and reuses it afterwards, rebinding data on every call.
 */
public enum TabType {
    /**
     * Today's talks: loads ids over an interval instead of binding a fixed loader type.
     */
    TODAY {
        @Override
        public void refresh() {
            if (view != null) {
                ((TalkListView) view).refresh();
            }
        }

        @Override
        protected void initView(Context context) {
            // Built with the context of the first createView call and reused until clearViews.
            view = new TalkListView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (listener != null) {
                ((TalkListView) view).setOnClickListeners(listener);
            }
        }

        @Override
        protected void setListener(EventHandler listener) {
            // Stored even without a view so initView can attach it later.
            super.listener = listener;
            if (view != null) {
                ((TalkListView) view).setOnClickListeners(listener);
            }
        }

        @Override
        protected void bindData(LoaderController dataSource,
                ActionBarDialogListener dialogListener) {
            if (view != null) {
                ((TalkListView) view).setControllers(dataSource,
                        dialogListener);
                // Extras are rebuilt on each bind. The start time in milliseconds comes from
                // DateUtil.clearTime on the current calendar, so it follows the date at bind time,
                // and Calendar.DATE is the timescale. Both keys are string resources read through
                // the view's context.
                Bundle extras = new Bundle();
                extras.putLong(
                        view.getContext().getString(
                                R.string.extra_loader_data_start_time),
                        DateUtil.clearTime(Calendar.getInstance())
                        .getTimeInMillis());
                extras.putInt(
                        view.getContext().getString(
                                R.string.extra_loader_data_timescale),
                                Calendar.DATE);
                ((TalkListView) view).loadTalks(LoaderType.TALK_IDS_BY_INTERVAL, extras);
            }
        }
    },
    /**
     * Same shape as TODAY, but passes RECENT_TALK_IDS to setData instead of building interval
     * extras.
     */
    RECENT {
        @Override
        public void refresh() {
            if (view != null) {
                ((TalkListView) view).refresh();
            }
        }

        @Override
        protected void initView(Context context) {
            view = new TalkListView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (listener != null) {
                ((TalkListView) view).setOnClickListeners(listener);
            }
        }

        @Override
        protected void setListener(EventHandler listener) {
            super.listener = listener;
            if (view != null) {
                ((TalkListView) view).setOnClickListeners(listener);
            }
        }

        @Override
        protected void bindData(LoaderController dataSource,
                ActionBarDialogListener dialogListener) {
            if (view != null) {
                ((TalkListView) view).setControllers(dataSource,
                        dialogListener);
                ((TalkListView) view).setData(LoaderType.RECENT_TALK_IDS);
            }
        }
    },
    /**
     * Same as RECENT except for the loader type, ALL_TALKS_IDS.
     */
    ALL {
        @Override
        public void refresh() {
            if (view != null) {
                ((TalkListView) view).refresh();
            }
        }

        @Override
        protected void initView(Context context) {
            view = new TalkListView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (listener != null) {
                ((TalkListView) view).setOnClickListeners(listener);
            }
        }

        @Override
        protected void setListener(EventHandler listener) {
            super.listener = listener;
            if (view != null) {
                ((TalkListView) view).setOnClickListeners(listener);
            }
        }

        @Override
        protected void bindData(LoaderController dataSource,
                ActionBarDialogListener dialogListener) {
            if (view != null) {
                ((TalkListView) view).setControllers(dataSource,
                        dialogListener);
                ((TalkListView) view).setData(LoaderType.ALL_TALKS_IDS);
            }
        }
    };

    /**
     * Null until initView and again after clearViews; every method that uses it checks first.
     */
    protected View view;
    /**
     * Set by setListener and left in place by clearViews, so a rebuilt view gets the same handler.
     */
    protected EventHandler listener;
    public abstract void refresh();
    protected abstract void initView(Context context);
    protected abstract void setListener(EventHandler listener);
    protected abstract void bindData(LoaderController dataSource,
            ActionBarDialogListener dialogListener);

    /**
     * Drops every view so the next createView builds a fresh one with the context passed then.
     */
    public static void clearViews() {
        for (TabType tabType : TabType.values()) {
            tabType.view = null;
        }
    }

    /**
     * Reaches each constant, so one handler serves all tabs.
     */
    public static void setListeners(EventHandler listener) {
        for (TabType tabType : TabType.values()) {
            tabType.setListener(listener);
        }
    }

    public View createView(Context context, FragmentManager fm,
            LoaderController dataSource, ActionBarDialogListener dialogListener) {
        // initView must come before bindData, because bindData does nothing while view is null. On
        // first use this order lets the single bindData call both set the controllers and start
        // the load.
        if (view == null) {
            initView(context);
        }
        bindData(dataSource, dialogListener);
        return view;
    }

    /**
     * Titles follow values() order, which is the pager's page order: TODAY, RECENT, ALL give
     * Today, Recent, All.
     */
    public static String[] getTitles() {
        String[] titles = new String[values().length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = values()[i].formatName();
        }
        return titles;
    }

    /**
     * Keeps the first character and lowercases the rest with the default locale, so RECENT becomes
     * Recent.
     */
    private String formatName() {
        return name().charAt(0)
                + name().substring(1).toLowerCase(Locale.getDefault());
    }
}
