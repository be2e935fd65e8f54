/*
 * Shows the recorder service's status as a card whose colours, icon, titles and action button
 * follow a RecorderState. It also has a speech circle sized by voice activity and a running clock
 * for states without a fixed description. Tapping the action button sends the service the next
 * state, or, when there is none, asks it to record all audio sources; the matching preference is
 * written first. The host pushes status through updateState and activity levels through setVad. A
 * java.util.Timer drives the clock on its own thread and posts each tick to the handler.
 */
package com.zalvovan.gui.custom_view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.custom_view.colored_view.ShapeStyle;
import com.zalvovan.recorder.common.AudioSourceOption;
import com.zalvovan.recorder.common.RecorderMessage;
import com.zalvovan.recorder.common.RecorderState;
import com.zalvovan.recorder.service.RecorderService;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.DateUtil;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Customized view for automatic recording services, including visualisation of service status and ability to change the status.
 */
public class RecordControlView extends FrameLayout {

    /**
     * The state on screen; it is null only until init's first updateState.
     */
    RecorderState state;
    /**
     * Created in init, so clock ticks run on the thread that built the view.
     */
    Handler handler;
    /**
     * +1 counts the clock up, -1 counts it down.
     */
    int timerDirection;
    /**
     * Milliseconds shown by the clock; updateState sets it and each tick moves it by one second.
     */
    long elapsed;
    /**
     * At most one live timer; updateState cancels it on each real change and onDetachedFromWindow
     * cancels it on detach.
     */
    private Timer ticker;
    /**
     * Epoch milliseconds when the current state began; it is part of the change check in
     * updateState.
     */
    private long stateTime;


    /**
     * Constructs and initializes the GUI view.
     *
     * @param context Context
     */
    public RecordControlView(Context context) {
        super(context);
        init();
    }

    /**
     * Constructs and initializes the view with attributes and styles.
     *
     * @param context  Context
     * @param attrs    Attributes
     * @param defStyle Default style
     */
    public RecordControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inits GUI view.
     * Includes required UI fetching and formatting, such as colours and layout.
     */
    private void init() {
        handler = new Handler();
        addView(inflate(getContext(), R.layout.view_record_control, null));

        // Gives the speech circle an oval background, which updateState later tints with the state
        // colour.
        ApiCompat.setViewBackground(findViewById(R.id.record_control_speech), ShapeStyle.OVAL.createDefaultDrawable(getContext()));

        View actionView = findViewById(R.id.record_control_action);
        ApiCompat.setViewBackground(actionView, ShapeStyle.NONE.createDefaultDrawable(getContext()));

        // Sets click listener to control GUI view and to update recorder status.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final SharedPreferences.Editor editor = getContext().getSharedPreferences(getContext()
                            .getString(R.string.shared_preferences), Context.MODE_MULTI_PROCESS).edit();
                    final Intent intent = new Intent(getContext(), RecorderService.class);
                    // Reads the field at click time, so the tap acts on the last state passed to
                    // updateState.
                    final RecorderState nextState = state.nextState();
                    if (nextState != null) {
                        if (RecorderState.READY.equals(nextState)) {
                            // Moving to READY stores the active flag as true, which init reads to
                            // choose READY over OFF.
                            editor.putBoolean(getContext().getString(R.string.pref_key_active), true).commit();
                        }
                        intent.putExtra(getContext().getString(R.string.extra_recorder_service_message_type), RecorderMessage.SET_RECORDER_STATUS.ordinal());
                        intent.putExtra(getContext().getString(R.string.extra_recorder_service_message_string_value), nextState.name());
                    } else {
                        // With no next state, the fallback widens recording to all audio sources,
                        // which is stored and sent to the service.
                        final String sources = AudioSourceOption.ALL.name();
                        editor.putString(getContext().getString(R.string.pref_key_audio_sources), sources).commit();
                        intent.putExtra(getContext().getString(R.string.extra_recorder_service_message_type), RecorderMessage.SET_AUDIO_SOURCES.ordinal());
                        intent.putExtra(getContext().getString(R.string.extra_recorder_service_message_string_value), sources);
                    }
                    // The click only sends the request; the view does not change until updateState
                    // is called again.
                    getContext().startService(intent);
                    // Logs the state the tap was made from, not the one requested.
                    Analytics.logEventWithLabel(getContext(), LoggedEvent.ACTION_CLICKED_ON_RECORD_CONTROL, state.name());
                } catch (RuntimeException e) {
                    Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
                }
            }
        });

        RecorderState recordState = RecorderState.READY;
        final SharedPreferences preferences = getContext().getSharedPreferences(getContext().getString(R.string.shared_preferences), Context.MODE_MULTI_PROCESS);
        // A missing flag counts as active, so with no stored value the view starts in READY.
        if (!preferences.getBoolean(getContext().getString(R.string.pref_key_active), true)) {
            recordState = RecorderState.OFF;
        }
        // Uses now as the state time; this first call always passes the check in updateState
        // because state is still null.
        updateState(recordState, System.currentTimeMillis());
    }

    /**
     * Update GUI view elements with new state and state time.
     *
     * @param state     Recording service status
     * @param stateTime Status update time
     */
    public void updateState(final RecorderState state, final long stateTime) {
        // Redraws only for a new state or a new state time; repeating the same pair does nothing,
        // so the running clock is not restarted.
        if (this.state == null || !this.state.equals(state) || this.stateTime != stateTime) {
            if (ticker != null) {
                // Stops the old clock before any new one starts, so two timers never write to the
                // label.
                ticker.cancel();
            }
            this.state = state;
            this.stateTime = stateTime;
            findViewById(R.id.record_control_layout).setBackgroundResource(this.state.getBackgroundResId());
            findViewById(R.id.record_control_speech).getBackground().setColorFilter(
                    new PorterDuffColorFilter(ApiCompat.getColorCompat(getContext(), this.state.getColorResId()), PorterDuff.Mode.MULTIPLY));
            findViewById(R.id.record_control_icon).setBackgroundResource(this.state.getIconResId());
            ((TextView) findViewById(R.id.record_control_state)).setText(this.state.getTitleResId());

            int resId = this.state.getDescriptionResId();
            // -1 marks a state with no fixed description; its label shows a live clock instead.
            if (resId != -1) {
                ((TextView) findViewById(R.id.record_control_state_desc)).setText(resId);
            } else {
                // Counts from the real state time, so a rebuilt view resumes the clock at the
                // right value.
                elapsed = System.currentTimeMillis() - this.stateTime;
                timerDirection = 1;
                if (RecorderState.OFF_RECORD.equals(this.state)) {
                    // Off-record state counts down from the configured number of minutes
                    int recordTimer = getContext().getSharedPreferences(getContext().getString(R.string.shared_preferences),
                            Context.MODE_MULTI_PROCESS).getInt(getContext().getString(R.string.pref_key_off_record_timer), 30);
                    // For example, the default 30 minutes and 10 s since the state began give
                    // 1,800,000 - 10,000 = 1,790,000 ms left.
                    elapsed = (recordTimer * 60000) - elapsed;
                    timerDirection = -1;
                }
                ticker = new Timer();
                ticker.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The Timer runs on a background thread; the post moves each tick onto the
                        // handler's thread before the TextView is touched.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The first tick runs at once and already adds one step, so
                                    // the first value shown is one second past the computed
                                    // elapsed time.
                                    elapsed = elapsed + (timerDirection * 1000);
                                    ((TextView) findViewById(R.id.record_control_state_desc)).setText(DateUtil.formatTime(elapsed, true));
                                } catch (RuntimeException e) {
                                    Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
                                }
                            }
                        });
                    }
                }, 0, 1000);
            }

            findViewById(R.id.record_control_action_icon).setBackgroundResource(this.state.getActionIconResId());
            View speechView = findViewById(R.id.record_control_speech);
            if (this.state.hasSource()) {
                speechView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the circle's space in the layout.
                speechView.setVisibility(View.INVISIBLE);
            }
            ((TextView) findViewById(R.id.record_control_action_text)).setText(this.state.getActionTextResId());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // The view is taken out only when its activity goes, so the clock stops for good.
            if (ticker != null) {
                ticker.cancel();
            }
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Sets voice activity detection value
     * @param vad Voice activity detection value
     */
    public void setVad(final double vad) {
        final int min = getResources().getDimensionPixelSize(R.dimen.record_control_speech_min_size);
        final int max = getResources().getDimensionPixelSize(R.dimen.record_control_speech_max_size);

        // Scales by the square root: vad 0 gives min and 1 gives max. For example, min 40, max 120
        // and vad 0.25 give 40 + 80 * 0.5 = 80 px.
        final int increase = (int) ((max - min) * Math.sqrt(vad));

        final View view = findViewById(R.id.record_control_speech);
        final FrameLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.width = min + increase;
        params.height = min + increase;

        // Setting the params again makes the circle lay out again at its new size.
        view.setLayoutParams(params);
    }
}
