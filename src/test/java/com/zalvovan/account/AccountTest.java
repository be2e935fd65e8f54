/*
 * Runs the account flows as a user would, filling and submitting AuthenticatorActivity forms and
 * tapping rows and dialogs of the account SettingsActivity, against an AccountServer started
 * before each test and stopped after it. setUp makes the AsyncTask work run inline, so after each
 * click a single idle of the main looper is enough for results, toasts and finishing to show.
 * Outcomes are checked in three places: the latest toast, the users and security modes the server
 * keeps, and the device's AccountManager accounts and content provider row counts. The last test
 * enters through the authenticator service's binder, the path Android's own account settings take.
 */
package com.zalvovan.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvovan.AppHost;
import com.zalvovan.account.authenticator.AuthenticatorService;
import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.dao.SpeakerDao;
import com.zalvovan.content_provider.dao.TagDao;
import com.zalvovan.content_provider.dao.TalkUpdater;
import com.zalvovan.content_provider.schema.ContentUri;
import com.zalvovan.content_provider.schema.GeoPoint;
import com.zalvovan.content_provider.schema.TalkSource;
import com.zalvovan.gui.authenticator_activity.AuthType;
import com.zalvovan.gui.authenticator_activity.AuthenticatorActivity;
import com.zalvovan.gui.custom_view.action_bar.ActionType;
import com.zalvovan.gui.dialog.ActionBarDialogFragment;
import com.zalvovan.gui.dialog.change_confirm.ChangeConfirmView;
import com.zalvovan.gui.settings_activity.SettingsActivity;
import com.zalvovan.gui.settings_activity.SettingsCategory;
import com.zalvovan.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

/** The account jobs, done as a user does them, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String USER = "ann@example.com";
    private static final String PASSWORD = "first secret";
    /**
     * The user name as hex of its UTF-8 bytes; the server's hasUser and getSecurityMode are asked
     * under this form, not the plain name.
     */
    private static final String HEX_USER = HexFormat.of().formatHex(USER.getBytes(StandardCharsets.UTF_8));

    private final AppHost host = new AppHost();
    /**
     * Taken from the host, so the forms, the settings screen, AccountManager and content queries
     * all work on the same application.
     */
    private final Application app = host.app;
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        // A new server is started for each test and stopped in tearDown, so each test talks to its
        // own running instance.
        server = AccountServer.start(new File("target/tls/server.p12"), "changeit");
        // The account tasks run their work at once; their results then arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
        host.stop();
    }

    /**
     * The form's mode goes in as the AuthType ordinal under the extra key the activity reads;
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private AuthenticatorActivity open(AuthType type) {
        return Robolectric.buildActivity(AuthenticatorActivity.class, new Intent(app, AuthenticatorActivity.class)
                .putExtra(app.getString(R.string.extra_auth_type), type.ordinal())).setup().get();
    }

    /** Types into the visible fields (user name, password, new password; null skips one) and submits. */
    private static AuthenticatorActivity submit(AuthenticatorActivity activity, String... fields) {
        // fields[i] goes into ids[i], so callers pass the values in this order and may pass fewer,
        // as the reset request passes only the user name; more than three would run past the
        // array.
        int[] ids = {R.id.authenticator_username, R.id.authenticator_password, R.id.authenticator_new_password};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                ((EditText) activity.findViewById(ids[i])).setText(fields[i]);
            }
        }
        // The task work already ran inline on click, so this idle only delivers the results posted
        // to the main looper, leaving toasts and finishing settled when the method returns.
        activity.findViewById(R.id.authenticator_submit).performClick();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Log-in needs the user to exist on the server, hence the sign-up first; each form is a
     * separate activity.
     */
    private void signUpAndLogIn() {
        submit(open(AuthType.SIGN_UP), USER, PASSWORD);
        submit(open(AuthType.LOG_IN), USER, PASSWORD);
    }

    /**
     * Only accounts of the app's own account type are returned; the tests expect none before
     * log-in and after log-out.
     */
    private Account[] accounts() {
        return AccountManager.get(app).getAccountsByType("com.zalvovan.account");
    }

    /**
     * Opens settings in the ACCOUNT category; the extra idle lets the preference list fill before
     * any row is looked up by key.
     */
    private SettingsActivity openAccountSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)
                .putExtra(app.getString(R.string.extra_settings_type), SettingsCategory.ACCOUNT.ordinal())).setup().get();
        shadowOf(getMainLooper()).idle();
        return settings;
    }

    /** The row of the preference with this key in the settings list. */
    private static int row(ListView list, String key) {
        // Scans from row 0 until the preference with this key; a key that is not in the list runs
        // the scan past the end, where the lookup or the cast fails and the test with it.
        int row = 0;
        while (!key.equals(((Preference) list.getItemAtPosition(row)).getKey())) {
            row++;
        }
        return row;
    }

    private static CharSequence summary(SettingsActivity settings, int keyResId) {
        ListView list = settings.findViewById(android.R.id.list);
        // The summary comes from the Preference object at that row, not from the row's view text.
        return ((Preference) list.getItemAtPosition(row(list, settings.getString(keyResId)))).getSummary();
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(SettingsActivity settings, int keyResId) {
        ListView list = settings.findViewById(android.R.id.list);
        // Clicking through the ListView shadow goes through the list's item click handling, the
        // same path a touch on the row takes, and the idle lets the result show.
        shadowOf(list).performItemClick(row(list, settings.getString(keyResId)));
        shadowOf(getMainLooper()).idle();
    }

    /** The view of the dialog the settings screen shows now. */
    private static View dialog(SettingsActivity settings) {
        // The dialog is found under the tag string resource the settings screen shows it with; if
        // no dialog is open, the lookup gives null and the next line throws.
        ActionBarDialogFragment dialog = (ActionBarDialogFragment) settings.getFragmentManager()
                .findFragmentByTag(settings.getString(R.string.dialog_tag));
        // The decor view holds the whole dialog window, so lookups by id, tag or type reach both
        // its content and its action bar.
        return dialog.getDialog().getWindow().getDecorView();
    }

    /**
     * Depth-first search in child order: the view itself is returned if it has the type, else the
     * first match found among its descendants, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int count(ContentUri uri) {
        // Null projection and selection query every row at the uri; try-with-resources closes the
        // cursor once it has been counted.
        try (Cursor cursor = app.getContentResolver().query(uri.getUri(), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void signUpKeepsTheUserAndRefusesTheNameTwice() {
        AuthenticatorActivity activity = open(AuthType.SIGN_UP);
        // Password protection off, then confirmed: the secure mode.
        activity.findViewById(R.id.authenticator_password_protection_check).performClick();
        activity.findViewById(R.id.authenticator_password_protection_confirm_check).performClick();
        submit(activity, USER, PASSWORD);
        // The server is asked under the hex form of the user name.
        assertTrue(server.hasUser(HEX_USER));
        // The two checkboxes chose the secure mode, and the server records it under this code; the
        // security-mode test later expects the same code after a change.
        assertEquals("v", server.getSecurityMode(HEX_USER));
        assertEquals(app.getString(R.string.authenticator_sign_up_success_message), ShadowToast.getTextOfLatestToast());

        // Reusing the name with a different password is still refused, so the refusal rests on the
        // name alone.
        submit(open(AuthType.SIGN_UP), USER, "another");
        assertEquals(app.getString(R.string.authenticator_sign_up_fail_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInAddsTheAccountWithItsKeysAndSwitchesSyncOn() {
        submit(open(AuthType.SIGN_UP), USER, PASSWORD);
        // A wrong password gives the failure toast and leaves AccountManager with no account of
        // this type.
        submit(open(AuthType.LOG_IN), USER, "wrong");
        assertEquals(app.getString(R.string.authenticator_log_in_fail_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, accounts().length);

        // isFinishing() shows the log-in form closed itself after a successful log-in.
        assertTrue(submit(open(AuthType.LOG_IN), USER, PASSWORD).isFinishing());
        Account account = accounts()[0];
        AccountManager accountManager = AccountManager.get(app);
        assertEquals(USER, account.name);
        // The stored password is a 64-character value, not the typed one, which is shorter.
        assertEquals(64, accountManager.getPassword(account).length());
        // Without the checkboxes touched, the device records the account as PLAIN_MASTER, with a
        // 64-character MASTER value at version 0.
        assertEquals("PLAIN_MASTER", accountManager.getUserData(account, "SECURITY_MODE"));
        assertEquals(64, accountManager.getUserData(account, "MASTER").length());
        assertEquals("0", accountManager.getUserData(account, "MASTER_VERSION"));
        // Log-in also turns on automatic sync for this account under the app's content authority.
        assertTrue(ContentResolver.getSyncAutomatically(account, "com.zalvovan.provider"));
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() {
        signUpAndLogIn();
        SettingsActivity settings = openAccountSettings();
        // Tapping the change-password row starts AuthenticatorActivity; the test builds it from
        // the intent the settings screen started, so it opens in the mode that intent carries.
        tap(settings, R.string.pref_key_change_password);
        AuthenticatorActivity change = Robolectric.buildActivity(AuthenticatorActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Null leaves the user-name field as it is; the old password goes into the password field
        // and the new one into the new-password field.
        submit(change, null, PASSWORD, "second secret");
        assertEquals(app.getString(R.string.authenticator_change_password_success_message), ShadowToast.getTextOfLatestToast());

        // After the change the old password fails and the new one logs in.
        submit(open(AuthType.LOG_IN), USER, PASSWORD);
        assertEquals(app.getString(R.string.authenticator_log_in_fail_message), ShadowToast.getTextOfLatestToast());
        assertTrue(submit(open(AuthType.LOG_IN), USER, "second secret").isFinishing());
    }

    @Test
    public void passwordResetIsAskedForKnownUsersOnly() {
        submit(open(AuthType.SIGN_UP), USER, PASSWORD);
        // Only the user-name field is filled for a reset request.
        submit(open(AuthType.REQUEST_PASSWORD_RESET), USER);
        assertEquals(app.getString(R.string.authenticator_request_password_reset_success_message), ShadowToast.getTextOfLatestToast());
        // A name that never signed up is refused.
        submit(open(AuthType.REQUEST_PASSWORD_RESET), "bob@example.com");
        assertEquals(app.getString(R.string.authenticator_request_password_reset_fail_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void securityModeChangeReachesTheServerAndTheSummary() {
        signUpAndLogIn();
        SettingsActivity settings = openAccountSettings();
        // Right after a default sign-up the summary shows the plain mode.
        assertEquals(app.getString(R.string.pref_summary_security_mode_plain),
                summary(settings, R.string.pref_key_security_mode));
        tap(settings, R.string.pref_key_security_mode);
        // The security-mode row opens a dialog with the same two protection checkboxes as the
        // sign-up form; both clicks select the secure mode.
        View dialog = dialog(settings);
        dialog.findViewById(R.id.authenticator_password_protection_check).performClick();
        dialog.findViewById(R.id.authenticator_password_protection_confirm_check).performClick();
        // The confirm view is found by type; its child 1 is taken as the password field and child
        // 3 as the submit button, so a change in ChangeConfirmView's child order breaks these
        // indexes.
        ChangeConfirmView confirm = find(dialog, ChangeConfirmView.class);
        ((EditText) confirm.getChildAt(1)).setText(PASSWORD);
        confirm.getChildAt(3).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(app.getString(R.string.authenticator_change_security_mode_success_message), ShadowToast.getTextOfLatestToast());
        // The server now holds the same code a secure sign-up stores, and the summary is read
        // again from the still open settings screen.
        assertEquals("v", server.getSecurityMode(HEX_USER));
        assertEquals(app.getString(R.string.pref_summary_security_mode_secure),
                summary(settings, R.string.pref_key_security_mode));
    }

    @Test
    public void logOutRemovesTheAccountClearsTheTalksAndClosesSettings() {
        signUpAndLogIn();
        // The tags table may hold rows before the user adds any, so tag counts are checked against
        // this starting number.
        int seedTags = count(ContentUri.TAGS);
        // One talk, one speaker and one user tag, each adding one row to its table.
        TalkUpdater.insertTalk(app, 1000L, TalkSource.CALL, new GeoPoint(1.5, 2.5), "555");
        SpeakerDao.addSpeaker(app, "Bob", "555");
        TagDao.addTag(app, "work");
        assertEquals(1, count(ContentUri.TALKS));
        assertEquals(1, count(ContentUri.SPEAKERS));
        assertEquals(seedTags + 1, count(ContentUri.TAGS));

        // The account settings open from the main screen, whose panels log out refreshes.
        host.startMain();
        SettingsActivity settings = openAccountSettings();
        tap(settings, R.string.pref_key_log_out);
        // The log-out dialog is confirmed through the action bar view tagged DONE.
        dialog(settings).findViewWithTag(ActionType.DONE).performClick();
        shadowOf(getMainLooper()).idle();

        // Log-out removes the account, empties talks and speakers, takes the tags back to the
        // starting count and closes settings.
        assertEquals(0, accounts().length);
        assertEquals(0, count(ContentUri.TALKS));
        assertEquals(0, count(ContentUri.SPEAKERS));
        assertEquals(seedTags, count(ContentUri.TAGS));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void addAccountFromAndroidSettingsOpensTheLogInForm() throws Exception {
        // Android's account service binds the authenticator and holds this permission.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // The binder from the service's onBind is wrapped as the authenticator interface, so the
        // call goes through the same stub Android's account service uses.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                host.service(AuthenticatorService.class).onBind(new Intent("android.accounts.AccountAuthenticator")));
        // A one-element array lets the anonymous response hand its result out; the test reads it
        // straight after addAccount returns, so the answer has to come during that call.
        Bundle[] result = new Bundle[1];
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }, "com.zalvovan.account", null, null, new Bundle());

        // The result carries an intent to AuthenticatorActivity instead of a finished account.
        Intent intent = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorActivity.class.getName(), intent.getComponent().getClassName());
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        // The form opened from this intent is in log-in mode, as its action bar title shows.
        assertEquals(app.getString(R.string.authenticator_title_log_in),
                ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString());
    }
}
