/*
 * Runs the framework-driven account sync. It resets the client for the account, syncs items, then
 * uploads files, and stops after any step whose SyncResult shows a failure. AWS client errors
 * count as I/O exceptions, and other runtime errors as a database error.
 */
package com.zalvovan.account.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.amazonaws.AmazonClientException;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
            SyncResult syncResult) {
        try {
            SyncClient client = new SyncClient(getContext(), account.name);
            // If the reset records a failure, the items and files steps are skipped.
            client.reset(false, syncResult);
            if (SyncHelper.hasFailed(syncResult)) {
                return;
            }
            String deviceId = client.getDeviceId();
            SyncHelper.syncItems(getContext(), client, deviceId, syncResult);
            if (SyncHelper.hasFailed(syncResult)) {
                return;
            }
            SyncHelper.syncFiles(getContext(), client, syncResult);
        } catch (AmazonClientException e) {
            Analytics.logException(getContext(), Category.ACCOUNT_ERROR, e);
            // Counting this as an I/O exception makes it a soft error on the SyncResult.
            ++syncResult.stats.numIoExceptions;
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(getContext(), Category.ACCOUNT_ERROR, e);
            syncResult.databaseError = true;
        } finally {
            // Runs on every exit. The result never reports auth exceptions to the framework,
            // whichever step counted them.
            syncResult.stats.numAuthExceptions = 0;
        }
    }
}
