/*
 * Pairs a screen with the bundle its page saved, as pushed onto and popped off the stack by
 * ScreenNavigator.
 */
package com.zalvovan.gui.navigation;

import android.os.Bundle;

/**
 * Screen with bundled state.
 */
public class ScreenState {
    private Screen screen;
    private Bundle bundle;

    public ScreenState(Screen screen, Bundle bundle) {
        this.screen = screen;
        this.bundle = bundle;
    }

    public Screen getScreen() {
        return screen;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
