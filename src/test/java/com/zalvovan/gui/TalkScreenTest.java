/*
 * Opens a talk from its row on the home list and checks the talk screen against the stored talk:
 * its fields, map marker, playback through Robolectric's ShadowMediaPlayer, star, note, speakers
 * and tags, and leaving once a sync marks the talk gone. openTalk inserts a finished 3 s call from
 * 555 and waits for the screen, back returns home and waits for the rows, and pick adds a speaker
 * or tag through the list dialog. Changes made through the app's DAOs are checked on screen, and
 * changes made on screen are read back from the provider with Talks.stored.
 */
package com.zalvovan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.MapView;
import com.zalvovan.AppHost;
import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.dao.SpeakerDao;
import com.zalvovan.content_provider.dao.TagDao;
import com.zalvovan.content_provider.dao.TalkUpdater;
import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.ContentUri;
import com.zalvovan.content_provider.schema.GeoPoint;
import com.zalvovan.content_provider.schema.TalkSource;
import com.zalvovan.gui.custom_view.action_bar.ActionType;
import com.zalvovan.gui.custom_view.talk_widget_view.TalkWidgetView;
import com.zalvovan.gui.navigation.Screen;
import com.zalvovan.gui.navigation.ScreenNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;

/**
 * A talk opened from its row: what the talk screen shows, playback, star, note, speakers and tags.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkScreenTest {

    /**
     * A new host per test instance; tearDown stops it.
     */
    private final AppHost host = new AppHost();
    /**
     * Assigned by openTalk or by the test itself; the helpers read it.
     */
    private MainActivity activity;

    @After
    public void tearDown() {
        host.stop();
    }

    /** Starts the app with one finished 3 s call from 555 and opens it with a tap on its row. */
    private String openTalk(GeoPoint place) throws Exception {
        activity = host.startMain().get();
        // 150 frames of 20 ms give a 3000 ms talk that started 5 s ago, so it is finished and
        // dated today.
        String talkId = Talks.add(host.app, System.currentTimeMillis() - 5_000, TalkSource.CALL, place,
                "555", 150);
        // The row appears only once the home list loader has delivered.
        Talks.await(host, () -> Talks.row(activity, talkId) != null);
        Talks.row(activity, talkId).performClick();
        Talks.await(host, () -> "555".equals(Talks.text(activity, R.id.talk_phone_number)));
        return talkId;
    }

    /** Goes back home and waits until the talk screen has slid away and the rows show. */
    private void back() throws Exception {
        activity.onBackPressed();
        // Both parts are needed: the phone field vanishing shows the talk screen is gone, and
        // shown rows show the home list is back.
        Talks.await(host, () -> Talks.view(activity, R.id.talk_phone_number) == null
                && !Talks.shown(activity.getWindow().getDecorView(), TalkWidgetView.class).isEmpty());
    }

    @Test
    public void theTalkScreenShowsTheTalkUntilSyncRemovesIt() throws Exception {
        // The marker check below reads the second GeoPoint argument, 2.5, as the longitude.
        String talkId = openTalk(new GeoPoint(1.5, 2.5));
        SpeakerDao.updateTalkSpeakers(host.app, talkId,
                Collections.singletonList(SpeakerDao.addSpeaker(host.app, "Ann", null)), Collections.emptyList());
        TagDao.updateTalkTags(host.app, talkId, Collections.singletonList(TagDao.addTag(host.app, "golf")),
                Collections.emptyList());
        TalkUpdater.setTalkNote(host.app, talkId, "call back");
        // Note, speakers and tags change through the DAOs after the screen opened, so this wait
        // shows the screen follows stored changes.
        Talks.await(host, () -> "call back".equals(Talks.text(activity, R.id.talk_note))
                && Talks.withText(Talks.view(activity, R.id.talk_speakers), "Ann") != null
                && Talks.withText(Talks.view(activity, R.id.talk_tags), "golf") != null);
        assertEquals(activity.getString(R.string.content_talk_source_call), Talks.text(activity, R.id.talk_source));
        // Start and finish times both show, the finish 3 s after the start.
        assertTrue(Talks.text(activity, R.id.talk_date_time).matches("Today, \\d\\d:\\d\\d - \\d\\d:\\d\\d"));
        MapView map = (MapView) Talks.view(activity, R.id.talk_map);
        assertEquals(2.5, map.getMap().getMarkers().get(0).getPosition().longitude, 0);

        // Another device deleted the talk: the sync removes the row.
        ContentValues gone = new ContentValues();
        // The sync update carries the talk's VERSION as the provider holds it, read just before.
        try (Cursor cursor = host.app.getContentResolver().query(ContentUri.TALK_ID_SYNC.getUriWithValues(talkId),
                new String[] {Column.VERSION.getName()}, null, null, null)) {
            cursor.moveToFirst();
            gone.put(Column.VERSION.getName(), cursor.getLong(0));
        }
        // EXISTS false with META_SYNCED true marks the talk as removed by a synced change; the
        // open talk screen then gives way to HOME.
        gone.put(Column.EXISTS.getName(), false);
        gone.put(Column.META_SYNCED.getName(), true);
        host.app.getContentResolver().update(ContentUri.TALK_ID_SYNC.getUriWithValues(talkId), gone, null, null);
        Talks.await(host, () -> ScreenNavigator.getCurrentScreen() == Screen.HOME);
    }

    @Test
    public void playPauseSeekAndTheQuickControls() throws Exception {
        // A one-element array lets the lambda hand the shadow of the created player back to the
        // test.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        activity = host.startMain().get();
        String talkId = Talks.add(host.app, System.currentTimeMillis() - 5_000, TalkSource.CALL, null, "555", 150);
        Talks.await(host, () -> Talks.row(activity, talkId) != null);
        Talks.row(activity, talkId).performClick();
        // The media info from Talks.add gives 150 × 20 = 3000 ms, shown as 00:00:03.
        Talks.await(host, () -> "00:00:03".equals(Talks.text(activity, R.id.talk_progress_duration)));

        // The play button toggles: the first click starts, the second pauses.
        Talks.view(activity, R.id.talk_play).performClick();
        Talks.await(host, () -> player[0].getState() == ShadowMediaPlayer.State.STARTED);
        Talks.view(activity, R.id.talk_play).performClick();
        Talks.await(host, () -> player[0].getState() == ShadowMediaPlayer.State.PAUSED);
        View slider = Talks.view(activity, R.id.talk_progress_slider);
        // A tap at half the slider width seeks to half of 3000 ms, position 1500, whose whole
        // seconds show as 00:00:01.
        float middle = slider.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point make a tap, not a drag.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, middle, 1, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, middle, 1, 0));
        Talks.await(host, () -> player[0].getCurrentPositionRaw() == 1500);
        assertEquals("00:00:01", Talks.text(activity, R.id.talk_progress_current_time));

        Talks.view(activity, R.id.talk_play).performClick();
        Talks.await(host, () -> player[0].getState() == ShadowMediaPlayer.State.STARTED);
        // Playback keeps going after leaving the talk screen, and the home quick controls act on
        // that same player.
        back();
        // Goto reopens the screen of the talk that is playing.
        Talks.view(activity, R.id.player_actions_goto).performClick();
        Talks.await(host, () -> ScreenNavigator.getCurrentScreen() == Screen.TALK
                && "555".equals(Talks.text(activity, R.id.talk_phone_number)));
        back();
        // Pause from the home controls pauses the player the talk screen created.
        Talks.view(activity, R.id.player_actions_pause).performClick();
        Talks.await(host, () -> player[0].getState() == ShadowMediaPlayer.State.PAUSED);
    }

    @Test
    public void aDragThatAParentCancelsLetsTheProgressGoOn() throws Exception {
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        openTalk(null);
        Talks.view(activity, R.id.talk_play).performClick();
        Talks.await(host, () -> player[0].getState() == ShadowMediaPlayer.State.STARTED);
        View slider = Talks.view(activity, R.id.talk_progress_slider);
        long now = SystemClock.uptimeMillis();
        // The cancel comes with no up, as when a parent takes over the touch mid-drag.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 1, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 1, 0));
        // Progress still reaching 00:00:01 shows the cancelled drag did not freeze the current
        // time display.
        Talks.await(host, () -> "00:00:01".equals(Talks.text(activity, R.id.talk_progress_current_time)));
    }

    /**
     * Under xhdpi the density is 2, so text scaled for density a second time would read twice the
     * dimension's pixel size.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void tagTextIsSizedOnceForTheScreenDensity() throws Exception {
        String talkId = openTalk(null);
        TagDao.updateTalkTags(host.app, talkId, Collections.singletonList(TagDao.addTag(host.app, "golf")),
                Collections.emptyList());
        Talks.await(host, () -> Talks.withText(Talks.view(activity, R.id.talk_tags), "golf") != null);
        // The text size must equal the pixel size of R.dimen.text exactly.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.text),
                Talks.withText(Talks.view(activity, R.id.talk_tags), "golf").getTextSize(), 0);
    }

    @Test
    public void starAndUnstarOnTheTalkScreenAndOnTheRow() throws Exception {
        String talkId = openTalk(null);
        // The star click saves at once, before any wait on the provider.
        Talks.view(activity, R.id.talk_star).performClick();
        Talks.await(host, () -> Talks.view(activity, R.id.talk_star).isSelected());
        // stored reads each column as text, so the flag compares as "true".
        assertEquals("true", Talks.stored(host.app, talkId).getAsString(Column.TALK_STAR.getName()));

        back();
        // The row picks up the star set on the talk screen; its own star button then clears it.
        Talks.await(host, () -> Talks.view(Talks.row(activity, talkId), R.id.talk_actions_star).isSelected());
        Talks.view(Talks.row(activity, talkId), R.id.talk_actions_star).performClick();
        Talks.await(host, () -> !Talks.view(Talks.row(activity, talkId), R.id.talk_actions_star).isSelected());
        assertEquals("false", Talks.stored(host.app, talkId).getAsString(Column.TALK_STAR.getName()));
    }

    @Test
    public void aNoteWrittenOnTheTalkScreenAndInTheNoteDialog() throws Exception {
        String talkId = openTalk(null);
        ((EditText) Talks.view(activity, R.id.talk_note)).setText("call back");
        // Typing into the note saves without a wait, so the provider holds the text at once.
        assertEquals("call back", Talks.stored(host.app, talkId).getAsString(Column.TALK_NOTE.getName()));

        back();
        // The row's note button opens the note dialog under the dialog_tag fragment tag.
        Talks.view(Talks.row(activity, talkId), R.id.talk_actions_note).performClick();
        Talks.await(host, () -> Talks.dialog(activity, R.string.dialog_tag) != null);
        View dialog = Talks.dialog(activity, R.string.dialog_tag);
        EditText field = Talks.shown(dialog, EditText.class).get(0);
        // The dialog starts from the stored note.
        assertEquals("call back", field.getText().toString());
        field.setText("called");
        // Closing with BACK saves the edited note.
        Talks.action(dialog, ActionType.BACK).performClick();
        Talks.await(host, () -> "called".equals(Talks.stored(host.app, talkId).getAsString(Column.TALK_NOTE.getName())));
    }

    @Test
    public void speakersAndTagsPickedForTheTalkAreSaved() throws Exception {
        String talkId = openTalk(null);
        // Speaker and tag exist beforehand, so the pick dialogs list them.
        SpeakerDao.addSpeaker(host.app, "Ann", null);
        TagDao.addTag(host.app, "golf");
        pick(R.id.talk_speakers, "Ann");
        pick(R.id.talk_tags, "golf");
        Talks.await(host, () -> Talks.withText(Talks.view(activity, R.id.talk_speakers), "Ann") != null
                && Talks.withText(Talks.view(activity, R.id.talk_tags), "golf") != null);
    }

    /** Taps the strip's add button, picks the name in the list dialog and closes it. */
    private void pick(int strip, String name) throws Exception {
        // Both strips use the same add button id, so the search is limited to the given strip.
        Talks.view(Talks.view(activity, strip), R.id.talk_tags_add).performClick();
        Talks.await(host, () -> Talks.dialog(activity, R.string.dialog_tag) != null
                && Talks.withText(Talks.dialog(activity, R.string.dialog_tag), name) != null);
        View dialog = Talks.dialog(activity, R.string.dialog_tag);
        // tapRow gives an item click on the list, which a plain click on the text view would not.
        Talks.tapRow(Talks.withText(dialog, name));
        // BACK closes the dialog; the wait below makes sure it is gone before the next pick.
        Talks.action(dialog, ActionType.BACK).performClick();
        Talks.await(host, () -> Talks.dialog(activity, R.string.dialog_tag) == null);
    }
}
