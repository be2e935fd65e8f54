// Stand-in for the AWS SDK's S3 model S3Object.
package com.a.k.b.c;

import java.io.InputStream;

/**
 * An object read: its metadata and its content.
 */
public class m {
    private final g metadata;
    private final InputStream content;

    public m(g metadata, InputStream content) {
        this.metadata = metadata;
        this.content = content;
    }

    /** getObjectMetadata */
    public g a() {
        return metadata;
    }

    /** getObjectContent */
    public InputStream b() {
        return content;
    }
}
