/*
 * Draws a horizontal track with a round thumb and maps touches along it to a time in milliseconds.
 * Position and duration come in through the setters, positionToX turns the position into the
 * thumb's x, and xToPosition turns a touch's x back into a clamped time reported to the listener
 * as seeking on down or move and as ended on up or cancel. A duration of zero disables touch
 * handling and draws the thumb fully transparent.
 */
package com.zalvovan.gui.custom_view.talk_view.progress_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvovan.autorecorder.R;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

public class TalkSlider extends View {
	
	private Paint paint;
	private long position;
	private long duration;
	private TalkProgressListener listener;

	public TalkSlider(Context context) {
		super(context);
		initPaint();
	}

	public TalkSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
    }
	
	public TalkSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	/**
	 * Converts time position to coordinate on screen X-axis.
	 */
	private float positionToX(long mSec) {
		// The track spans the width minus padding on each side, and a zero duration divides by 100
		// instead. With width 220, padding 10 and duration 60000, position 30000 gives 200 * 30000
		// / 60000 + 10 = 110, in whole pixels since the math is long.
		int padding = getResources().getDimensionPixelSize(R.dimen.talk_slider_padding);
		long currentDuration = (duration == 0) ? 100 : duration;
		
		return (getWidth() - padding * 2) * mSec / currentDuration + padding;
	}
	
	private long xToPosition(float x) {
		
		int padding = getResources().getDimensionPixelSize(R.dimen.talk_slider_padding);
		long currentDuration = (duration == 0) ? 100 : duration;
		long mSec = Math.round(( (x - padding) * currentDuration) / (getWidth() - padding * 2));
		
		// Touches beyond the padded ends clamp to 0 or to the duration, so x = 5 with padding 10
		// yields 0.
		mSec = (mSec >= 0) ? mSec : 0;
		mSec = (mSec <= currentDuration) ? mSec : currentDuration;
		
		return mSec;
	}
	
	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		try {
			canvas.save();
			
			if (duration == -1) {
				// Ongoing talk
			}
			else {
				// Finished talk
			}
			
			float lineY = getHeight() / 2f;
			paint.setColor(ApiCompat.getColorCompat(getContext(), R.color.material_gray));
			paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.talk_slider_line_width));
			canvas.drawLine(getResources().getDimensionPixelSize(R.dimen.talk_slider_padding), lineY,
					getWidth() - getResources().getDimensionPixelSize(R.dimen.talk_slider_padding), lineY,
					paint);
			
			float currentX = positionToX(position);
			paint.setColor(ApiCompat.getColorCompat(getContext(), R.color.material_blue));
			
			// setColor runs on each draw and replaces the alpha, so the transparent thumb lasts
			// only while duration stays zero.
			if (duration == 0)
				paint.setAlpha(0);
			
			canvas.drawCircle(currentX, lineY, getResources().getDimensionPixelSize(R.dimen.talk_slider_thumb_size), paint);
			
			canvas.restore();
		}
		catch (RuntimeException e) {
			Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean result = false;

		try {
			// While duration is zero every event returns false and the listener hears nothing.
			if (duration != 0) {
				long time = xToPosition(event.getX());
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						setCurrentPosition(time);
						if (listener != null)
							listener.onSeeking(time);
						result = true;
						break;
					// Up does not store the time here; the thumb moves only if the listener sets
					// it back, as TalkProgressView does.
					case MotionEvent.ACTION_UP:
						performClick();
						if (listener != null)
							listener.onSeekEnded(time);
						result = true;
						break;
					case MotionEvent.ACTION_CANCEL:
						// A parent took the drag over: the seek ends where the slider was last moved.
						if (listener != null)
							listener.onSeekEnded(position);
						result = true;
						break;
				}
			}
		}
		catch (RuntimeException e) {
			Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
		}

		return result;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	// --------
	// Setters:
	// --------
	/*
	Methods must be  invoked in main (ui) thread only!
	 */

	public void setCurrentPosition(long mSec) {
		position = mSec;
		// invalidate schedules onDraw so the thumb redraws at the new position.
		requestLayout();
		invalidate();
	}

	public void setDuration(long mSec) {
		duration = mSec;
		requestLayout();
		invalidate();
	}
	
	public void setOnCurrentPositionChangeListener(TalkProgressListener l) {
		listener = l;
	}
}
