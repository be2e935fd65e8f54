package com.zalvovan.util.phone_call;

/**
 * The states of a phone call as PhoneCallBroadcastReceiver follows them.
 */
public enum CallState {
    UNINITIALIZED,
    INCOMING_RINGING,
    INCOMING_STARTED,
    OUTGOING_STARTED,
    IDLE
}
