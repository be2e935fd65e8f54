// Stand-in for the AWS SDK's AmazonS3Client: a small working replacement keeping every bucket in
// one in-memory store shared by every client in the JVM. User-metadata names are stored in lower
// case, as S3 returns them.
package com.amazonaws.services.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Put and get of objects with their user metadata. A missing object throws
 * {@link AmazonServiceException} with the error code "NoSuchKey"; credentials that no longer hold
 * throw ExpiredTokenException ({@link BasicSessionCredentials#check}).
 */
public class AmazonS3Client {

    /**
     * "bucket/key" to the stored object.
     */
    private static final Map<String, StoredObject> OBJECTS = new HashMap<>();

    private final AWSCredentials credentials;

    public AmazonS3Client(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    /** One store serves every region. */
    public void setRegion(Region region) {
    }

    /** A copy of the metadata and a stream over the stored bytes. */
    public S3Object getObject(GetObjectRequest request) {
        BasicSessionCredentials.check(credentials);
        StoredObject object;
        synchronized (OBJECTS) {
            object = OBJECTS.get(request.getBucketName() + "/" + request.getKey());
        }
        if (object == null) {
            throw new AmazonServiceException("The specified key does not exist.", "NoSuchKey");
        }

        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(object.data.length);
        metadata.setUserMetadata(object.userMetadata);
        return new S3Object(metadata, new ByteArrayInputStream(object.data));
    }

    /**
     * Reads the stream to its end and closes it; returns the stored metadata (the SDK answers a
     * PutObjectResult, which no caller reads).
     */
    public ObjectMetadata putObject(PutObjectRequest request) {
        BasicSessionCredentials.check(credentials);
        byte[] data;
        try (InputStream input = request.getInputStream()) {
            data = input.readAllBytes();
        } catch (IOException e) {
            throw new AmazonClientException("Unable to read the object content: " + e.getMessage(), e);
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

        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(data.length);
        metadata.setUserMetadata(userMetadata);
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
