/*
 * Base for account API requests: each subclass fixes an action name and builds a URL-encoded form
 * body from an AccountKey-to-value map, and that body always starts with the device type pair.
 */
package com.zalvovan.account.api;

import android.content.Context;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.LoggedEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public abstract class ApiRequest {

    private final String action;

    public ApiRequest(String action) {
        this.action = action;
    }

    public abstract String buildBody(Context context);

    public String encodeParams(Context context, Map<AccountKey, String> params) {
        // The device type pair comes first, so an empty map still gives a one-pair body, and each
        // later pair gets an ampersand in front of it. For example, one entry gives "<device type
        // key>=ANDROID&<key>=<encoded value>".
        String encodedParams = AccountKey.DEVICE_TYPE.getValue() + "=" + "ANDROID";
        for (Map.Entry<AccountKey, String> param : params.entrySet()) {
            try {
                encodedParams += "&" + param.getKey().getValue()
                        + "=" + URLEncoder.encode(param.getValue(), "UTF8");
            }
            catch (UnsupportedEncodingException e) {
                // If the named charset is rejected, the whole body is dropped and null is returned
                // rather than a partial string.
                Analytics.logEvent(context, LoggedEvent.ERROR_ON_SERVER_REQUEST);
                return null;
            }
        }
        return encodedParams;
    }

    public String getAction() {
        return action;
    }

}
