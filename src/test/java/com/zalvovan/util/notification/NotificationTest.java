/*
 * Tests how push messages and local broadcasts become account changes, sync requests,
 * notifications and analytics logs. push delivers extras as the GCM receive broadcast addressed to
 * the app's package. accountPush adds the type, hashed username and device id of the account that
 * logIn created, so account pushes address this device. Each notification is read back through the
 * NotificationManager shadow under Notifier.GENERAL's id. title reads its notification_state text,
 * and target reads the intent saved in its content PendingIntent.
 */
package com.zalvovan.util.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvovan.AppHost;
import com.zalvovan.account.api.AccountKey;
import com.zalvovan.account.authenticator.AccountSession;
import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.schema.ContentUri;
import com.zalvovan.gui.MainActivity;
import com.zalvovan.gui.authenticator_activity.AuthType;
import com.zalvovan.gui.authenticator_activity.AuthenticatorActivity;
import com.zalvovan.gui.settings_activity.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final AppHost host = new AppHost();
    private final Context context = host.app;
    private final Account account = new Account("alice", "com.zalvovan.account");

    @After
    public void tearDown() {
        host.stop();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Notifier.GENERAL.getId());
    }

    private String title(Notification notification) {
        return ((TextView) notification.contentView.apply(context, new FrameLayout(context))
                .findViewById(R.id.notification_state)).getText().toString();
    }

    private static Intent target(Notification notification) {
        // Gives null when the notification has no content intent, which lets the table test expect
        // no target for some types.
        return notification.contentIntent == null ? null : shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Delivers a push as Google's service does: the GCM receive broadcast. */
    private void push(Bundle extras) {
        host.broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(context.getPackageName()).putExtras(extras));
        host.run();
    }

    private Bundle accountPush(String type) {
        Bundle extras = new Bundle();
        extras.putString("type", type);
        // The username is sent hashed, as AccountSession.hashKey gives it, and the device id is
        // the one the session reports, so the push matches this device.
        extras.putString("username", AccountSession.hashKey(account.name));
        extras.putString("device_id", new AccountSession(context, account.name).getDeviceId());
        return extras;
    }

    private AccountManager logIn() {
        AccountManager manager = AccountManager.get(context);
        manager.addAccountExplicitly(account, "device-key", null);
        // A token must be present for the security-mode test to see it cleared.
        manager.setUserData(account, AccountKey.AWS_TOKEN.name(), "{}");
        new AccountSession(context, account.name).saveUsername();
        return manager;
    }

    @Test
    public void syncPushForThisDeviceRequestsASync() {
        logIn();
        push(accountPush("SYNC"));
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        // The first notified URI must be SYNC, with syncToNetwork set.
        assertEquals(ContentUri.SYNC.getUri(), resolver.getNotifiedUris().get(0).uri);
        assertTrue(resolver.getNotifiedUris().get(0).syncToNetwork);
    }

    @Test
    public void passwordChangedPushLogsTheDeviceOut() {
        AccountManager manager = logIn();
        push(accountPush("PASSWORD_CHANGED"));
        // Logging out removes the account; the notification then sends the user to
        // AuthenticatorActivity in LOG_IN mode.
        assertEquals(0, manager.getAccountsByType(account.type).length);
        Notification notification = notification();
        assertEquals(context.getString(R.string.notification_device_logged_out), title(notification));
        Intent tap = target(notification);
        assertEquals(AuthenticatorActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(AuthType.LOG_IN.ordinal(), tap.getIntExtra(context.getString(R.string.extra_auth_type), -1));
    }

    @Test
    public void securityModeChangedPushExpiresTheToken() {
        AccountManager manager = logIn();
        push(accountPush("SECURITY_MODE_CHANGED"));
        // Only the token is cleared, and the account itself stays.
        assertNull(manager.getUserData(account, AccountKey.AWS_TOKEN.name()));
        assertEquals(1, manager.getAccountsByType(account.type).length);
    }

    @Test
    public void messagePushPostsItsTextAndOpensItsClass() {
        Bundle extras = new Bundle();
        // Message pushes carry a JSON string under "default": message_text becomes the title, and
        // message_class names the activity a tap opens.
        extras.putString("default", "{\"message_text\":\"New version\",\"message_text_desc\":\"Update now\","
                + "\"message_class\":\"" + SettingsActivity.class.getName() + "\"}");
        push(extras);
        Notification notification = notification();
        assertEquals("New version", title(notification));
        assertEquals(SettingsActivity.class.getName(), target(notification).getComponent().getClassName());
    }

    @Test
    public void messagePushWithTextOnlyOpensTheMainScreen() {
        Bundle extras = new Bundle();
        extras.putString("default", "{\"message_text\":\"Hello\"}");
        push(extras);
        Notification notification = notification();
        assertEquals("Hello", title(notification));
        // With no message_class, a tap opens MainActivity.
        assertEquals(MainActivity.class.getName(), target(notification).getComponent().getClassName());
    }

    @Test
    public void aHandledExceptionIsNotReportedAsFatal() {
        ShadowLog.clear();
        Bundle extras = new Bundle();
        // Plain text is not valid JSON; the parse failure must be logged exactly once under
        // Analytics as a non-fatal exception.
        extras.putString("default", "Hello");
        push(extras);
        int reported = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Analytics") && item.msg.contains("type=exception")) {
                assertTrue(item.msg.contains("fatal=false"));
                reported++;
            }
        }
        assertEquals(1, reported);
    }

    @Test
    public void recorderNotificationsShowTheirTextAndOpenTheirScreen() {
        // Each row holds a type, its expected title string, and the activity a tap opens, or null
        // for no content intent.
        Object[][] expected = {
                {NotificationType.LOW_BATTERY, R.string.notification_low_battery, null},
                {NotificationType.NOT_RECORDING_TALK, R.string.notification_not_recording_talk, SettingsActivity.class},
                {NotificationType.NOT_RECORDING_CALL, R.string.notification_not_recording_call, SettingsActivity.class},
                {NotificationType.DATABASE_FAILURE, R.string.notification_database_failure, null},
                {NotificationType.INTERNAL_STORAGE_FAILURE, R.string.notification_internal_storage_failure, null}};
        for (Object[] row : expected) {
            // Each type is shown under the same id as the one before, so notification() reads the
            // one just shown.
            Notifier.GENERAL.showNotification(context, (NotificationType) row[0], null);
            Notification notification = notification();
            assertEquals(context.getString((Integer) row[1]), title(notification));
            Intent tap = target(notification);
            assertEquals(row[2] == null ? null : ((Class<?>) row[2]).getName(),
                    tap == null ? null : tap.getComponent().getClassName());
        }
    }

    @Test
    public void installReferrerIsLoggedAndHandedToAnalytics() {
        ShadowLog.clear();
        // The install referrer broadcast must appear in FlurryAgent's log with its referrer text
        // and in an Analytics entry that starts with "campaign".
        host.broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
        boolean logged = false;
        boolean handedOn = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.tag.equals("FlurryAgent") && item.msg.contains("utm_source=store");
            handedOn |= item.tag.equals("Analytics") && item.msg.startsWith("campaign");
        }
        assertTrue(logged);
        assertTrue(handedOn);
    }
}
