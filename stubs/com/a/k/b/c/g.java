// Stand-in for the AWS SDK's S3 model ObjectMetadata: content length and user metadata.
package com.a.k.b.c;

import java.util.HashMap;
import java.util.Map;

/**
 * An object's content length and user metadata.
 */
public class g {
    private long contentLength;
    private Map<String, String> userMetadata = new HashMap<>();

    /** setContentLength */
    public void a(long contentLength) {
        this.contentLength = contentLength;
    }

    /** addUserMetadata */
    public void a(String name, String value) {
        userMetadata.put(name, value);
    }

    /** setUserMetadata: replaces the whole map. */
    public void a(Map<String, String> userMetadata) {
        this.userMetadata = new HashMap<>(userMetadata);
    }

    /** getUserMetaDataOf */
    public String e(String name) {
        return userMetadata.get(name);
    }

    public Map<String, String> getUserMetadata() {
        return userMetadata;
    }
}
