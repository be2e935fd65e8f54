/*
 * Each way a talk can be recorded, microphone or call, carries the drawable and string resource
 * IDs used to show it.
 */
package com.zalvovan.content_provider.schema;

import com.zalvovan.autorecorder.R;

public enum TalkSource {

    MIC(R.drawable.ic_source_mic, R.string.content_talk_source_mic),
    CALL(R.drawable.ic_source_call, R.string.content_talk_source_call);

    private int iconResId;
    private int labelResId;

    TalkSource(int iconResId, int labelResId) {
        this.iconResId = iconResId;
        this.labelResId = labelResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getLabelResId() {
        return labelResId;
    }
}
