/*
 * Push kinds that PushNotificationsService dispatches on, matched by the name in the type extra.
 */
package com.zalvovan.util.notification;

public enum PushType {

    SYNC,
    PASSWORD_CHANGED,
    SECURITY_MODE_CHANGED,
    MESSAGE;
}
