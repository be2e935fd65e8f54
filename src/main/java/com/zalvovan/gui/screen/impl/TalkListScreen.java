/*
 * Shows a full-screen list of talks, either every talk or only those matching a search string
 * passed in the layout extras, with the player actions panel over its bottom-right corner.
 * layoutScreen picks the loader from the search text and starts the load, then positions and
 * attaches each panel before layoutChildren. The search text is kept in a field so saveState can
 * store it under the same key the extras use. Events from the list go to a TalkListEventHandler.
 */
package com.zalvovan.gui.screen.impl;

import android.os.Bundle;
import android.view.View;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.MainActivity;
import com.zalvovan.gui.custom_view.PlayerActionsView;
import com.zalvovan.gui.custom_view.action_bar.ActionType;
import com.zalvovan.gui.custom_view.talk_list.TalkListView;
import com.zalvovan.gui.panels.PanelType;
import com.zalvovan.gui.screen.EventHandler;
import com.zalvovan.gui.screen.Page;
import com.zalvovan.util.loader.LoaderType;

import java.util.List;
import java.util.Map;

/**
 * Screen presenting a list of talks.
 * 
 */
public class TalkListScreen extends Page {

    /** The text used for searching talks */
    private String searchText;

    /**
     * Default constructor
     * 
     * @param activity the activity which will run the screen
     */
    public TalkListScreen(MainActivity activity) {
        super(activity);
    }

    @Override
    public EventHandler createHandler() {
        return new TalkListEventHandler(this);
    }

    @Override
    public void saveState(Bundle bundle) {
        // Writes null when no search was given, since null extras or a missing key both leave
        // searchText null.
        bundle.putString(activity.getString(R.string.extra_screen_search_string),
                searchText);
    }

    @Override
    public void layoutScreen(List<PanelType> oldChildren,
            Map<ActionType, View.OnClickListener> oldActionListeners,
            Bundle extras, int screenWidth, int screenHeight, boolean animate) {
        LoaderType loaderType;
        Bundle loadTalksExtras;

        // Gets the search string from the extras
        if (extras != null)
            searchText = extras.getString(activity.getString(
                    R.string.extra_screen_search_string), null);
        else
            searchText = null;

        // Loads the talk list
        loadTalksExtras = new Bundle();
        // Null and empty strings both fall back to ALL_TALKS_IDS with an empty loader bundle. Only
        // a non-empty string such as "abc" selects SEARCH_TALK_IDS and is copied into the loader
        // extras.
        if (searchText != null && !searchText.isEmpty()) {
            loadTalksExtras.putString(activity.getString(
                    R.string.extra_loader_data_search_string), searchText);
            loaderType = LoaderType.SEARCH_TALK_IDS;
        } else
            loaderType = LoaderType.ALL_TALKS_IDS;
        ((TalkListView)PanelType.TALK_LIST.getView()).loadTalks(loaderType,
                loadTalksExtras);
        // The list fills the whole screen, and the player actions panel is placed over its corner.
        animateView(PanelType.TALK_LIST, animate, 0.0f, 0.0f, screenWidth,
                screenHeight, null);
        attachView(PanelType.TALK_LIST, oldChildren);

        // Layouts the children
        int playerActionsSize = activity.getResources()
                .getDimensionPixelSize(R.dimen.player_actions_button_size)
                + activity.getResources()
                        .getDimensionPixelSize(R.dimen.player_actions_button_padding) * 2;
        // Uses the same corner placement as the home screen: one button plus double padding wide,
        // and twice that tall.
        animateView(PanelType.PLAYER_ACTIONS, animate, screenWidth - playerActionsSize,
                screenHeight - playerActionsSize * 2, playerActionsSize,
                playerActionsSize * 2, null);
        ((PlayerActionsView)PanelType.PLAYER_ACTIONS.getView()).slideTo(screenHeight);
        attachView(PanelType.PLAYER_ACTIONS, oldChildren);

        // Runs after the list load has started and both panels are attached.
        layoutChildren(oldChildren, screenWidth, screenHeight);
    }

    @Override
    public void restoreState(Bundle bundle) {
    }
}
