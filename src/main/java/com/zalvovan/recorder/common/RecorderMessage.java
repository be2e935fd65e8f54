package com.zalvovan.recorder.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.zalvovan.autorecorder.R;

/**
 * Message.what carries the ordinal, and start intents carry it too, so constant order is shared
 * with every sender and with RecorderMessageHandler.
 */
public enum RecorderMessage {
    SET_RECORDER_STATUS, SET_AUDIO_SOURCES,
    DELETE_TALK, KEEP_AUDIO, CALL_ONGOING, BATTERY_LOW,
    RECORDER_STATUS, RECORDER_VAD
    ;

    private Message buildMessage(Bundle bundle) {
        // Pooled message with no target; arg1 and arg2 are unused.
        Message msg = Message.obtain(null, ordinal(), 0, 0);
        msg.setData(bundle);
        return msg;
    }

    public Message createMessage(Context context, double doubleValue) {
        return createMessage(context, false, null, 0, doubleValue, null);
    }

    public Message createMessage(Context context, String stringValue, long longValue, String talkId) {
        return createMessage(context, false, stringValue, longValue, 0, talkId);
    }

    public Message createMessage(Context context, boolean booleanValue, String stringValue) {
        return createMessage(context, booleanValue, stringValue, 0, 0, null);
    }

    /**
     * Every key is always written, so receivers see these defaults (false, null, 0) rather than
     * absent keys.
     */
    public Message createMessage(Context context, boolean booleanValue, String stringValue,
                                 long longValue, double doubleValue, String talkId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(context.getString(R.string.extra_recorder_service_message_boolean_value), booleanValue);
        bundle.putString(context.getString(R.string.extra_recorder_service_message_string_value), stringValue);
        bundle.putLong(context.getString(R.string.extra_recorder_service_message_long_value), longValue);
        bundle.putDouble(context.getString(R.string.extra_recorder_service_message_double_value), doubleValue);
        bundle.putString(context.getString(R.string.extra_recorder_service_message_talk_id), talkId);
        return buildMessage(bundle);
    }
}
