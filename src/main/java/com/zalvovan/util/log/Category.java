/*
 * Defines log categories, each tied to a Tracker domain (DATA or UI). getTracker passes through to
 * that domain's Google Analytics tracker, and getLabel derives a display label from the constant's
 * name.
 */
package com.zalvovan.util.log;

import android.content.Context;

import com.zalvovan.util.CaseUtil;

public enum Category {

  ACCOUNT(Tracker.DATA),
  ACCOUNT_ERROR(Tracker.DATA),
  PROVIDER(Tracker.DATA),
  PROVIDER_ERROR(Tracker.DATA),
  GUI(Tracker.UI),
  GUI_ERROR(Tracker.UI),
  PLAYER(Tracker.UI),
  PLAYER_ERROR(Tracker.UI),
  RECORDER(Tracker.DATA),
  RECORDER_ERROR(Tracker.DATA),
  UTIL(Tracker.DATA),
  UTIL_ERROR(Tracker.DATA);

  private Tracker domain;

  private Category(Tracker domain) {
    this.domain = domain;
  }

  public com.google.android.gms.analytics.Tracker getTracker(Context context) {
    return domain.getTracker(context);
  }

  /** Returns the label for this category */
  public String getLabel() {
    // The label is built from name(), so renaming a constant changes its logged label.
    return CaseUtil.toPascalCase(name());
  }

}
