package com.zalvovan.recorder.recording;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.dao.TalkUpdater;
import com.zalvovan.content_provider.schema.GeoPoint;
import com.zalvovan.content_provider.schema.TalkSource;
import com.zalvovan.recorder.common.AudioSourceOption;
import com.zalvovan.recorder.common.CaptureSource;
import com.zalvovan.recorder.common.OffRecordAlarmBroadcastReceiver;
import com.zalvovan.recorder.common.RecorderMessage;
import com.zalvovan.recorder.common.RecorderState;
import com.zalvovan.util.AudioFormat;
import com.zalvovan.util.NativeUtil;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;
import com.zalvovan.util.notification.NotificationType;
import com.zalvovan.util.notification.Notifier;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Listens to the microphone and to phone calls and records each talk it detects as an AMR talk.
 * Commands reach it through getMessageHandler(), which takes messages from construction on, on
 * the main looper; every state change goes back as RECORDER_STATUS through the reply handler.
 * Both threads change the state only inside this object's lock.
 */
public class RecordingThread extends Thread {

    /** 8000 Hz mono 16-bit PCM, 160 samples (20 ms) a frame, as AMR-NB takes them. */
    private static final int SAMPLE_RATE = 8000;
    private static final int FRAME_BYTES = 320;
    /** A talk ends after this many silent frames (1 s). */
    private static final int SILENCE_FRAMES = 50;
    /** The VAD level from which a frame counts as speech. */
    private static final double SPEECH_LEVEL = 0.5;
    /** The shortest time between two RECORDER_VAD messages, in ms. */
    private static final long VAD_INTERVAL = 100;
    /** The pause while nothing is to be captured or capture failed, in ms. */
    private static final long IDLE_WAIT = 100;

    private final Context context;
    private final Handler replyHandler;
    private final Handler messageHandler;
    private final OffRecordAlarmBroadcastReceiver offRecordAlarm = new OffRecordAlarmBroadcastReceiver();

    private RecorderState status;
    private long statusTime;
    private AudioSourceOption audioSources;
    private boolean keepAudio;
    private boolean callOngoing;
    private String callNumber;
    private CaptureSource callSource;
    private boolean callSourceFixed;

    private String talkId;
    private OutputStream talkStream;
    private long talkFrames;
    private int silentFrames;
    private int encoder;
    private int sidEncoder;
    private final byte[] amrFrame = new byte[64];
    private final int[] amrHeaders = new int[1];

    private AudioRecord audioRecord;
    private CaptureSource recordSource;
    private long lastVadTime;
    /** Set by interrupt(): the calls made while recording may clear the interrupted flag. */
    private volatile boolean stopped;

    public RecordingThread(Context context, Handler replyHandler) {
        super("RecordingThread");
        this.context = context;
        this.replyHandler = replyHandler;
        SharedPreferences preferences = getPreferences();
        status = preferences.getBoolean(context.getString(R.string.pref_key_active), true)
                ? RecorderState.READY : RecorderState.OFF;
        statusTime = System.currentTimeMillis();
        audioSources = AudioSourceOption.valueOf(preferences.getString(
                context.getString(R.string.pref_key_audio_sources), AudioSourceOption.ALL.name()));
        messageHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                try {
                    handleCommand(message);
                } catch (RuntimeException e) {
                    Analytics.logRuntimeException(RecordingThread.this.context, Category.RECORDER_ERROR, e);
                }
            }
        };
    }

    public Handler getMessageHandler() {
        return messageHandler;
    }

    public synchronized RecorderState getStatus() {
        return status;
    }

    /**
     * The epoch time in ms at which the current state began.
     */
    public synchronized long getStatusStartTime() {
        return statusTime;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(context.getString(R.string.shared_preferences),
                Context.MODE_MULTI_PROCESS);
    }

    private synchronized void handleCommand(Message message) {
        Bundle data = message.getData();
        boolean booleanValue = data.getBoolean(context.getString(R.string.extra_recorder_service_message_boolean_value));
        String stringValue = data.getString(context.getString(R.string.extra_recorder_service_message_string_value));
        RecorderMessage[] types = RecorderMessage.values();
        // Status and VAD messages are replies, never commands: like an unknown what, they fall
        // to the default branch.
        switch (message.what >= 0 && message.what < types.length ? types[message.what] : RecorderMessage.RECORDER_STATUS) {
            case SET_RECORDER_STATUS:
                setRecorderStatus(stringValue);
                break;
            case SET_AUDIO_SOURCES:
                setAudioSources(AudioSourceOption.valueOf(stringValue));
                break;
            case DELETE_TALK:
                // The talk's rows are deleted by the sender: its stream is closed unfinished.
                if (talkId != null && talkId.equals(stringValue)) {
                    closeTalk(false);
                    setStatus(RecorderState.READY);
                }
                break;
            case KEEP_AUDIO:
                keepAudio = booleanValue;
                break;
            case CALL_ONGOING:
                setCallOngoing(booleanValue, stringValue);
                break;
            case BATTERY_LOW:
                if (booleanValue) {
                    Notifier.GENERAL.showNotification(context, NotificationType.LOW_BATTERY, null);
                }
                break;
            default:
                Analytics.logEventWithLabel(context, LoggedEvent.UNEXPECTED_MESSAGE_ON_RECORDER_THREAD_MESSAGE_HANDLER,
                        String.valueOf(message.what));
                break;
        }
    }

    private void setRecorderStatus(String name) {
        if (RecorderState.OFF.name().equals(name) || RecorderState.OFF_RECORD.name().equals(name)) {
            closeTalk(true);
            setStatus(RecorderState.valueOf(name));
            if (RecorderState.OFF_RECORD.equals(status)) {
                offRecordAlarm.startOffRecordTimer(context);
            }
        } else if (RecorderState.READY.name().equals(name)) {
            offRecordAlarm.cancelOffRecordTimer(context);
            if (RecorderState.OFF.equals(status) || RecorderState.OFF_RECORD.equals(status)) {
                if (callOngoing) {
                    startCall();
                } else {
                    setStatus(RecorderState.READY);
                }
            } else {
                reportStatus();
            }
        } else {
            Analytics.logEventWithLabel(context, LoggedEvent.UNEXPECTED_STATE_ON_RECORDER_STATE, name);
        }
    }

    private void setAudioSources(AudioSourceOption option) {
        audioSources = option;
        if (RecorderState.RECORDING_TALK.equals(status) && !option.allowsTalk()) {
            closeTalk(true);
            setStatus(RecorderState.OFF_TALK);
        } else if (RecorderState.OFF_TALK.equals(status) && option.allowsTalk()) {
            setStatus(RecorderState.READY);
        } else if (RecorderState.RECORDING_CALL.equals(status) && !option.allowsCalls()
                || RecorderState.OFF_CALL.equals(status) && option.allowsCalls()) {
            closeTalk(true);
            startCall();
        }
    }

    private void setCallOngoing(boolean ongoing, String number) {
        callOngoing = ongoing;
        if (ongoing) {
            callNumber = number;
            if (!RecorderState.OFF.equals(status) && !RecorderState.OFF_RECORD.equals(status)) {
                closeTalk(true);
                startCall();
            }
        } else if (RecorderState.RECORDING_CALL.equals(status) || RecorderState.OFF_CALL.equals(status)) {
            closeTalk(true);
            setStatus(RecorderState.READY);
        }
    }

    /**
     * Records the ongoing call when calls are allowed; capture starts again at the default
     * source.
     */
    private void startCall() {
        if (!audioSources.allowsCalls()) {
            Notifier.GENERAL.showNotification(context, NotificationType.NOT_RECORDING_CALL, null);
            setStatus(RecorderState.OFF_CALL);
        } else if (openTalk(TalkSource.CALL, callNumber)) {
            callSource = CaptureSource.defaultSource();
            callSourceFixed = false;
            setStatus(RecorderState.RECORDING_CALL);
        } else {
            setStatus(RecorderState.READY);
        }
    }

    private void setStatus(RecorderState state) {
        status = state;
        statusTime = System.currentTimeMillis();
        getPreferences().edit()
                .putBoolean(context.getString(R.string.pref_key_listening_mic), isListeningMic(state))
                .putBoolean(context.getString(R.string.pref_key_recording_mic), RecorderState.RECORDING_TALK.equals(state))
                .putBoolean(context.getString(R.string.pref_key_listening_call), callOngoing && state.hasSource())
                .putBoolean(context.getString(R.string.pref_key_recording_call), RecorderState.RECORDING_CALL.equals(state))
                .apply();
        reportStatus();
    }

    private void reportStatus() {
        replyHandler.sendMessage(RecorderMessage.RECORDER_STATUS.createMessage(context, status.name(), statusTime, talkId));
        Notifier.RECORDER_SERVICE.showRecorderState(context, status, System.currentTimeMillis() - statusTime);
    }

    /**
     * Inserts the talk and opens its AMR file; false, with a failure notification and no talk
     * left, when either fails.
     */
    private boolean openTalk(TalkSource source, String phoneNumber) {
        String id = TalkUpdater.insertTalk(context, System.currentTimeMillis(), source, getLocation(), phoneNumber);
        if (id == null) {
            Analytics.logEvent(context, LoggedEvent.NULL_ID_ON_RECORDER);
            Notifier.GENERAL.showNotification(context, NotificationType.DATABASE_FAILURE, null);
            return false;
        }
        OutputStream stream = null;
        try {
            stream = AudioFormat.AMR.openStream(context, id);
        } catch (IOException e) {
            Analytics.logException(context, Category.RECORDER_ERROR, e);
        }
        if (stream == null) {
            TalkUpdater.deleteTalks(context, new String[] { id });
            Analytics.logEvent(context, LoggedEvent.OPEN_FILE_ERROR_ON_RECORDER);
            Notifier.GENERAL.showNotification(context, NotificationType.INTERNAL_STORAGE_FAILURE, null);
            return false;
        }
        talkId = id;
        talkStream = stream;
        talkFrames = 0;
        encoder = NativeUtil.AMRencodeInit();
        sidEncoder = NativeUtil.AMRencodeSidInit();
        return true;
    }

    /**
     * Closes the open talk's file; a finished talk gets its length as a frame count, which the
     * provider cuts the file to.
     */
    private void closeTalk(boolean finish) {
        if (talkId == null) {
            return;
        }
        try {
            talkStream.close();
        } catch (IOException e) {
            Analytics.logException(context, Category.RECORDER_ERROR, e);
        }
        NativeUtil.AMRencodeExit(encoder, sidEncoder);
        if (finish) {
            TalkUpdater.setTalkFinishTime(context, talkId, talkFrames);
            Analytics.logEventWithValue(context, LoggedEvent.FINISH_REC_ON_RECORDER, talkFrames);
        }
        talkId = null;
        talkStream = null;
    }

    private GeoPoint getLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                return new GeoPoint(location);
            }
        }
        return null;
    }

    @Override
    public void interrupt() {
        stopped = true;
        super.interrupt();
    }

    @Override
    public void run() {
        byte[] pcm = new byte[FRAME_BYTES];
        try {
            while (!stopped && !isInterrupted()) {
                CaptureSource source = getCaptureSource();
                if (source == null) {
                    releaseRecord();
                    Thread.sleep(IDLE_WAIT);
                } else if (!openRecord(source) || audioRecord.read(pcm, 0, FRAME_BYTES) != FRAME_BYTES) {
                    releaseRecord();
                    captureFailed(source);
                    Thread.sleep(IDLE_WAIT);
                } else {
                    processFrame(pcm, source);
                }
            }
        } catch (InterruptedException e) {
            // Interrupted by RecorderService.onDestroy: the open talk is finished below.
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(context, Category.RECORDER_ERROR, e);
        } finally {
            synchronized (this) {
                closeTalk(true);
            }
            releaseRecord();
        }
    }

    /**
     * The source to capture from now: the call's source while a call is recorded, the microphone
     * while listening for talks, none otherwise.
     */
    private synchronized CaptureSource getCaptureSource() {
        if (RecorderState.RECORDING_CALL.equals(status)) {
            return callSource != null ? callSource : CaptureSource.defaultSource();
        }
        return isListeningMic(status) ? CaptureSource.MIC : null;
    }

    /**
     * Whether the state listens to the microphone for talks.
     */
    private static boolean isListeningMic(RecorderState state) {
        return RecorderState.READY.equals(state) || RecorderState.OFF_TALK.equals(state)
                || RecorderState.RECORDING_TALK.equals(state);
    }

    /**
     * Moves a call's capture along the fallback chain; after the last source it starts again.
     */
    private synchronized void captureFailed(CaptureSource source) {
        if (RecorderState.RECORDING_CALL.equals(status)) {
            callSource = source.nextSource();
        }
    }

    private boolean openRecord(CaptureSource source) {
        if (audioRecord != null && source.equals(recordSource)) {
            return true;
        }
        releaseRecord();
        int bufferSize = Math.max(FRAME_BYTES * 10, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT));
        audioRecord = new AudioRecord(source.getSourceId(), SAMPLE_RATE, android.media.AudioFormat.CHANNEL_IN_MONO,
                android.media.AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        recordSource = source;
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            return false;
        }
        audioRecord.startRecording();
        return true;
    }

    private void releaseRecord() {
        if (audioRecord != null) {
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
            recordSource = null;
        }
    }

    /**
     * Writes the frame to the open talk, then lets its level start or end a talk; a frame from
     * another source than the state's (read before a state change) is dropped.
     */
    private synchronized void processFrame(byte[] pcm, CaptureSource source) {
        if (!source.equals(getCaptureSource())) {
            return;
        }
        double level = getLevel(pcm);
        long now = System.currentTimeMillis();
        if (now - lastVadTime >= VAD_INTERVAL) {
            lastVadTime = now;
            replyHandler.sendMessage(RecorderMessage.RECORDER_VAD.createMessage(context, level));
        }
        if (RecorderState.RECORDING_CALL.equals(status) && !callSourceFixed) {
            callSourceFixed = true;
            Analytics.logEventWithLabel(context, LoggedEvent.FIX_CALL_SOURCE_ON_RECORDER, recordSource.name());
        }
        if (talkId != null) {
            int length = NativeUtil.AMRencode(encoder, sidEncoder, pcm, amrFrame, amrHeaders);
            try {
                talkStream.write(amrFrame, 0, length);
                talkFrames++;
            } catch (IOException e) {
                Analytics.logException(context, Category.RECORDER_ERROR, e);
                Notifier.GENERAL.showNotification(context, NotificationType.INTERNAL_STORAGE_FAILURE, null);
                closeTalk(true);
                setStatus(RecorderState.READY);
                return;
            }
        }
        silentFrames = level >= SPEECH_LEVEL ? 0 : silentFrames + 1;
        if (RecorderState.READY.equals(status) && silentFrames == 0 && !callOngoing) {
            if (!audioSources.allowsTalk()) {
                Notifier.GENERAL.showNotification(context, NotificationType.NOT_RECORDING_TALK, null);
                setStatus(RecorderState.OFF_TALK);
            } else if (openTalk(TalkSource.MIC, null)) {
                setStatus(RecorderState.RECORDING_TALK);
            }
        } else if ((RecorderState.RECORDING_TALK.equals(status) || RecorderState.OFF_TALK.equals(status))
                && silentFrames >= SILENCE_FRAMES) {
            closeTalk(true);
            setStatus(RecorderState.READY);
        }
    }

    /**
     * The frame's energy on a 0..1 scale: 0 at -60 dBFS or below, 1 at full scale.
     */
    private static double getLevel(byte[] pcm) {
        double sum = 0;
        for (int i = 0; i < pcm.length; i += 2) {
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (double) sample * sample;
        }
        double rms = Math.sqrt(sum / (pcm.length / 2));
        if (rms == 0) {
            return 0;
        }
        double decibels = 20 * Math.log10(rms / 32768);
        return Math.max(0, Math.min(1, (decibels + 60) / 60));
    }
}
