// Stand-in for the AWS SDK's S3 model PutObjectRequest.
package com.amazonaws.services.s3.model;

import com.amazonaws.AmazonWebServiceRequest;

import java.io.InputStream;

/**
 * Writes one object (content and metadata) under bucket and key.
 */
public class PutObjectRequest extends AmazonWebServiceRequest {
    private final String bucketName;
    private final String key;
    private final InputStream input;
    private final ObjectMetadata metadata;

    public PutObjectRequest(String bucketName, String key, InputStream input, ObjectMetadata metadata) {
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

    public ObjectMetadata getMetadata() {
        return metadata;
    }
}
