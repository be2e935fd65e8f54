// Stand-in for the AWS SDK's com.amazonaws.util.Base64, handing on to java.util.Base64.
package com.a.m;

import java.util.Base64;

/**
 * Base64 text of bytes.
 */
public class i {

    public static String b(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
