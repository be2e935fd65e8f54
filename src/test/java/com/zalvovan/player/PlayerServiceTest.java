package com.zalvovan.player;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zalvovan.AppHost;
import com.zalvovan.content_provider.dao.TalkQueries;
import com.zalvovan.content_provider.dao.TalkUpdater;
import com.zalvovan.content_provider.schema.TalkSource;
import com.zalvovan.util.AudioFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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

    /** A finished talk with a 3 s AMR file (150 empty frames) the media player stand-in knows. */
    private String talkWithFile() throws Exception {
        ShadowMediaPlayer.setCreateListener((mediaPlayer, created) -> shadow = created);
        String talkId = TalkUpdater.insertTalk(context, System.currentTimeMillis() - 5_000, TalkSource.MIC, null, null);
        try (OutputStream out = AudioFormat.AMR.openStream(context, talkId)) {
            for (int i = 0; i < 150; i++) {
                out.write(0x7C);
            }
        }
        TalkUpdater.setTalkFinishTime(context, talkId, 150);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, TalkQueries.getTalkFileUri(context, talkId)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        return talkId;
    }

    /** Runs the host and the clock until the condition holds (the loader runs on a background thread). */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            host.run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("the player never got there");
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
        await(() -> duration[0] == 3000);
    }

    @Test
    public void playRightAfterSettingTheTalkPlaysItOnceLoaded() throws Exception {
        String talkId = talkWithFile();
        player.setTalkId(talkId, true);
        player.play();
        await(() -> shadow != null && shadow.getState() == ShadowMediaPlayer.State.STARTED);
    }
}
