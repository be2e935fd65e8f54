/*
 * Registers the device for push messages off the main thread: doInBackground obtains a GCM token
 * and passes it to the account API. The app version is recorded only after the server accepts the
 * token.
 */
package com.zalvovan.util.notification;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zalvovan.account.api.AccountApi;
import com.zalvovan.account.authenticator.AccountSession;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

import java.io.IOException;

public class GcmRegistrationTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    public GcmRegistrationTask(Context context) {
        this.context = context;
    }

    /**
     * Returns null after logging when registration throws IOException, so callers must check for
     * null.
     */
    public static String fetchGcmToken(Context context) {
        String gcmToken = null;
        try {
            gcmToken = GoogleCloudMessaging.getInstance(context).register("YOUR_GCM_SENDER_ID");
        } catch (IOException e) {
            Analytics.logException(context, Category.UTIL_ERROR, e);
        }

        return gcmToken;
    }

    protected Void registerDevice(Void... params) {
        try {
            String gcmToken = fetchGcmToken(context);
            // The version is saved only once the server has the token, so a failed attempt is
            // retried at the next start.
            if (gcmToken != null && AccountApi.registerForNotifications(context, gcmToken) != null)
                AccountSession.saveAppVersion(context);
        } catch (RuntimeException e) {
            // Runtime failures, including those from the API call, are logged and the task ends
            // with no version saved.
            Analytics.logRuntimeException(context, Category.UTIL_ERROR, e);
        }

        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return registerDevice(params);
    }
}
