/*
 * Attribute names for remote items, used through each constant's name().
 */
package com.zalvovan.account.sync;

public enum SyncKey {

    USER_ID, ITEM_KEY, TABLE_NAME, VERSION, SYNCED_DEVICE_ID, MASTER_VERSION
}
