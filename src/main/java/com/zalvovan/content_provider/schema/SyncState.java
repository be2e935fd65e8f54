/*
 * Whether a talk's file is synced, stored by name in TEXT columns.
 */
package com.zalvovan.content_provider.schema;

public enum SyncState {
    UNSYNCED, SYNCED
}
