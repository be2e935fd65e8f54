/*
 * Reads and writes a user's sync records in a DynamoDB table and talk audio files in an S3 bucket,
 * using temporary AWS session credentials and a versioned master key from AccountSession. reset,
 * also reached through sync, loads the credentials and builds the clients for the chosen backends.
 * It must run before any AWS request, since the clients, credentials and master fields start null.
 * Every AWS call then goes through executeRequest, which routes by request type, flags null
 * results and, on an expired token, reloads credentials and retries once. Failures are recorded on
 * the shared SyncResult, and rejected conditional writes request a full sync.
 */
package com.zalvovan.account.sync;

import android.content.Context;
import android.content.SyncResult;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.AmazonWebServiceRequest;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeAction;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.ConditionalCheckFailedException;
import com.amazonaws.services.dynamodbv2.model.ExpectedAttributeValue;
import com.amazonaws.services.dynamodbv2.model.GetItemRequest;
import com.amazonaws.services.dynamodbv2.model.GetItemResult;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.zalvovan.account.api.AccountApi;
import com.zalvovan.account.api.AccountKey;
import com.zalvovan.account.authenticator.AccountSession;
import com.zalvovan.util.ids.CryptoUtils;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncClient {

    /**
     * Every DynamoDB and S3 client built here is set to the US West 2 region.
     */
    private static final Region region = Region.getRegion(Regions.US_WEST_2);

    private AccountSession session;
    private Context context;
    private String masterVersion;
    private String masterKey;
    private AWSCredentials credentials;
    private AmazonDynamoDBClient dynamoClient;
    private AmazonS3Client s3Client;
    /**
     * Decides which clients reset builds; a request for a client that was not built reaches a null
     * client in dispatchRequest and throws NullPointerException.
     */
    private StorageBackend[] backends;

    /**
     * The default uses every StorageBackend constant, so both the DynamoDB and the S3 client are
     * built.
     */
    public SyncClient(Context context, String accountName) {
        this(context, StorageBackend.values(), accountName);
    }

    public SyncClient(Context context, StorageBackend[] backends, String accountName) {
        this.context = context;
        this.backends = backends;

        // Both steps run on construction, before any credentials are loaded.
        session = new AccountSession(context, accountName);
        session.saveUsername();
    }

    /**
     * Picks the client method by the request's runtime type; any other type yields null, which
     * executeRequest records as a database error.
     */
    private Object dispatchRequest(AmazonWebServiceRequest request) {
        return request instanceof GetItemRequest
                ? dynamoClient.getItem((GetItemRequest) request)
                : request instanceof QueryRequest
                ? dynamoClient.query((QueryRequest) request)
                : request instanceof PutItemRequest
                ? dynamoClient.putItem((PutItemRequest) request)
                : request instanceof UpdateItemRequest
                ? dynamoClient.updateItem((UpdateItemRequest) request)
                : request instanceof GetObjectRequest
                ? s3Client.getObject((GetObjectRequest) request)
                : request instanceof PutObjectRequest
                ? s3Client.putObject((PutObjectRequest) request)
                : null;
    }

    /**
     * A null result sets databaseError but is still returned, so callers must check
     * SyncHelper.hasFailed. ConditionalCheckFailedException is rethrown untouched so the
     * conditional writes can catch it.
     */
    private Object executeRequest(AmazonWebServiceRequest request,
                                          SyncResult syncResult) {
        try {
            Object result = dispatchRequest(request);

            if (result == null) {
                Analytics.logEvent(context, LoggedEvent.NULL_RESULT_ON_AWS_REQUEST);
                syncResult.databaseError = true;
            }

            return result;
        } catch (ConditionalCheckFailedException e) {
            // ConditionalCheckFailedException extends AmazonServiceException, so Java accepts this
            // clause only when it comes before the general one.
            throw e;
        } catch (AmazonServiceException awsException) {
            AwsErrorType type = AwsErrorType.fromAwsException(awsException);

            if (AwsErrorType.EXPIRED_TOKEN_EXCEPTION.equals(type)) {
                // Expires the session, reloads the credentials and rebuilds every configured
                // client before the retry uses them.
                reset(true, syncResult);

                // If the reload failed, the request is not retried.
                if (SyncHelper.hasFailed(syncResult)) {
                    return null;
                }

                // One retry, whose result is returned.
                return dispatchRequest(request);
            }

            // Any other service error, including one with an unknown code, goes to the caller.
            throw awsException;
        }
    }

    /**
     * HMAC-SHA256 of the path keyed with the current master key, so the same path yields a
     * different file key after the master changes.
     */
    private String getFileKey(Context context, String talkpath) {
        return CryptoUtils.hmacSha256(context, talkpath, masterKey);
    }

    /**
     * Rebuilds the file key an upload used from the version stored with it. A non-numeric version
     * throws NumberFormatException, and no master for that version gives null.
     */
    private String getFileKeyForVersion(Context context, String talkpath, String version) {
        String key = session.getMasterAt(Integer.parseInt(version));
        return key == null ? null : CryptoUtils.hmacSha256(context, talkpath, key);
    }

    /**
     * Example: talkFile "42" gives the encrypted user id followed by "/talk42.amr"; this path is
     * both the S3 object key and the HMAC input.
     */
    private String getTalkFilePath(String talkFile) {
        return session.getEncryptedUserIdFor(context) + "/talk" + talkFile + ".amr";
    }

    /**
     * Fills credentials, masterKey and masterVersion from the session's AWS token JSON; when clear
     * is true, it expires the session first.
     */
    private void loadCredentials(boolean reset, SyncResult syncResult) {
        if (reset) {
            session.expireSession();
        }

        JSONObject awsToken = session.getAwsToken(syncResult);

        // On failure, the previous credentials and master fields stay as they were.
        if (SyncHelper.hasFailed(syncResult)) {
            return;
        }

        // All five entries must be present; getString throws JSONException for a missing one,
        // which expires the session and counts an I/O exception.
        try {
            String accessKey = awsToken.getString(AccountKey.ACCESS_KEY.name());
            String secretKey = awsToken.getString(AccountKey.SECRET_KEY.name());
            String securityToken = awsToken.getString(AccountKey.SECURITY_TOKEN.name());

            credentials = new BasicSessionCredentials(accessKey, secretKey, securityToken);

            masterKey = awsToken.getString(AccountKey.MASTER.name());
            masterVersion = awsToken.getString(AccountKey.MASTER_VERSION.name());
        } catch (JSONException e) {
            session.expireSession();
            Analytics.logException(context, Category.ACCOUNT_ERROR, e);
            syncResult.stats.numIoExceptions++;
        }
    }

    private String getTableName() {
        return "SyncData";
    }

    private String getBucketName() {
        return "user.data";
    }

    /**
     * Called from StorageBackend.initialize during reset, so it uses the credentials just loaded.
     */
    final void initDynamoClient() {
        dynamoClient = new AmazonDynamoDBClient(credentials);
        dynamoClient.setRegion(region);
    }

    final void initS3Client() {
        s3Client = new AmazonS3Client(credentials);
        s3Client.setRegion(region);
    }

    public String getUserId() {
        return session.getEncryptedUserId();
    }

    /**
     * Returns every item of this user whose SYNCED_DEVICE_ID set lacks deviceId, or null if any
     * page fails. The key condition selects the user's items and the filter drops those already
     * synced on this device. DynamoDB applies the filter per page, so a page can come back empty
     * while more pages remain.
     */
    public List fetchUnsynced(String deviceId, SyncResult syncResult) {
        AttributeValue userId = new AttributeValue(session.getEncryptedUserIdFor(context));
        AttributeValue device = new AttributeValue(deviceId);

        Condition matchUserId = new Condition()
                .withComparisonOperator(ComparisonOperator.EQ)
                .withAttributeValueList(userId);

        Condition missingDevice = new Condition()
                .withComparisonOperator(ComparisonOperator.NOT_CONTAINS)
                .withAttributeValueList(device);

        QueryRequest query = new QueryRequest()
                .withTableName(getTableName())
                .withConsistentRead(Boolean.valueOf(true))
                .addKeyConditionsEntry(SyncKey.USER_ID.name(), matchUserId)
                .addQueryFilterEntry(SyncKey.SYNCED_DEVICE_ID.name(), missingDevice);

        List<SyncItem> unsynced = new ArrayList<>();

        Object result;
        // A null start key asks for the first page; each later page starts at the previous
        // LastEvaluatedKey, until that key is null.
        Map exclusiveStartKey = null;
        do {
            result = executeRequest(query.withExclusiveStartKey(exclusiveStartKey), syncResult);
            // On failure, the items collected from earlier pages are dropped.
            if (SyncHelper.hasFailed(syncResult)) {
                return null;
            }

            List<Map<String, AttributeValue>> results = ((QueryResult) result).getItems();
            for (Map<String, AttributeValue> item : results) {
                // Each item carries the master version it was written with, so its key comes from
                // getMasterAt for that version; "-1" marks an item that updateItemVersion wrote
                // without content.
                String version = item.get(SyncKey.MASTER_VERSION.name()).getS();
                String key = session.getMasterAt(Integer.parseInt(version));

                SyncItem remote = new SyncItem(context, session.getEncryptedUserId(), key, item, "-1".equals(version));
                unsynced.add(remote);
            }

            exclusiveStartKey = ((QueryResult) result).getLastEvaluatedKey();
        } while (exclusiveStartKey != null);

        return unsynced;
    }

    /**
     * Loads the credentials and builds the clients without expiring the session; this must run
     * before the other AWS calls.
     */
    public void sync(SyncResult syncResult) {
        reset(false, syncResult);
    }

    public void updateItemVersion(String deviceId, SyncItem syncItem, SyncResult syncResult) {
        ExpectedAttributeValue expectedVersion;
        long version;

        long oldVersion = syncItem.getRemoteVersion();

        // Expected remote version for the conditional write.
        if (oldVersion == -1) {
            // A remote version of -1 means the item was never uploaded, so the write creates
            // version 1. Otherwise local 4 writes 5, and only if the remote version is still 4.
            version = 1;
            // false means the VERSION attribute must not exist yet, so the write fails if another
            // device already created the item.
            expectedVersion = new ExpectedAttributeValue(Boolean.valueOf(false));
        } else {
            version = oldVersion + 1;
            expectedVersion = new ExpectedAttributeValue(new AttributeValue().withN(String.valueOf(oldVersion)));
        }

        // toRemoteMap gets the current master key; a null map leads to a record that holds only
        // the key fields, the version and the "-1" master marker.
        Map item = syncItem.toRemoteMap(context, masterKey);
        if (item == null) {
            item = new HashMap<>();
            item.put(SyncKey.MASTER_VERSION.name(), new AttributeValue("-1"));
        } else {
            // Readers pick the matching master through getMasterAt on this version.
            item.put(SyncKey.MASTER_VERSION.name(), new AttributeValue(masterVersion));
        }

        item.put(SyncKey.USER_ID.name(), new AttributeValue(session.getEncryptedUserIdFor(context)));
        item.put(SyncKey.ITEM_KEY.name(), new AttributeValue(syncItem.getItemKey()));
        item.put(SyncKey.TABLE_NAME.name(), new AttributeValue(syncItem.getTable().getTableName()));
        item.put(SyncKey.VERSION.name(), new AttributeValue().withN(String.valueOf(version)));
        // The synced set is replaced by this device alone, so every other device sees the new
        // version as unsynced in fetchUnsynced.
        item.put(SyncKey.SYNCED_DEVICE_ID.name(), new AttributeValue().withSS(new String[]{deviceId}));

        PutItemRequest request = new PutItemRequest()
                .withTableName(getTableName())
                .addExpectedEntry(SyncKey.VERSION.name(), expectedVersion)
                .withItem(item);

        try {
            // The returned value is unused; a null result is only recorded on syncResult.
            executeRequest(request, syncResult);
        } catch (ConditionalCheckFailedException e) {
            // The write was rejected; request a full sync.
            syncResult.fullSyncRequested = true;
        }
    }

    /**
     * Encrypts the stream with a key derived from its path and the current master, then uploads it
     * under that path.
     */
    public void uploadFile(String talkFile, InputStream inputStream, int length, SyncResult syncResult) {
        String talkPath = getTalkFilePath(talkFile);
        String key = getFileKey(context, talkPath);

        ObjectMetadata metadata = new ObjectMetadata();
        // The declared length is CryptoUtils.paddedLength of the input length, since the uploaded
        // body is the encrypted stream.
        metadata.setContentLength(CryptoUtils.paddedLength(length));
        metadata.addUserMetadata(AccountKey.MASTER_VERSION.name().toLowerCase(Locale.US), masterVersion);

        Map<String, String> versionData = new HashMap<>();
        // The master version stored here lets downloadFile rebuild this upload's key after the
        // master has changed.
        versionData.put(AccountKey.MASTER_VERSION.name(), masterVersion);
        metadata.setUserMetadata(versionData);

        InputStream encryptedStream = CryptoUtils.encryptStream(context, inputStream, length, key);

        PutObjectRequest upload = new PutObjectRequest(getBucketName(), talkPath, encryptedStream, metadata);
        executeRequest(upload, syncResult);
    }

    public void setSynced(String deviceId, String itemKey, long version, SyncResult syncResult) {
        // -1 is the never-uploaded marker, so there is no remote version to match, and the call is
        // recorded as a database error.
        if (version == -1) {
            Analytics.logEvent(context, LoggedEvent.NULL_VERSION_ON_SET_SYNCED);
            syncResult.databaseError = true;
            return;
        }

        // The device is added only if the remote VERSION still equals the synced version, so a
        // newer write by another device is not marked as synced here.
        ExpectedAttributeValue expectedVersion = new ExpectedAttributeValue(new AttributeValue().withN(String.valueOf(version)));

        // ADD on a string set merges deviceId into the existing set instead of replacing it.
        AttributeValueUpdate syncedId = new AttributeValueUpdate()
                .withAction(AttributeAction.ADD)
                .withValue(new AttributeValue().withSS(new String[]{deviceId}));

        UpdateItemRequest syncedUpdate = new UpdateItemRequest()
                .withTableName(getTableName())
                .addKeyEntry(SyncKey.USER_ID.name(), new AttributeValue(session.getEncryptedUserIdFor(context)))
                .addKeyEntry(SyncKey.ITEM_KEY.name(), new AttributeValue(itemKey))
                .addExpectedEntry(SyncKey.VERSION.name(), expectedVersion)
                .addAttributeUpdatesEntry(SyncKey.SYNCED_DEVICE_ID.name(), syncedId);

        try {
            executeRequest(syncedUpdate, syncResult);
        } catch (ConditionalCheckFailedException e) {
            // The write was rejected; request a full sync.
            syncResult.fullSyncRequested = true;
        }
    }

    /**
     * Both clients are dropped first, so after a failed credential load no client with the old
     * credentials remains, and AWS calls hit null clients.
     */
    public void reset(boolean clear, SyncResult result) {
        dynamoClient = null;
        s3Client = null;

        loadCredentials(clear, result);
        if (SyncHelper.hasFailed(result)) {
            return;
        }

        for (StorageBackend backend : backends) {
            backend.initialize(this);
        }
    }

    /**
     * Does a consistent read by user id and item key; returns null on failure or when no item
     * exists.
     */
    public SyncItem getItem(String key, SyncResult syncResult) {
        GetItemRequest get = new GetItemRequest()
                .withTableName(getTableName())
                .withConsistentRead(Boolean.valueOf(true))
                .addKeyEntry(SyncKey.USER_ID.name(), new AttributeValue(session.getEncryptedUserIdFor(context)))
                .addKeyEntry(SyncKey.ITEM_KEY.name(), new AttributeValue(key));

        Object result = executeRequest(get, syncResult);
        if (SyncHelper.hasFailed(syncResult)) {
            return null;
        }

        Map<String, AttributeValue> item = ((GetItemResult) result).getItem();
        if (item == null) {
            return null;
        }

        // The master key is looked up per item, as in fetchUnsynced.
        String version = item.get(SyncKey.MASTER_VERSION.name()).getS();
        String masterKey = session.getMasterAt(Integer.parseInt(version));
        return new SyncItem(context, session.getEncryptedUserId(), masterKey, item, "-1".equals(version));
    }

    public String getDeviceId() {
        return session.getDeviceId();
    }

    /**
     * Returns a decrypted stream of the talk file, or null on a failed request, missing version
     * metadata, unknown master version or a decrypt I/O error.
     */
    public InputStream downloadFile(String talk, SyncResult syncResult) {
        String talkPath = getTalkFilePath(talk);

        GetObjectRequest request = new GetObjectRequest(getBucketName(), talkPath);
        Object get = executeRequest(request, syncResult);

        if (get == null) {
            return null;
        }

        String version = ((S3Object)get).getObjectMetadata().getUserMetaDataOf(AccountKey.MASTER_VERSION.name().toLowerCase(Locale.US));
        if (version == null) {
            Analytics.logEvent(context, LoggedEvent.NULL_METADATA_ON_GET_TALK_FILE);
            return null;
        }

        // A null key means the session holds no master for that version.
        String key = getFileKeyForVersion(context, talkPath, version);
        if (key == null) {
            return null;
        }

        try {
            return CryptoUtils.decryptStream(context, ((S3Object)get).getObjectContent(), key);
        } catch (IOException e) {
            Analytics.logException(context, Category.ACCOUNT_ERROR, e);
            syncResult.stats.numIoExceptions++;
            return null;
        }
    }

    /**
     * False when no password is stored, or when AccountApi.requestRemoteSync returns null.
     */
    public boolean requestRemoteSync() {
        String userId = session.getEncryptedUserIdFor(context);
        String deviceId = session.getDeviceId();
        String password = session.getPassword();

        return password != null && AccountApi.requestRemoteSync(context, userId, deviceId, password) != null;
    }
}
