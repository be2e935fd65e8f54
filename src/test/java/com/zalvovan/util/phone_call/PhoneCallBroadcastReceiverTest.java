/*
 * Checks how a phone state broadcast is relayed to the recorder and player services. phoneState
 * broadcasts the state with a fixed incoming number, then takes the two started services in order,
 * recorder first and player second. It reduces what each was told to "boolean number / player
 * state". The test walks one incoming call through ringing, off-hook and idle.
 */
package com.zalvovan.util.phone_call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zalvovan.AppHost;
import com.zalvovan.autorecorder.R;
import com.zalvovan.player.PlayerService;
import com.zalvovan.recorder.common.RecorderMessage;
import com.zalvovan.recorder.service.RecorderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Broadcasts the phone state and returns what the services were told: "call number / state". */
    private String phoneState(String state) {
        new AppHost().broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
        // The started-service queue is read from the shared application, so the order of these two
        // calls must match the order in which the services were started.
        Intent recorder = shadowOf(app).getNextStartedService();
        Intent player = shadowOf(app).getNextStartedService();
        assertEquals(RecorderService.class.getName(), recorder.getComponent().getClassName());
        assertEquals(RecorderMessage.CALL_ONGOING.ordinal(),
                recorder.getIntExtra(app.getString(R.string.extra_recorder_service_message_type), -1));
        assertEquals(PlayerService.class.getName(), player.getComponent().getClassName());
        // The recorder's boolean is true only while off-hook, and the number is passed in every
        // state.
        return recorder.getBooleanExtra(app.getString(R.string.extra_recorder_service_message_boolean_value), false)
                + " " + recorder.getStringExtra(app.getString(R.string.extra_recorder_service_message_string_value))
                + " / " + player.getStringExtra(app.getString(R.string.extra_player_service_phone_state));
    }

    @Test
    public void incomingCallStartsAndEndsTheCallForTheServices() {
        // Ringing does not yet start a call for the recorder, which gets false, while the player
        // is told INCOMING_RINGING.
        assertEquals("false 5551234 / INCOMING_RINGING", phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        assertEquals("true 5551234 / INCOMING_STARTED", phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        assertEquals("false 5551234 / IDLE", phoneState(TelephonyManager.EXTRA_STATE_IDLE));
    }
}
