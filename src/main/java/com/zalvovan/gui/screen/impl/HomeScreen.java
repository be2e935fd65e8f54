/*
 * Lays out the home screen as a record control strip across the top, the tab view filling the rest
 * of the height, and the player actions panel pinned in the bottom-right corner. Each panel is
 * placed with animateView and then attached with attachView, and layoutChildren finishes the pass.
 * Events from the screen's views go to a HomeEventHandler bound to this screen.
 */
package com.zalvovan.gui.screen.impl;

import android.os.Bundle;
import android.view.View;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.MainActivity;
import com.zalvovan.gui.custom_view.PlayerActionsView;
import com.zalvovan.gui.custom_view.action_bar.ActionType;
import com.zalvovan.gui.panels.PanelType;
import com.zalvovan.gui.screen.EventHandler;
import com.zalvovan.gui.screen.Page;

import java.util.List;
import java.util.Map;

/**
 * A screen with a record control and some tabs showing recorded talks.
 * 
 */
public class HomeScreen extends Page {

    /**
     * Default constructor
     * 
     * @param activity the activity which will run the screen
     */
    public HomeScreen(MainActivity activity) {
        super(activity);
    }

    @Override
    public EventHandler createHandler() {
        // The handler keeps this screen so it can reach the activity for navigation and analytics.
        return new HomeEventHandler(this);
    }

    /**
     * Nothing is written here, so restoreState has nothing to read back.
     */
    @Override
    public void saveState(Bundle bundle) {
    }

    @Override
    public void layoutScreen(List<PanelType> oldChildren,
                             Map<ActionType, View.OnClickListener> oldActionListeners,
                             Bundle extras, int screenWidth, int screenHeight, boolean animate) {
        // Layouts the children
        int recordControlHeight = activity.getResources()
                .getDimensionPixelSize(R.dimen.record_control_height);
        animateView(PanelType.RECORD_CONTROL, animate, 0.0f, 0.0f, screenWidth,
                recordControlHeight, null);
        attachView(PanelType.RECORD_CONTROL, oldChildren);
        // Starts right below the record control. With a 100 px control on an 800 px screen, the
        // tab view spans y 100 to 800, a height of 700.
        animateView(PanelType.TAB_VIEW, animate, 0.0f, recordControlHeight, screenWidth,
                screenHeight - recordControlHeight, null);
        attachView(PanelType.TAB_VIEW, oldChildren);

        int playerActionsSize = activity.getResources()
                .getDimensionPixelSize(R.dimen.player_actions_button_size)
                + activity.getResources()
                        .getDimensionPixelSize(R.dimen.player_actions_button_padding) * 2;
        // The width is one button plus padding on both sides, e.g. 48 + 8 * 2 = 64, and the panel
        // is twice that tall. On a 480x800 screen it sits at x 416, y 672 with size 64x128.
        animateView(PanelType.PLAYER_ACTIONS, animate, screenWidth - playerActionsSize,
                screenHeight - playerActionsSize * 2, playerActionsSize,
                playerActionsSize * 2, null);
        ((PlayerActionsView)PanelType.PLAYER_ACTIONS.getView()).slideTo(screenHeight);
        attachView(PanelType.PLAYER_ACTIONS, oldChildren);

        // Runs only after every panel above has been positioned and attached.
        layoutChildren(oldChildren, screenWidth, screenHeight);
    }

    @Override
    public void restoreState(Bundle bundle) {
    }
}
