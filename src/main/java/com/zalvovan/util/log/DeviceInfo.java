/*
 * Builds a readable device name, leaving out the manufacturer when the model string already begins
 * with it.
 */
package com.zalvovan.util.log;

import android.os.Build;

public class DeviceInfo {

  public static String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    if (model.startsWith(manufacturer)) {
      return model;
    } else {
      return manufacturer + " " + model;
    }
  }

}
