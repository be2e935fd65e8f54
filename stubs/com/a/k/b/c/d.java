// Stand-in for the AWS SDK's S3 model GetObjectRequest.
package com.a.k.b.c;

import com.a.f_2;

/**
 * Reads one object by bucket and key.
 */
public class d extends f_2 {
    private final String bucketName;
    private final String key;

    public d(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }
}
