/*
 * Builds the body for the remote-sync action from a user id, device id and device key captured at
 * construction. encodeParams puts the device-type pair first. The three keys follow in HashMap
 * iteration order, not the order in which they were put.
 */
package com.zalvovan.account.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RemoteSyncRequest extends ApiRequest {

    private String deviceKey;
    private String deviceId;
    private String userId;

    public RemoteSyncRequest(Context context, String userId, String deviceId, String deviceKey) {
        super("request_remote_sync");
        this.userId = userId;
        this.deviceId = deviceId;
        this.deviceKey = deviceKey;
    }

    @Override
    public String buildBody(Context context) {
        Map<AccountKey, String> params = new HashMap<>();
        params.put(AccountKey.USER_ID, userId);
        params.put(AccountKey.DEVICE_ID, deviceId);
        params.put(AccountKey.DEVICE_KEY, deviceKey);
        return encodeParams(context, params);
    }

}
