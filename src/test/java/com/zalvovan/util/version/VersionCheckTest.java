/*
 * Runs the version check and push registration against a local AccountServer. Each test sets the
 * server's supported and deprecated version numbers. MainActivity's check stores them in shared
 * preferences and shows an UpdateDialog. An unsupported version also stops the recorder and player
 * services. AsyncTask work runs on the calling thread, so results arrive while the test polls.
 */
package com.zalvovan.util.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.zalvovan.AppHost;
import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.MainActivity;
import com.zalvovan.gui.dialog.UpdateDialog;
import com.zalvovan.player.PlayerService;
import com.zalvovan.recorder.service.RecorderService;
import com.zalvovan.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;

/**
 * The version check and the push registration, against the local account server.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    private final AppHost host = new AppHost();
    private final Context context = host.app;
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        // Starts the server with the TLS keystore and password from the build's target directory.
        server = AccountServer.start(new File("target/tls/server.p12"), "changeit");
        // Runs each AsyncTask inline, so the check and the registration finish within the test's
        // own polling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        host.stop();
        server.stop();
    }

    /** Starts MainActivity and waits for its version check to show the update dialog. */
    private UpdateDialog startAndAwaitUpdateDialog() throws InterruptedException {
        MainActivity activity = host.startMain().get();
        String tag = activity.getString(R.string.dialog_fullscreen_tag);
        // Up to 250 polls with a 20 ms sleep, about 5 s, before failing.
        for (int i = 0; i < 250; i++) {
            host.run();
            if (activity.getFragmentManager().findFragmentByTag(tag) != null) {
                return (UpdateDialog) activity.getFragmentManager().findFragmentByTag(tag);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no update dialog");
    }

    @Test
    public void deprecatedVersionOffersAnUpdateThatCanWait() throws Exception {
        // Supported 30 and deprecated 20, as the preference assertions read them, give DEPRECATED:
        // the dialog appears but no service is stopped.
        server.setVersions(30, 20);
        UpdateDialog dialog = startAndAwaitUpdateDialog();
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_preferences), 0);
        assertEquals(30, prefs.getInt(context.getString(R.string.pref_key_supported_version), 0));
        assertEquals(20, prefs.getInt(context.getString(R.string.pref_key_deprecated_version), 0));
        assertEquals(VersionStatus.DEPRECATED, VersionChecker.getVersionStatus(context));
        assertNull(shadowOf(host.app).getNextStoppedService());
        ArrayList<View> buttons = new ArrayList<>();
        // Finds the button by its label; clicking it dismisses the dialog, so it is no longer
        // added.
        dialog.getDialog().getWindow().getDecorView().findViewsWithText(buttons, "Remind me later", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        host.run();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void unsupportedVersionStopsTheServicesForGood() throws Exception {
        // With 31 and 30 the version is unsupported: the dialog cannot be cancelled, and the
        // recorder and then the player are stopped.
        server.setVersions(31, 30);
        DialogFragment dialog = startAndAwaitUpdateDialog();
        assertFalse(dialog.isCancelable());
        assertEquals(RecorderService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        assertEquals(PlayerService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());

        RecorderService recorder = Robolectric.buildService(RecorderService.class).create().get();
        // Afterwards a freshly created RecorderService answers START_NOT_STICKY, so Android does
        // not restart it.
        assertEquals(Service.START_NOT_STICKY, recorder.onStartCommand(new Intent(context, RecorderService.class), 0, 1));
    }

    @Test
    public void deviceRegistersForPushesOncePerAppVersion() throws Exception {
        host.startMain();
        assertEquals(1, server.getNotificationRegistrations().size());
        assertTrue(server.getNotificationRegistrations().get(0).length() > 0);
        // A second start with the same app version makes no new registration.
        host.stop();
        host.startMain();
        assertEquals(1, server.getNotificationRegistrations().size());
    }

    @Test
    public void registrationThatFailedIsRetriedAtTheNextStart() throws Exception {
        // With the server down the first registration fails; after the server restarts, the next
        // start registers exactly once.
        server.stop();
        host.startMain();
        host.stop();
        server = AccountServer.start(new File("target/tls/server.p12"), "changeit");
        host.startMain();
        assertEquals(1, server.getNotificationRegistrations().size());
    }
}
