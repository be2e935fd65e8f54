package com.zalvovan.util.version;

/**
 * A listener interface for receiving version checking events.
 *
 * <p>Add an implementation of this interface to
 * {@link VersionChecker#start(android.content.Context, VersionListener)} in order to receive
 * version checking events.
 *
 * Note that the methods will be called on the UI thread.
 */
public interface VersionListener {
    /**
     * Called after each version check with the application's version status.
     *
     * @param newStatus The current status of the application version
     */
    void onStatusChanged(final VersionStatus newStatus);
}
