/*
 * Keys read from push extras and message JSON, each being the constant name lowercased with
 * Locale.US.
 */
package com.zalvovan.util.notification;

import java.util.Locale;

public enum PushExtraKey {

    DEFAULT,
    TYPE,
    USERNAME,
    DEVICE_ID,
    MESSAGE_TEXT,
    MESSAGE_TEXT_DESC,
    MESSAGE_CLASS;

    public String getExtraKey() {
        return name().toLowerCase(Locale.US);
    }
}
