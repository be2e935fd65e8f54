package com.zalvovan.account.sync;

import com.amazonaws.AmazonServiceException;

public enum AwsErrorType {
    EXPIRED_TOKEN_EXCEPTION("ExpiredTokenException");

    private String code;

    AwsErrorType(String code) {
        this.code = code;
    }

    /**
     * Matches on the exception's error code. Unknown codes return null, which callers can compare
     * with equals on a constant without failing.
     */
    public static AwsErrorType fromAwsException(AmazonServiceException awsException) {
        for (AwsErrorType type : AwsErrorType.values()) {
            if (type.getCode().equals(awsException.getErrorCode())) {
                return type;
            }
        }

        return null;
    }

    private String getCode() {
        return code;
    }
}
