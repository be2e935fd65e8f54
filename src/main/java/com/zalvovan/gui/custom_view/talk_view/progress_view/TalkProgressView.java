/*
 * Shows a playback clock and slider for a talk and advances them itself while playing. start arms
 * a Timer that every 100 ms posts to a Handler, which redraws the time label and slider and then
 * adds 100 ms to position. Drags on the inner TalkSlider pause the ticking but keep the playing
 * flag, so ending the drag resumes it; both seek events are forwarded to the listener set through
 * setOnCurrentPositionChangeListener.
 */
package com.zalvovan.gui.custom_view.talk_view.progress_view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvovan.autorecorder.R;
import com.zalvovan.util.DateUtil;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

import java.util.Timer;
import java.util.TimerTask;

public class TalkProgressView extends FrameLayout {
	
	private Timer timer;
	TalkProgressListener listener;

	boolean playing;
	long position;
	Handler handler;

    public TalkProgressView(Context context) {
        super(context);
        initViews();
    }
    
	public TalkProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initViews();
	}
	
	public TalkProgressView(Context context, AttributeSet attrs, int def) {
		super(context, attrs, def);
        initViews();
	}

	
	/**
	 * keepAlive restarts ticking even when playing is already set, as after a seek; without it, a
	 * second start while playing is ignored rather than arming another timer.
	 */
	final void startTimer(boolean keepAlive) {
		
		if (keepAlive || !playing) {
			
			playing = true;
			timer = new Timer();

			// Timer tasks run off the main thread, so each tick hands its view work to the
			// Handler.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							
							// The label shows position before it grows, e.g. from 0 the tenth tick
							// shows 900 ms and leaves position at 1000.
							try {
								updateViews();
								position += 100;
							}
							catch (RuntimeException e) {
								Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
							}
						}
					});
				}
			}, 0, 100);
		}
	}
	
	/**
	 * keepAlive true halts ticking but leaves playing set, which is how onSeekEnded knows to
	 * restart.
	 */
	final void stopTimer(boolean keepAlive) {
			if (timer != null)
				timer.cancel();
			if (! keepAlive)
				playing = false;
	}
	
	private void initViews() {
        addView(inflate(getContext(), R.layout.view_talk_progress, null));

		((TalkSlider) findViewById(R.id.talk_progress_slider))
				.setOnCurrentPositionChangeListener(new TalkProgressListener() {
			@Override
			public void onSeekEnded(long position) {
				try {
					setCurrentPosition(position);

					if (playing)
						startTimer(true);

					if (listener != null)
						listener.onSeekEnded(position);
				}
				catch (RuntimeException e) {
					Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
				}
			}

			@Override
			public void onSeeking(long position) {
				try {
					setCurrentPosition(position);

					stopTimer(true);

					if (listener != null)
						listener.onSeeking(position);
				}
				catch (RuntimeException e) {
					Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
				}
			}
		});
		// The no-argument Handler binds to the looper of the thread that builds the view, where
		// tick work then runs.
		handler = new Handler();
    }


	final void updateViews() {

		TextView currentTime = (TextView) findViewById(R.id.talk_progress_current_time);

		// A negative position shows the placeholder string instead of a clock.
		if (position >= 0)
			currentTime.setText(DateUtil.formatTime(position, true));
		else
			currentTime.setText(R.string.content_talk_view_time_string);

		((TalkSlider) findViewById(R.id.talk_progress_slider)).setCurrentPosition(position);
	}
	
	
	public void start() {
		startTimer(false);
	}
	
	public void stop() {
		stopTimer(false);
	}

	
	// ----------
	// Accessors:
	// ----------

	/**
	 * Sets label and current position of player slider at once.
	 *
	 */
	public void setCurrentPosition(long mSec) {
		position = mSec;
		updateViews();
	}
	
	public void setDuration(long mSec) {

        TextView duration = (TextView) findViewById(R.id.talk_progress_duration);

        // Zero duration shows the placeholder; the slider then hides its thumb and ignores
        // touches.
        if (mSec != 0)
            duration.setText(DateUtil.formatTime(mSec, true));
        else
            duration.setText(R.string.content_talk_view_time_string);

        ((TalkSlider) findViewById(R.id.talk_progress_slider)).setDuration(mSec);
    }
	
	public void setOnCurrentPositionChangeListener(TalkProgressListener listener) {
		this.listener = listener;
	}

}
