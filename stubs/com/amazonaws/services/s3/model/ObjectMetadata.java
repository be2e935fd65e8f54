// Stand-in for the AWS SDK's S3 model ObjectMetadata: content length and user metadata.
package com.amazonaws.services.s3.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An object's content length and user metadata.
 */
public class ObjectMetadata {
    private long contentLength;
    private Map<String, String> userMetadata = new HashMap<>();

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void addUserMetadata(String name, String value) {
        userMetadata.put(name, value);
    }

    /** Replaces the whole map. */
    public void setUserMetadata(Map<String, String> userMetadata) {
        this.userMetadata = new HashMap<>(userMetadata);
    }

    public String getUserMetaDataOf(String name) {
        return userMetadata.get(name);
    }

    public Map<String, String> getUserMetadata() {
        return userMetadata;
    }
}
