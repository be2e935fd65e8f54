package com.zalvovan.util.version;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.format.DateUtils;

import com.zalvovan.autorecorder.R;
import com.zalvovan.player.PlayerService;
import com.zalvovan.recorder.service.RecorderService;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Responsible for keeping this version of the application up-to-date.
 *
 * <p/>
 * There are three types of versions.  Each type has an associated minimum version code.  The
 * three types of versions are:
 * <ul>
 * <li><b>Supported</b>: The application is working correctly.
 * <li><b>Deprecated</b>: There are known compatibility issues, but the application should still
 * work.
 * <li><b>Unsupported</b>: The recorder and player services are stopped.
 * </ul>
 *
 * <p/>
 * Be sure to add a {@link VersionListener} to {@link #start(Context, VersionListener)} in order to
 * receive version status updates.  Listeners are notified on the UI thread after each check.
 */
public class VersionChecker {
    /* Private Constants */

    /**
     * The period, in milliseconds, to check for version changes.
     */
    private static final long CHECK_PERIOD = DateUtils.DAY_IN_MILLIS;
    private static Timer timer = null;
    /**
     * The Handler is created in start on the calling thread. Checks are posted to that thread's
     * looper, so listeners run there.
     */
    static Handler handler = null;
    /**
     * This is assigned before the Play services check, so it stays set even when checking never
     * starts.
     */
    static VersionListener listener = null;

    /* Public Methods */

    /**
     * Get the version code of the specified app's package.
     *
     * @param context The context to use.
     * @return The version code of the app's package, or -1 if it cannot be found.
     */
    public static int getVersionCode(final Context context) {
        // With nothing stored, both minimums default to 0, so -1 gives UNSUPPORTED and stops the
        // services.
        int versionCode = -1;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch(final PackageManager.NameNotFoundException ex) {
            Analytics.logException(context, Category.UTIL_ERROR, ex);
        }
        return versionCode;
    }

    /**
     * Start checking version codes.
     *
     * <p>Starting this instance will cause it to fetch the latest version information once a day.
     *
     * @param context The application's context.
     * @param listener The {@code VersionListener} to be notified after each check.
     */
    public static void start(final Context context, final VersionListener listener) {
        // Assign listener
        VersionChecker.listener = listener;

        // Verify Google play services exists on this device
        try {
            // The caught exceptions decide whether checking starts. If Play services are
            // unavailable, checking is skipped silently. If they are repairable, a notification is
            // shown and checking is still skipped.
            ProviderInstaller.installIfNeeded(context);
        } catch(final GooglePlayServicesNotAvailableException ex) {
            // Not supported.
            return;
        } catch(final GooglePlayServicesRepairableException ex) {
            final int connectionStatus = ex.getConnectionStatusCode();
            GooglePlayServicesUtil.showErrorNotification(connectionStatus, context);
            return;
        }

        // Initialize required members
        handler = new Handler();
        timer = new Timer();

        // Start checking
        final TimerTask checker = new VersionCheckTask(context);
        // The first check runs at once, then once a day.
        timer.schedule(checker, 0, CHECK_PERIOD);
    }

    /**
     * Get the application's current {@link VersionStatus}.
     *
     * @param context The application's context.
     * @return The application's current {@link VersionStatus}.
     */
    public static VersionStatus getVersionStatus(final Context context) {
        // VersionFetchTask uses the same file and mode, and it writes these keys.
        final SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.shared_preferences), Context.MODE_MULTI_PROCESS);

        // Load current version requirements
        final int supportedVersion = prefs.getInt(
                context.getString(R.string.pref_key_supported_version), 0);
        final int deprecatedVersion = prefs.getInt(
                context.getString(R.string.pref_key_deprecated_version), 0);

        // Get this version code
        final int versionCode = getVersionCode(context);

        // Check version status
        final VersionStatus status;
        // Supported is tested first. If the stored deprecated minimum is above the supported one,
        // it never yields DEPRECATED. With nothing stored, both are 0 and any real version code is
        // SUPPORTED.
        if(versionCode >= supportedVersion) {
            status = VersionStatus.SUPPORTED;
        } else if(versionCode >= deprecatedVersion) {
            status = VersionStatus.DEPRECATED;
        } else {
            status = VersionStatus.UNSUPPORTED;

            // Stop this version of the recorder & player if an unsupported version is detected
            final Intent stopRecorder = new Intent(context, RecorderService.class);
            // This method has a side effect. Each call, including every daily check, stops both
            // services whenever the status is UNSUPPORTED.
            context.stopService(stopRecorder);
            final Intent stopPlayer = new Intent(context, PlayerService.class);
            context.stopService(stopPlayer);
        }
        return status;
    }
}
