/*
 * Handles the install-referrer broadcast by logging the referrer extra as an analytics event, then
 * passes the same intent on to the Google Analytics CampaignTrackingReceiver.
 */
package com.zalvovan.util.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvovan.autorecorder.R;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class CustomCampaignTrackingReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    try {
      // Init runs before the log call below, which depends on it.
      Analytics.init(context);
      Analytics.logEventWithLabel(context, LoggedEvent.REFERRER_ON_INSTALL,
          intent.getStringExtra(context.getString(R.string.install_referrer)));
      // let Google Analytics handle the referrer intent too
      new CampaignTrackingReceiver().onReceive(context, intent);
    } catch (RuntimeException e) {
      // A runtime failure is logged under UTIL_ERROR instead of escaping onReceive.
      Analytics.logRuntimeException(context, Category.UTIL_ERROR, e);
    }
  }

}
