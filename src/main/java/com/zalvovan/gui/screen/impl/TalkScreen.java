/*
 * Shows a single talk in the talk view, taking the talk id from the layout extras and wiring the
 * action bar's delete and share buttons to that talk. layoutScreen records the id and hands it to
 * the view. It sets a missing-data listener that returns to the previous screen, attaches the
 * view, and registers the two listeners before layoutChildren. saveState stores the id under the
 * same key the extras use, and restoreState gives it back to the view. No event handler is created
 * for this screen.
 */
package com.zalvovan.gui.screen.impl;

import android.os.Bundle;
import android.view.View;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.MainActivity;
import com.zalvovan.gui.custom_view.action_bar.ActionType;
import com.zalvovan.gui.custom_view.talk_view.Refreshable;
import com.zalvovan.gui.custom_view.talk_view.TalkView;
import com.zalvovan.gui.panels.PanelType;
import com.zalvovan.gui.screen.EventHandler;
import com.zalvovan.gui.screen.Page;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

import java.util.List;
import java.util.Map;

/**
 * Screen presenting a talk.
 * 
 */
public class TalkScreen extends Page {

    /** The talk presented */
    private String talkId;

    /**
     * Default constructor.
     * 
     * @param activity the activity which will run the screen
     */
    public TalkScreen(MainActivity activity) {
        super(activity);
    }

    @Override
    public EventHandler createHandler() {
        return null;
    }

    @Override
    public void saveState(Bundle bundle) {
        bundle.putString(activity.getString(R.string.extra_screen_talk_id),
                talkId);
    }

    @Override
    public void layoutScreen(List<PanelType> oldChildren,
                             Map<ActionType, View.OnClickListener> oldActionListeners,
                             Bundle extras, int screenWidth, int screenHeight, boolean animate) {
        TalkView talkView;

        // Gets the talk id
        talkId = null;
        // The field is reset first so a missing id never leaves an earlier talk's id behind. A
        // null id is only logged, and layout carries on, passing null to setData.
        if (extras != null)
            talkId = extras.getString(activity.getString(
                    R.string.extra_screen_talk_id));
        if (talkId == null)
            Analytics.logEvent(activity,
                    LoggedEvent.NULL_ID_ON_TALK_SCREEN);

        // Sets up the talk view if the previous screen did not show it
        if (oldChildren == null || !oldChildren.contains(PanelType.TALK_VIEW))
            PanelType.TALK_VIEW.animateTranslation(screenWidth, screenHeight, false,
                    false);
        // When the previous screen already showed the talk view, animateTranslation above is
        // skipped and the view keeps its current translation.
        talkView = (TalkView)PanelType.TALK_VIEW.getView();
        // A new listener is registered on each layout; when the view reports missing data, the
        // activity goes back to the previous screen.
        talkView.setOnMissingDataListener(new Refreshable() {

            @Override
            public void refresh() {
                // Returns to the previous screen when the talk is missing
                activity.returnToPreviousScreen();
            }
        });
        talkView.setData(talkId);
        animateView(PanelType.TALK_VIEW, animate, 0.0f, 0.0f, screenWidth, -1,
                null);
        attachView(PanelType.TALK_VIEW, oldChildren);

        // Action listeners for the action bar
        actionListeners.put(ActionType.DELETE, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id is read from the view at click time rather than from the talkId field.
                // Any RuntimeException from the view or the activity is logged as a GUI error and
                // does not escape the click handler.
                try {
                    // Asks to delete the talk
                    String talkId = ((TalkView)PanelType.TALK_VIEW.getView()).getTalkId();
                    activity.confirmDelete(new String[]{talkId}, true);
                    // Logs the click event
                    Analytics.logEvent(activity, LoggedEvent.DELETE_CLICKED_ON_TALK_SCREEN);
                } catch (RuntimeException e) {
                    // Logs any runtime exception
                    Analytics.logRuntimeException(activity, Category.GUI_ERROR, e);
                }
            }
        });
        actionListeners.put(ActionType.SHARE, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Composes the e-mail
                    String talkId = ((TalkView)PanelType.TALK_VIEW.getView()).getTalkId();
                    long talkStartTime = ((TalkView)PanelType.TALK_VIEW.getView()).getTalkStartTime();
                    // The id and start time are passed as parallel one-element arrays, with index
                    // 0 describing this talk.
                    activity.shareByEmail(new String[]{talkId}, new long[]{talkStartTime});
                    // Logs the click event
                    Analytics.logEvent(activity, LoggedEvent.EMAIL_CLICKED_ON_TALK_SCREEN);
                } catch (RuntimeException e) {
                    // Logs any runtime exception
                    Analytics.logRuntimeException(activity, Category.GUI_ERROR, e);
                }
            }
        });
        // Runs after the talk view is attached and both action listeners are registered.
        layoutChildren(oldChildren, screenWidth, screenHeight);
    }

    @Override
    public void restoreState(Bundle bundle) {
        // Reads the key that saveState writes. A missing key gives the view a null id, the same as
        // a layout with no id in its extras.
        TalkView talkView = (TalkView)PanelType.TALK_VIEW.getView();
        talkView.setData(bundle.getString(
                activity.getString(R.string.extra_screen_talk_id)));
    }
}
