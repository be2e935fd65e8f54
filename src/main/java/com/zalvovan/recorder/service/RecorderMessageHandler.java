package com.zalvovan.recorder.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zalvovan.recorder.common.RecorderMessage;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

/**
 * Forwards commands to the recording thread's handler. Status and VAD results become broadcasts
 * whose action is the enum name.
 */
public class RecorderMessageHandler extends Handler {

  private Context context;
  private Handler targetHandler;

  public RecorderMessageHandler(Context context) {
    this.context = context;
  }

  public void setTargetHandler(Handler targetHandler) {
    this.targetHandler = targetHandler;
  }

  @Override
  public void handleMessage(Message message) {
    try {
      // A what at or past the last ordinal is logged and given to the default Handler.
      if (RecorderMessage.values().length > message.what) {
        RecorderMessage messageType = RecorderMessage.values()[message.what];
        switch (messageType) {
          case SET_RECORDER_STATUS: case SET_AUDIO_SOURCES:
          case DELETE_TALK: case KEEP_AUDIO: case CALL_ONGOING: case BATTERY_LOW:
            if (targetHandler != null) {
              // A copy is queued, since a message being dispatched is still in use. A false
              // return means the target did not queue it; it is dropped after logging.
              if (!targetHandler.sendMessage(Message.obtain(message))) {
                Analytics.logEvent(context, LoggedEvent.ADD_MESSAGE_ERROR_ON_RECORDER_SERVICE_MESSAGE_HANDLER);
              }
            } else {
              // Commands are dropped until setTargetHandler has run.
              Analytics.logEvent(context, LoggedEvent.MESSAGE_DISCARDED_ON_RECORDER_SERVICE_MESSAGE_HANDLGER);
            }
            break;
          case RECORDER_STATUS: case RECORDER_VAD:
            Intent broadcastIntent = new Intent(messageType.name());
            // Limits delivery to receivers in this app.
            broadcastIntent.setPackage(context.getPackageName());
            // The bundle keys from RecorderMessage.createMessage become intent extras.
            broadcastIntent.putExtras(message.getData());
            context.sendBroadcast(broadcastIntent);
            break;
          default:
            break;
        }
      } else {
        Analytics.logEventWithLabel(context, LoggedEvent.UNEXPECTED_MESSAGE_ON_RECORDER_SERVICE_MESSAGE_HANDLER,
            String.valueOf(message.what));
        super.handleMessage(message);
      }
    } catch (RuntimeException e) {
      Analytics.logRuntimeException(context, Category.RECORDER_ERROR, e);
    }
  }
}
