package com.zalvovan.recorder.common;

import com.zalvovan.autorecorder.R;

/**
 * Which kinds of audio the user allows to be recorded; toString returns the label.
 */
public enum AudioSourceOption {
    ALL("Phone calls & face-to-face", R.string.pref_summary_audio_sources_all),
    TALK_ONLY("Face-to-face only", R.string.pref_summary_audio_sources_talk_only),
    CALL_ONLY("Phone calls only", R.string.pref_summary_audio_sources_call_only);

    private String label;
    private int summaryResId;

    private AudioSourceOption(String label, int summaryResId) {
        this.label = label;
        this.summaryResId = summaryResId;
    }

    public int getSummaryResId() {
        return summaryResId;
    }

    /**
     * Only CALL_ONLY excludes face-to-face and only TALK_ONLY excludes calls, so ALL allows both.
     */
    public boolean allowsTalk() {
        return !CALL_ONLY.equals(this);
    }


    public boolean allowsCalls() {
        return !TALK_ONLY.equals(this);
    }

    @Override
    public String toString() {
        return label;
    }
}
