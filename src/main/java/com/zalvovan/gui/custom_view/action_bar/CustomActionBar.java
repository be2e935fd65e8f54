/*
 * Custom action bar view that inflates view_action_bar and wires its fixed controls according to
 * three XML attributes: back or side-menu navigation, an optional search bar, and an optional
 * multi-select action mode. Most fixed buttons route clicks through dispatchAction, which forwards
 * the view's ActionType tag to the registered OnActionClickListener. Search and action mode swap
 * layouts by translating them on and off screen by the bar's measured width or height, so their
 * starting state is applied once after the first layout pass. Action mode reads the selection from
 * the shared SelectedTalks, and most handlers catch RuntimeException and log it to Analytics.
 */
package com.zalvovan.gui.custom_view.action_bar;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvovan.autorecorder.R;
import com.zalvovan.core.ZalvoVanStyleable;
import com.zalvovan.gui.custom_view.colored_view.ColoredImageButton;
import com.zalvovan.gui.custom_view.talk_list.SelectedTalks;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.animation.AnimationType;
import com.zalvovan.util.animation.Animations;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

import java.util.Map;

public class CustomActionBar extends FrameLayout {
    /**
     * Read from the backEnabled attribute in setAttributes; init uses it to choose the back button
     * or the side menu plus the HOME title action.
     */
    private boolean backEnabled;

    /**
     * Attribute flags that default to true; setupSearch and setupActionMode use them to wire their
     * controls or hide their layouts.
     */
    boolean searchEnabled;
    /**
     * Current search-mode state, written only by setSearchMode; the layout listener in init
     * applies it once after the first layout.
     */
    boolean searchActive;
    /**
     * Mirror of the search field text, updated by the TextWatcher on every edit and by
     * setSearchString; null until either runs.
     */
    String searchString;
    boolean actionModeEnabled;

    /**
     * Receives the ActionType of clicked fixed buttons; while null, dispatchAction drops clicks.
     */
    private OnActionClickListener listener;
    /**
     * Listener that only dispatches; setTitle reattaches it to make the title clickable again as
     * HOME.
     */
    private OnClickListener clickListener;

    public CustomActionBar(Context context) {
        super(context);
        init(null);
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * setAttributes must run before inflation and wiring, because the flags it reads decide which
     * views get listeners and which are hidden.
     */
    private void init(AttributeSet attrs) {
        setAttributes(attrs);

        // The inflated layout becomes this frame's child, so findViewById on this view reaches all
        // of its ids.
        addView(inflate(getContext(), R.layout.view_action_bar, null));

        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchAction(v);
            }
        };

        // Back mode tags the back button BACK and hides the side menu; otherwise the side menu
        // dispatches SIDE_MENU, the back button is hidden and the title area dispatches HOME.
        if (backEnabled) {
            View backButton = findViewById(R.id.action_bar_back);
            backButton.setTag(ActionType.BACK);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dispatchAction(v);
                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
                    }
                }
            });

            findViewById(R.id.action_bar_side_menu).setVisibility(GONE);
        } else {
            View sideMenuButton = findViewById(R.id.action_bar_side_menu);
            sideMenuButton.setTag(ActionType.SIDE_MENU);
            sideMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dispatchAction(v);
                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
                    }
                }
            });

            findViewById(R.id.action_bar_back).setVisibility(GONE);
            View titleAction = findViewById(R.id.action_bar_title_action);
            titleAction.setTag(ActionType.HOME);
            titleAction.setOnClickListener(clickListener);
        }

        setupSearch();
        setupActionMode();

        ViewTreeObserver viewObserver = getViewTreeObserver();

        // Applies the initial search and action mode state once, after the first layout pass
        viewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // Translations use getWidth and getHeight, which are zero before layout, so
                    // the off-screen layouts can only be positioned here.
                    if (searchEnabled) {
                        setSearchMode(searchActive, false);
                    }

                    if (actionModeEnabled) {
                        setActionMode(false);
                    }

                    // Removing the listener makes this run once; left attached, every later layout
                    // pass would reset search and action mode.
                    ApiCompat.removeLayoutListener(getViewTreeObserver(), this);
                } catch (RuntimeException e) {
                    Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
                }
            }
        });
    }

    /**
     * The view must be tagged with an ActionType, or the cast throws ClassCastException.
     */
    private void dispatchAction(View v) {
        if (listener != null) {
            listener.onActionClick((ActionType) v.getTag());
        }
    }

    /**
     * Slides the button down by its own height, then removes it from the actions row when the
     * animation ends.
     */
    private void animateRemove(final View button, boolean animate) {
        Animations.animate(AnimationType.Y_TRANSLATION, button, (float) button.getHeight(), animate, new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    ((LinearLayout) findViewById(R.id.action_bar_actions)).removeView(button);
                } catch (RuntimeException e) {
                    Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
                }
            }

            @Override
            public void onAnimationRepeat(Animator a) {}

            @Override
            public void onAnimationStart(Animator animation) {}
        });
    }

    /**
     * Builds a button with the type's icon and the shared padding, and tags it with the type so
     * setActions can match it on later calls before appending it to the actions row.
     */
    private void addActionButton(ActionType actionType, View.OnClickListener listener) {
        ColoredImageButton actionButton = new ColoredImageButton(getContext());
        actionButton.setImageResource(actionType.getIconRes());
        actionButton.setPadding(getResources().getDimensionPixelSize(R.dimen.action_bar_button_padding));
        actionButton.setTag(actionType);
        actionButton.setOnClickListener(listener);

        ((LinearLayout) findViewById(R.id.action_bar_actions)).addView(actionButton);
    }

    /**
     * With search enabled, wires the start, text, back and submit controls; otherwise hides the
     * start button and the whole search layout.
     */
    private void setupSearch() {
        if (searchEnabled) {
            View searchStart = findViewById(R.id.action_bar_search_start);
            searchStart.setTag(ActionType.SEARCH_START);
            searchStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Search mode is entered before dispatching, so the listener already sees
                        // isSearchActive as true.
                        setSearchMode(true, true);
                        dispatchAction(v);
                        Analytics.logEvent(getContext(), LoggedEvent.START_SEARCH_CLICKED_ON_ACTION_BAR);
                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
                    }
                }
            });

            TextView searchText = (TextView) findViewById(R.id.action_bar_search_text);

            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs on every edit, including the setText(null) from search back, which
                    // leaves searchString empty.
                    try {
                        searchString = ((TextView) findViewById(R.id.action_bar_search_text)).getText().toString();
                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
                    }
                }
            });

            searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                    try {
                        // This accepts either a hardware Enter key press or the IME Done action.
                        // Returning false lets the default editor handling run as well.
                        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                                && event.getAction() == KeyEvent.ACTION_DOWN)
                                || (id == EditorInfo.IME_ACTION_DONE)) {
                            submitSearch();
                        }
                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
                    }

                    return false;
                }
            });

            View searchBack = findViewById(R.id.action_bar_search_back);
            searchBack.setTag(ActionType.SEARCH_BACK);
            searchBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Leaves search mode, clears the field (which resets searchString through
                        // the watcher), then reports SEARCH_BACK.
                        setSearchMode(false, true);
                        ((TextView) findViewById(R.id.action_bar_search_text)).setText(null);
                        dispatchAction(v);
                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
                    }
                }
            });

            View searchButton = findViewById(R.id.action_bar_search);
            searchButton.setTag(ActionType.SEARCH);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Goes through submitSearch so focus and the keyboard are dropped before
                        // SEARCH is reported.
                        submitSearch();
                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
                    }
                }
            });
        } else {
            findViewById(R.id.action_bar_search_start).setVisibility(GONE);
            findViewById(R.id.action_bar_search_layout).setVisibility(GONE);
        }
    }

    /**
     * With action mode enabled, the untagged done button only clears the selection and never
     * reaches the listener, while multi share and delete log the selection size before
     * dispatching; otherwise the action mode layout is hidden.
     */
    private void setupActionMode() {
        if (actionModeEnabled) {
            findViewById(R.id.action_bar_action_mode_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        clearActionMode(true);
                        Analytics.logEvent(getContext(), LoggedEvent.DONE_CLICKED_ON_ACTION_MODE);
                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
                    }
                }
            });

            View multiShare = findViewById(R.id.action_bar_multi_share);
            multiShare.setTag(ActionType.MULTI_SHARE);
            multiShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Analytics.logEventWithValue(getContext(), LoggedEvent.EMAIL_CLICKED_ON_ACTION_MODE, SelectedTalks.count());
                        dispatchAction(v);
                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
                    }
                }
            });

            View multiDelete = findViewById(R.id.action_bar_multi_delete);
            multiDelete.setTag(ActionType.MULTI_DELETE);
            multiDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Analytics.logEventWithValue(getContext(), LoggedEvent.DELETE_CLICKED_ON_ACTION_MODE, SelectedTalks.count());
                        dispatchAction(v);
                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
                    }
                }
            });
        } else {
            findViewById(R.id.action_bar_action_mode_layout).setVisibility(GONE);
        }
    }

    /**
     * Shared by the editor action and the SEARCH button; dispatching with the search button's view
     * means both paths report SEARCH, and the logged label is the current searchString.
     */
    final void submitSearch() {
        findViewById(R.id.action_bar_search_text).clearFocus();
        hideKeyboard();
        dispatchAction(findViewById(R.id.action_bar_search));
        Analytics.logEventWithLabel(getContext(), LoggedEvent.SEARCH_CLICKED_ON_ACTION_BAR, getSearchString());
    }

    /**
     * Focus is requested first so the soft keyboard has the search field as its target.
     */
    private void showKeyboard() {
        TextView searchText = (TextView) findViewById(R.id.action_bar_search_text);

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        searchText.requestFocus();
        imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Clears focus, then hides the soft keyboard through the search field's window token.
     */
    private void hideKeyboard() {
        TextView searchText = (TextView) findViewById(R.id.action_bar_search_text);

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        searchText.clearFocus();
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    private void setAttributes(AttributeSet attrs) {
        // When an attribute is absent, back defaults to off and search and action mode to on; the
        // finally block recycles the TypedArray even if a read throws.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, ZalvoVanStyleable.ZalvoVan, 0, 0);

        try {
            backEnabled = attributes.getBoolean(R.styleable.ZalvoVan_backEnabled, false);
            searchEnabled = attributes.getBoolean(R.styleable.ZalvoVan_searchEnabled, true);
            actionModeEnabled = attributes.getBoolean(R.styleable.ZalvoVan_actionModeEnabled, true);
        } finally {
            attributes.recycle();
        }
    }

    /**
     * Reconciles the actions row with the map and removes each matched entry from it, so the
     * caller's map must be mutable. Example: the row holds EDIT and DELETE, the map has DELETE and
     * ADD; EDIT slides out, DELETE gets the new listener and leaves the map, and only ADD is then
     * added.
     */
    public void setActions(Map<ActionType, OnClickListener> actions, boolean animate) {
        LinearLayout actionsLayout = (LinearLayout) findViewById(R.id.action_bar_actions);

        for (int i = 0; i < actionsLayout.getChildCount(); i++) {
            View button = actionsLayout.getChildAt(i);
            ActionType type = (ActionType) button.getTag();

            if (actions == null || actions.get(type) == null) {
                animateRemove(button, animate);
            } else {
                button.setOnClickListener(actions.get(type));
                actions.remove(type);
            }
        }

        // A null map only clears the row, leaving nothing to add.
        if (actions == null) {
            return;
        }

        for (Map.Entry<ActionType, OnClickListener> action : actions.entrySet()) {
            addActionButton(action.getKey(), action.getValue());

            // After each addition the whole row is pushed down by the bar height and slid back to
            // 0, so new buttons enter together with the kept ones.
            actionsLayout.setTranslationY(getResources().getDimensionPixelSize(R.dimen.action_bar_height));

            Animations.animate(AnimationType.Y_TRANSLATION, actionsLayout, 0f, animate, null);
        }
    }

    /**
     * Empties the shared selection first, so setActionMode sees a count of 0 and restores the
     * normal bar.
     */
    public void clearActionMode(boolean animate) {
        SelectedTalks.clearSelection();
        setActionMode(animate);
    }

    /**
     * Shows or hides the keyboard, then slides the two layouts horizontally. Example: with a bar
     * width of 360, entering moves the bar to -360 and the search layout to 0; leaving moves the
     * bar to 0 and the search layout to 360.
     */
    public void setSearchMode(boolean toSearchMode, boolean animate) {
        View actionBarLayout = findViewById(R.id.action_bar_layout);
        View searchBarLayout = findViewById(R.id.action_bar_search_layout);

        if (toSearchMode) {
            showKeyboard();

            Animations.animate(
                    AnimationType.X_TRANSLATION, actionBarLayout, (float) -actionBarLayout.getWidth(), true, null);

            Animations.animate(AnimationType.X_TRANSLATION, searchBarLayout, 0f, true, null);
        } else {
            hideKeyboard();

            Animations.animate(AnimationType.X_TRANSLATION, actionBarLayout, 0f, true, null);

            Animations.animate(
                    AnimationType.X_TRANSLATION,
                    searchBarLayout,
                    (float) actionBarLayout.getWidth(),
                    true,
                    null);
        }

        this.searchActive = toSearchMode;
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    /**
     * Reflects the shared SelectedTalks count, not any state held by this view.
     */
    public boolean hasSelection() {
        return SelectedTalks.count() > 0;
    }

    /**
     * Null before any edit or setSearchString call.
     */
    public String getSearchString() {
        return searchString;
    }

    /**
     * Updates the label to the count plus the action_mode_selected string, e.g. "3 " followed by
     * it. With a selection the bar moves up by its height and the action mode layout to 0; with
     * none the bar returns to 0 and the action mode layout sits one bar height below.
     */
    public void setActionMode(boolean animate) {
        ((TextView) findViewById(R.id.action_bar_action_mode_selected))
                .setText(SelectedTalks.count() + " " + getContext().getString(R.string.action_mode_selected));

        View actionBarLayout = findViewById(R.id.action_bar_layout);
        View actionModeLayout = findViewById(R.id.action_bar_action_mode_layout);

        if (hasSelection()) {
            Animations.animate(
                    AnimationType.Y_TRANSLATION, actionBarLayout, (float) -actionBarLayout.getHeight(), true, null);

            Animations.animate(AnimationType.Y_TRANSLATION, actionModeLayout, 0f, true, null);
        } else {
            Animations.animate(AnimationType.Y_TRANSLATION, actionBarLayout, 0f, true, null);

            Animations.animate(
                    AnimationType.Y_TRANSLATION,
                    actionModeLayout,
                    (float) actionBarLayout.getHeight(),
                    true,
                    null
            );
        }
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Setting the text also fires the TextWatcher, which stores the same value again from the
     * field.
     */
    public void setSearchString(String str) {
        searchString = str;
        ((TextView) findViewById(R.id.action_bar_search_text)).setText(str);
    }

    /**
     * -1 shows the logo and app name and makes the title dispatch HOME; any other value is a
     * string resource shown without the logo, with the title's click listener removed.
     */
    public void setTitle(int res) {
        if (res == -1) {
            findViewById(R.id.action_bar_logo).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.action_bar_title)).setText(R.string.app_name);
            findViewById(R.id.action_bar_title_action).setOnClickListener(clickListener);
        } else {
            findViewById(R.id.action_bar_logo).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.action_bar_title)).setText(res);
            findViewById(R.id.action_bar_title_action).setOnClickListener(null);
        }
    }
}
