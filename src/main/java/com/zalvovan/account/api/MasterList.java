/*
 * Wraps a JSON array of master objects, each holding a security-mode code and a master string, and
 * converts it to and from JSON text. Bad input at construction is logged and becomes an empty
 * list, and failed reads later return null. Masters whose mode equals the secure code are
 * encrypted or decrypted in place with a given key, so one instance moves between both states.
 * toJsonString reflects whichever state was produced last.
 */
package com.zalvovan.account.api;

import android.content.Context;

import com.zalvovan.util.ids.CryptoUtils;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterList {

    /**
     * Never null, because every constructor assigns an array and falls back to an empty one.
     */
    private JSONArray masters;

    public MasterList() {
        masters = new JSONArray();
    }

    /**
     * A null or unparsable string gives an empty list, so size is 0 and getLastIndex is -1.
     */
    public MasterList(Context context, String jsonString) {
        if (jsonString == null) {
            masters = new JSONArray();
        }
        else {
            try {
                masters = new JSONArray(jsonString);
            }
            catch (JSONException e) {
                Analytics.logException(context, Category.ACCOUNT_ERROR, e);
                masters = new JSONArray();
            }
        }
    }

    public int size() {
        return masters.length();
    }

    public String getLastMaster(Context context) {
        return getMaster(context, getLastIndex());
    }

    /**
     * Returns null when the index is out of range (the JSON lookup throws and the exception is
     * logged) or when the object has no master field. For an empty list, getLastMaster asks for
     * index -1 and so gets null.
     */
    public String getMaster(Context context, int index) {
        String master = null;
        try {
            JSONObject masterObject = masters.getJSONObject(index);
            if (masterObject.has(AccountKey.MASTER.getValue())) {
                master = masterObject.getString(AccountKey.MASTER.getValue());
            }
        }
        catch (JSONException e) {
            Analytics.logException(context, Category.ACCOUNT_ERROR, e);
        }
        return master;
    }

    /**
     * Replaces each secure entry's master with its encrypted form in place; entries in other modes
     * stay as they are. A missing mode or master field stops the loop and returns false, and
     * entries already processed stay changed.
     */
    public boolean encryptMasters(Context context, String privateKey) {
        boolean success = false;
        JSONObject masterObject;
        String securityMode;
        String master;
        try {
            for (int i = 0; i < masters.length(); i++) {
                masterObject = masters.getJSONObject(i);
                securityMode = masterObject.getString(AccountKey.SECURITY_MODE.getValue());
                if (SecurityMode.SECURE_MASTER.getCode().equals(securityMode)) {
                    master = CryptoUtils.encryptString(
                            context,
                            masterObject.getString(AccountKey.MASTER.getValue()),
                            privateKey);
                    masterObject.put(AccountKey.MASTER.getValue(), master);
                }
            }
            success = true;
        }
        catch (JSONException e) {
            Analytics.logException(context, Category.ACCOUNT_ERROR, e);
        }
        return success;
    }

    public int getLastIndex() {
        return masters.length() - 1;
    }

    /**
     * Reverse of encryptMasters, using decryptString. Returns true when every entry was read
     * without a JSON error, which includes an empty list.
     */
    public boolean decryptMasters(Context context, String privateKey) {
        boolean success = false;
        JSONObject masterObject;
        String securityMode;
        String master;
        try {
            for (int i = 0; i < masters.length(); i++) {
                masterObject = masters.getJSONObject(i);
                securityMode = masterObject.getString(AccountKey.SECURITY_MODE.getValue());
                if (SecurityMode.SECURE_MASTER.getCode().equals(securityMode)) {
                    master = CryptoUtils.decryptString(
                            context,
                            masterObject.getString(AccountKey.MASTER.getValue()),
                            privateKey);
                    masterObject.put(AccountKey.MASTER.getValue(), master);
                }
            }
            success = true;
        }
        catch (JSONException e) {
            Analytics.logException(context, Category.ACCOUNT_ERROR, e);
        }
        return success;
    }

    /**
     * Serializes the current in-memory state, so after decryptMasters the text holds plain
     * masters.
     */
    public String toJsonString() {
        return masters.toString();
    }

}
