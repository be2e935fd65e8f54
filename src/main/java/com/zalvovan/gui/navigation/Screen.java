/*
 * Lists the app's screens; each has an analytics name and at most one page, built lazily. Enum
 * constants live for the whole process, so each page stays cached until clearAll drops them all,
 * and getPage then builds a fresh one for the given activity. While a constant has no page, the
 * state methods do nothing and the lookup methods return null.
 */
package com.zalvovan.gui.navigation;

import android.os.Bundle;

import com.zalvovan.gui.MainActivity;
import com.zalvovan.gui.screen.Page;
import com.zalvovan.gui.screen.impl.HomeScreen;
import com.zalvovan.gui.screen.impl.TalkListScreen;
import com.zalvovan.gui.screen.impl.TalkScreen;
import com.zalvovan.util.log.ScreenName;

import java.util.List;
import java.util.Map;

/**
 * Screens of the app, each creating its page lazily.
 */
public enum Screen {
    HOME(ScreenName.HOME) {
        @Override
        protected void createPage(MainActivity activity) {
            page = new HomeScreen(activity);
        }
    },
    TALK_LIST(ScreenName.TALK_LIST) {
        @Override
        protected void createPage(MainActivity activity) {
            page = new TalkListScreen(activity);
        }
    },
    TALK(ScreenName.TALK) {
        @Override
        protected void createPage(MainActivity activity) {
            page = new TalkScreen(activity);
        }
    };

    /**
     * Shared by every caller of this constant; only createPage sets it and only clearAll clears
     * it.
     */
    protected Page page;
    private ScreenName analyticsEvent;

    Screen(ScreenName analyticsEvent) {
        this.analyticsEvent = analyticsEvent;
    }

    public static void clearAll() {
        for (Screen screen : Screen.values()) {
            screen.page = null;
        }
    }

    public void saveState(Bundle bundle) {
        if (page != null) {
            page.saveState(bundle);
        }
    }

    protected abstract void createPage(MainActivity activity);

    public Page getPage(MainActivity activity) {
        // The activity is used only when no page exists yet; later calls return the cached page
        // whatever activity is passed.
        if (page == null) {
            createPage(activity);
        }
        return page;
    }

    public List getPanels() {
        return page == null ? null : page.getPanels();
    }

    public void restoreState(Bundle bundle) {
        if (page != null) {
            page.restoreState(bundle);
        }
    }

    public Map getActionListeners() {
        return page == null ? null : page.getActionListeners();
    }

    public ScreenName getAnalyticsEvent() {
        return analyticsEvent;
    }
}
