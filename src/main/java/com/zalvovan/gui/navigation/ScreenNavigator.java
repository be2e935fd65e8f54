package com.zalvovan.gui.navigation;

import android.os.Bundle;

import java.util.Stack;

/**
 * Static handler for screen navigation stack and current screen.
 */
public class ScreenNavigator {
    /**
     * Holds ScreenState entries, most recent on top; being static, it is shared by every activity
     * instance until clear() runs.
     */
    private static final Stack screenStack = new Stack();
    private static Screen currentScreen = null;

    /**
     * Retrieves current screen.
     */
    public static Screen getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Sets current screen.
     * This does not add the screen to the navigation stack.
     *
     * @param screen Screen
     */
    public static void setCurrentScreen(Screen screen) {
        ScreenNavigator.currentScreen = screen;
    }

    /**
     * Retrieves previous screen from the navigation stack.
     *
     * @return Screen state, or null if the stack is empty
     */
    public static ScreenState popState() {
        // An empty stack yields null rather than throwing EmptyStackException.
        return screenStack.empty() ? null : (ScreenState) screenStack.pop();
    }

    /**
     * Add current screen to the navigation stack.
     */
    public static void pushState() {
        // Requires a current screen; with currentScreen null this throws NullPointerException.
        Bundle bundle = new Bundle();
        currentScreen.saveState(bundle);
        screenStack.push(new ScreenState(currentScreen, bundle));
    }

    /**
     * Removes all entries from the navigation stack and sets current screen as null.
     */
    public static void clear() {
        // Empties the stack and drops the current screen together, so no old state is popped
        // afterwards.
        screenStack.clear();
        currentScreen = null;
    }
}
