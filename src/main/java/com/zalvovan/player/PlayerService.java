/*
 * Plays the local audio file of one selected talk at a time and sends playback events to listeners
 * registered per talk id. setTalkId starts a CursorLoader for that id. When it delivers, the old
 * MediaPlayer is released and the first row's file and sync state decide the next step: prepare a
 * new player asynchronously from the talk's file URI, or, for a missing file, report it as
 * unsynced or start a download. The fields fileExistence, syncStatus, resumeAfterLoad and
 * playStartMillis are shared by loader callbacks, media-player callbacks and client calls.
 * onStartCommand pauses playback when a call-state extra reports a ringing or started call, and
 * onUnbind stops the service unless audio is playing.
 */
package com.zalvovan.player;

import android.app.Service;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.zalvovan.account.sync.FileDownloadTask;
import com.zalvovan.account.sync.ResultListener;
import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.dao.TalkQueries;
import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.FileState;
import com.zalvovan.content_provider.schema.SyncState;
import com.zalvovan.util.loader.LoaderRegistry;
import com.zalvovan.util.loader.LoaderType;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LogEvent;
import com.zalvovan.util.log.LoggedEvent;
import com.zalvovan.util.phone_call.CallState;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerService extends Service implements Loader.OnLoadCompleteListener<Cursor> {

    private final IBinder binder = new PlayerBinder(this);
    /**
     * Fixed for the service's lifetime and reused to register each new loader that startLoading
     * creates.
     */
    private final int loaderId;
    private CursorLoader cursorLoader;
    private MediaPlayer mediaPlayer;
    private FileState fileExistence; // whether the talk's audio file exists locally
    /**
     * Read from the same row as fileExistence; syncAndNotify uses it to choose between onUnsynced
     * and starting a download.
     */
    private SyncState syncStatus;
    private String pendingTalkId;
    private String talkId;
    /**
     * Lists may exist for talk ids other than the current one, but only the current talkId's list
     * is notified.
     */
    private Map<String, List<PlaybackListener>> listeners = new ConcurrentHashMap<>();
    /**
     * When true, notifyPrepared starts playback instead of reporting onPrepared.
     */
    private boolean resumeAfterLoad;
    /**
     * Wall-clock start of the current playing stretch; 0 at first and -1 after logging, and
     * logPauseDuration logs only while it is positive.
     */
    private long playStartMillis;

    public PlayerService () {
        loaderId = LoaderRegistry.generateId();
    }

    @Override
    public IBinder onBind (Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy () {
        try {
            if (mediaPlayer != null) {
                if (isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Done after the player is released, so that no later load result can build a new
            // player for a destroyed service.
            stopLoading();
        } catch (RuntimeException e) {
            // This can happen if the media player is not in a playable state
            Analytics.logException(this, Category.PLAYER_ERROR, e);
        }
        super.onDestroy();
    }

    @Override
    public void onLoadComplete (Loader<Cursor> cursorLoader, Cursor cursor) {
        handleLoadResult(cursorLoader, cursor);
    }

    public void handleLoadResult (Loader<Cursor> cursorLoader, Cursor cursor) {

        try {
            // A RuntimeException is logged here and does not reach the loader's caller.
            prepareFromCursor(cursor);
        } catch (RuntimeException e) {
            Analytics.logException(this, Category.PLAYER_ERROR, e);
        }
    }

    private void prepareFromCursor (Cursor cursor) {

        // The old player is released before the cursor is checked, so an empty result leaves no
        // player and getPosition and getDuration then return -1.
        if (mediaPlayer != null) {
            if (isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // On a null or empty cursor, fileExistence and syncStatus keep their earlier values and no
        // listener is notified.
        if (cursor == null || cursor.getCount() == 0) return;

        cursor.moveToFirst();

        fileExistence = Column.TALK_FILE_EXISTS.readFileState(cursor);
        syncStatus = Column.TALK_FILE_SYNCED.readSyncState(cursor);

        switch (fileExistence) {
        case EXISTS:

            // The URI comes from the current talkId, not from the cursor row.
            Uri uri = TalkQueries.getTalkFileUri(getApplicationContext(), talkId);
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override public void onPrepared (MediaPlayer mediaPlayer) {
                    try {
                        notifyPrepared();
                    } catch (RuntimeException e) {
                        Analytics.logException(PlayerService.this, Category.PLAYER_ERROR, e);
                    }
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion (MediaPlayer mediaPlayer) {
                    try {
                        notifyCompleted();
                    } catch (RuntimeException e) {
                        Analytics.logException(PlayerService.this, Category.PLAYER_ERROR, e);
                    }
                }
            });

            try {
                mediaPlayer.setDataSource(this, uri);
                // prepareAsync returns at once; notifyPrepared runs later from the prepared
                // callback, and isPlaying stays false until start is called.
                mediaPlayer.prepareAsync();

            } catch (IOException e) {
                // The file could not be opened
                Analytics.logException(this, Category.PLAYER_ERROR, e);
                // Only listeners of the current talk get onError; mediaPlayer stays set to the
                // unprepared player.
                if (listeners.get(talkId) != null)
                    for (PlaybackListener listener : listeners.get(talkId))
                        if (listener != null)
                        listener.onError();

            }
            break;

        case MISSING:
            // Each listener is handled on its own, so with a SYNCED status two listeners start two
            // FileDownloadTasks for the same talk.
            if (listeners.get(talkId) != null) {
                for (PlaybackListener listener : listeners.get(talkId)) {
                    if (listener != null) {
                        syncAndNotify(talkId, listener);
                    }
                }
            }
            break;
        }
    }

    private void syncAndNotify (final String talkId, final PlaybackListener listener) {
        // UNSYNCED only reports onUnsynced; SYNCED reports onSyncStarted and downloads the talk's
        // file; any other state does nothing.
        switch (syncStatus) {
        case UNSYNCED:
            listener.onUnsynced();
            break;
        case SYNCED:
            listener.onSyncStarted();
            new FileDownloadTask(this, new ResultListener() {
                @Override
                public void onResult (boolean success) {
                    // Called whether the download succeeded or not; the success flag is not passed
                    // on.
                    listener.onSyncComplete();
                }
            }).execute(talkId);
        }
    }

    void notifyPrepared () {

        // With resumeAfterLoad set, listeners get onPlaying from play instead of onPrepared.
        if (resumeAfterLoad) {
            play();

        } else {
            List<PlaybackListener> listeners = this.listeners.get(talkId);
            if (listeners != null) {
                for (PlaybackListener listener : listeners) {
                    if (listener != null) {
                        listener.onPrepared(getPosition(), getDuration());
                    }
                }
            }
        }
    }

    void notifyCompleted () {
        // Rewinds so the next play starts from the beginning; listeners therefore get onSeeked(0)
        // before onCompleted.
        seekTo(0);
        if (listeners.get(talkId) != null)
            for (PlaybackListener listener : listeners.get(talkId))
                if (listener != null)
                    listener.onCompleted();
        // Logs the time since the last play with PLAYBACK_COMPLETED and resets the start time.
        logPauseDuration(LogEvent.PLAYBACK_COMPLETED);

    }

    private long getPosition () {
        return mediaPlayer == null ? -1 : mediaPlayer.getCurrentPosition();
    }

    private long getDuration () {
        return mediaPlayer == null ? -1 : mediaPlayer.getDuration();
    }

    public String getTalkId () {
        return talkId;
    }

    /**
     * Listeners get the requested position in milliseconds, not the position the player actually
     * reaches.
     */
    public void seekTo (int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
            if (listeners.get(talkId) != null)
                for (PlaybackListener listener : listeners.get(talkId))
                    if (listener != null)
                        listener.onSeeked(position);
        }
    }

    @Override public int onStartCommand (Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        try {
            // With no extra the state stays UNINITIALIZED; an unknown name makes valueOf throw
            // IllegalArgumentException, which the catch below logs.
            CallState callState = CallState.UNINITIALIZED;
            if (intent != null && intent.getExtras() != null) {
                String callAction = intent.getStringExtra(getString(R.string.extra_player_service_phone_state));
                if (callAction != null)
                    callState = CallState.valueOf(callAction);
            }
            // Only ringing or started calls pause playback; every other state leaves it as it is.
            switch (callState) {
            case INCOMING_RINGING:
            case INCOMING_STARTED:
            case OUTGOING_STARTED:
                if (isPlaying()) {
                    pause();
                    // Logs the playing stretch that the call cut short.
                    logPauseDuration(LogEvent.CALL_STARTED);
                }
                break;

            default:
                break;

            }
        } catch (RuntimeException e) {
            Analytics.logException(this, Category.PLAYER_ERROR, e);
        }

        // The system will not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override public boolean onUnbind(Intent intent) {
        try {
            // The service keeps running while audio plays, so playback survives all clients
            // unbinding; returning false means onRebind is not called.
            if (!isPlaying())
                stopSelf();
        } catch (RuntimeException e) {
            Analytics.logException(this, Category.PLAYER_ERROR, e);
        }
        return false;

    }

    /**
     * The elapsed time is now minus playStartMillis; for example, a start at 10000 ms and a call
     * at 25000 ms log 15000. The reset to -1 makes a second call log nothing until play sets a new
     * start.
     */
    public void logPauseDuration (LogEvent event) {
        if (playStartMillis > 0)
            Analytics.logTransaction(this, LoggedEvent.PLAYER_PAUSED_ON_PLAYER,
                    event.getLocalizedName(), System.currentTimeMillis() - playStartMillis);
        playStartMillis = -1;
    }

    public void removeListener (String talkId, PlaybackListener listener) {
        if (listener != null) {
            if (talkId != null) {
                List<PlaybackListener> listeners = this.listeners.get(talkId);
                if (listeners != null)
                    listeners.remove(listener);
            } else {
                // With a null talkId, the listener is removed only from the first list that holds
                // it; any other list keeps it, and emptied lists stay in the map.
                for (Map.Entry<String, List<PlaybackListener>> entry : this.listeners.entrySet()) {
                    List<PlaybackListener> list = entry.getValue();
                    if (list.contains(listener)) {
                        list.remove(listener);
                        return;
                    }
                }
            }
        }
    }

    public void setTalkId (String talkId, boolean resumePlayingFile) {
        // A null id or the current id is ignored, so selecting the playing talk again does not
        // reload it.
        if (talkId != null && !talkId.equals(this.talkId)) {
            // With resumePlayingFile, the new talk plays after loading only if the old one was
            // playing; without it, the new talk always plays once prepared.
            if (resumePlayingFile)
                this.resumeAfterLoad = isPlaying();
            else
                this.resumeAfterLoad = true;
            // The old loader is detached before talkId changes, but the old player keeps playing
            // and fileExistence keeps the old talk's value until the new load delivers.
            if (this.talkId != null)
                stopLoading();
            this.talkId = talkId;
            if (this.talkId != null)
                startLoading();
        }
    }

    public void addListener (String talkId, PlaybackListener listener) {
        if (listener != null && talkId != null) {
            // CopyOnWriteArrayList lets notification loops run while callbacks add or remove
            // listeners; adding the same listener twice makes it get each callback twice.
            List<PlaybackListener> listeners = this.listeners.get(talkId);
            if (listeners == null)
                listeners = new CopyOnWriteArrayList<>();
            listeners.add(listener);
            this.listeners.put(talkId, listeners); // the talkId may differ from this.talkId
            // A listener for the current talk immediately receives the current state. A matching
            // pendingTalkId is consumed, and that listener gets no initial callback. Before the first
            // load has delivered, the load itself notifies the listener.
            if (this.talkId != null && this.talkId.equals(talkId) && fileExistence != null) {
                switch (fileExistence) {
                case EXISTS:
                    if (isPlaying()) {
                        listener.onPlaying(getPosition(), getDuration());
                    } else if (pendingTalkId != null && pendingTalkId.equals(talkId)) {
                        pendingTalkId = null;
                    } else {
                        listener.onPrepared(getPosition(), getDuration());
                    }
                    break;

                case MISSING:
                    // With a SYNCED status this starts a separate download for this one listener.
                    syncAndNotify(talkId, listener);
                    break;
                }
            }

        }
    }

    public boolean isPlaying () {
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }

    public void play () {

        // Before the first load has delivered, the talk plays once it is prepared.
        if (fileExistence == null) {
            resumeAfterLoad = true;
            return;
        }
        // fileExistence is the value from the last delivered load.
        switch (fileExistence) {
        case EXISTS:
            if (mediaPlayer == null) {
                // Reloads the current talk, which then plays once prepared.
                resumeAfterLoad = true;
                stopLoading();
                startLoading();
            } else {
                // Each call resets playStartMillis, so a second play with no log in between
                // discards the earlier start time.
                mediaPlayer.start();
                playStartMillis = System.currentTimeMillis();
                List<PlaybackListener> listeners = this.listeners.get(talkId);
                if (listeners != null) {
                    for (PlaybackListener listener : listeners) {
                        if (listener != null) {
                            listener.onPlaying(getPosition(), getDuration());
                        }
                    }
                }
            }
            break;

        // A missing file is not played; each listener gets the unsynced report or its own
        // download.
        case MISSING:
            if (this.listeners.get(talkId) != null)
                for (PlaybackListener listener : this.listeners.get(talkId))
                    if (listener != null)
                        syncAndNotify(talkId, listener);
            break;
        }
    }

    /**
     * pause logs no duration and leaves playStartMillis set; onStartCommand logs CALL_STARTED
     * itself after pausing.
     */
    public void pause () {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            List<PlaybackListener> listeners = this.listeners.get(talkId);
            if (listeners != null) {
                for (PlaybackListener listener : listeners) {
                    if (listener != null)
                        listener.onPaused();
                }
            }
        }
    }

    /**
     * Each call builds a fresh loader with the current talkId in its bundle, and the results
     * arrive in onLoadComplete; setTalkId and play call stopLoading first when replacing an
     * earlier loader.
     */
    public void startLoading() {
        Bundle data = new Bundle();
        data.putString(getApplicationContext().getString(R.string.extra_loader_data_talk_id), talkId);
        cursorLoader = LoaderType.PLAYER_SERVICE.createLoader(getApplicationContext(), data);
        cursorLoader.registerListener(loaderId, this);
        cursorLoader.startLoading();
    }

    public void stopLoading() {
        // cursorLoader is null until startLoading has run.
        if (cursorLoader != null) {
            // The listener is unregistered first, so a result that finishes while the load is
            // being cancelled is not delivered.
            cursorLoader.unregisterListener(this);
            cursorLoader.cancelLoad();
            cursorLoader.stopLoading();
            // Closes the loaded cursor and its content observer.
            cursorLoader.reset();
        }
    }
}
