/*
 * Turns a server reply into an AccountKey map. A non-200 code is logged with the code as its label
 * and gives null. A 200 reply is read as a JSON object, and the requested keys are copied out as
 * strings.
 */
package com.zalvovan.account.api;

import android.content.Context;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    public Map<AccountKey, String> parseResponse(Context context, int responseCode, String response) {
        // With no keys the body is never parsed, so any 200 reply gives an empty, non-null map.
        return parseResponse(context, responseCode, response, null);
    }

    public Map<AccountKey, String> parseResponse(
            Context context, int responseCode, String response, AccountKey[] keys) {
        Map<AccountKey, String> returnValue = null;
        if (responseCode != HttpURLConnection.HTTP_OK) {
            Analytics.logEventWithLabel(context, LoggedEvent.ERROR_ON_SERVER_RESPONSE,
                    String.valueOf(responseCode));
        }
        else {
            Map<AccountKey, String> values = new HashMap<AccountKey, String>();
            try {
                if (keys != null) {
                    JSONObject responseJson = new JSONObject(response);
                    for (AccountKey key : keys) {
                        if (!responseJson.has(key.getValue())) {
                            // One absent key rejects the whole reply. For example, asking for two
                            // keys when only one is present gives null, not a one-entry map.
                            return null;
                        }
                        values.put(key, responseJson.getString(key.getValue()));
                    }
                }
                returnValue = values;
            }
            catch (JSONException e) {
                // Malformed JSON is logged, and returnValue stays null.
                Analytics.logException(context, Category.ACCOUNT_ERROR, e);
            }
        }
        return returnValue;
    }

}
