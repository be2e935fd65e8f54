// Stand-in for Play Services' GoogleCloudMessaging: the registration token is derived from the
// package name, the device's ANDROID_ID (or a random id kept for the process when there is none)
// and the sender ids, so it is the same on every call.
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Registers this app for push messages.
 */
public class GoogleCloudMessaging {
    private static final String PROCESS_ID = UUID.randomUUID().toString();

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /** The registration token for these sender ids. */
    public String register(String... senderIds) throws IOException {
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            deviceId = PROCESS_ID;
        }
        String seed = context.getPackageName() + ":" + deviceId + ":" + Arrays.toString(senderIds);
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
