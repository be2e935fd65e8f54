/*
 * An Android service that gives the system the binder of one SyncAdapter, shared by every instance
 * of the service through a static field. onCreate builds the adapter under a static lock the first
 * time, and onBind returns its binder. Runtime failures in either method are logged under
 * ACCOUNT_ERROR, and onBind then returns null.
 */
package com.zalvovan.account.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

public class SyncService extends Service {

    private static final Object syncLock = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public IBinder onBind(Intent intent) {
        try {
            return syncAdapter.getSyncAdapterBinder();
        } catch (RuntimeException e) {
            Analytics.logException(this, Category.ACCOUNT_ERROR, e);
            return null;
        }
    }

    @Override
    public void onCreate() {
        try {
            synchronized (syncLock) {
                if (syncAdapter == null) {
                    syncAdapter = new SyncAdapter(this, true);
                }
            }
        } catch (RuntimeException e) {
            Analytics.logException(this, Category.ACCOUNT_ERROR, e);
        }
    }
}
