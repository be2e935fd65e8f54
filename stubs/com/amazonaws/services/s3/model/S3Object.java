// Stand-in for the AWS SDK's S3 model S3Object.
package com.amazonaws.services.s3.model;

import java.io.InputStream;

/**
 * An object read: its metadata and its content.
 */
public class S3Object {
    private final ObjectMetadata metadata;
    private final InputStream content;

    public S3Object(ObjectMetadata metadata, InputStream content) {
        this.metadata = metadata;
        this.content = content;
    }

    public ObjectMetadata getObjectMetadata() {
        return metadata;
    }

    public InputStream getObjectContent() {
        return content;
    }
}
