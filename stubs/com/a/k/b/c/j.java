// Stand-in for the AWS SDK's S3 model PutObjectRequest.
package com.a.k.b.c;

import com.a.f_2;

import java.io.InputStream;

/**
 * Writes one object (content and metadata) under bucket and key.
 */
public class j extends f_2 {
    private final String bucketName;
    private final String key;
    private final InputStream input;
    private final g metadata;

    public j(String bucketName, String key, InputStream input, g metadata) {
        this.bucketName = bucketName;
        this.key = key;
        this.input = input;
        this.metadata = metadata;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public InputStream getInputStream() {
        return input;
    }

    public g getMetadata() {
        return metadata;
    }
}
