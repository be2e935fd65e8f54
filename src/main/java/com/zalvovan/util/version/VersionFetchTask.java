/*
 * Runs one version check off the UI thread: when a network is active it downloads a JSON document
 * from the configured URL, reads the supported and deprecated minimum version codes and saves them
 * in shared preferences. VersionChecker.getVersionStatus then compares the saved codes with the
 * installed version code. onPostExecute passes the resulting status to VersionChecker's static
 * listener on the main thread. A failure while fetching or parsing leaves the saved values as they
 * were, so the status is based on the last stored requirements.
 */
package com.zalvovan.util.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.zalvovan.autorecorder.R;
import com.zalvovan.util.StreamUtil;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetch the latest version information from the server on a background thread.
 */
class VersionFetchTask extends AsyncTask<Void, Void, VersionStatus> {
    private Context context;

    public VersionFetchTask(final Context context) {
        this.context = context;
    }

    /**
     * This only decides whether to try the download; a network that is connecting can still fail
     * later inside fetchVersionInfo.
     */
    private boolean hasNetwork() {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.isConnectedOrConnecting();
    }

    private void fetchVersionInfo() {
        final SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.shared_preferences), Context.MODE_MULTI_PROCESS);

        // Request the version information
        URL url;
        try {
            url = new URL(context.getString(R.string.app_version_url));
        } catch(final MalformedURLException ex) {
            Analytics.logException(context, Category.UTIL_ERROR, ex);
            return;
        }

        // Declared outside the try so the finally block can disconnect even when opening or
        // reading the stream throws.
        HttpsURLConnection connection = null;
        String json = null;
        try {
            connection = (HttpsURLConnection) url.openConnection();
            final InputStream in = new BufferedInputStream(connection.getInputStream());
            json = StreamUtil.readAll(in);
        } catch(final IOException ex) {
            // Network errors are reported and the method returns before parsing, so the
            // preferences keep their previous values.
            Analytics.reportException(context, Category.UTIL_ERROR, ex, false);
            return;
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }

        // Get version information from JSON
        final int supportedVersion;
        final int deprecatedVersion;
        try {
            // Both keys must be present as integers; if either is missing, JSONException is thrown
            // and neither code is stored, so the two values are never saved out of step.
            final JSONObject data = new JSONObject(json);
            supportedVersion = data.getInt(context.getString(R.string.app_version_supported));
            deprecatedVersion = data.getInt(context.getString(R.string.app_version_deprecated));
        } catch(final JSONException ex) {
            // The JSON is improperly formatted
            Analytics.logException(context, Category.UTIL_ERROR, ex);
            return;
        }

        // Store version information
        prefs.edit()
                .putInt(context.getString(R.string.pref_key_supported_version), supportedVersion)
                .putInt(context.getString(R.string.pref_key_deprecated_version), deprecatedVersion)
                .commit();
    }

    @Override
    protected VersionStatus doInBackground(final Void... args) {
        // If a runtime exception escapes the fetch or the status check, the listener receives this
        // SUPPORTED default.
        VersionStatus status = VersionStatus.SUPPORTED;
        try {
            // Fetch up-to-date version information from server
            if(hasNetwork()) {
                fetchVersionInfo();
            }

            // This runs even without a network, using whatever requirements were last stored; the
            // defaults of 0 make any non-negative version code SUPPORTED, while a lookup failure
            // (-1) yields UNSUPPORTED.
            status = VersionChecker.getVersionStatus(context);
        } catch(final RuntimeException ex) {
            Analytics.logRuntimeException(context, Category.UTIL_ERROR, ex);
        }

        return status;
    }

    @Override
    protected void onPostExecute(final VersionStatus status) {
        // Notify the listener
        try {
            // The listener is a static field assigned in VersionChecker.start and may be null, in
            // which case the result is dropped.
            if(VersionChecker.listener != null) {
                VersionChecker.listener.onStatusChanged(status);
            }
        } catch(final RuntimeException ex) {
            Analytics.logRuntimeException(context, Category.UTIL_ERROR, ex);
        }
    }
}
