/*
 * Drives the main activity under Robolectric through AppHost and checks the talk lists it shows:
 * tabs, search, selection, and back and restore. Each test inserts talks with Talks.add and the
 * app's DAO and updater calls, then polls the window with Talks.await until the list shows the
 * expected rows, titles and action bar state. Each test gets its own MainActivity from a fresh
 * AppHost, which tearDown stops. Most checks read the title of the single shown list and the talk
 * ids of its visible TalkWidgetView rows, so they pass only once slides have settled and the
 * loaders have delivered. Recreation tests go through the ActivityController that startMain
 * returns.
 */
package com.zalvovan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvovan.AppHost;
import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.dao.SpeakerDao;
import com.zalvovan.content_provider.dao.TagDao;
import com.zalvovan.content_provider.dao.TalkUpdater;
import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.TalkSource;
import com.zalvovan.gui.custom_view.action_bar.ActionType;
import com.zalvovan.gui.custom_view.talk_list.EndlessListView;
import com.zalvovan.gui.custom_view.talk_list.TalkListView;
import com.zalvovan.gui.custom_view.talk_widget_view.TalkWidgetView;
import com.zalvovan.gui.navigation.Screen;
import com.zalvovan.gui.navigation.ScreenNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/**
 * The talk lists: tabs, search, selection with share and delete, and back and restore.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkListTest {

    /**
     * A new host per test instance, so each test runs its own app; tearDown stops it.
     */
    private final AppHost host = new AppHost();
    /**
     * Set by each test from startMain or recreate; title and shownTalks read this field, so it
     * must be reassigned after every recreate.
     */
    private MainActivity activity;

    @After
    public void tearDown() {
        host.stop();
    }

    /** The title of the talk list shown, once only one is (screens slide over each other). */
    private String title() {
        // Returning null while two lists are shown makes every equals check on the title fail, so
        // await keeps polling until the slide has ended.
        return Talks.shown(activity.getWindow().getDecorView(), EndlessListView.class).size() == 1
                ? Talks.text(activity, R.id.talk_list_title) : null;
    }

    /**
     * Collects the ids of the visible rows as a set, so their order does not matter to the
     * comparisons.
     */
    private HashSet<String> shownTalks() {
        HashSet<String> ids = new HashSet<>();
        for (TalkWidgetView row : Talks.shown(activity.getWindow().getDecorView(), TalkWidgetView.class)) {
            ids.add(row.getTalkId());
        }
        return ids;
    }

    @Test
    public void tabsListTheirTalksAndTheListAddsPagesOf50() throws Exception {
        activity = host.startMain().get();
        long now = System.currentTimeMillis();
        // A finished call from 555 three days back; 150 frames of 20 ms make it play 3000 ms,
        // which the row shows as "3 secs".
        String old = Talks.add(host.app, now - 3 * 24 * 3600_000L, TalkSource.CALL, null, "555", 150);
        // Only this talk is marked accessed, and the Recent tab later lists just this one talk.
        TalkUpdater.markTalkAccessed(host.app, old);
        TalkUpdater.setTalkAddress(host.app, old, "Main Street");
        TalkUpdater.setTalkStar(host.app, old, true);
        SpeakerDao.updateTalkSpeakers(host.app, old,
                Collections.singletonList(SpeakerDao.addSpeaker(host.app, "Ann", null)), Collections.emptyList());
        TagDao.updateTalkTags(host.app, old, Collections.singletonList(TagDao.addTag(host.app, "golf")),
                Collections.emptyList());
        // Fifty microphone talks at 1 to 50 seconds ago, with 0 frames so each stays ongoing; only
        // the newest (i = 1) gets the number 777.
        for (int i = 1; i <= 50; i++) {
            Talks.add(host.app, now - i * 1000L, TalkSource.MIC, null, i == 1 ? "777" : null, 0);
        }
        // The opening tab counts 50 talks, so the three-day-old call is not among them.
        Talks.await(host, () -> "50 talks".equals(title()) && !shownTalks().isEmpty());
        // The first row is the newest talk, i = 1, since the later wait finds 777 in its speakers
        // field.
        TalkWidgetView first = Talks.shown(activity.getWindow().getDecorView(), TalkWidgetView.class).get(0);
        // An ongoing talk shows the ongoing text in place of a duration.
        assertEquals(activity.getString(R.string.content_talk_ongoing), Talks.text(first, R.id.talk_actions_duration));
        assertTrue(Talks.text(first, R.id.talk_data_date_time).startsWith("Today, "));
        // Speakers fill in after the row is first drawn, hence a wait rather than an assert.
        Talks.await(host, () -> "777".equals(Talks.text(first, R.id.talk_data_speakers)));

        Talks.withText(activity.getWindow().getDecorView(), "Recent").performClick();
        // The wait also covers the tag strip, which gets its "golf" entry after the row itself
        // appears.
        Talks.await(host, () -> "1 talk".equals(title()) && Talks.row(activity, old) != null
                && Talks.withText(Talks.row(activity, old), "golf") != null);
        TalkWidgetView row = Talks.row(activity, old);
        assertEquals("3 secs", Talks.text(row, R.id.talk_actions_duration));
        assertTrue(Talks.text(row, R.id.talk_data_date_time).startsWith("3 days ago, "));
        assertEquals("Ann", Talks.text(row, R.id.talk_data_speakers));
        assertEquals("Main Street", Talks.text(row, R.id.talk_data_location));
        // A starred talk shows its row star as selected.
        assertTrue(Talks.view(row, R.id.talk_actions_star).isSelected());

        Talks.withText(activity.getWindow().getDecorView(), "All").performClick();
        // The All tab counts 51: the 50 recent talks and the old call.
        Talks.await(host, () -> "51 talks".equals(title()));
        ListView list = Talks.shown(activity.getWindow().getDecorView(), ListView.class).get(0);
        // Though the title counts 51, the adapter holds only the first page of 50 rows.
        assertEquals(50, list.getAdapter().getCount());
        // Selecting the last loaded row, position 49, makes the endless list fetch the next page,
        // which brings the adapter to 51.
        list.setSelection(49);
        Talks.await(host, () -> list.getAdapter().getCount() == 51);
    }

    @Test
    public void searchListsTheTalksWhoseNoteSpeakerOrTagMatches() throws Exception {
        activity = host.startMain().get();
        long now = System.currentTimeMillis();
        // Four talks with distinct start times; byNote, bySpeaker and byTag each carry "ann" in a
        // different field, and other carries none.
        String byNote = Talks.add(host.app, now - 4000, TalkSource.MIC, null, null, 0);
        String bySpeaker = Talks.add(host.app, now - 3000, TalkSource.MIC, null, null, 0);
        String byTag = Talks.add(host.app, now - 2000, TalkSource.MIC, null, null, 0);
        String other = Talks.add(host.app, now - 1000, TalkSource.MIC, null, null, 0);
        TalkUpdater.setTalkNote(host.app, byNote, "annual review");
        TalkUpdater.setTalkNote(host.app, other, "lunch");
        SpeakerDao.updateTalkSpeakers(host.app, bySpeaker,
                Collections.singletonList(SpeakerDao.addSpeaker(host.app, "Joanna", null)), Collections.emptyList());
        TagDao.updateTalkTags(host.app, byTag, Collections.singletonList(TagDao.addTag(host.app, "planning")),
                Collections.emptyList());

        // Search start switches to the TALK_LIST screen, which at first lists all 4 talks.
        Talks.view(activity, R.id.action_bar_search_start).performClick();
        Talks.await(host, () -> ScreenNavigator.getCurrentScreen() == Screen.TALK_LIST && "4 talks".equals(title()));
        ((EditText) Talks.view(activity, R.id.action_bar_search_text)).setText("ann");
        // Searching "ann" finds it inside "annual review", "Joanna" and "planning", so the match
        // is a substring test on note, speaker name and tag; "lunch" leaves other out.
        Talks.view(activity, R.id.action_bar_search).performClick();
        Talks.await(host, () -> "3 talks".equals(title()));
        assertEquals(new HashSet<>(Arrays.asList(byNote, bySpeaker, byTag)), shownTalks());
    }

    @Test
    public void selectedTalksAreSharedByMailOrDeletedAfterConfirmation() throws Exception {
        activity = host.startMain().get();
        long now = System.currentTimeMillis();
        // Two finished talks of 150 frames each, a microphone one and a call.
        String a = Talks.add(host.app, now - 20_000, TalkSource.MIC, null, null, 150);
        String b = Talks.add(host.app, now - 10_000, TalkSource.CALL, null, "555", 150);
        Talks.await(host, () -> shownTalks().size() == 2);

        // Each long click adds a row to the selection; two of them put the action bar count at 2.
        Talks.row(activity, a).performLongClick();
        Talks.row(activity, b).performLongClick();
        assertEquals("2 " + activity.getString(R.string.action_mode_selected),
                Talks.text(activity, R.id.action_bar_action_mode_selected));
        Talks.view(activity, R.id.action_bar_multi_share).performClick();
        // The started activity carries the mail intent in EXTRA_INTENT, as a chooser intent does,
        // so the send intent is read out of it.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        // Each shared file holds the 150 one-byte frames Talks.add wrote plus 6 more bytes.
        assertEquals(6 + 150, new File(files.get(0).getPath()).length());

        // Only a is selected when delete runs, since b survives it; so the share has ended the
        // earlier selection and this long click starts a new one.
        Talks.row(activity, a).performLongClick();
        Talks.view(activity, R.id.action_bar_multi_delete).performClick();
        // Delete first asks for confirmation in a dialog under the dialog_tag fragment tag, and
        // DONE confirms it.
        Talks.await(host, () -> Talks.dialog(activity, R.string.dialog_tag) != null);
        Talks.action(Talks.dialog(activity, R.string.dialog_tag), ActionType.DONE).performClick();
        Talks.await(host, () -> shownTalks().equals(Collections.singleton(b)));
        // The deleted talk keeps its stored row with EXISTS set to false, which is why stored
        // still finds it.
        assertEquals("false", Talks.stored(host.app, a).getAsString(Column.EXISTS.getName()));
    }

    @Test
    public void aTalkSelectedInOneTabIsUnselectedByALongClickInAnother() throws Exception {
        activity = host.startMain().get();
        String talkId = Talks.add(host.app, System.currentTimeMillis() - 5_000, TalkSource.CALL, null, "555", 150);
        Talks.await(host, () -> Talks.row(activity, talkId) != null);
        Talks.row(activity, talkId).performLongClick();
        Talks.withText(activity.getWindow().getDecorView(), "All").performClick();
        Talks.await(host, () -> "1 talk".equals(title()) && Talks.row(activity, talkId) != null);
        // The selection made in the default tab carries over to the All tab: this second long
        // click on the same talk removes it, leaving 0 selected.
        Talks.row(activity, talkId).performLongClick();
        assertEquals("0 " + activity.getString(R.string.action_mode_selected),
                Talks.text(activity, R.id.action_bar_action_mode_selected));
    }

    @Test
    public void aRecreatedActivityListsTheTalksOfATabOpenedAfterwards() throws Exception {
        ActivityController<MainActivity> controller = host.startMain();
        activity = controller.get();
        String talkId = Talks.add(host.app, System.currentTimeMillis() - 5_000, TalkSource.CALL, null, "555", 150);
        // All and then Today are opened before the recreate; after it, opening All again must
        // still load its list with the talk.
        Talks.withText(activity.getWindow().getDecorView(), "All").performClick();
        Talks.withText(activity.getWindow().getDecorView(), "Today").performClick();
        // recreate returns a new activity, and the field must point at it for title and row.
        activity = controller.recreate().get();
        Talks.withText(activity.getWindow().getDecorView(), "All").performClick();
        Talks.await(host, () -> "1 talk".equals(title()) && Talks.row(activity, talkId) != null);
    }

    @Test
    public void aRecreatedActivityShowsTabListsOfItsOwn() throws Exception {
        ActivityController<MainActivity> controller = host.startMain();
        // Recreated right after start with no talks inserted, so the list title reads "0 talks".
        activity = controller.recreate().get();
        Talks.await(host, () -> "0 talks".equals(title()));
        // The shown list view must belong to the new activity, not the destroyed one.
        assertSame(activity, Talks.shown(activity.getWindow().getDecorView(), TalkListView.class).get(0).getContext());
    }

    @Test
    public void backClosesMenuThenSelectionThenSearchThenGoesBackAndARecreatedActivityKeepsItsScreen()
            throws Exception {
        ActivityController<MainActivity> controller = host.startMain();
        activity = controller.get();
        String talkId = Talks.add(host.app, System.currentTimeMillis() - 5_000, TalkSource.CALL, null, "555", 150);
        Talks.await(host, () -> Talks.row(activity, talkId) != null);

        // Tapping a row opens its talk screen; the phone number field shows once it has loaded.
        Talks.row(activity, talkId).performClick();
        Talks.await(host, () -> "555".equals(Talks.text(activity, R.id.talk_phone_number)));
        Talks.view(activity, R.id.action_bar_side_menu).performClick();
        Talks.await(host, () -> Talks.view(activity, R.id.main_overlay) != null);
        // The first back closes only the side menu overlay and leaves the TALK screen.
        activity.onBackPressed();
        Talks.await(host, () -> Talks.view(activity, R.id.main_overlay) == null);
        assertEquals(Screen.TALK, ScreenNavigator.getCurrentScreen());
        // With nothing open on top, back leaves the talk screen for HOME.
        activity.onBackPressed();
        Talks.await(host, () -> ScreenNavigator.getCurrentScreen() == Screen.HOME);

        Talks.view(activity, R.id.action_bar_search_start).performClick();
        Talks.await(host, () -> ScreenNavigator.getCurrentScreen() == Screen.TALK_LIST && "1 talk".equals(title()));
        Talks.row(activity, talkId).performLongClick();
        // Back with a selection clears it first and stays on TALK_LIST.
        activity.onBackPressed();
        assertEquals("0 " + activity.getString(R.string.action_mode_selected),
                Talks.text(activity, R.id.action_bar_action_mode_selected));
        assertEquals(Screen.TALK_LIST, ScreenNavigator.getCurrentScreen());
        // The next back closes the search and returns HOME, where the rows show again.
        activity.onBackPressed();
        Talks.await(host, () -> ScreenNavigator.getCurrentScreen() == Screen.HOME && title() != null
                && Talks.row(activity, talkId) != null);

        Talks.row(activity, talkId).performClick();
        Talks.await(host, () -> "555".equals(Talks.text(activity, R.id.talk_phone_number)));
        // After a recreate the navigator still reports TALK and the new activity shows the same
        // talk.
        activity = controller.recreate().get();
        Talks.await(host, () -> ScreenNavigator.getCurrentScreen() == Screen.TALK
                && "555".equals(Talks.text(activity, R.id.talk_phone_number)));
    }
}
