package com.zalvovan.player;

import android.content.Context;

import com.zalvovan.AppHost;
import com.zalvovan.content_provider.schema.TalkSource;
import com.zalvovan.gui.Talks;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The player service driven as its clients drive it, right after a talk is set.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    private final AppHost host = new AppHost();
    private final Context context = host.app;
    private final PlayerService player = host.service(PlayerService.class);
    private ShadowMediaPlayer shadow;

    @After
    public void tearDown() {
        host.stop();
    }

    /** A finished talk with a 3 s AMR file the media player stand-in knows; its player is kept in shadow. */
    private String talkWithFile() throws Exception {
        // The listener fires when the service constructs its media player, so shadow stays null
        // until loading begins; the play test checks for that null before reading the state.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, created) -> shadow = created);
        return Talks.add(context, System.currentTimeMillis() - 5_000, TalkSource.MIC, null, null, 150);
    }

    @Test
    public void aListenerAddedBeforeTheLoadIsToldWhenTheTalkIsPrepared() throws Exception {
        String talkId = talkWithFile();
        long[] duration = {0};
        player.setTalkId(talkId, true);
        player.addListener(talkId, new PlaybackListener() {
            @Override public void onPrepared(long pos, long length) {
                duration[0] = length;
            }
            @Override public void onPlaying(long pos, long length) { }
            @Override public void onSeeked(long pos) { }
            @Override public void onPaused() { }
            @Override public void onCompleted() { }
            @Override public void onUnsynced() { }
            @Override public void onSyncComplete() { }
            @Override public void onSyncStarted() { }
            @Override public void onError() { }
        });
        // Only onPrepared matters here, and the other callbacks are left empty. The wait ends once
        // the reported length equals 3000 ms, the length of the 3 s file.
        Talks.await(host, () -> duration[0] == 3000);
    }

    @Test
    public void playRightAfterSettingTheTalkPlaysItOnceLoaded() throws Exception {
        String talkId = talkWithFile();
        player.setTalkId(talkId, true);
        player.play();
        Talks.await(host, () -> shadow != null && shadow.getState() == ShadowMediaPlayer.State.STARTED);
    }
}
