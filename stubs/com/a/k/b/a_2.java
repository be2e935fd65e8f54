// Stand-in for the AWS SDK's AmazonS3Client: a small working replacement keeping every bucket in
// one in-memory store shared by every client in the JVM. User-metadata names are stored in lower
// case, as S3 returns them.
package com.a.k.b;

import com.a.a.d;
import com.a.b_2;
import com.a.c_2;
import com.a.k.b.c.g;
import com.a.k.b.c.j;
import com.a.k.b.c.m;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Put and get of objects with their user metadata. A missing object throws {@link c_2} with the
 * error code "NoSuchKey"; credentials that no longer hold throw ExpiredTokenException
 * ({@link com.a.a.l#check}).
 */
public class a_2 {

    /**
     * "bucket/key" to the stored object.
     */
    private static final Map<String, StoredObject> OBJECTS = new HashMap<>();

    private final d credentials;

    public a_2(d credentials) {
        this.credentials = credentials;
    }

    /** setRegion: one store serves every region. */
    public void a(com.a.i.a_2 region) {
    }

    /** getObject: a copy of the metadata and a stream over the stored bytes. */
    public m a(com.a.k.b.c.d request) {
        com.a.a.l.check(credentials);
        StoredObject object;
        synchronized (OBJECTS) {
            object = OBJECTS.get(request.getBucketName() + "/" + request.getKey());
        }
        if (object == null) {
            throw new c_2("The specified key does not exist.", "NoSuchKey");
        }

        g metadata = new g();
        metadata.a(object.data.length);
        metadata.a(object.userMetadata);
        return new m(metadata, new ByteArrayInputStream(object.data));
    }

    /** putObject: reads the stream to its end and closes it; returns the stored metadata. */
    public g a(j request) {
        com.a.a.l.check(credentials);
        byte[] data;
        try (InputStream input = request.getInputStream()) {
            data = input.readAllBytes();
        } catch (IOException e) {
            throw new b_2("Unable to read the object content: " + e.getMessage(), e);
        }

        Map<String, String> userMetadata = new HashMap<>();
        for (Map.Entry<String, String> entry
                : request.getMetadata().getUserMetadata().entrySet()) {
            userMetadata.put(entry.getKey().toLowerCase(Locale.US), entry.getValue());
        }
        StoredObject object = new StoredObject(data, userMetadata);
        synchronized (OBJECTS) {
            OBJECTS.put(request.getBucketName() + "/" + request.getKey(), object);
        }

        g metadata = new g();
        metadata.a(data.length);
        metadata.a(userMetadata);
        return metadata;
    }

    private static final class StoredObject {
        final byte[] data;
        final Map<String, String> userMetadata;

        StoredObject(byte[] data, Map<String, String> userMetadata) {
            this.data = data;
            this.userMetadata = userMetadata;
        }
    }
}
