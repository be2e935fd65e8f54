/*
 * Lists the account security modes, each with a short server code and a string resource for its
 * label. fromCode maps a code back to its mode and returns null for an unknown or null code.
 */
package com.zalvovan.account.api;

import com.zalvovan.autorecorder.R;

public enum SecurityMode {

    PLAIN_MASTER("N", R.string.pref_summary_security_mode_plain),
    SECURE_MASTER("v", R.string.pref_summary_security_mode_secure),
    /**
     * Has no label resource; -1 marks that absence.
     */
    INDECIPHERABLE("S",-1);

    private String code;
    private int labelResId;

    SecurityMode(String code, int labelResId) {
        this.code = code;
        this.labelResId = labelResId;
    }

    public static SecurityMode fromCode(String code) {
        for (SecurityMode securityMode : SecurityMode.values()) {
            if (securityMode.getCode().equals(code)) {
                return securityMode;
            }
        }
        return null;
    }

    public int getLabelResId() {
        return labelResId;
    }

    public String getCode() {
        return code;
    }

}
