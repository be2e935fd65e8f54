package com.zalvovan.account.sync;

import com.a.c_2;

public enum AwsErrorType {
    EXPIRED_TOKEN_EXCEPTION("ExpiredTokenException");

    private String code;

    AwsErrorType(String code) {
        this.code = code;
    }

    /**
     * Matches on the exception's c() code. Unknown codes return null, which callers can compare
     * with equals on a constant without failing.
     */
    public static AwsErrorType fromAwsException(c_2 awsException) {
        for (AwsErrorType type : AwsErrorType.values()) {
            if (type.getCode().equals(awsException.c())) {
                return type;
            }
        }

        return null;
    }

    private String getCode() {
        return code;
    }
}
