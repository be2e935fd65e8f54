package com.zalvovan.recorder.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.dao.TalkUpdater;
import com.zalvovan.recorder.common.RecorderMessage;
import com.zalvovan.recorder.recording.RecordingThread;
import com.zalvovan.util.BatteryUtil;
import com.zalvovan.util.version.VersionChecker;
import com.zalvovan.util.version.VersionStatus;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.notification.Notifier;
import com.zalvovan.util.phone_call.PhoneCallBroadcastReceiver;

/**
 * Owns the RecordingThread. Commands arrive through start intents and the bound Messenger, and
 * RecorderMessageHandler routes them.
 */
public class RecorderService extends Service {

    private RecorderMessageHandler messageHandler;
    private Messenger messenger;

    private RecordingThread recorderThread;
    private boolean started = false;

    @Override
    public IBinder onBind(Intent intent) {
        IBinder binder = null;
        try {
            binder = messenger.getBinder();
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(this, Category.RECORDER_ERROR, e);
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Analytics.init(this);
            // On an unsupported version nothing below runs, so recorderThread and messenger stay
            // null. onStartCommand and onBind both depend on that.
            if (!VersionStatus.UNSUPPORTED.equals(VersionChecker.getVersionStatus(this))) {
                // Starts the keep-alive alarm that restarts this service.
                RecorderServiceAlarm.startAlarm(this);
                BatteryUtil.register(this);
                PhoneCallBroadcastReceiver.handleCallState(this);
                messageHandler = new RecorderMessageHandler(this);
                messenger = new Messenger(messageHandler);
                recorderThread = new RecordingThread(this, messageHandler);
                // The handler exists before the thread, which takes it for replies. Linking the
                // thread's handler afterwards completes the two-way path.
                messageHandler.setTargetHandler(recorderThread.getMessageHandler());
            }
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(this, Category.RECORDER_ERROR, e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            recorderThread.interrupt();
            try {
                // Waits for the recording thread to end before the service is torn down.
                recorderThread.join();
            } catch (InterruptedException e) {
                Analytics.logException(this, Category.RECORDER_ERROR, e);
            }
            this.started = false;
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(this, Category.RECORDER_ERROR, e);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Sticky so the system restarts the service after killing it; not sticky when there is no
        // thread to run.
        int response = Service.START_STICKY;
        try {
            if (recorderThread == null) {
                response = Service.START_NOT_STICKY;
            } else {
                int messageType = -1;
                if (intent != null && intent.getExtras() != null) {
                    messageType = intent.getIntExtra(getString(R.string.extra_recorder_service_message_type), -1);
                }
                // -1 means a bare start, as from RecorderServiceAlarm, carrying no command. A
                // missing boolean extra defaults to true.
                if (messageType != -1) {
                    boolean booleanValue = intent.getBooleanExtra(getString(R.string.extra_recorder_service_message_boolean_value), true);
                    String stringValue = intent.getStringExtra(getString(R.string.extra_recorder_service_message_string_value));
                    Message msg = RecorderMessage.values()[messageType].createMessage(this, booleanValue, stringValue);
                    // Handled directly on this call rather than queued.
                    messageHandler.handleMessage(msg);
                }
                // First start only: close leftover talks, go foreground, then start the thread. A
                // Thread can be started just once.
                if (!this.started) {
                    this.started = true;
                    TalkUpdater.finishAllTalks(this);
                    Notifier.RECORDER_SERVICE.showRecorderState(this, recorderThread.getStatus(), 0);
                    startForeground(Notifier.RECORDER_SERVICE.getId(), Notifier.RECORDER_SERVICE.getNotification());
                    recorderThread.start();
                } else {
                    // Later starts re-broadcast the current status and the time it began.
                    messageHandler.sendMessage(RecorderMessage.RECORDER_STATUS.createMessage(this, recorderThread.getStatus().name(), recorderThread.getStatusStartTime(), null));
                }
            }
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(this, Category.RECORDER_ERROR, e);
        }
        return response;
    }
}
