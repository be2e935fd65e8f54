/*
 * Drives the recorder service end to end under Robolectric, with the capture sources replaced by a
 * scripted audio source. setUp makes every AudioRecord read return a speech frame while
 * speechFrames is above zero and silence afterwards. It also collects each RECORDER_STATUS and
 * RECORDER_VAD broadcast into states and levels. Tests start the service with startService or send
 * it commands with command, then block in awaitState until the wanted status appears. Finally they
 * inspect the talk rows, files, notifications and alarms the service left.
 */
package com.zalvovan.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Messenger;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvovan.AppHost;
import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.dao.TalkUpdater;
import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.ContentUri;
import com.zalvovan.content_provider.schema.TalkSource;
import com.zalvovan.recorder.common.OffRecordAlarmBroadcastReceiver;
import com.zalvovan.recorder.common.RecorderMessage;
import com.zalvovan.recorder.service.RecorderService;
import com.zalvovan.recorder.service.RecorderServiceAlarm;
import com.zalvovan.util.AudioFormat;
import com.zalvovan.util.NativeUtil;
import com.zalvovan.util.notification.NotificationBroadcastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    private final AppHost host = new AppHost();
    private final Context context = host.app;
    /** Speech frames the audio sources give before silence. */
    private final AtomicInteger speechFrames = new AtomicInteger();
    /** Capture sources whose reads fail. */
    private final Set<Integer> failingSources = new HashSet<>();
    /**
     * Sources that returned at least one frame, so tests can tell which capture source the service
     * moved on to, or whether it still reads at all.
     */
    private final Set<Integer> readSources = new HashSet<>();
    /** "STATE talkId" of each RECORDER_STATUS broadcast, and each VAD level. */
    private final List<String> states = new ArrayList<>();
    private final List<Double> levels = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // A failing source returns the AudioRecord error code instead of a byte count,
                // which is how the call test forces the service past VOICE_CALL and VOICE_UPLINK.
                if (failingSources.contains(record.getAudioSource())) {
                    return AudioRecord.ERROR_INVALID_OPERATION;
                }
                readSources.add(record.getAudioSource());
                // getAndDecrement keeps counting below zero, so once speech runs out the counter
                // goes negative; tests watch for that to know silence has been delivered.
                boolean speech = speechFrames.getAndDecrement() > 0;
                // Fills the buffer with 16-bit little-endian samples: a sine of amplitude 8000 for
                // speech, zeros for silence. There are size / 2 samples because each takes two
                // bytes.
                for (int i = 0; i < size / 2; i++) {
                    short sample = speech ? (short) (8000 * Math.sin(i * 0.35)) : 0;
                    data[offset + 2 * i] = (byte) sample;
                    data[offset + 2 * i + 1] = (byte) (sample >> 8);
                }
                // Speech reads return after 2 ms so speech passes quickly, while silence is paced
                // at 20 ms per read.
                sleep(speech ? 2 : 20);
                return size;
            }
        });
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (RecorderMessage.RECORDER_VAD.name().equals(intent.getAction())) {
                    // -1 is the default when the extra is missing, which the 0 to 1 range check in
                    // the first test would reject.
                    levels.add(intent.getDoubleExtra(c.getString(R.string.extra_recorder_service_message_double_value), -1));
                } else {
                    // A missing talk id is concatenated as the text "null", which is why tests
                    // compare the talk id of READY or OFF_TALK with "null".
                    states.add(intent.getStringExtra(c.getString(R.string.extra_recorder_service_message_string_value))
                            + " " + intent.getStringExtra(c.getString(R.string.extra_recorder_service_message_talk_id)));
                }
            }
        }, statusFilter());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static IntentFilter statusFilter() {
        IntentFilter filter = new IntentFilter(RecorderMessage.RECORDER_STATUS.name());
        // One filter carries both actions, so the single receiver in setUp gets statuses and VAD
        // levels alike.
        filter.addAction(RecorderMessage.RECORDER_VAD.name());
        return filter;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than swallowing it, so the thread still reports
            // the interrupt after the sleep.
            Thread.currentThread().interrupt();
        }
    }

    /** Starts RecorderService as Android does, with no command. */
    private void startService() {
        context.startService(new Intent(context, RecorderService.class));
        host.run();
    }

    private void command(RecorderMessage type, boolean booleanValue, String stringValue) {
        // The message type travels as its enum ordinal, next to one boolean and one string
        // argument.
        context.startService(new Intent(context, RecorderService.class)
                .putExtra(context.getString(R.string.extra_recorder_service_message_type), type.ordinal())
                .putExtra(context.getString(R.string.extra_recorder_service_message_boolean_value), booleanValue)
                .putExtra(context.getString(R.string.extra_recorder_service_message_string_value), stringValue));
        host.run();
    }

    /** Waits for a RECORDER_STATUS of the state and returns its talk id. */
    private String awaitState(String state) {
        // Up to 500 rounds with a 20 ms sleep, about 10 s, before the assertion fails. Matching on
        // the state plus a space keeps "OFF" from matching "OFF_TALK" or "OFF_RECORD".
        for (int i = 0; i < 500; i++) {
            host.run();
            for (String status : states) {
                if (status.startsWith(state + " ")) {
                    // Clears every collected status, including any that arrived after the match,
                    // so the next awaitState sees only broadcasts from later on.
                    states.clear();
                    // Returns the text after "STATE ", so "RECORDING_TALK 12" gives "12".
                    return status.substring(state.length() + 1);
                }
            }
            sleep(20);
        }
        throw new AssertionError("no " + state + " in " + states);
    }

    private Cursor talk(String talkId) {
        Cursor cursor = context.getContentResolver().query(ContentUri.TALK_ID_META.getUriWithValues(talkId),
                null, null, null, null);
        // Fails the test if no row exists for the id, so callers can read columns straight away.
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    /** The title the notification of this id shows. */
    private String notificationTitle(int id) {
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
        if (notification == null) {
            return null;
        }
        // The notification's RemoteViews are inflated into a throwaway parent only to read the
        // text of notification_state.
        FrameLayout parent = new FrameLayout(context);
        return ((TextView) notification.contentView.apply(context, parent).findViewById(R.id.notification_state))
                .getText().toString();
    }

    private ShadowAlarmManager.ScheduledAlarm offRecordAlarm(PendingIntent alarm) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarmManager).getScheduledAlarms()) {
            // Picks the scheduled alarm whose PendingIntent equals the one looked up with
            // FLAG_NO_CREATE; null means the service has no such alarm pending.
            if (alarm.equals(scheduled.operation)) {
                return scheduled;
            }
        }
        return null;
    }

    private long talkLength(Cursor cursor) {
        // Talk length in milliseconds, from the stored start and finish times.
        return Column.TALK_FINISH_TIME.readLong(cursor) - Column.TALK_START_TIME.readLong(cursor);
    }

    @Test
    public void speechIsRecordedAsATalkUntilSilence() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A GPS fix is made available so the talk's location column can be filled.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.2);
        location.setLongitude(16.4);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        startService();
        // 150 speech frames, then silence. Until this line the counter is 0, so every read before
        // it yields silence.
        speechFrames.set(150);

        String talkId = awaitState("RECORDING_TALK");
        assertEquals("null", awaitState("READY"));
        Cursor cursor = talk(talkId);
        assertEquals(TalkSource.MIC.name(), Column.TALK_SOURCE.readString(cursor));
        // At least 3000 ms for the 150 speech frames, that is 20 ms per frame.
        assertTrue(talkLength(cursor) >= 3000);
        assertNotNull(Column.TALK_LOCATION.readString(cursor));
        // The AMR file must exceed 150 * 20 = 3000 bytes, more than 20 bytes for each speech
        // frame.
        assertTrue(context.getFileStreamPath("talk" + talkId + ".amr").length() > 150 * 20);
        assertFalse(levels.isEmpty());
        for (double level : levels) {
            assertTrue(level >= 0 && level <= 1);
        }
    }

    @Test
    public void shortSpeechLeavesNoTalk() {
        startService();
        // 25 speech frames are enough to start a talk but too short to keep it: the id from
        // RECORDING_TALK must be absent from every talk row once READY arrives.
        speechFrames.set(25);
        String talkId = awaitState("RECORDING_TALK");
        awaitState("READY");
        Cursor cursor = context.getContentResolver().query(ContentUri.TALKS.getUri(), null, null, null, null);
        while (cursor.moveToNext()) {
            assertFalse(talkId.equals(Column.TALK_ID.readString(cursor)));
        }
    }

    @Test
    public void aTalkWhoseFileCannotBeOpenedLeavesNoRow() throws Exception {
        File files = context.getFilesDir();
        // Replacing the files directory with a plain file makes opening any talk file under it
        // fail.
        assertTrue(files.delete() && files.createNewFile());
        startService();
        speechFrames.set(50);
        // The counter drops below zero only after all 50 speech frames and at least one silent
        // frame have been read.
        while (speechFrames.get() >= 0) {
            sleep(20);
        }
        host.run();
        // Notification 1 shows the storage failure, and the talks table stays empty.
        assertEquals(context.getString(R.string.notification_internal_storage_failure), notificationTitle(1));
        assertEquals(0, context.getContentResolver().query(ContentUri.TALKS.getUri(), null, null, null, null).getCount());
    }

    @Test
    public void callIsRecordedFromTheFirstSourceThatWorks() {
        // With these two sources failing, the last assertion checks that VOICE_DOWNLINK is read
        // instead.
        failingSources.add(MediaRecorder.AudioSource.VOICE_CALL);
        failingSources.add(MediaRecorder.AudioSource.VOICE_UPLINK);
        startService();
        command(RecorderMessage.CALL_ONGOING, true, "5551234");
        String talkId = awaitState("RECORDING_CALL");
        speechFrames.set(150);
        // Waits until all 150 speech frames are read before ending the call, so the talk holds at
        // least 3000 ms of audio.
        while (speechFrames.get() > 0) {
            sleep(20);
        }
        command(RecorderMessage.CALL_ONGOING, false, null);
        awaitState("READY");

        Cursor cursor = talk(talkId);
        assertEquals(TalkSource.CALL.name(), Column.TALK_SOURCE.readString(cursor));
        assertEquals("5551234", Column.TALK_PHONE_NUMBER.readString(cursor));
        assertTrue(talkLength(cursor) >= 3000);
        assertTrue(readSources.contains(MediaRecorder.AudioSource.VOICE_DOWNLINK));
    }

    @Test
    public void audioSourcesDecideWhatIsRecorded() {
        startService();
        // Under CALL_ONLY, speech outside a call gives OFF_TALK with no talk id and the
        // not-recording-talk notification, after which the service returns to READY.
        command(RecorderMessage.SET_AUDIO_SOURCES, true, "CALL_ONLY");
        speechFrames.set(10);
        assertEquals("null", awaitState("OFF_TALK"));
        assertEquals(context.getString(R.string.notification_not_recording_talk), notificationTitle(1));
        awaitState("READY");

        // Under TALK_ONLY a call gives OFF_CALL; switching to ALL while the call goes on moves it
        // to RECORDING_CALL.
        command(RecorderMessage.SET_AUDIO_SOURCES, true, "TALK_ONLY");
        command(RecorderMessage.CALL_ONGOING, true, "5551234");
        awaitState("OFF_CALL");
        assertEquals(context.getString(R.string.notification_not_recording_call), notificationTitle(1));
        command(RecorderMessage.SET_AUDIO_SOURCES, true, "ALL");
        awaitState("RECORDING_CALL");
    }

    @Test
    public void offTheRecordClosesTheTalkUntilItsTimerEnds() {
        // The off-record timer is stored in minutes: 5 here leads to an alarm between 4 and 5
        // minutes away, as checked after going off record.
        context.getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_MULTI_PROCESS)
                .edit().putInt(context.getString(R.string.pref_key_off_record_timer), 5).commit();
        startService();
        // A count that cannot run out during the test, so the talk stays in progress until
        // off-record is set.
        speechFrames.set(1000000);
        String talkId = awaitState("RECORDING_TALK");
        // Waits for 150 frames, about 3000 ms of speech, before going off record.
        while (speechFrames.get() > 1000000 - 150) {
            sleep(20);
        }
        command(RecorderMessage.SET_RECORDER_STATUS, true, "OFF_RECORD");
        awaitState("OFF_RECORD");
        // Going off record finishes the open talk, so its finish time is set.
        assertTrue(Column.TALK_FINISH_TIME.readLong(talk(talkId)) > 0);

        PendingIntent alarm = PendingIntent.getBroadcast(context, 0,
                new Intent(context, OffRecordAlarmBroadcastReceiver.class), PendingIntent.FLAG_NO_CREATE);
        long delay = offRecordAlarm(alarm).triggerAtTime - System.currentTimeMillis();
        assertTrue(delay > 4 * 60000 && delay <= 5 * 60000);
        // No more speech follows, so firing the alarm returns the service to READY rather than
        // starting a new talk.
        speechFrames.set(0);
        // Fires the alarm by broadcasting its saved intent instead of waiting for the clock.
        host.broadcast(shadowOf(alarm).getSavedIntent());
        host.run();
        awaitState("READY");
        command(RecorderMessage.SET_RECORDER_STATUS, true, "OFF_RECORD");
        awaitState("OFF_RECORD");
        // Returning to READY by hand while off record cancels the pending alarm.
        command(RecorderMessage.SET_RECORDER_STATUS, true, "READY");
        awaitState("READY");
        assertNull(offRecordAlarm(alarm));

        command(RecorderMessage.SET_RECORDER_STATUS, true, "OFF");
        awaitState("OFF");
        readSources.clear();
        // After OFF, 300 ms passes with no read from any source, which shows capture has stopped.
        sleep(300);
        assertTrue(readSources.isEmpty());
    }

    @Test
    public void deletingTheTalkBeingRecordedLeavesItUnfinished() {
        startService();
        speechFrames.set(1000000);
        String talkId = awaitState("RECORDING_TALK");
        // DELETE_TALK for the talk being recorded ends recording and returns the service to READY.
        command(RecorderMessage.DELETE_TALK, true, talkId);
        awaitState("READY");
        // After deleteTalks the row is still found by its id, and its finish time stays null.
        TalkUpdater.deleteTalks(context, new String[]{talkId});
        Cursor cursor = talk(talkId);
        assertTrue(cursor.isNull(cursor.getColumnIndex(Column.TALK_FINISH_TIME.getName())));
    }

    @Test
    public void aCommandSentThroughTheBoundMessengerIsCarriedOut() throws Exception {
        startService();
        // The Binder from onBind is wrapped in a Messenger, the path bound clients use, and the
        // message is built by RecorderMessage itself.
        new Messenger(host.service(RecorderService.class).onBind(new Intent(context, RecorderService.class)))
                .send(RecorderMessage.SET_RECORDER_STATUS.createMessage(context, true, "OFF"));
        awaitState("OFF");
    }

    @Test
    public void lowBatteryPostsItsNotification() {
        startService();
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        host.run();
        assertEquals(context.getString(R.string.notification_low_battery), notificationTitle(1));
    }

    @Test
    public void alarmAndBootStartTheServiceWhichFinishesOpenTalks() throws Exception {
        // A talk started at 1000 ms with no finish time, as if recording had stopped partway.
        String talkId = TalkUpdater.insertTalk(context, 1000L, TalkSource.MIC, null, null);
        OutputStream stream = AudioFormat.AMR.openStream(context, talkId);
        int encoder = NativeUtil.AMRencodeInit();
        byte[] amr = new byte[64];
        // Encodes 150 frames of 320 zero bytes, each 160 16-bit samples, and writes only the
        // encoded length of each.
        for (int i = 0; i < 150; i++) {
            stream.write(amr, 0, NativeUtil.AMRencode(encoder, 0, new byte[320], amr, new int[1]));
        }
        NativeUtil.AMRencodeExit(encoder, 0);
        stream.close();

        host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.run();
        // Boot finishes the open talk from its file: 150 frames of 20 ms add 3000 ms to the start
        // time of 1000, giving 4000.
        assertEquals(4000L, Column.TALK_FINISH_TIME.readLong(talk(talkId)));

        // After boot, an alarm broadcast for RecorderServiceAlarm exists; delivering its intent
        // must start RecorderService.
        Intent alarm = shadowOf(PendingIntent.getBroadcast(context, 0,
                new Intent(context, RecorderServiceAlarm.class), PendingIntent.FLAG_NO_CREATE)).getSavedIntent();
        host.broadcast(alarm);
        Intent started = shadowOf(host.app).getNextStartedService();
        assertEquals(RecorderService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void notificationActionSwitchesTheState() {
        startService();
        // The notification's action is a broadcast to NotificationBroadcastReceiver, which
        // switches the recorder from READY to OFF_RECORD.
        Intent action = shadowOf(PendingIntent.getBroadcast(context, 0,
                new Intent(context, NotificationBroadcastReceiver.class), PendingIntent.FLAG_NO_CREATE)).getSavedIntent();
        host.broadcast(action);
        host.run();
        awaitState("OFF_RECORD");
    }
}
