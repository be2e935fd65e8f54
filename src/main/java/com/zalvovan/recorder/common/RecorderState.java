package com.zalvovan.recorder.common;

import android.os.Build;

import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.schema.TalkSource;
import com.zalvovan.util.ApiCompat;

/**
 * Recorder states and the resources shown for each. nextState is where the on/off action leads;
 * the base method returns null where no transition is defined.
 */
public enum RecorderState {

  OFF(R.color.material_gray_dark, R.drawable.ic_rec_off, R.drawable.ic_stat_notify_off, R.drawable.bg_off_record,
      R.string.recorder_state_off, R.string.recorder_state_off_desc, R.drawable.ic_rec_action_on,
      R.drawable.ic_rec_action_on_21, R.string.recorder_action_on, null) {
    @Override
    public RecorderState nextState() {
      return READY;
    }
  },
  /**
   * -1 marks a missing description; OFF_RECORD and both RECORDING states use it, so callers must
   * check before resolving it.
   */
  OFF_RECORD(R.color.material_gray_dark, R.drawable.ic_rec_off, R.drawable.ic_stat_notify_off,
      R.drawable.bg_off_record, R.string.recorder_state_off, -1, R.drawable.ic_rec_action_on,
      R.drawable.ic_rec_action_on_21, R.string.recorder_action_on, null) {
    @Override
    public RecorderState nextState() {
      return READY;
    }
  },
  /**
   * OFF_TALK and OFF_CALL keep the base nextState and so yield null.
   */
  OFF_TALK(android.R.color.white, R.drawable.ic_rec_off_talk, R.drawable.ic_stat_notify_off_talk, R.drawable.bg_ready,
      R.string.recorder_state_ready, R.string.recorder_state_off_talk_desc, R.drawable.ic_rec_action_on,
      R.drawable.ic_rec_action_on_21, R.string.recorder_action_on, null) {
  },
  OFF_CALL(R.color.material_gray_dark, R.drawable.ic_rec_off_call, R.drawable.ic_stat_notify_off_call,
      R.drawable.bg_off_record, R.string.recorder_state_off, R.string.recorder_state_off_call_desc,
      R.drawable.ic_rec_action_on_call, R.drawable.ic_rec_action_on_call_21, R.string.recorder_action_on, null) {
  },
  /**
   * READY has a source (MIC), so hasSource is true here as well as while recording. Only the OFF
   * states have none.
   */
  READY(android.R.color.white, R.drawable.ic_rec_ready, R.drawable.ic_stat_notify_ready, R.drawable.bg_ready,
      R.string.recorder_state_ready, R.string.recorder_state_ready_desc, R.drawable.ic_rec_action_off,
      R.drawable.ic_rec_action_off_21, R.string.recorder_action_off, TalkSource.MIC) {
    @Override
    public RecorderState nextState() {
      // Switching off from READY or from recording leads to OFF_RECORD, never to OFF.
      return OFF_RECORD;
    }
  },
  RECORDING_TALK(R.color.material_red_light, R.drawable.ic_rec_mic, R.drawable.ic_stat_notify_rec_mic, R.drawable.bg_recording,
      R.string.recorder_state_recording, -1, R.drawable.ic_rec_action_off, R.drawable.ic_rec_action_off_21,
      R.string.recorder_action_off, TalkSource.MIC) {
    @Override
    public RecorderState nextState() {
      return OFF_RECORD;
    }
  },
  RECORDING_CALL(R.color.material_red_light, R.drawable.ic_rec_call, R.drawable.ic_stat_notify_rec_call,
      R.drawable.bg_recording, R.string.recorder_state_recording, -1, R.drawable.ic_rec_action_off,
      R.drawable.ic_rec_action_off_21, R.string.recorder_action_off, TalkSource.CALL) {
    @Override
    public RecorderState nextState() {
      return OFF_RECORD;
    }
  },
  ;

  private int colorResId;
  private int iconResId;
  private int notifyIconResId;
  private int backgroundResId;
  private int titleResId;
  private int descriptionResId;
  private int actionIconResId;
  private int actionIcon21ResId;
  private int actionTextResId;
  private TalkSource source;

  RecorderState(int colorResId, int iconResId, int notifyIconResId, int backgroundResId, int titleResId,
                int descriptionResId, int actionIconResId, int actionIcon21ResId, int actionTextResId,
                TalkSource source) {
    this.colorResId = colorResId;
    this.iconResId = iconResId;
    this.notifyIconResId = notifyIconResId;
    this.backgroundResId = backgroundResId;
    this.titleResId = titleResId;
    this.descriptionResId = descriptionResId;
    this.actionIconResId = actionIconResId;
    this.actionIcon21ResId = actionIcon21ResId;
    this.actionTextResId = actionTextResId;
    this.source = source;
  }

  /**
   * Reached only by OFF_TALK and OFF_CALL; callers must handle null.
   */
  public RecorderState nextState() {
    return null;
  }

  public int getColorResId() {
    return colorResId;
  }

  public int getIconResId() {
    return iconResId;
  }

  public int getNotifyIconResId() {
    return notifyIconResId;
  }

  public int getBackgroundResId() {
    return backgroundResId;
  }

  public int getTitleResId() {
    return titleResId;
  }

  public int getDescriptionResId() {
    return descriptionResId;
  }

  public int getActionIconResId() {
    return ApiCompat.selectForSdk(actionIconResId, actionIcon21ResId, Build.VERSION_CODES.LOLLIPOP);
  }

  public int getActionTextResId() {
    return actionTextResId;
  }

  public boolean hasSource() {
    return source != null;
  }

  public TalkSource getSource() {
    return source;
  }

  public boolean isRecording() {
    // READY has a source but does not count as recording.
    return RECORDING_TALK.equals(this) || RECORDING_CALL.equals(this);
  }
}
