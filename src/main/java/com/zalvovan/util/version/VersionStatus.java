package com.zalvovan.util.version;

/**
 * Provides the possible version states of the app.
 */
public enum VersionStatus {
    /**
     * VersionChecker.getVersionStatus chooses one of these by comparing against two stored minimum
     * version codes.
     */
    UNSUPPORTED, DEPRECATED, SUPPORTED
}
