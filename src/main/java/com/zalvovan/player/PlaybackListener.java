/*
 * Callbacks a PlayerService sends for one talk: player state, seeks, completion, download progress
 * and errors.
 */
package com.zalvovan.player;

public interface PlaybackListener {
    void onPrepared (long pos, long duration);

    void onPlaying (long pos, long duration);

    void onSeeked (long pos);

    void onPaused ();

    void onCompleted ();

    void onUnsynced ();

    void onSyncComplete ();

    void onSyncStarted ();

    void onError ();

}
