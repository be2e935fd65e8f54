package com.zalvovan.util.phone_call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zalvovan.autorecorder.R;
import com.zalvovan.player.PlayerService;
import com.zalvovan.recorder.common.RecorderMessage;
import com.zalvovan.recorder.service.RecorderService;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

/**
 * Follows the phone's call state across receiver instances. On each change it tells
 * RecorderService whether a call is on (CALL_ONGOING, with the number) and PlayerService the
 * new CallState.
 */
public class PhoneCallBroadcastReceiver extends BroadcastReceiver {

    private static CallState callState = CallState.UNINITIALIZED;
    private static String phoneNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Analytics.init(context);
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                // The number comes first; the call starts with the off-hook state that follows.
                phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            } else {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                if (number != null) {
                    phoneNumber = number;
                }
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    changeState(context, TelephonyManager.CALL_STATE_RINGING);
                } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                    changeState(context, TelephonyManager.CALL_STATE_OFFHOOK);
                } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                    changeState(context, TelephonyManager.CALL_STATE_IDLE);
                }
            }
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(context, Category.RECORDER_ERROR, e);
        }
    }

    /**
     * Reads the phone's current call state, so that a service created during a call learns of
     * it.
     */
    public static void handleCallState(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        changeState(context, manager.getCallState());
    }

    /**
     * Moves the call state along; the same state again changes nothing, and ringing during a
     * call is logged as unexpected.
     */
    private static synchronized void changeState(Context context, int telephonyState) {
        CallState newState;
        switch (telephonyState) {
            case TelephonyManager.CALL_STATE_RINGING:
                newState = isCallOn() ? null : CallState.INCOMING_RINGING;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                newState = isCallOn() ? callState : CallState.INCOMING_RINGING.equals(callState)
                        ? CallState.INCOMING_STARTED : CallState.OUTGOING_STARTED;
                break;
            default:
                newState = CallState.IDLE;
                break;
        }
        if (newState == null) {
            Analytics.logEventWithLabel(context, LoggedEvent.UNEXPECTED_STATE_ON_PHONE_CALL,
                    callState.name() + " " + telephonyState);
            return;
        }
        if (newState.equals(callState)) {
            return;
        }
        // The first state read when no call was on changes nothing for the services.
        boolean silent = CallState.UNINITIALIZED.equals(callState) && CallState.IDLE.equals(newState);
        callState = newState;
        if (silent) {
            return;
        }
        Intent recorderIntent = new Intent(context, RecorderService.class);
        recorderIntent.putExtra(context.getString(R.string.extra_recorder_service_message_type),
                RecorderMessage.CALL_ONGOING.ordinal());
        recorderIntent.putExtra(context.getString(R.string.extra_recorder_service_message_boolean_value), isCallOn());
        recorderIntent.putExtra(context.getString(R.string.extra_recorder_service_message_string_value), phoneNumber);
        context.startService(recorderIntent);

        Intent playerIntent = new Intent(context, PlayerService.class);
        playerIntent.putExtra(context.getString(R.string.extra_player_service_phone_state), callState.name());
        context.startService(playerIntent);

        if (CallState.IDLE.equals(callState)) {
            phoneNumber = null;
        }
    }

    private static boolean isCallOn() {
        return CallState.INCOMING_STARTED.equals(callState) || CallState.OUTGOING_STARTED.equals(callState);
    }
}
