/*
 * Turns broadcasts from the recorder into calls on MainActivity. The intent action names a
 * RecorderMessage constant, and extras, keyed by names read from string resources, carry the
 * state, elapsed time and talk id, or the audio level. Any RuntimeException, including one for an
 * unknown action or state name, is logged to Analytics instead of escaping onReceive.
 */
package com.zalvovan.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvovan.autorecorder.R;
import com.zalvovan.recorder.common.RecorderMessage;
import com.zalvovan.recorder.common.RecorderState;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

public class RecorderBroadcastReceiver extends BroadcastReceiver
{
	private MainActivity activity;
	
	
	public RecorderBroadcastReceiver(MainActivity activity)
	{
		this.activity = activity;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			
			Analytics.init(context);
			
			
			String actionName = intent.getAction();
			// valueOf throws IllegalArgumentException for an action with no matching constant and
			// NullPointerException for a null action; the catch below logs both.
			RecorderMessage message = RecorderMessage.valueOf(actionName);
			
			
			switch(message)
			{
			
			case RECORDER_STATUS :
				
				String stateName = intent.getStringExtra(context.getString(R.string.extra_recorder_service_message_string_value));
				RecorderState state = RecorderState.valueOf(stateName);
				// Defaults to 0 when the extra is missing.
				long recordTime = intent.getLongExtra(context.getString(R.string.extra_recorder_service_message_long_value), 0);
				
				String talkId = intent.getStringExtra(context.getString(R.string.extra_recorder_service_message_talk_id));
				
				activity.updateRecordingState(state, recordTime, talkId);
				break;
			
				
			case RECORDER_VAD : 
				
				double level = intent.getDoubleExtra(context.getString(R.string.extra_recorder_service_message_double_value), 0);
				activity.dispatchAudioLevel(level);
				break;
				
			}
			
			
		}
		catch(RuntimeException ex)
		{
			Analytics.logException(context, Category.GUI_ERROR, ex);
		}
	}

}
