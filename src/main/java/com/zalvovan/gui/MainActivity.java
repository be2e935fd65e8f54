/*
 * Hosts the app's main screen: it stacks every panel view into one content frame and drives a
 * slide-in side menu, a custom action bar and a back stack of screens kept by ScreenNavigator.
 * onCreate binds the recorder and player services, resets static navigator, screen, panel and tab
 * state, wires the action bar, side menu and content, and then restores any saved instance state.
 * Service callbacks come back in through updateRecordingState, dispatchAudioLevel and
 * attachPlayerToScreens, which pass each value to every PanelType. Navigation goes through
 * showScreen, which can push the state being left and records the new current screen;
 * onBackPressed and returnToPreviousScreen pop that state again. Most callbacks catch
 * RuntimeException and report it to Analytics instead of letting it propagate.
 */
package com.zalvovan.gui;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;

import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.dao.TalkUpdater;
import com.zalvovan.gui.custom_view.action_bar.ActionType;
import com.zalvovan.gui.custom_view.action_bar.CustomActionBar;
import com.zalvovan.gui.custom_view.action_bar.OnActionClickListener;
import com.zalvovan.gui.custom_view.export.ExportTarget;
import com.zalvovan.gui.custom_view.side_menu.SideMenuAdapter;
import com.zalvovan.gui.custom_view.side_menu.SideMenuGroup;
import com.zalvovan.gui.custom_view.side_menu.SideMenuItem;
import com.zalvovan.gui.custom_view.tab_view.TabType;
import com.zalvovan.gui.custom_view.talk_list.SelectedTalks;
import com.zalvovan.gui.custom_view.talk_widget_view.TalkWidgetView;
import com.zalvovan.gui.dialog.ActionBarDialogFragment;
import com.zalvovan.gui.dialog.ActionBarDialogListener;
import com.zalvovan.gui.dialog.UpdateDialog;
import com.zalvovan.gui.dialog.alert.AlertDialog;
import com.zalvovan.gui.dialog.alert.AlertType;
import com.zalvovan.gui.navigation.Screen;
import com.zalvovan.gui.navigation.ScreenNavigator;
import com.zalvovan.gui.navigation.ScreenState;
import com.zalvovan.gui.panels.PanelType;
import com.zalvovan.player.PlayerBinder;
import com.zalvovan.player.PlayerService;
import com.zalvovan.recorder.common.RecorderMessage;
import com.zalvovan.recorder.common.RecorderState;
import com.zalvovan.recorder.service.RecorderService;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.DialogShower;
import com.zalvovan.util.animation.AnimationType;
import com.zalvovan.util.animation.Animations;
import com.zalvovan.util.loader.LoaderController;
import com.zalvovan.util.loader.LoaderRegistry;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;
import com.zalvovan.util.notification.PushNotificationsService;
import com.zalvovan.util.version.VersionChecker;
import com.zalvovan.util.version.VersionListener;
import com.zalvovan.util.version.VersionStatus;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {
    
    /**
     * The recorder binder itself is never used: connecting only sets recorderBound, registers the
     * status receiver and starts the service.
     */
    private final ServiceConnection recorderConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                recorderBound = true;
                statusReceiver = new RecorderBroadcastReceiver(MainActivity.this);
                // One receiver instance is registered for two actions, and a single
                // unregisterReceiver call removes both registrations. It is registered on the
                // application context, so it must also be unregistered there, as
                // onServiceDisconnected and onDestroy do.
                getApplicationContext().registerReceiver(statusReceiver, new IntentFilter(
                        RecorderMessage.RECORDER_STATUS.name()));
                getApplicationContext().registerReceiver(statusReceiver, new IntentFilter(
                        RecorderMessage.RECORDER_VAD.name()));
                // Starting the service as well as binding it keeps the service running after
                // onDestroy unbinds.
                startService(new Intent(MainActivity.this, RecorderService.class));
            } catch (RuntimeException e) {
                Analytics.logRuntimeException(MainActivity.this, Category.GUI_ERROR, e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            try {
                // The receiver goes with the connection; a reconnect registers a new one.
                recorderBound = false;
                getApplicationContext().unregisterReceiver(statusReceiver);
                statusReceiver = null;
            } catch (RuntimeException e) {
                Analytics.logRuntimeException(MainActivity.this, Category.GUI_ERROR, e);
            }
        }
    };

    /**
     * Set true in onServiceConnected and false again on disconnect or in onDestroy. confirmDelete
     * sends the recorder a message only while this is true.
     */
    boolean recorderBound = false;
    
    /**
     * Non-null only while registered. onDestroy checks it, so a receiver that
     * onServiceDisconnected already dropped is not unregistered a second time.
     */
    BroadcastReceiver statusReceiver;
    
    /**
     * Saved in onSaveInstanceState and applied without animation by the side menu's one-shot
     * layout listener.
     */
    boolean sideMenuOpen;
    
    /**
     * Talk id from the latest updateRecordingState call; it is null until that is called and can
     * be null afterwards.
     */
    String recordingTalkId;
    
    boolean playerBound;
    
    /**
     * Assigned before playerBound becomes true, so code that checks playerBound first can call it.
     */
    PlayerService playerService;
    
    private final ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                PlayerBinder playerBinder = (PlayerBinder) binder;
                playerService = playerBinder.getService();
                playerBound = true;
                // Panels get the player only once binding completes, which can be after
                // setupContentViews has already built their views.
                attachPlayerToScreens();
            } catch (RuntimeException e) {
                Analytics.logRuntimeException(MainActivity.this, Category.GUI_ERROR, e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            try {
                // playerService keeps its value here; only onDestroy sets it to null.
                playerBound = false;
            } catch (RuntimeException e) {
                Analytics.logRuntimeException(MainActivity.this, Category.GUI_ERROR, e);
            }
        }
    };
    
    /**
     * Does nothing on a fresh start. The screen is read back by enum ordinal, so Screen's constant
     * order must match between save and restore. If the key is missing, getInt returns 0 and the
     * first Screen constant is used.
     */
    private void restoreState(final Bundle savedInstanceState)  {
        if (savedInstanceState != null) {
            Screen screen = Screen.values()[savedInstanceState.getInt(getString(
                    R.string.extra_screen_type))];
            ScreenNavigator.setCurrentScreen(screen);
            if (screen != null) {
                screen.restoreState(savedInstanceState);
            }
            sideMenuOpen = savedInstanceState.getBoolean(getString(R.string.extra_side_menu_state),
                    false);
            CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.main_action_bar);
            // Search mode and query are put back without animation, and action mode is switched
            // off whenever a saved bundle is present.
            actionBar.setSearchMode(savedInstanceState.getBoolean(getString(
                    R.string.extra_action_bar_search_state)), false);
            actionBar.setSearchString(savedInstanceState.getString(getString(
                    R.string.extra_action_bar_search_string)));
            actionBar.setActionMode(false);
            // Loaders registered in LoaderRegistry are initialised again on this activity's
            // LoaderManager.
            LoaderRegistry.initAll(getLoaderManager());
        }
    }
    
    /**
     * Called from onResume and from the VersionChecker listener, so the update dialog can appear
     * more than once in a session.
     */
    private void showUnsupportedVersion(VersionStatus status) {
        DialogShower.showDialog(this, getFragmentManager(), new UpdateDialog(this, status));
        Analytics.logEventWithLabel(this, LoggedEvent.UNSUPPORTED_VERSION_ON_MAIN_ACTIVITY,
                status.name());
    }
    
    /**
     * Moves the menu to x = 0, shifts its shadow right by 75% of the screen width while fading it
     * to half alpha, and dims the content overlay. On a 1080 px wide screen the shadow ends at x =
     * 810, the menu's right edge once setupSideMenu's listener has sized it.
     */
    private void showSideMenu(boolean animate) {
        final View sideMenu = findViewById(R.id.main_side_menu);
        Animations.animate(AnimationType.X_TRANSLATION, sideMenu, 0.0f, animate, null);
        float sideMenushiftX = 0.75f * getScreenWidth();
        View shadow = findViewById(R.id.main_side_menu_shadow);
        shadow.setVisibility(View.VISIBLE);
        Map<AnimationType, Float> shadowAnimParams = new HashMap<>();
        shadowAnimParams.put(AnimationType.ALPHA, 0.5f);
        shadowAnimParams.put(AnimationType.X_TRANSLATION, sideMenushiftX);
        Animations.playTogether(shadow, shadowAnimParams, animate, null);
        View overlay = findViewById(R.id.main_overlay);
        overlay.setVisibility(View.VISIBLE);
        Animations.animate(AnimationType.ALPHA, overlay, 0.5f, animate, null);
        sideMenuOpen = true;
        Analytics.logEvent(this, LoggedEvent.SHOW_SIDE_MENU_ON_MAIN_ACTIVITY);
    }
    
    /**
     * A childPosition of -1 marks a click on a group header. The returned flag both decides
     * whether the menu closes and, returned from the list listeners, tells ExpandableListView the
     * click was handled.
     */
    private boolean onSideMenuItemClicked(int groupPosition, int childPosition) {
        boolean close;
        SideMenuGroup group;
        String label;
        // groupPosition is used directly as an index into SideMenuGroup.values(), so the adapter's
        // group order must match that enum's order.
        group = SideMenuGroup.values()[groupPosition];
        if (childPosition == -1) {
            close = group.performAction(this, getFragmentManager());
            label = group.name();
        } else {
            SideMenuItem selectedItem = group.getChild(childPosition);
            close = selectedItem.select();
            label = selectedItem.name();
        }
        if (close) {
            closeSideMenu();
        }
        Analytics.logEventWithLabel(this, LoggedEvent.ITEM_CLICKED_ON_SIDE_MENU, label);
        return close;
    }
    
    /**
     * Builds every PanelType view with a LoaderController that routes loader requests through
     * LoaderRegistry and a dialog listener that shows dialogs through DialogShower. All views are
     * stacked in the same FrameLayout.
     */
    private void setupContentViews(final Bundle savedInstanceState) {
        final FrameLayout content = (FrameLayout) findViewById(R.id.main_content);
        for (PanelType panel : PanelType.values()) {
            View contentView = panel.obtainView(this, getFragmentManager(), new LoaderController() {

                @Override
                public void destroyLoader(int loaderId) {
                    try {
                        LoaderRegistry.destroyLoader(getLoaderManager(), loaderId);
                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(MainActivity.this, Category.GUI_ERROR, e);
                    }
                }

                @Override
                public void initLoader(int loaderId, LoaderManager.LoaderCallbacks callbacks) {
                    try {
                        LoaderRegistry.addLoader(getLoaderManager(), loaderId, callbacks);
                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(MainActivity.this, Category.GUI_ERROR, e);
                    }
                }
            }, new ActionBarDialogListener() {

                @Override
                public void onDialogEvent(ActionBarDialogFragment dialog) {
                    try {
                        DialogShower.showDialog(MainActivity.this, getFragmentManager(), dialog);
                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(MainActivity.this, Category.GUI_ERROR, e);
                    }
                }
            });
            // addView throws if a view already has a parent, so the view is first detached from
            // any existing parent.
            ViewParent viewParent = contentView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(contentView);
            }
            content.addView(contentView);
        }
        // The first page is shown only after the content frame's first layout. The listener
        // removes itself, so it runs once.
        content.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                try {
                    // restoreState has run by the time layout happens, so this is the restored
                    // screen, or null on a fresh start, which showScreen turns into HOME.
                    Screen currentScreen = ScreenNavigator.getCurrentScreen();
                    Bundle showArguments = new Bundle();
                    if (currentScreen != null) {
                        currentScreen.saveState(showArguments);
                    }
                    // putAll runs after the screen's own saveState, so values from the saved
                    // instance bundle win when keys clash.
                    if (savedInstanceState != null) {
                        showArguments.putAll(savedInstanceState);
                    }
                    // Not animated and not remembered, so showing the initial screen adds no entry
                    // for back to return to.
                    showScreen(currentScreen, showArguments, false, false);
                    ApiCompat.removeLayoutListener(content.getViewTreeObserver(), this);
                } catch (RuntimeException e) {
                    Analytics.logRuntimeException(MainActivity.this, Category.GUI_ERROR, e);
                }
            }
        });
    }
    
    /**
     * Reverses showSideMenu: the menu moves left by its own width, shadow and overlay fade to
     * zero, and each of those two is set GONE only when its animation ends.
     */
    private void hideSideMenu(boolean animate) {
        final View sideMenu = findViewById(R.id.main_side_menu);
        // The translation depends on the measured width, which is why the layout listener in
        // setupSideMenu calls this only after the width is set.
        Animations.animate(AnimationType.X_TRANSLATION, sideMenu, (float) -sideMenu.getWidth(), animate, null);
        final View shadow = findViewById(R.id.main_side_menu_shadow);
        Map<AnimationType, Float> shadowAnimParams = new HashMap<>();
        shadowAnimParams.put(AnimationType.ALPHA, 0.0f);
        shadowAnimParams.put(AnimationType.X_TRANSLATION, 0.0f);
        Animations.playTogether(shadow, shadowAnimParams, animate, new AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                try {
                    findViewById(R.id.main_side_menu_shadow).setVisibility(View.GONE);
                } catch (RuntimeException e) {
                    Analytics.logRuntimeException(MainActivity.this, Category.GUI_ERROR, e);
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
            }
        });
        final View overlay = findViewById(R.id.main_overlay);
        Animations.animate(AnimationType.ALPHA, overlay, 0.0f, animate, new AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    findViewById(R.id.main_overlay).setVisibility(View.GONE);
                } catch (RuntimeException e) {
                    Analytics.logRuntimeException(MainActivity.this, Category.GUI_ERROR, e);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        // The flag changes at once, before the animations end, so onBackPressed and toggleSideMenu
        // already treat the menu as closed.
        sideMenuOpen = false;
    }
    
    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the rest of the recorder setup
     * waits for recorderConnection.
     */
    private void bindRecorderService() {
        bindService(new Intent(this, RecorderService.class), recorderConnection,
                Context.BIND_AUTO_CREATE);
    }
    
    /**
     * Started first and then bound, so the player service keeps running after onDestroy releases
     * the binding.
     */
    private void startPlayerService() {
        startService(new Intent(this, PlayerService.class));
        bindService(new Intent(this, PlayerService.class), playerConnection,
                Context.BIND_AUTO_CREATE);
    }
    
    private void startPushNotifications() {
        PushNotificationsService.registerDeviceIfNeeded(this);
    }
    
    /**
     * Runs on every onCreate and removes the four microphone and call listening and recording
     * keys. The file is opened with MODE_MULTI_PROCESS, and commit writes synchronously before the
     * layout is set up.
     */
    private void clearMicAndCallPreferences() {
        Editor editor = getSharedPreferences(getString(R.string.shared_preferences),
            Context.MODE_MULTI_PROCESS).edit();
        editor.remove(getString(R.string.pref_key_listening_mic));
        editor.remove(getString(R.string.pref_key_recording_mic));
        editor.remove(getString(R.string.pref_key_listening_call));
        editor.remove(getString(R.string.pref_key_recording_call));
        editor.commit(); 
    }
    
    private void setupActionBar() {
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.main_action_bar);
        actionBar.setOnActionClickListener(new OnActionClickListener() {
            
            @Override
            public void onActionClick(ActionType actionType) {
                final CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.main_action_bar);
                Bundle extras = new Bundle();
                switch (actionType) {
                    case SIDE_MENU: {
                        openSideMenu();
                        break;
                    }
                    case HOME: {
                        // HOME does nothing when it is already current, so it never pushes a
                        // duplicate back-stack entry.
                        if (!Screen.HOME.equals(ScreenNavigator.getCurrentScreen())) {
                            showScreen(Screen.HOME, null);
                        }
                        break;
                    }
                    case SEARCH_START: {
                        // Entering search is remembered, so back returns to the screen search was
                        // opened from; extras is still empty here.
                        showScreen(Screen.TALK_LIST, extras);
                        break;
                    }
                    case SEARCH_BACK: {
                        onBackPressed();
                        break;
                    }
                    case SEARCH: {
                        extras.putString(getString(R.string.extra_screen_search_string),
                                actionBar.getSearchString());
                        // Each submitted query replaces the list without animation and without
                        // pushState, so after several searches one back press still leaves search.
                        showScreen(Screen.TALK_LIST, extras, false, false);
                        break;
                    }
                    case MULTI_SHARE: {
                        shareByEmail(SelectedTalks.getSelectedTalkIds(),
                                SelectedTalks.getSelectedStartTimes());
                        break;
                    }
                    case MULTI_DELETE: {
                        // false keeps the user on the current screen after the delete.
                        confirmDelete(SelectedTalks.getSelectedTalkIds(), false);
                        break;
                    }
                    default: {
                        Analytics.logEventWithLabel(MainActivity.this,
                                LoggedEvent.UNEXPTECED_ACTION_ON_ACTION_BAR, actionType.name());
                    }
                }
            }   
        });
    }
    
    private void setupSideMenu() {
        populateSideMenu();
        findViewById(R.id.main_overlay).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    closeSideMenu();
                } catch (RuntimeException e) {
                    Analytics.logRuntimeException(MainActivity.this, Category.GUI_ERROR, e);
                }
            }
        });
        // Once the menu is laid out, its width becomes 75% of the screen, for example round(0.75 ×
        // 1080) = 810 px. The saved open or closed state is then applied without animation, and
        // the listener removes itself.
        findViewById(R.id.main_side_menu).getViewTreeObserver().addOnGlobalLayoutListener(
                new OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        try {
                            View sideMenu = findViewById(R.id.main_side_menu);
                            int sideMenuWidth = Math.round(0.75f * getScreenWidth());
                            sideMenu.setLayoutParams(new FrameLayout.LayoutParams(sideMenuWidth,
                                    FrameLayout.LayoutParams.MATCH_PARENT));
                            if (sideMenuOpen) {
                                showSideMenu(false);
                            } else {
                                hideSideMenu(false);
                            }
                            ApiCompat.removeLayoutListener(sideMenu.getViewTreeObserver(), this);
                        } catch (RuntimeException e) {
                            Analytics.logRuntimeException(MainActivity.this, Category.GUI_ERROR, e);
                        }
                    }
                });
    }

    /**
     * Called from setupSideMenu and again on every onResume, so each resume builds a new
     * SideMenuAdapter and attaches both click listeners again.
     */
    private void populateSideMenu() {
        ExpandableListView sideMenu = (ExpandableListView) findViewById(R.id.main_side_menu);
        SideMenuAdapter adapter = new SideMenuAdapter(this);
        sideMenu.setAdapter(adapter);
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            sideMenu.expandGroup(i);
        }
        // All groups start expanded and the expand/collapse indicator is removed.
        sideMenu.setGroupIndicator(null);
        sideMenu.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View view,
                    int groupPosition, long id) {
                boolean result;
                try {
                    result = onSideMenuItemClicked(groupPosition, -1);
                } catch (RuntimeException e) {
                    Analytics.logRuntimeException(MainActivity.this, Category.GUI_ERROR, e);
                    // Returning false after an error leaves the click to ExpandableListView's
                    // default handling.
                    result = false;
                }
                return result;
            }
        });
        sideMenu.setOnChildClickListener(new OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                boolean result;
                try {
                    result = onSideMenuItemClicked(groupPosition, childPosition);
                } catch (RuntimeException e) {
                    Analytics.logRuntimeException(MainActivity.this, Category.GUI_ERROR, e);
                    result = false;
                }
                return result;
            }
        });
    }
    
    /**
     * Gives every panel the same service object; playerService is null if this runs before the
     * player connects.
     */
    final void attachPlayerToScreens() {
        for (PanelType panel : PanelType.values()) {
            panel.setPlayer(playerService);
        }
    }
    
    /**
     * Used by the hardware menu key in onKeyUp.
     */
    private void toggleSideMenu() {
        if (sideMenuOpen) {
            closeSideMenu();
        } else {
            openSideMenu();
        }
    }
    
    final void openSideMenu() {
        showSideMenu(true);
    }
    
    final void closeSideMenu() {
        hideSideMenu(true);
    }
    
    final int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }
    
    /**
     * Height left under the action bar and status bar: a 1920 px screen with a 168 px action bar
     * and a 72 px status bar gives 1680. The status bar height is looked up by resource name at
     * runtime; getIdentifier returns 0 when no match exists, and getDimensionPixelSize then
     * throws.
     */
    private int getContentHeight() {
        int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        int statusBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier(
                getString(R.string.status_bar_height_name),
                getString(R.string.dimen_type),
                getString(R.string.android_package)));
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        return screenHeight - actionBarHeight - statusBarHeight;
    }
    
    /**
     * Passes a VAD power value unchanged to every panel.
     */
    public void dispatchAudioLevel(final double power) {
        for (PanelType panel : PanelType.values()) {
            panel.setVadLevel(power);
        }
    }

    /**
     * The default form: animated and recorded on the back stack.
     */
    public void showScreen(Screen screen, Bundle arguments) {
        showScreen(screen, arguments, true, true);
    }
    
    /**
     * A null screen falls back to HOME, and search mode is on exactly when the target is
     * TALK_LIST. pushState runs while the screen being left is still current; that screen is
     * passed to the page's show along with the content size, and only afterwards is the new screen
     * made current and logged.
     */
    public void showScreen(Screen screen, Bundle arguments, boolean animate, boolean remember) {
        if (screen == null) {
            screen = Screen.HOME;
        }
        ((CustomActionBar) findViewById(R.id.main_action_bar)).setSearchMode(
                Screen.TALK_LIST.equals(screen), animate);
        if (remember) {
            ScreenNavigator.pushState();
        }
        Screen currentScreen = ScreenNavigator.getCurrentScreen();
        screen.getPage(this).show(currentScreen, arguments, getScreenWidth(), getContentHeight(),
                animate);
        ScreenNavigator.setCurrentScreen(screen);
        Analytics.logScreen(this, screen.getAnalyticsEvent());
    }
    
    /**
     * The tapped talk is toggled first, so it is already part of the selection when action mode
     * opens.
     */
    public void startTalkActionMode(TalkWidgetView talkWidgetView) {
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.main_action_bar);
        SelectedTalks.toggleSelection(talkWidgetView);
        actionBar.setActionMode(true);
    }
    
    /**
     * Keeps the talk id for confirmDelete and passes the state and its time to every panel.
     */
    public void updateRecordingState(final RecorderState recorderState, final long stateTime,
            String talkId) {
        recordingTalkId = talkId;
        for (PanelType panel : PanelType.values()) {
            panel.updateRecorderState(recorderState, stateTime);
        }
    }
    
    public void setActionBarActions(Map actionMap) {
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.main_action_bar);
        actionBar.setActions(actionMap, true);
    }
    
    /**
     * Deletion happens only when the alert's confirm button is clicked. If a talk being deleted is
     * the one the player holds, the player is paused. If it is the recording talk, the recorder
     * gets a DELETE_TALK start intent carrying the message ordinal and the talk id. Then the rows
     * are deleted, action mode is cleared and, if requested, the previous screen is shown.
     */
    public void confirmDelete(final String[] talkIds, final boolean returnAfterDelete) {
        AlertDialog dialog = new AlertDialog(this, AlertType.DELETE_TALK, new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (playerBound || recorderBound) {
                        for (String talkId: talkIds) {
                            if (playerBound && talkId.equals(playerService.getTalkId())) {
                                playerService.pause();
                            }
                            // recordingTalkId is the talk id last passed to
                            // updateRecordingState. The recorder is told only while it is bound.
                            if (recorderBound && talkId.equals(recordingTalkId)) {
                                // The recorder receives the message as a start command rather than
                                // through the binder.
                                Intent intent = new Intent(MainActivity.this, RecorderService.class);
                                intent.putExtra(getString(R.string.extra_recorder_service_message_type),
                                        RecorderMessage.DELETE_TALK.ordinal());
                                intent.putExtra(getString(R.string.extra_recorder_service_message_string_value),
                                        recordingTalkId);
                                startService(intent);
                            }
                        }
                    }
                    // Rows are deleted whether or not either service is bound.
                    TalkUpdater.deleteTalks(MainActivity.this, talkIds);
                    ((CustomActionBar) findViewById(R.id.main_action_bar)).
                            clearActionMode(true);
                    if (returnAfterDelete) {
                        returnToPreviousScreen();
                    }
                } catch (RuntimeException e) {
                    Analytics.logRuntimeException(MainActivity.this, Category.GUI_ERROR, e);
                }
            }
        });
        DialogShower.showDialog(this, getFragmentManager(), dialog);
    }

    /**
     * Exports through the EMAIL target; action mode is cleared as soon as the export call returns.
     */
    public void shareByEmail(String[] talkIds, long[] startTimes) {
        ExportTarget.EMAIL.export(this, talkIds, startTimes);
        ((CustomActionBar) findViewById(R.id.main_action_bar)).clearActionMode(true);
    }
    
    /**
     * Action mode counts as active exactly when the action bar has a selection.
     */
    public boolean isActionModeActive() {
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.main_action_bar);
        return actionBar.hasSelection();
    }
    
    /**
     * The popped state is shown without pushing again, so repeated calls walk back through the
     * history; with an empty stack nothing changes.
     */
    public void returnToPreviousScreen() {
        ScreenState state = ScreenNavigator.popState();
        if (state != null) {
            showScreen(state.getScreen(), state.getBundle(), true, false);
        }
    }
    
    /**
     * Back is handled in priority order: an open side menu closes first, otherwise a selection is
     * cleared, otherwise search is closed and the previous screen is popped. Only when the
     * navigator stack is empty does the default Activity behaviour run, which finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        try {
            if (sideMenuOpen) {
                closeSideMenu();
            } else {
                CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.main_action_bar);
                if (actionBar.hasSelection()) {
                    actionBar.clearActionMode(true);
                    Analytics.logEvent(this, LoggedEvent.BACK_CLICKED_ON_ACTION_MODE);
                } else {
                    // Closing search does not stop the pop below, so one press both leaves search
                    // and returns to the screen before it.
                    boolean searchOpen = actionBar.isSearchActive();
                    if (searchOpen) {
                        actionBar.setSearchMode(false, true);
                        actionBar.setSearchString(null);
                    }
                    ScreenState state = ScreenNavigator.popState();
                    if (state == null) {
                        super.onBackPressed();
                    } else {
                        showScreen(state.getScreen(), state.getBundle(), true, false);
                    }
                }
            }
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(this, Category.GUI_ERROR, e);
        }
    }
    
    /**
     * If the version is already UNSUPPORTED, no service is bound and no layout is set; onResume
     * then shows the update dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Analytics.logEvent(this, LoggedEvent.DATA_USER_ALIVE_ON_MAIN_ACTIVITY);
            Analytics.logEvent(this, LoggedEvent.UI_USER_ALIVE_ON_MAIN_ACTIVITY);
            final VersionStatus versionStatus = VersionChecker.getVersionStatus(this);
            if (!VersionStatus.UNSUPPORTED.equals(versionStatus)) {
                VersionChecker.start(this, new VersionListener() {
                    
                    @Override
                    public void onStatusChanged(VersionStatus status) {
                        // Any later status other than SUPPORTED shows the update dialog.
                        if (!VersionStatus.SUPPORTED.equals(status)) {
                            showUnsupportedVersion(status);
                        }
                    }
                });
                bindRecorderService();
                startPlayerService();
                startPushNotifications();
                // Navigator, screens, panels and tabs keep static state, which is reset before the
                // layout is inflated and set up so nothing carries over from an earlier instance.
                // restoreState must come after setupContentViews: it sets the current screen that
                // the deferred layout listener reads later.
                ScreenNavigator.clear();
                Screen.clearAll();
                PanelType.clearViews();
                TabType.clearViews();
                clearMicAndCallPreferences();
                setContentView(R.layout.activity_main);
                setupActionBar();
                setupSideMenu();
                // setupContentViews only registers a layout listener, so the first screen is shown
                // after restoreState below has set the current screen.
                setupContentViews(savedInstanceState);
                restoreState(savedInstanceState);
            }
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(this, Category.GUI_ERROR, e);
        }
    }
    
    /**
     * Each teardown step is guarded by its own flag or null check, so a binding or receiver is
     * released at most once. Removing all views detaches the panel views from this activity's
     * frame.
     */
    @Override
    public void onDestroy() {
        try {
            if (recorderBound) {
                unbindService(recorderConnection);
                recorderBound = false;
            }
            // Still non-null only if onServiceDisconnected did not already unregister it.
            if (statusReceiver != null) {
                getApplicationContext().unregisterReceiver(statusReceiver);
                statusReceiver = null;
            }
            if (playerBound) {
                unbindService(playerConnection);
                playerBound = false;
                playerService = null;
            }
            ((FrameLayout) findViewById(R.id.main_content)).removeAllViews();
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(this, Category.GUI_ERROR, e);
        }
        // super.onDestroy runs even if a teardown step threw.
        super.onDestroy();
    }
    
    /**
     * The hardware menu key toggles the side menu; if that throws, the key falls through to the
     * default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                toggleSideMenu();
                return true;
            } catch (RuntimeException e) {
                Analytics.logRuntimeException(this, Category.GUI_ERROR, e);
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * The version check repeats on every resume, and the side menu is rebuilt each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            VersionStatus versionStatus = VersionChecker.getVersionStatus(this);
            if (VersionStatus.UNSUPPORTED.equals(versionStatus)) {
                showUnsupportedVersion(VersionStatus.UNSUPPORTED);
            }
            populateSideMenu();
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(this, Category.GUI_ERROR, e);
        }
    }

    /**
     * Mirrors restoreState: the screen is stored by ordinal along with its own state, then the
     * side menu flag, the search flag and query, and the selected talk ids and start times. With
     * no current screen, the ordinal key is left out.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            Screen currentScreen = ScreenNavigator.getCurrentScreen();
            if (currentScreen != null) {
                outState.putInt(getString(R.string.extra_screen_type), currentScreen.ordinal());
                currentScreen.saveState(outState);
            }
            outState.putBoolean(getString(R.string.extra_side_menu_state), sideMenuOpen);
            CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.main_action_bar);
            // findViewById returns null when onCreate skipped setContentView for an unsupported
            // version.
            if (actionBar != null) {
                outState.putBoolean(getString(R.string.extra_action_bar_search_state),
                        actionBar.isSearchActive());
                outState.putString(getString(R.string.extra_action_bar_search_string),
                        actionBar.getSearchString());
            }
            outState.putStringArray(getString(R.string.extra_action_bar_selected),
                    SelectedTalks.getSelectedTalkIds());
            outState.putLongArray(getString(R.string.extra_action_bar_selected_times),
                    SelectedTalks.getSelectedStartTimes());
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(this, Category.GUI_ERROR, e);
        }
    }

    /**
     * Analytics is initialised again on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            Analytics.init(this);
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(this, Category.GUI_ERROR, e);
        }
    }

}
