/*
 * Robolectric UI tests that drive MainActivity and SettingsActivity through an AppHost and the
 * Talks helpers. They open side menu entries, wait for dialogs found by their tag resource, and
 * check started intents, list rows, stored rows and preferences, and the commands sent to
 * RecorderService. The private helpers poll with Talks.await on the host until a view appears or
 * goes away, and they read the activity field, so each test sets that field first. Process
 * recreation is simulated by saving an activity's state into a Bundle and building a new activity
 * from it. The host is stopped after every test.
 */
package com.zalvovan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvovan.AppHost;
import com.zalvovan.account.authenticator.AccountSession;
import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.dao.TagDao;
import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.ContentUri;
import com.zalvovan.content_provider.schema.TagColor;
import com.zalvovan.gui.authenticator_activity.AuthType;
import com.zalvovan.gui.authenticator_activity.AuthenticatorActivity;
import com.zalvovan.gui.custom_view.action_bar.ActionType;
import com.zalvovan.gui.settings_activity.SettingsActivity;
import com.zalvovan.gui.settings_activity.SettingsCategory;
import com.zalvovan.player.PlayerService;
import com.zalvovan.recorder.common.RecorderMessage;
import com.zalvovan.recorder.service.RecorderService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;

/**
 * The side menu's entries, the speaker and tag lists it opens, and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    /**
     * JUnit makes a new test instance for each test, so every test gets its own host.
     */
    private final AppHost host = new AppHost();
    private MainActivity activity;

    @After
    public void tearDown() {
        // Stops the host after each test, whether the test passed or failed.
        host.stop();
    }

    /** Opens the side menu and taps the entry with this title. */
    private void menu(String title) throws Exception {
        // Taps the action bar's menu button, waits for the overlay, taps the row showing the
        // title, then runs the host before returning, so callers check the state after the tap.
        Talks.view(activity, R.id.action_bar_side_menu).performClick();
        Talks.await(host, () -> Talks.view(activity, R.id.main_overlay) != null);
        Talks.tapRow(Talks.withText(activity.getWindow().getDecorView(), title));
        host.run();
    }

    private View dialog(int tag) throws Exception {
        // Dialogs are found by a tag resource: dialog_tag for edit, picker and terms dialogs, and
        // dialog_fullscreen_tag for the manage lists.
        Talks.await(host, () -> Talks.dialog(activity, tag) != null);
        return Talks.dialog(activity, tag);
    }

    @Test
    public void theSideMenuOpensLogInOrAccountSettingsSettingsTagsSpeakersAndTerms() throws Exception {
        // Logged out, the first entry reads "log in". It must start AuthenticatorActivity with the
        // LOG_IN ordinal as an extra. The -1 default makes a missing extra fail the check.
        ActivityController<MainActivity> controller = host.startMain();
        activity = controller.get();
        menu(activity.getString(R.string.main_menu_drawer_group_log_in));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthenticatorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(AuthType.LOG_IN.ordinal(), started.getIntExtra(activity.getString(R.string.extra_auth_type), -1));

        menu(activity.getString(R.string.main_menu_drawer_group_settings));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SettingsCategory.SETTINGS.ordinal(),
                started.getIntExtra(activity.getString(R.string.extra_settings_type), -1));

        menu(activity.getString(R.string.main_menu_drawer_group_tags));
        assertEquals(activity.getString(R.string.dialog_manage_tags_title),
                Talks.text(dialog(R.string.dialog_fullscreen_tag), R.id.action_bar_title));
        // The list is closed with BACK before the next menu entry is opened.
        Talks.action(dialog(R.string.dialog_fullscreen_tag), ActionType.BACK).performClick();
        menu(activity.getString(R.string.main_menu_drawer_group_speakers));
        assertEquals(activity.getString(R.string.dialog_manage_speakers_title),
                Talks.text(dialog(R.string.dialog_fullscreen_tag), R.id.action_bar_title));
        Talks.action(dialog(R.string.dialog_fullscreen_tag), ActionType.BACK).performClick();

        menu(activity.getString(R.string.main_menu_drawer_group_privacy_terms));
        WebView terms = Talks.shown(dialog(R.string.dialog_tag), WebView.class).get(0);
        // The terms page loads from a fixed base joined with the path in the terms URL string
        // resource.
        assertEquals("https://app.example/" + activity.getString(R.string.dialog_terms_of_service_url),
                shadowOf(terms).getLastLoadedUrl());
        Talks.action(dialog(R.string.dialog_tag), ActionType.BACK).performClick();

        // Logged in, the account entry shows the user and opens the account settings.
        new AccountSession(host.app, "ann").saveUsername();
        AccountManager.get(host.app).addAccountExplicitly(new Account("ann", "com.zalvovan.account"), "secret", null);
        controller.pause().resume();
        menu("ann");
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsCategory.ACCOUNT.ordinal(),
                started.getIntExtra(activity.getString(R.string.extra_settings_type), -1));
    }

    @Test
    public void aTermsPageThatFailsToLoadLeavesTheErrorAndReloadUncovered() throws Exception {
        activity = host.startMain().get();
        menu(activity.getString(R.string.main_menu_drawer_group_privacy_terms));
        WebView terms = Talks.shown(dialog(R.string.dialog_tag), WebView.class).get(0);
        // A proxy request whose every method returns true, so a boolean query such as
        // isForMainFrame answers true.
        WebResourceRequest page = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> true);
        WebViewClient client = shadowOf(terms).getWebViewClient();
        // Feeds the page's client a failed host lookup and then a finished page. The web view must
        // then be hidden so it does not cover the error text and reload control.
        client.onReceivedError(terms, page, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        client.onPageFinished(terms, shadowOf(terms).getLastLoadedUrl());
        assertFalse(terms.isShown());
    }

    /** The loaders the activity's loader manager holds, as its dump lists them. */
    private int loaders() {
        // Dumps the loader manager as text. Each loader entry starts on a new line with two spaces
        // and '#', so splitting there gives one piece more than the number of loaders. For
        // example, two entries split into three pieces, and the result is 2.
        StringWriter dump = new StringWriter();
        activity.getLoaderManager().dump("", null, new PrintWriter(dump), null);
        return dump.toString().split("\n  #", -1).length - 1;
    }

    @Test
    public void aListDialogLeavesNoLoaderOnceClosed() throws Exception {
        activity = host.startMain().get();
        int loaders = loaders();
        // Three open-and-close rounds. The count must match the start, so closing a list leaves
        // none of its loaders behind.
        for (int i = 0; i < 3; i++) {
            menu(activity.getString(R.string.main_menu_drawer_group_tags));
            Talks.action(dialog(R.string.dialog_fullscreen_tag), ActionType.BACK).performClick();
            host.run();
        }
        assertEquals(loaders, loaders());
    }

    /** In the open edit dialog: types the texts into its fields and taps the action. */
    private void edit(ActionType action, String... texts) throws Exception {
        // The i-th text goes into the i-th shown EditText, then the action is tapped and the
        // helper waits for the dialog to close. With no texts, as for DELETE, it only taps.
        View edit = dialog(R.string.dialog_tag);
        for (int i = 0; i < texts.length; i++) {
            Talks.shown(edit, EditText.class).get(i).setText(texts[i]);
        }
        Talks.action(edit, action).performClick();
        Talks.await(host, () -> Talks.dialog(activity, R.string.dialog_tag) == null);
    }

    /** Waits until the manage list does or does not show this name. */
    private void lists(String name, boolean shown) throws Exception {
        // Passes only once a manage list is open and whether it shows the name equals the shown
        // flag, so it waits through reloads in both directions.
        Talks.await(host, () -> {
            View list = Talks.dialog(activity, R.string.dialog_fullscreen_tag);
            return list != null && (Talks.withText(list, name) != null) == shown;
        });
    }

    @Test
    public void speakersAndTagsAreAddedRenamedColouredAndDeleted() throws Exception {
        activity = host.startMain().get();
        menu(activity.getString(R.string.main_menu_drawer_group_speakers));
        Talks.action(dialog(R.string.dialog_fullscreen_tag), ActionType.ADD).performClick();
        // Fills the name and the second field of a new speaker. Reopening the row must show 555 in
        // that second field.
        edit(ActionType.DONE, "Ann", "555");
        lists("Ann", true);
        Talks.tapRow(Talks.withText(dialog(R.string.dialog_fullscreen_tag), "Ann"));
        assertEquals("555", Talks.shown(dialog(R.string.dialog_tag), EditText.class).get(1).getText().toString());
        // Only the first field is retyped, so the rename keeps the second field as it was.
        edit(ActionType.DONE, "Anna");
        lists("Ann", false);
        Talks.tapRow(Talks.withText(dialog(R.string.dialog_fullscreen_tag), "Anna"));
        edit(ActionType.DELETE);
        lists("Anna", false);
        Talks.action(dialog(R.string.dialog_fullscreen_tag), ActionType.BACK).performClick();

        menu(activity.getString(R.string.main_menu_drawer_group_tags));
        Talks.action(dialog(R.string.dialog_fullscreen_tag), ActionType.ADD).performClick();
        edit(ActionType.DONE, "golf");
        lists("golf", true);
        Talks.tapRow(Talks.withText(dialog(R.string.dialog_fullscreen_tag), "golf"));
        edit(ActionType.DONE, "tennis");
        lists("golf", false);
        // The text view's parent is the row. Its manage button opens the colour picker, whose
        // cells carry TagColor values as tags and are matched by identity.
        View row = (View) Talks.withText(dialog(R.string.dialog_fullscreen_tag), "tennis").getParent();
        Talks.view(row, R.id.list_entry_manage_button).performClick();
        Talks.find(dialog(R.string.dialog_tag), cell -> cell.getTag() == TagColor.RED).performClick();
        Talks.await(host, () -> Talks.dialog(activity, R.string.dialog_tag) == null);
        // Scans every tag row until it finds "tennis". The empty loop body is on purpose, because
        // the condition itself moves the cursor forward.
        try (Cursor tags = host.app.getContentResolver().query(ContentUri.TAGS.getUri(), null,
                null, null, null)) {
            while (tags.moveToNext() && !"tennis".equals(Column.TAG_NAME.readString(tags))) {
            }
            assertEquals(TagColor.RED, Column.TAG_COLOR.readColor(tags));
        }
        Talks.tapRow(Talks.withText(dialog(R.string.dialog_fullscreen_tag), "tennis"));
        edit(ActionType.DELETE);
        lists("tennis", false);
    }

    @Test
    public void anEditDialogOpenWhenTheProcessIsRecreatedIsClosedNotShownEmpty() throws Exception {
        // The two services are registered with the host by hand, because this test builds the
        // activity itself instead of calling startMain.
        host.service(RecorderService.class);
        host.service(PlayerService.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TagDao.addTag(host.app, "golf");
        menu(activity.getString(R.string.main_menu_drawer_group_tags));
        lists("golf", true);
        Talks.tapRow(Talks.withText(dialog(R.string.dialog_fullscreen_tag), "golf"));
        dialog(R.string.dialog_tag);

        Bundle saved = new Bundle();
        // State is saved while the edit dialog is open, then the activity is torn down. The new
        // activity built from that Bundle must show no edit dialog instead of an empty one.
        controller.saveInstanceState(saved).pause().stop().destroy();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup(saved);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Talks.dialog(again.get(), R.string.dialog_tag));
        again.pause().stop().destroy();
    }

    @Test
    public void theLogOutProgressOpenWhenTheProcessIsRecreatedIsClosed() throws Exception {
        new AccountSession(host.app, "ann").saveUsername();
        AccountManager.get(host.app).addAccountExplicitly(new Account("ann", "com.zalvovan.account"), "secret", null);
        Intent intent = new Intent(host.app, SettingsActivity.class).putExtra(
                host.app.getString(R.string.extra_settings_type), SettingsCategory.ACCOUNT.ordinal());
        // Opens the account settings screen for a logged-in user. Tapping "Log out" and confirming
        // with DONE starts the log-out.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Talks.tapRow(Talks.withText(controller.get().getWindow().getDecorView(), "Log out"));
        shadowOf(Looper.getMainLooper()).idle();
        Talks.action(Talks.dialog(controller.get(), R.string.dialog_tag), ActionType.DONE).performClick();

        Bundle saved = new Bundle();
        // State is saved while the log-out is under way. A second SettingsActivity restored from
        // it must show no dialog.
        controller.saveInstanceState(saved);
        ActivityController<SettingsActivity> again = Robolectric.buildActivity(SettingsActivity.class, intent).setup(saved);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Talks.dialog(again.get(), R.string.dialog_tag));
    }

    @Test
    public void aRecreatedSettingsScreenShowsOneList() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the screen must show exactly one ListView, so a restored list does not
        // sit on top of a new one.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Talks.shown(controller.get().getWindow().getDecorView(), ListView.class).size());
    }

    /** The command the app sent RecorderService last, once the main looper has run. */
    private Intent recorderCommand(RecorderMessage type) {
        // Idling the main looper delivers queued service starts. getNextStartedService then takes
        // the oldest one not yet read, and it is checked for its target and message type.
        shadowOf(Looper.getMainLooper()).idle();
        Intent command = shadowOf(host.app).getNextStartedService();
        assertEquals(RecorderService.class.getName(), command.getComponent().getClassName());
        assertEquals(type.ordinal(), command.getIntExtra(host.app.getString(R.string.extra_recorder_service_message_type), -1));
        return command;
    }

    /** Taps the preference with this title and waits until the screen shows the text. */
    private void setting(Activity settings, String title, String shows) throws Exception {
        // Taps the preference row, lets the main looper run, and fails with the expected text as
        // the message if that text never appears.
        Talks.tapRow(Talks.withText(settings.getWindow().getDecorView(), title));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shows, Talks.withText(settings.getWindow().getDecorView(), shows));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void eachSettingIsStoredShownAndSentToTheRecorder() throws Exception {
        activity = host.startMain().get();
        menu(activity.getString(R.string.main_menu_drawer_group_settings));
        // Robolectric records the intent the menu started but does not launch it, so a
        // SettingsActivity is built from that intent by hand.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(host.app);
        String stringValue = host.app.getString(R.string.extra_recorder_service_message_string_value);

        // Switching the recorder off flips its summary, stores false for the key, and sends
        // SET_RECORDER_STATUS with the text "OFF".
        setting(settings, "Recorder is on", "Recorder is off");
        assertFalse(preferences.getBoolean(host.app.getString(R.string.pref_key_active), true));
        assertEquals("OFF", recorderCommand(RecorderMessage.SET_RECORDER_STATUS).getStringExtra(stringValue));

        setting(settings, "Low battery notice", "No notice on low battery");
        setting(settings, "Not recording notice", "No notice when a talk or call is not recorded");
        assertFalse(preferences.getBoolean(host.app.getString(R.string.pref_key_notification_not_recording), true));
        setting(settings, "Keep audio", "Audio files are not kept on this phone");
        assertFalse(recorderCommand(RecorderMessage.KEEP_AUDIO).getBooleanExtra(
                host.app.getString(R.string.extra_recorder_service_message_boolean_value), true));

        // The timer opens a picker dialog. The typed 45 is stored when the dialog closes with
        // BACK, and the summary then names 45 minutes.
        setting(settings, "Off-record timer", "Off-record timer");
        View picker = Talks.dialog(settings, R.string.dialog_tag);
        Talks.shown(picker, EditText.class).get(0).setText("45");
        Talks.action(picker, ActionType.BACK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45, preferences.getInt(host.app.getString(R.string.pref_key_off_record_timer), 0));
        assertNotNull(Talks.withText(settings.getWindow().getDecorView(), "Back on record after 45 minutes"));

        setting(settings, "Audio sources", "Audio sources");
        // Choosing "Phone calls only" stores CALL_ONLY, shows that label as the summary, and sends
        // the same value to the recorder.
        Talks.tapRow(Talks.withText(Talks.dialog(settings, R.string.dialog_tag), "Phone calls only"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CALL_ONLY", preferences.getString(host.app.getString(R.string.pref_key_audio_sources), null));
        assertNotNull(Talks.withText(settings.getWindow().getDecorView(), "Phone calls only"));
        assertEquals("CALL_ONLY", recorderCommand(RecorderMessage.SET_AUDIO_SOURCES).getStringExtra(stringValue));
    }
}
