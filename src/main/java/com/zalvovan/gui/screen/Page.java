package com.zalvovan.gui.screen;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;

import com.zalvovan.gui.MainActivity;
import com.zalvovan.gui.custom_view.action_bar.ActionType;
import com.zalvovan.gui.panels.PanelType;
import com.zalvovan.gui.navigation.Screen;
import com.zalvovan.util.animation.AnimationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a screen. The most important functionality needed by most types
 * of screens is implemented here.
 * 
 */
public abstract class Page {

    /** The current activity */
    public MainActivity activity;

    /** The views on the screen */
    protected List<PanelType> panels;

    /** The action listeners for the action bar */
    protected Map<ActionType, View.OnClickListener> actionListeners;

    /**
     * Default constructor.
     * 
     * @param activity - The current activity
     */
    public Page(MainActivity activity) {
        // Both collections start empty. show() clears them again before every layout, so the same
        // instance can be shown more than once without panels or listeners piling up.
        this.activity = activity;
        panels = new ArrayList<PanelType>();
        actionListeners = new HashMap<ActionType, View.OnClickListener>();
    }

    /**
     * Creates an event handler for the screen.
     * 
     * @return The event handler
     */
    public abstract EventHandler createHandler();

    /**
     * Called when the screen instance is to be saved.
     * 
     * @param bundle - The bundle where the screen instance is to be saved
     */
    public abstract void saveState(Bundle bundle);

    /**
     * Attaches the panel to the screen.
     * 
     * @param panel the panel to attach
     * @param oldPanels the old list of panels. It is null if the previous
     *            screen has not been shown. If the parameter is not null,
     *            the panel is removed from this list.
     */
    protected void attachView(PanelType panel, List<PanelType> oldPanels) {
        // Removing the panel from oldPanels leaves only the panels this screen does not reuse.
        // layoutChildren later animates exactly those leftovers, so every attachView call must
        // come before layoutChildren.
        panels.add(panel);
        if (oldPanels != null)
            oldPanels.remove(panel);
    }

    /**
     * Animates a view.
     * 
     * @param panel the panel to animate
     * @param animate true if the view will be animated
     * @param x the x position when the animation ends
     * @param y the y position when the animation ends
     * @param width the new width of the view when the animation ends. The
     *            old width is kept if this parameter is -1.
     * @param height the new height of the view when the animation ends. The
     *            old height is kept if this parameter is -1.
     * @param listener the animation listener. If it is null, no events will
     *            be sent when starting and ending the animation.
     */
    protected void animateView(PanelType panel, boolean animate, float x,
                               float y, int width, int height, Animator.AnimatorListener listener) {
        // X and Y are always put. WIDTH and HEIGHT are only put when they are not -1. For example,
        // width 720 and height -1 put X_TRANSLATION, Y_TRANSLATION and WIDTH, and leave the height
        // as it is.
        Map<AnimationType, Object> params = new HashMap<AnimationType, Object>();
        params.put(AnimationType.X_TRANSLATION, x);
        params.put(AnimationType.Y_TRANSLATION, y);
        if (width != -1)
            params.put(AnimationType.WIDTH, width);
        if (height != -1)
            params.put(AnimationType.HEIGHT, height);
        panel.animateView(params, animate, listener);
    }

    /**
     * Shows the screen.
     * 
     * @param oldScreen the previous screen whose panels and action listeners
     *            are handed to this one. It is null if no screen was shown
     *            before.
     * @param extras the extras of the screen instance. They determine the
     *            state of the screen.
     * @param screenWidth the width of the current screen
     * @param screenHeight the height of the current screen
     * @param animate true if the animation will be used when switching to
     *            the new screen
     */
    public void show(Screen oldScreen, Bundle extras,
                     int screenWidth, int screenHeight, boolean animate) {
        List<PanelType> oldPanels = null;
        Map<ActionType, View.OnClickListener> oldActionListeners = null;

        // The new screen's handler is installed before the old state is read or any layout runs.
        PanelType.setActionListeners(createHandler());

        // With no previous screen, both old collections stay null, and layoutScreen and
        // layoutChildren must accept null.
        if (oldScreen != null) {
            // Gets the old state of the previous screen
            oldPanels = oldScreen.getPanels();
            oldActionListeners = oldScreen.getActionListeners();
        }

        // Removes the old state of the previous screen
        panels.clear();
        // Clearing after the old state is read means each layout starts from empty collections.
        // Whatever layoutScreen attaches or puts is then the whole state of this screen.
        actionListeners.clear();

        // Shows the new screen
        layoutScreen(oldPanels, oldActionListeners, extras,
                screenWidth, screenHeight, animate);
    }

    /**
     * Layouts the children of the screen.
     * 
     * @param children the panels left from the previous screen
     * @param screenWidth the width of the current screen
     * @param screenHeight the height of the current screen
     */
    protected void layoutChildren(List<PanelType> children, int screenWidth,
                                  int screenHeight) {
        // Animates only the visible children
        if (children != null)
            for (PanelType child: children)
                if (child.getView().getVisibility() == View.VISIBLE)
                    child.animateTranslation(screenWidth, screenHeight, true,
                            true);
        // Sets the action listeners on the action bar
        activity.setActionBarActions(actionListeners);
    }

    /**
     * Layouts the screen.
     * 
     * @param oldChildren the previous children of the current screen
     * @param oldActionListeners the previous action listeners of the current
     *            screen
     * @param extras the extras of the screen instance. They determine the
     *            state of the screen.
     * @param screenWidth the width of the current screen
     * @param screenHeight the height of the current screen
     * @param animate true if the animation will be used when switching to
     *            the new screen
     */
    public abstract void layoutScreen(List<PanelType> oldChildren,
                                      Map<ActionType, View.OnClickListener> oldActionListeners,
                                      Bundle extras, int screenWidth, int screenHeight, boolean animate);

    /**
     * @return the children of the screen
     */
    public List<PanelType> getPanels() {
        // This returns a copy, so callers such as attachView can remove entries without changing
        // this screen's own list.
        return new ArrayList<PanelType>(panels);
    }

    /**
     * Called when the screen instance is to be restored.
     * 
     * @param bundle - The bundle where the screen instance is saved
     */
    public abstract void restoreState(Bundle bundle);

    /**
     * @return the action listeners of the screen
     */
    public Map<ActionType, View.OnClickListener> getActionListeners() {
        // This returns a copy, so changes by the caller never reach the listeners held here.
        return new HashMap<ActionType, View.OnClickListener>(actionListeners);
    }
}
