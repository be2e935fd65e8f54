/*
 * Handles incoming push payloads and registers the device for them. registerDeviceIfNeeded, called
 * with an activity, starts GcmRegistrationTask only when Play Services are usable and the stored
 * app version is out of date. onStartCommand reads the type key, defaulting to MESSAGE when only
 * the default payload is present. For every type except MESSAGE it builds an AccountSession from
 * the hex-encoded username. It then triggers a sync, logs out, expires the session or posts a
 * message notification.
 */
package com.zalvovan.util.notification;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zalvovan.account.authenticator.AccountSession;
import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.schema.ContentUri;
import com.zalvovan.gui.MainActivity;
import com.zalvovan.gui.authenticator_activity.AuthType;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationsService extends Service {

    public static void registerDeviceIfNeeded(Activity activity) {
        try {
            // The version check runs only when Play Services are available, because the condition
            // short-circuits.
            if (checkPlayServices(activity) && !AccountSession.isAppVersionCurrent(activity)) {
                // Register for GCM in the background
                new GcmRegistrationTask(activity).execute(null, null, null);
            }
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(activity, Category.ACCOUNT_ERROR, e);
        }
    }

    /**
     * Checks if the device has Play Services enabled, showing an error dialog when the problem
     * can be resolved by the user
     *
     * @return true if device has Play Services enabled
     */
    private static boolean checkPlayServices(Activity activity) {
        boolean result = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // 0 means Play Services are available
        if (resultCode != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The result stays false after showing the dialog, so registration waits for a
                // later call once the user has fixed Play Services.
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000).show();
                Analytics.logEvent(activity, LoggedEvent.ERROR_ON_CHECK_PLAY_SERVICES);
            } else {
                Analytics.logEvent(activity, LoggedEvent.UNRECOVERABLE_ERROR_ON_CHECK_PLAY_SERVICES);
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {
            Bundle extras = intent.getExtras();

            if (extras != null) {
                String defaultValue = extras.getString(PushExtraKey.DEFAULT.getExtraKey());
                String typeValue = extras.getString(PushExtraKey.TYPE.getExtraKey());

                // A payload such as {default: "{...}"} with no type becomes a MESSAGE; with
                // neither key the service just stops.
                if (typeValue == null) {
                    if (defaultValue == null) {
                        stopSelf(startId);
                        return START_NOT_STICKY;
                    }

                    typeValue = PushType.MESSAGE.name();
                }

                // An unknown type name throws IllegalArgumentException, which the outer catch logs
                // before the service stops.
                PushType type = PushType.valueOf(typeValue);

                if (type != null) {
                    AccountSession session = null;
                    String deviceId = null;

                    if (!PushType.MESSAGE.equals(type)) {
                        String encryptedUsername = extras.getString(PushExtraKey.USERNAME.getExtraKey());
                        try {
                            // A missing username gives a NullPointerException here, handled by the
                            // outer catch; only bad hex is caught locally, and it stops the
                            // service at once.
                            String username = new String(Hex.decodeHex(encryptedUsername.toCharArray()));

                            deviceId = extras.getString(PushExtraKey.DEVICE_ID.getExtraKey());
                            session = new AccountSession(this, username);
                        } catch (DecoderException e) {
                            Analytics.logException(this, Category.ACCOUNT_ERROR, e);
                            stopSelf(startId);
                            return START_NOT_STICKY;
                        }
                    }

                    switch (type) {
                        case SYNC:

                            // Only the device whose id matches the pushed one reacts; the true
                            // argument asks the content resolver to sync the change to the
                            // network.
                            if (session.getDeviceId().equals(deviceId)) {
                                getContentResolver().notifyChange(ContentUri.SYNC.getUri(), null, true);
                            }
                            break;
                        case PASSWORD_CHANGED:
                            // The callback is empty, so the notification below is posted without
                            // waiting for logout to finish.
                            session.logOut(new AccountManagerCallback() {
                                @Override
                                public void run(AccountManagerFuture future) {

                                }
                            });

                            Bundle bundle = new Bundle();
                            // The auth type ordinal travels as an extra to AuthenticatorActivity,
                            // the DEVICE_LOGGED_OUT target, so it receives LOG_IN.
                            bundle.putInt(getString(R.string.extra_auth_type), AuthType.LOG_IN.ordinal());
                            Notifier.GENERAL.showNotification(this, NotificationType.DEVICE_LOGGED_OUT, bundle);
                            break;
                        case SECURITY_MODE_CHANGED:
                            session.expireSession();
                            break;
                        case MESSAGE:
                            String text = null;
                            String description = null;
                            Class targetClass = MainActivity.class;

                            try {
                                // The payload is the default value parsed as JSON: text is
                                // required, and a missing one throws JSONException, while
                                // description and class name fall back to null.
                                JSONObject message = new JSONObject(defaultValue);

                                text = message.getString(PushExtraKey.MESSAGE_TEXT.getExtraKey());
                                description = message.optString(PushExtraKey.MESSAGE_TEXT_DESC.getExtraKey(), null);

                                String targetClassName = message.optString(PushExtraKey.MESSAGE_CLASS.getExtraKey(), null);
                                if (targetClassName != null) {
                                    try {
                                        // The class name from the payload becomes the tap target;
                                        // an unknown name is logged and the break leaves the
                                        // switch, so no notification is shown.
                                        targetClass = Class.forName(targetClassName);
                                    } catch (ClassNotFoundException e) {
                                        Analytics.logException(this, Category.ACCOUNT_ERROR, e);
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                Analytics.logException(this, Category.ACCOUNT_ERROR, e);
                                break;
                            }

                            // With no class name in the payload, taps open MainActivity.
                            Notifier.GENERAL.showMessage(this, text, description, targetClass, null);
                            break;
                    }
                }
            }
        } catch (RuntimeException e) {
            // Any runtime failure is logged, then the service stops like every other path.
            Analytics.logRuntimeException(this, Category.ACCOUNT_ERROR, e);
        }

        // Each push is handled within this call.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
