package com.zalvovan.gui.screen.impl;

import android.os.Bundle;
import android.view.View;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.custom_view.talk_widget_view.TalkWidgetView;
import com.zalvovan.gui.panels.TalkAction;
import com.zalvovan.gui.screen.EventHandler;
import com.zalvovan.gui.navigation.Screen;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.LoggedEvent;

/**
 * Responsible for managing events coming from the talk list screen.
 * 
 */
class TalkListEventHandler implements EventHandler {

    /**
     * The screen
     */
    final TalkListScreen screen;

    /**
     * Default constructor
     * 
     * @param screen the screen
     */
    TalkListEventHandler(TalkListScreen screen) {
        this.screen = screen;
    }

    @Override
    public void handleEvent(View view, Bundle bundle) {
        // The bundle must hold a TalkAction name under the event type key, or valueOf throws.
        // Unlike the home screen, no screen button id is passed on.
        TalkAction eventType;
        Bundle extras;

        // Gets the event type from the extras
        eventType = TalkAction.valueOf(bundle.getString(
                screen.activity.getString(R.string.extra_component_event_type)));

        // No extras by default
        extras = new Bundle();

        // CLICK_TALK and LONG_CLICK_TALK cast the view to TalkWidgetView. Any other TalkAction
        // value does nothing.
        switch (eventType) {
            // Click received from one of the talks in the list
            case CLICK_TALK:
                // While action mode is active, a click joins action mode instead of opening the
                // talk, and nothing is logged.
                if (screen.activity.isActionModeActive())
                    // Hands the talk to the active action mode
                    screen.activity.startTalkActionMode(
                            (TalkWidgetView)view);
                else {
                    // Go to talk screen with the id of the clicked talk
                    extras.putString(screen.activity.getString(
                            R.string.extra_screen_talk_id),
                            ((TalkWidgetView)view).getTalkId());
                    screen.activity.showScreen(Screen.TALK, extras);
                    // Logs the click event
                    Analytics.logEventWithLabel(screen.activity,
                            LoggedEvent.ITEM_CLICKED_ON_TALK_LIST_SCREEN,
                            bundle.getString(screen.activity.getString(
                                    R.string.extra_component_event_list_type)));
                }
                break;
            // Long click received from one of the talks in the list
            case LONG_CLICK_TALK:
                // Starts the action mode
                screen.activity.startTalkActionMode((TalkWidgetView)view);
                break;
            // Show talk screen for the talk having the provided id
            case GO_TO_TALK:
                // GO_TO_TALK takes the talk id from the bundle, so the sending view can be of any
                // type.
                extras.putString(screen.activity.getString(
                        R.string.extra_screen_talk_id),
                        bundle.getString(screen.activity.getString(
                                R.string.extra_component_event_talk_id)));
                screen.activity.showScreen(Screen.TALK, extras);
                // Logs the GO TO click event
                Analytics.logEventWithLabel(screen.activity,
                        LoggedEvent.GO_TO_CLICKED_ON_TALK_LIST_SCREEN,
                        bundle.getString(screen.activity.getString(
                                R.string.extra_component_event_list_type)));
                break;
        }
    }
}
