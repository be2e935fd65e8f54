package com.zalvovan.gui.screen;

import android.os.Bundle;
import android.view.View;

/**
 * Interface for handling events sent to and from different views.
 */
public interface EventHandler {

    /**
     * Handles an event.
     * 
     * @param view - The view that sent the event
     * @param bundle - Extra information related to the event, such as event
     *            type
     */
    public void handleEvent(View view, Bundle bundle);
}
