/*
 * Builds the body for registering a device for notifications. After the device-type pair it
 * carries only the registration id, which is stored at construction and encoded when buildBody
 * runs.
 */
package com.zalvovan.account.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RegisterNotificationsRequest extends ApiRequest {

    private String registrationId;

    public RegisterNotificationsRequest(Context context, String registrationId) {
        super("register_for_notifications");
        this.registrationId = registrationId;
    }

    @Override
    public String buildBody(Context context) {
        Map<AccountKey, String> params = new HashMap<>();
        params.put(AccountKey.REGISTRATION_ID, registrationId);
        return encodeParams(context, params);
    }

}
