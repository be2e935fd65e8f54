/*
 * Runs sync between two devices of one account: setUp signs up and logs in a user named after the
 * running test, each test changes local data through the DAO classes, syncs through SyncService's
 * binder, then logs out and in again to act as a second device and syncs down. setUp also clears
 * SyncService's static adapter, puts the device on Wi-Fi, makes AsyncTasks run inline and ties the
 * cloud client's key check to the server's token validity. The tests cover talks, speakers and
 * tags reaching the other device, a write made during a sync, audio that goes up on Wi-Fi and
 * comes down on playback, token renewal, a server reply without a body and cloud talk rows missing
 * an attribute. Cloud rows are edited directly through the cloud table client where a test needs a
 * row the app would not write.
 */
package com.zalvovan.account.sync;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zalvovan.AppHost;
import com.zalvovan.account.authenticator.AccountSession;
import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.dao.SpeakerDao;
import com.zalvovan.content_provider.dao.TagDao;
import com.zalvovan.content_provider.dao.TalkQueries;
import com.zalvovan.content_provider.dao.TalkUpdater;
import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.ContentUri;
import com.zalvovan.content_provider.schema.Table;
import com.zalvovan.content_provider.schema.TagColor;
import com.zalvovan.content_provider.schema.TalkSource;
import com.zalvovan.gui.authenticator_activity.AuthType;
import com.zalvovan.gui.authenticator_activity.AuthenticatorActivity;
import com.zalvovan.gui.custom_view.action_bar.ActionType;
import com.zalvovan.gui.dialog.ActionBarDialogFragment;
import com.zalvovan.gui.settings_activity.SettingsActivity;
import com.zalvovan.gui.settings_activity.SettingsCategory;
import com.zalvovan.player.PlaybackListener;
import com.zalvovan.player.PlayerService;
import com.zalvovan.server.AccountServer;
import com.zalvovan.util.AudioFormat;
import com.zalvovan.util.NativeUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The sync jobs: two devices of one account (the second one is the app after a log-out and a new
 * log-in, with another device id and an empty database) against the account server stand-in and
 * the JVM-wide cloud storage stand-in, syncing through SyncService's binder as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private static final String PASSWORD = "first secret";

    /**
     * Supplies the running test's method name, from which each test's user name is built.
     */
    @Rule
    public final TestName name = new TestName();

    private final AppHost host = new AppHost();
    private final Application app = host.app;
    /**
     * Reassigned in the bodiless-reply test, which restarts the server after standing another one
     * in its place.
     */
    private AccountServer server;
    /** One user per test: the cloud store outlives a test. */
    private String user;
    /**
     * Set the first time switchDevice starts the main screen, so a second switch in the same test
     * does not start it again.
     */
    private boolean mainStarted;

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start(new File("target/tls/server.p12"), "changeit");
        // The cloud client checks access keys against the server, so expireTokens on the server
        // also makes the cloud refuse the old key.
        BasicSessionCredentials.validAccessKeys = server::isTokenValid;
        // AsyncTask work runs inline on the calling thread; only the results wait for the main
        // looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A new process: the adapter SyncService keeps in a static holds an earlier test's context.
        Field adapter = SyncService.class.getDeclaredField("syncAdapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
        // On Wi-Fi, where SyncHelper lets files go up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // Method names are unique within the class, so each test has its own user and reads
        // nothing another test left in the cloud store.
        user = name.getMethodName() + "@example.com";
        // Sign-up then log-in leaves one account on the device before the test body runs.
        submit(open(AuthType.SIGN_UP), user, PASSWORD);
        submit(open(AuthType.LOG_IN), user, PASSWORD);
    }

    @After
    public void tearDown() {
        // Cleared so the static key check does not point at this test's stopped server in the next
        // test.
        BasicSessionCredentials.validAccessKeys = null;
        server.stop();
        host.stop();
    }

    private AuthenticatorActivity open(AuthType type) {
        return Robolectric.buildActivity(AuthenticatorActivity.class, new Intent(app, AuthenticatorActivity.class)
                .putExtra(app.getString(R.string.extra_auth_type), type.ordinal())).setup().get();
    }

    /**
     * Always fills both the user name and the password before submitting.
     */
    private static void submit(AuthenticatorActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.authenticator_username)).setText(username);
        ((EditText) activity.findViewById(R.id.authenticator_password)).setText(password);
        activity.findViewById(R.id.authenticator_submit).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Logs out through the account settings and logs in again: the same user on a fresh device. */
    private void switchDevice() {
        // The account settings open from the main screen, whose panels log out refreshes.
        if (!mainStarted) {
            host.startMain();
            mainStarted = true;
        }
        // Opens the account settings; the log-out row is found by key, tapped, and its dialog
        // confirmed through the DONE action.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)
                .putExtra(app.getString(R.string.extra_settings_type), SettingsCategory.ACCOUNT.ordinal())).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = settings.findViewById(android.R.id.list);
        int row = 0;
        // Linear scan from row 0 for the log-out key; a list without it fails the test.
        while (!app.getString(R.string.pref_key_log_out).equals(((Preference) list.getItemAtPosition(row)).getKey())) {
            row++;
        }
        shadowOf(list).performItemClick(row);
        shadowOf(getMainLooper()).idle();
        ((ActionBarDialogFragment) settings.getFragmentManager().findFragmentByTag(app.getString(R.string.dialog_tag)))
                .getDialog().getWindow().getDecorView().findViewWithTag(ActionType.DONE).performClick();
        shadowOf(getMainLooper()).idle();
        // Logging in again as the same user gives the fresh device that the next sync fills.
        submit(open(AuthType.LOG_IN), user, PASSWORD);
    }

    /** Runs a sync as Android's SyncManager does: through the adapter binder, waiting for onFinished. */
    private SyncResult sync() throws Exception {
        // Binds the host's SyncService with the sync adapter action and wraps the binder as the
        // adapter interface, as the sync manager does.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                host.service(SyncService.class).onBind(new Intent("android.content.SyncAdapter")));
        // Index 0 is enough: after setUp and after each switchDevice the device holds one account
        // of this type.
        Account account = AccountManager.get(app).getAccountsByType("com.zalvovan.account")[0];
        // One-element arrays let the anonymous sync context hand back the result and the thread
        // that reported it.
        SyncResult[] result = new SyncResult[1];
        Thread[] syncThread = new Thread[1];
        CountDownLatch finished = new CountDownLatch(1);
        // The SyncManager calls from the system's uid; the adapter refuses other callers.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result[0] = syncResult;
                syncThread[0] = Thread.currentThread();
                finished.countDown();
            }
        }, "com.zalvovan.provider", account, new Bundle());
        // The calling uid is reset right after startSync so later binder calls in the test carry
        // the app's own uid.
        ShadowBinder.setCallingUid(Process.myUid());
        // The adapter starts its sync thread from the main looper.
        shadowOf(getMainLooper()).idle();
        // Waits up to 60 seconds for onFinished; on a timeout the test fails with this message
        // rather than hanging.
        assertTrue("the sync finished", finished.await(60, TimeUnit.SECONDS));
        // The adapter takes the next sync once its thread has ended.
        syncThread[0].join();
        // A last idle delivers what the sync thread posted to the main looper before the result is
        // returned.
        shadowOf(getMainLooper()).idle();
        return result[0];
    }

    /** The column's value in each row the uri gives. */
    private List<String> read(Uri uri, String column) {
        // Returns an empty list when the uri yields no rows; values are read as strings, so a star
        // comes back as the text true.
        List<String> values = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    @Test
    public void talksSpeakersAndTagsReachTheSecondDevice() throws Exception {
        // A call talk with no location and a phone number, started at 1000 and finished at 4000.
        String talkId = TalkUpdater.insertTalk(app, 1000L, TalkSource.CALL, null, "555");
        TalkUpdater.setTalkFinishTime(app, talkId, 4000L);
        TalkUpdater.setTalkNote(app, talkId, "call back");
        TalkUpdater.setTalkStar(app, talkId, true);
        SpeakerDao.updateTalkSpeakers(app, talkId, List.of(SpeakerDao.addSpeaker(app, "Bob", "555")), List.of());
        TagDao.updateTalkTags(app, talkId, List.of(TagDao.addTag(app, "work")), List.of());
        // The first sync sends the talk, its speaker and its tag up.
        assertFalse(sync().hasError());

        switchDevice();
        // After the switch the local talks table is empty until the next sync pulls the talk down.
        assertEquals(List.of(), read(ContentUri.TALKS.getUri(), Column.TALK_ID.getName()));
        assertFalse(sync().hasError());

        // The talk keeps its id across devices, so the same id finds the synced row on the second
        // device.
        Uri talk = ContentUri.TALK_ID_META.getUriWithValues(talkId);
        assertEquals(List.of("call back"), read(talk, Column.TALK_NOTE.getName()));
        assertEquals(List.of("true"), read(talk, Column.TALK_STAR.getName()));
        assertEquals(List.of("555"), read(talk, Column.TALK_PHONE_NUMBER.getName()));
        assertEquals(List.of("Bob"), read(ContentUri.TALK_ID_SPEAKERS.getUriWithValues(talkId), Column.SPEAKER_NAME.getName()));
        assertEquals(List.of("work"), read(ContentUri.TALK_ID_TAGS.getUriWithValues(talkId), Column.TAG_NAME.getName()));
    }

    @Test
    public void changesReachTheOtherDeviceAndAStaleWriteIsRefused() throws Exception {
        String talkId = TalkUpdater.insertTalk(app, 1000L, TalkSource.MIC, null, null);
        TalkUpdater.setTalkFinishTime(app, talkId, 4000L);
        TalkUpdater.setTalkNote(app, talkId, "first");
        SpeakerDao.updateTalkSpeakers(app, talkId, List.of(SpeakerDao.addSpeaker(app, "Bob", null)), List.of());
        String work = TagDao.addTag(app, "work");
        TagDao.updateTalkTags(app, talkId, List.of(work), List.of());
        // The user recolors the tag while the sync runs, after the sync read the tag and before it
        // marks it synced: an observer without a handler runs on the sync thread when the sync marks
        // the talk's speaker link synced.
        ContentObserver recolor = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                // Unregisters before recoloring, so the observer acts once and the later changes
                // of this sync do not run it again.
                app.getContentResolver().unregisterContentObserver(this);
                TagDao.setTagColor(app, work, TagColor.RED);
            }
        };
        // notifyForDescendants is false: only a change notified on exactly this talk's speakers
        // uri runs the observer.
        app.getContentResolver().registerContentObserver(ContentUri.TALK_ID_SPEAKERS.getUriWithValues(talkId), false, recolor);
        // The sync does not mark the tag synced over the newer color; the next one takes it up.
        assertTrue(sync().fullSyncRequested);
        // The second sync carries the new color up without error.
        assertFalse(sync().hasError());

        switchDevice();
        // Pulls down the first device's data; the note, star and rename that follow are made on
        // this device.
        sync();
        TalkUpdater.setTalkNote(app, talkId, "second");
        TalkUpdater.setTalkStar(app, talkId, true);
        TagDao.renameTag(app, work, "job");
        assertFalse(sync().hasError());

        switchDevice();
        // A third fresh device must see the note, star and rename from the second device together
        // with the color from the first.
        sync();
        Uri talk = ContentUri.TALK_ID_META.getUriWithValues(talkId);
        assertEquals(List.of("second"), read(talk, Column.TALK_NOTE.getName()));
        assertEquals(List.of("true"), read(talk, Column.TALK_STAR.getName()));
        assertEquals(List.of("Bob"), read(ContentUri.TALK_ID_SPEAKERS.getUriWithValues(talkId), Column.SPEAKER_NAME.getName()));
        Uri tags = ContentUri.TALK_ID_TAGS.getUriWithValues(talkId);
        assertEquals(List.of("job"), read(tags, Column.TAG_NAME.getName()));
        // The tag color reads back as the enum constant's name.
        assertEquals(List.of("RED"), read(tags, Column.TAG_COLOR.getName()));
    }

    @Test
    public void audioGoesUpOnWifiAndComesDownWhenPlayed() throws Exception {
        // A mic talk with no location or number, whose audio file is written next.
        String talkId = TalkUpdater.insertTalk(app, 1000L, TalkSource.MIC, null, null);
        // Writes 150 encoded frames made from 320-byte zero-filled input buffers; the encode
        // call's return value is used as the number of bytes to write from the output array.
        try (OutputStream stream = AudioFormat.AMR.openStream(app, talkId)) {
            int encoder = NativeUtil.AMRencodeInit();
            byte[] amr = new byte[64];
            for (int i = 0; i < 150; i++) {
                stream.write(amr, 0, NativeUtil.AMRencode(encoder, 0, new byte[320], amr, new int[1]));
            }
            NativeUtil.AMRencodeExit(encoder, 0);
        }
        // The talk is finished only after the stream is closed and the encoder released.
        TalkUpdater.finishAllTalks(app);
        // The local file's bytes, compared with the downloaded copy at the end.
        byte[] audio = readAll(TalkQueries.openTalkFileInput(app, talkId));
        assertFalse(sync().hasError());
        // The file's synced state is a row change of its own, which the next sync takes up.
        assertFalse(sync().hasError());

        switchDevice();
        // Syncs the talk's row to the new device; the playback below is what brings its audio
        // down.
        sync();
        // The media player Robolectric gives plays what it is told of.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, TalkQueries.getTalkFileUri(app, talkId)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<String> events = new ArrayList<>();
        PlayerService player = host.service(PlayerService.class);
        // Records the events that matter in order; seek, pause and completion are ignored.
        player.addListener(talkId, new PlaybackListener() {
            @Override
            public void onPrepared(long pos, long duration) {
                events.add("prepared");
            }

            @Override
            public void onPlaying(long pos, long duration) {
                events.add("playing");
            }

            @Override
            public void onSeeked(long pos) {
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onUnsynced() {
                events.add("unsynced");
            }

            @Override
            public void onSyncComplete() {
                events.add("syncComplete");
            }

            @Override
            public void onSyncStarted() {
                events.add("syncStarted");
            }

            @Override
            public void onError() {
                events.add("error");
            }
        });
        // Asking for a talk whose file is not local makes the player sync it first, then play, as
        // the expected event order shows.
        player.setTalkId(talkId, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("syncStarted", "syncComplete", "playing"), events);
        // The downloaded file holds exactly the uploaded bytes.
        assertArrayEquals(audio, readAll(TalkQueries.openTalkFileInput(app, talkId)));
    }

    private static byte[] readAll(InputStream input) throws IOException {
        // Closes the given stream once it has been read to the end.
        try (InputStream in = input) {
            return in.readAllBytes();
        }
    }

    @Test
    public void remoteSyncRequestReachesTheServerAndAnExpiredTokenIsRenewed() throws Exception {
        String talkId = TalkUpdater.insertTalk(app, 1000L, TalkSource.MIC, null, null);
        TalkUpdater.setTalkFinishTime(app, talkId, 4000L);
        assertFalse(sync().hasError());
        // After the first sync the server has counted one remote sync request.
        assertEquals(1, server.getRemoteSyncRequests());

        // The key held before expiry, to compare with the one the device holds after renewal.
        String expired = accessKey();
        server.expireTokens();
        TalkUpdater.setTalkNote(app, talkId, "later");
        // The cloud refuses the expired token: the device fetches a new one.
        sync();
        String renewed = accessKey();
        assertNotEquals(expired, renewed);
        assertTrue(server.isTokenValid(renewed));
        // With the renewed token the next sync succeeds and the server's request count reaches
        // two.
        assertFalse(sync().hasError());
        assertEquals(2, server.getRemoteSyncRequests());
    }

    @Test
    public void anExpiredTokenMetInASyncIsRenewedAndTheSyncCompletes() throws Exception {
        String talkId = TalkUpdater.insertTalk(app, 1000L, TalkSource.MIC, null, null);
        TalkUpdater.setTalkFinishTime(app, talkId, 4000L);
        assertFalse(sync().hasError());
        server.expireTokens();
        TalkUpdater.setTalkNote(app, talkId, "later");
        // Here the token expires between two syncs and the second one still finishes without
        // error.
        assertFalse(sync().hasError());
    }

    @Test
    public void aRemoteSyncAnsweredWithoutABodyLeavesTheSyncDone() throws Exception {
        String talkId = TalkUpdater.insertTalk(app, 1000L, TalkSource.MIC, null, null);
        TalkUpdater.setTalkFinishTime(app, talkId, 4000L);
        assertFalse(sync().hasError());
        // Replaces the account server with one that answers 204 with no body to every request.
        HttpsServer bare = answerWithoutBody(204);
        try {
            TalkUpdater.setTalkNote(app, talkId, "later");
            assertFalse(sync().hasError());
        } finally {
            bare.stop(0);
            // Restarted once the bare server stops, so the server that tearDown stops is a running
            // one.
            server = AccountServer.start(new File("target/tls/server.p12"), "changeit");
        }
    }

    @Test
    public void aCloudTalkWithoutANoteTimestampTakesTheNewNote() throws Exception {
        String talkId = TalkUpdater.insertTalk(app, 1000L, TalkSource.MIC, null, null);
        TalkUpdater.setTalkFinishTime(app, talkId, 4000L);
        TalkUpdater.setTalkNote(app, talkId, "first");
        assertFalse(sync().hasError());
        // Drops the note's attribute from this user's cloud talk rows, so the next sync meets a
        // cloud talk without it.
        dropFromCloudTalks(Column.TALK_NOTE.getQualifiedName());
        TalkUpdater.setTalkNote(app, talkId, "second");
        assertFalse(sync().hasError());

        switchDevice();
        assertFalse(sync().hasError());
        // The fresh device gets the note written after the attribute was dropped.
        assertEquals(List.of("second"), read(ContentUri.TALK_ID_META.getUriWithValues(talkId), Column.TALK_NOTE.getName()));
    }

    @Test
    public void aCloudTalkWithoutAnExistsTimestampLeavesTheSyncDone() throws Exception {
        String talkId = TalkUpdater.insertTalk(app, 1000L, TalkSource.MIC, null, null);
        TalkUpdater.setTalkFinishTime(app, talkId, 4000L);
        assertFalse(sync().hasError());
        dropFromCloudTalks(Column.EXISTS.getQualifiedName());

        switchDevice();
        // The sync still completes when the cloud talk lacks that attribute.
        assertFalse(sync().hasError());
    }

    /** Stops the account server and answers every request in its place with this status and no body. */
    private HttpsServer answerWithoutBody(int status) throws Exception {
        server.stop();
        // Loads the account server's key store, so the replacement presents the same certificate.
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File("target/tls/server.p12"), "changeit".toCharArray()), "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        // Listens on the account server's host and port, which the stop just above freed.
        HttpsServer bare = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("accountserver.example"), 443), 0);
        bare.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Each request body is read fully before the reply; a length of -1 sends the status with
        // no body.
        bare.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        bare.start();
        return bare;
    }

    /** Drops an attribute from this user's talks in the cloud, as an app without that column writes them. */
    private void dropFromCloudTalks(String attribute) throws Exception {
        // Only the device's access key is given, since the check set up in setUp looks at access
        // keys alone.
        AmazonDynamoDBClient cloud = new AmazonDynamoDBClient(new BasicSessionCredentials(accessKey(), null, null));
        // The key value is built the way AccountSession builds it for this user, so the query
        // finds the device's own rows.
        AttributeValue userId = new AttributeValue(AccountSession.encryptUserId(app, AccountSession.hashKey(user)));
        for (Map<String, AttributeValue> item : cloud.query(new QueryRequest().withTableName("SyncData")
                .addKeyConditionsEntry("USER_ID", new Condition().withComparisonOperator(ComparisonOperator.EQ)
                        .withAttributeValueList(userId))).getItems()) {
            // Only rows of the talks table are rewritten; other tables' rows under this user are
            // left as they are.
            if (Table.TALKS.getTableName().equals(item.get("TABLE_NAME").getS())) {
                item.remove(attribute);
                // putItem replaces the whole item, so the rewritten row no longer has the removed
                // attribute.
                cloud.putItem(new PutItemRequest().withTableName("SyncData").withItem(item));
            }
        }
    }

    /** The access key of the token the device keeps. */
    private String accessKey() throws Exception {
        AccountManager accounts = AccountManager.get(app);
        // The token is stored as JSON user data on the account; its access key is the value the
        // cloud check reads.
        return new JSONObject(accounts.getUserData(accounts.getAccountsByType("com.zalvovan.account")[0], "AWS_TOKEN"))
                .getString("ACCESS_KEY");
    }
}
