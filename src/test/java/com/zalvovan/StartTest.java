/*
 * Drives the main screen under Robolectric through an AppHost: each test starts MainActivity, acts
 * on its record control or sends a message to RecorderService, lets the queued work run with
 * host.run() or by idling the main looper, and then reads the views. The state label follows a
 * status message sent to the service, a tap on the control goes off the record and flips the
 * action label, the off-record clock stops changing once its view is removed, and a recreated
 * activity leaves a single status receiver. The host is stopped after every test.
 */
package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.MainActivity;
import com.zalvovan.gui.RecorderBroadcastReceiver;
import com.zalvovan.gui.custom_view.RecordControlView;
import com.zalvovan.recorder.common.RecorderMessage;
import com.zalvovan.recorder.service.RecorderService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own host and
     * shares no started activity or service with another.
     */
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Reads a TextView's text by view id; an id naming some other kind of view makes the cast
     * throw and the test fail.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void recordControlShowsTheStateRecorderServiceBroadcasts() {
        MainActivity activity = host.startMain().get();
        assertEquals(activity.getString(R.string.recorder_state_ready), text(activity, R.id.record_control_state));

        // The message type is sent as the enum's ordinal and the status as the string OFF, each
        // under an extra key taken from string resources.
        Intent intent = new Intent(activity, RecorderService.class)
                .putExtra(activity.getString(R.string.extra_recorder_service_message_type),
                        RecorderMessage.SET_RECORDER_STATUS.ordinal())
                .putExtra(activity.getString(R.string.extra_recorder_service_message_string_value), "OFF");
        activity.startService(intent);
        // host.run() lets the service handle the intent before the two labels are read; reading
        // them straight after startService would still see the ready state.
        host.run();
        assertEquals(activity.getString(R.string.recorder_state_off), text(activity, R.id.record_control_state));
        assertEquals(activity.getString(R.string.recorder_state_off_desc), text(activity, R.id.record_control_state_desc));
    }

    @Test
    public void theOffRecordClockStopsWhenItsViewIsTakenOut() throws InterruptedException {
        MainActivity activity = host.startMain().get();
        // The tap goes off the record, which starts the clock that the state description shows.
        activity.findViewById(R.id.record_control_action).performClick();
        host.run();
        View control = activity.findViewById(R.id.record_control_action);
        // Walks up the parents from the action button until it reaches the enclosing
        // RecordControlView, whose parent is then asked to remove it.
        while (!(control instanceof RecordControlView)) {
            control = (View) control.getParent();
        }
        TextView clock = control.findViewById(R.id.record_control_state_desc);
        ((ViewGroup) control.getParent()).removeView(control);
        // Idling right after the removal lets any update already posted run, so the text read next
        // is the value the clock had when its view left.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = clock.getText().toString();
        // Sleeps two and a half seconds of real time, then idles again; a clock still running
        // would have had time to post a new value, which would break the equality.
        Thread.sleep(2_500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, clock.getText().toString());
    }

    @Test
    public void aRecreatedActivityLeavesOneStatusReceiver() {
        // recreate() destroys the activity and builds a new one; a receiver the first instance
        // left registered would add to the count below.
        host.startMain().recreate();
        host.run();
        int receivers = 0;
        // Each wrapper is one registration, so a receiver registered under two filters counts
        // twice.
        for (ShadowApplication.Wrapper wrapper : shadowOf(host.app).getRegisteredReceivers()) {
            receivers += wrapper.broadcastReceiver instanceof RecorderBroadcastReceiver ? 1 : 0;
        }
        // One receiver, registered under its two filters.
        assertEquals(2, receivers);
    }

    @Test
    public void tapOnTheRecordControlGoesOffTheRecord() {
        MainActivity activity = host.startMain().get();
        // Before any tap the action label offers to go off the record.
        assertEquals(activity.getString(R.string.recorder_action_off), text(activity, R.id.record_control_action_text));

        activity.findViewById(R.id.record_control_action).performClick();
        // host.run() drains the work the tap queued before the state and action labels are
        // checked.
        host.run();
        assertEquals(activity.getString(R.string.recorder_state_off), text(activity, R.id.record_control_state));
        assertEquals(activity.getString(R.string.recorder_action_on), text(activity, R.id.record_control_action_text));
    }
}
