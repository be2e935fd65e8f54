package com.zalvovan.recorder.common;

import android.media.MediaRecorder;

public enum CaptureSource {
    FALLBACK(MediaRecorder.AudioSource.MIC),
    CALL(MediaRecorder.AudioSource.VOICE_CALL),
    UPLINK(MediaRecorder.AudioSource.VOICE_UPLINK),
    DOWNLINK(MediaRecorder.AudioSource.VOICE_DOWNLINK),
    MIC(MediaRecorder.AudioSource.MIC)
    ;

    private int sourceId;
    private CaptureSource(int sourceId) {
        this.sourceId = sourceId;
    }

    public static CaptureSource defaultSource() {
        return CALL;
    }

    public int getSourceId() {
        return sourceId;
    }

    /**
     * The fallback chain follows declaration order from CALL: UPLINK, DOWNLINK, then MIC, which
     * returns null.
     */
    public CaptureSource nextSource() {
        return MIC.equals(this) ? null : values()[ordinal() + 1];
    }

    /**
     * True for every constant except the last, matching where nextSource returns non-null.
     */
    public boolean hasNextSource() {
        return ordinal() < values().length - 1;
    }
}
