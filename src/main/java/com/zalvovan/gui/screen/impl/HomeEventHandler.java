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
 * Responsible for managing events coming from the home screen.
 * 
 */
class HomeEventHandler implements EventHandler {

    /**
     * The screen
     */
    final HomeScreen screen;

    /**
     * Default constructor
     * 
     * @param screen the screen
     */
    HomeEventHandler(HomeScreen screen) {
        this.screen = screen;
    }

    @Override
    public void handleEvent(View view, Bundle bundle) {
        // The bundle must carry the name of a TalkAction under the event type key. An unknown name
        // makes valueOf throw IllegalArgumentException, and a missing one makes it throw
        // NullPointerException.
        TalkAction eventType;
        int screenButtonId;
        Bundle extras;

        // Gets the event type from the extras
        eventType = TalkAction.valueOf(bundle.getString(
                screen.activity.getString(R.string.extra_component_event_type)));

        // Screen button id extra
        screenButtonId = view.getId();

        // Extras for the talk screen
        extras = new Bundle();
        // The id of the sending view is added for every event type, though only the branches that
        // open the talk screen pass these extras on.
        extras.putInt(screen.activity.getString(
                R.string.extra_screen_button_id), screenButtonId);

        // CLICK_TALK and LONG_CLICK_TALK cast the view to TalkWidgetView, so those events must
        // come from one. Any other TalkAction value does nothing.
        switch (eventType) {
            // Click received from one of the tabs
            case CLICK_TALK:
                // While action mode is active, a click goes to action mode instead of opening the
                // talk, and no analytics event is logged.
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
                            LoggedEvent.ITEM_CLICKED_ON_HOME_SCREEN,
                            bundle.getString(screen.activity.getString(
                                    R.string.extra_component_event_list_type)));
                }
                break;
            // Long click received from one of the tabs
            case LONG_CLICK_TALK:
                // Starts the action mode
                screen.activity.startTalkActionMode((TalkWidgetView)view);
                break;
            // Show talk screen for the talk having the provided id
            case GO_TO_TALK:
                // The talk id comes from the bundle rather than the view, so this branch does not
                // need a TalkWidgetView.
                extras.putString(screen.activity.getString(
                        R.string.extra_screen_talk_id),
                        bundle.getString(screen.activity.getString(
                                R.string.extra_component_event_talk_id)));
                screen.activity.showScreen(Screen.TALK, extras);
                // Logs the GO TO click event
                Analytics.logEventWithLabel(screen.activity,
                        LoggedEvent.GO_TO_CLICKED_ON_HOME_SCREEN,
                        bundle.getString(screen.activity.getString(
                                R.string.extra_component_event_list_type)));
                break;
        }
    }
}
