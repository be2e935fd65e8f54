// Stand-in for Google Analytics' CampaignTrackingReceiver: logs the install-referrer intent with
// android.util.Log (no network).
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Logs the campaign (install referrer) intent it receives.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Analytics", "campaign " + intent + " " + intent.getExtras());
    }
}
