package com.zalvovan.account.sync;

import android.content.Context;
import android.content.SyncResult;

import com.a.a.l;
import com.a.c_2;
import com.a.f_2;
import com.a.k.a.b.q;
import com.a.k.a.b.r;
import com.a.k.a.b.s;
import com.a.k.a.b.t;
import com.a.k.a.b.w;
import com.a.k.a.b.x;
import com.a.k.b.c.m;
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
     * One fixed region, applied to both the DynamoDB and the S3 client.
     */
    private static final com.a.i.a_2 region = com.a.i.a_2.a(com.a.i.e.US_WEST_2);

    private AccountSession accountApi;
    private Context context;
    private String masterVersion;
    private String masterKey;
    private com.a.a.d credentials;
    private com.a.k.a.a_2 dynamoMapper;
    private com.a.k.b.a_2 s3Client;
    private StorageBackend[] backends;

    public SyncClient(Context context, String accountName) {
        // Uses every StorageBackend, so reset builds both clients.
        this(context, StorageBackend.values(), accountName);
    }

    public SyncClient(Context context, StorageBackend[] backends, String accountName) {
        this.context = context;
        this.backends = backends;

        accountApi = new AccountSession(context, accountName);
        // Constructing a client persists the account name through the session as a side effect.
        accountApi.saveUsername();
    }

    /**
     * Routes each request type to the client that serves it. An unrecognised type gives null,
     * which executeRequest records as a database error. Clients exist only after a successful
     * reset.
     */
    private Object dispatchRequest(f_2 request) {
        return request instanceof com.a.k.a.b.j
                ? dynamoMapper.a((com.a.k.a.b.j) request)
                : request instanceof s
                ? dynamoMapper.a((s) request)
                : request instanceof q
                ? dynamoMapper.a((q) request)
                : request instanceof w
                ? dynamoMapper.a((w) request)
                : request instanceof com.a.k.b.c.d
                ? s3Client.a((com.a.k.b.c.d) request)
                : request instanceof com.a.k.b.c.j
                ? s3Client.a((com.a.k.b.c.j) request)
                : null;
    }

    /**
     * A null result sets databaseError but is still returned, so callers must check
     * SyncHelper.hasFailed. Exception g is rethrown untouched so the conditional writes can catch
     * it.
     */
    private Object executeRequest(f_2 request,
                                          SyncResult syncResult) {
        try {
            Object result = dispatchRequest(request);

            if (result == null) {
                Analytics.logEvent(context, LoggedEvent.NULL_RESULT_ON_AWS_REQUEST);
                syncResult.databaseError = true;
            }

            return result;
        } catch (com.a.k.a.b.g e) {
            throw e;
        } catch (c_2 awsException) {
            AwsErrorType type = AwsErrorType.fromAwsException(awsException);

            if (AwsErrorType.EXPIRED_TOKEN_EXCEPTION.equals(type)) {
                // Passing true expires the session before credentials are reloaded and both
                // clients are rebuilt.
                reset(true, syncResult);

                if (SyncHelper.hasFailed(syncResult)) {
                    return null;
                }

                // One retry, whose result is returned.
                return dispatchRequest(request);
            }

            // Other error codes, including those without a matching AwsErrorType, are rethrown
            // unchanged.
            throw awsException;
        }
    }

    /**
     * The HMAC of the path under the current master key serves as the per-file stream key in
     * uploadFile.
     */
    private String getFileName(Context context, String talkpath) {
        return CryptoUtils.hmacSha256(context, talkpath, masterKey);
    }

    private String getFileNameForVersion(Context context, String talkpath, String version) {
        // Uses the master recorded at upload time. Returns null when that version is not known
        // locally. A non-numeric version throws NumberFormatException.
        String key = accountApi.getMasterAt(Integer.parseInt(version));
        return key == null ? null : CryptoUtils.hmacSha256(context, talkpath, key);
    }

    private String getTalkFilePath(String talkFile) {
        // No separator is added before talkFile. For example, "42" gives "<encrypted user
        // id>/talk42.amr".
        return accountApi.getEncryptedUserIdFor(context) + "/talk" + talkFile + ".amr";
    }

    private void loadCredentials(boolean reset, SyncResult syncResult) {
        if (reset) {
            accountApi.expireSession();
        }

        // The token JSON must carry the three credential keys plus MASTER and MASTER_VERSION.
        JSONObject awsToken = accountApi.getAwsToken(syncResult);

        if (SyncHelper.hasFailed(syncResult)) {
            return;
        }

        try {
            String accessKey = awsToken.getString(AccountKey.ACCESS_KEY.name());
            String secretKey = awsToken.getString(AccountKey.SECRET_KEY.name());
            String securityToken = awsToken.getString(AccountKey.SECURITY_TOKEN.name());

            credentials = new l(accessKey, secretKey, securityToken);

            masterKey = awsToken.getString(AccountKey.MASTER.name());
            masterVersion = awsToken.getString(AccountKey.MASTER_VERSION.name());
        } catch (JSONException e) {
            // A malformed token expires the session so that the next load requests a new one. The
            // failure is counted as an IO exception.
            accountApi.expireSession();
            Analytics.logException(context, Category.ACCOUNT_ERROR, e);
            syncResult.stats.numIoExceptions++;
        }
    }

    private String getTableName() {
        return "SyncData";
    }

    private String getDataFileName() {
        return "user.data";
    }

    /**
     * Called through StorageBackend during reset. It relies on credentials loaded just before.
     */
    final void initDynamoClient() {
        dynamoMapper = new com.a.k.a.a_2(credentials);
        dynamoMapper.a(region);
    }

    final void initS3Client() {
        s3Client = new com.a.k.b.a_2(credentials);
        s3Client.a(region);
    }

    public String getUserId() {
        return accountApi.getEncryptedUserId();
    }

    public List fetchUnsynced(String deviceId, SyncResult syncResult) {
        com.a.k.a.b.b userId = new com.a.k.a.b.b(accountApi.getEncryptedUserIdFor(context));
        com.a.k.a.b.b device = new com.a.k.a.b.b(deviceId);

        com.a.k.a.b.f matchUserId = new com.a.k.a.b.f()
                .a(com.a.k.a.b.e.EQ)
                .a(userId);

        com.a.k.a.b.f missingDevice = new com.a.k.a.b.f()
                .a(com.a.k.a.b.e.NOT_CONTAINS)
                .a(device);

        // Selects this user's items whose synced-device set does not yet contain deviceId.
        s query = new s()
                .a(getTableName())
                .a(Boolean.valueOf(true))
                .a(SyncKey.USER_ID.name(), matchUserId)
                .b(SyncKey.SYNCED_DEVICE_ID.name(), missingDevice);

        List<SyncItem> unsynced = new ArrayList<>();

        Object result;
        Map exclusiveStartKey = null;
        // Follows the paging key until it comes back null. A failed page discards the items
        // already collected and returns null.
        do {
            result = executeRequest(query.b(exclusiveStartKey), syncResult);
            if (SyncHelper.hasFailed(syncResult)) {
                return null;
            }

            List<Map<String, com.a.k.a.b.b>> results = ((t) result).a();
            for (Map<String, com.a.k.a.b.b> item : results) {
                String version = item.get(SyncKey.MASTER_VERSION.name()).a();
                String key = accountApi.getMasterAt(Integer.parseInt(version));

                // A master version of "-1" marks a placeholder written without payload.
                // getMasterAt may return null for an unknown version.
                SyncItem local = new SyncItem(context, accountApi.getEncryptedUserId(), key, item, "-1".equals(version));
                unsynced.add(local);
            }

            exclusiveStartKey = ((t) result).d();
        } while (exclusiveStartKey != null);

        return unsynced;
    }

    public void sync(SyncResult syncResult) {
        // Reloads credentials without expiring the session, then rebuilds the clients.
        reset(false, syncResult);
    }

    public void updateItemVersion(String deviceId, SyncItem syncItem, SyncResult syncResult) {
        com.a.k.a.b.i updateVersion;
        long version;

        long oldVersion = syncItem.getLocalVersion();

        // Expected remote version for the conditional write.
        if (oldVersion == -1) {
            // A local version of -1 means the item was never uploaded, so the write creates
            // version 1. Otherwise local 4 writes 5, and only if the remote version is still 4.
            version = 1;
            updateVersion = new com.a.k.a.b.i(Boolean.valueOf(false));
        } else {
            version = oldVersion + 1;
            updateVersion = new com.a.k.a.b.i(new com.a.k.a.b.b().c(String.valueOf(oldVersion)));
        }

        Map format = syncItem.toRemoteMap(context, masterKey);
        if (format == null) {
            // When there is no remote form, a placeholder carrying master version "-1" is stored.
            // Readers detect it by that value.
            format = new HashMap<>();
            format.put(SyncKey.MASTER_VERSION.name(), new com.a.k.a.b.b("-1"));
        } else {
            format.put(SyncKey.MASTER_VERSION.name(), new com.a.k.a.b.b(masterVersion));
        }

        format.put(SyncKey.USER_ID.name(), new com.a.k.a.b.b(accountApi.getEncryptedUserIdFor(context)));
        format.put(SyncKey.ITEM_KEY.name(), new com.a.k.a.b.b(syncItem.getItemKey()));
        format.put(SyncKey.TABLE_NAME.name(), new com.a.k.a.b.b(syncItem.getTable().getTableName()));
        format.put(SyncKey.VERSION.name(), new com.a.k.a.b.b().c(String.valueOf(version)));
        // The set is replaced with this device alone, so every other device's NOT_CONTAINS query
        // sees the item as unsynced again.
        format.put(SyncKey.SYNCED_DEVICE_ID.name(), new com.a.k.a.b.b().a(new String[]{deviceId}));

        q request = new q()
                .a(getTableName())
                .a(SyncKey.VERSION.name(), updateVersion)
                .b(format);

        // Other AWS exceptions propagate to the caller.
        try {
            r result = (r) executeRequest(request, syncResult);
        } catch (com.a.k.a.b.g e) {
            // The write was rejected; request a full sync.
            syncResult.fullSyncRequested = true;
        }
    }

    public void uploadFile(String talkFile, InputStream inputStream, int length, SyncResult syncResult) {
        String talkPath = getTalkFilePath(talkFile);
        String key = getFileName(context, talkPath);

        com.a.k.b.c.g metadata = new com.a.k.b.c.g();
        // The declared length is the padded length, because the encrypted stream is longer than
        // the plain input.
        metadata.a(CryptoUtils.paddedLength(length));
        // The lowercase key is the one downloadFile reads back to pick the decryption key.
        metadata.a(AccountKey.MASTER_VERSION.name().toLowerCase(Locale.US), masterVersion);

        Map<String, String> versionData = new HashMap<>();
        versionData.put(AccountKey.MASTER_VERSION.name(), masterVersion);
        metadata.a(versionData);

        InputStream encryptedStream = CryptoUtils.encryptStream(context, inputStream, length, key);

        com.a.k.b.c.j upload = new com.a.k.b.c.j(getDataFileName(), talkPath, encryptedStream, metadata);
        executeRequest(upload, syncResult);
    }

    public void setSynced(String deviceId, String itemKey, long version, SyncResult syncResult) {
        // -1 means the item was never uploaded, so there is no remote version to match.
        if (version == -1) {
            Analytics.logEvent(context, LoggedEvent.NULL_VERSION_ON_SET_SYNCED);
            syncResult.databaseError = true;
            return;
        }

        com.a.k.a.b.i updateVersion = new com.a.k.a.b.i(new com.a.k.a.b.b().c(String.valueOf(version)));

        // Adds deviceId to the set, but only if the remote version still equals version.
        com.a.k.a.b.c syncedId = new com.a.k.a.b.c()
                .a(com.a.k.a.b.a_2.ADD)
                .a(new com.a.k.a.b.b().a(new String[]{deviceId}));

        w syncedUpdate = new w()
                .a(getTableName())
                .a(SyncKey.USER_ID.name(), new com.a.k.a.b.b(accountApi.getEncryptedUserIdFor(context)))
                .a(SyncKey.ITEM_KEY.name(), new com.a.k.a.b.b(itemKey))
                .a(SyncKey.VERSION.name(), updateVersion)
                .a(SyncKey.SYNCED_DEVICE_ID.name(), syncedId);

        try {
            x result = (x) executeRequest(syncedUpdate, syncResult);
        } catch (com.a.k.a.b.g e) {
            // The write was rejected; request a full sync.
            syncResult.fullSyncRequested = true;
        }
    }

    public void reset(boolean clear, SyncResult result) {
        // The clients are cleared first, so a failed credential load leaves none in place.
        dynamoMapper = null;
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
     * Returns null when the request fails or the item does not exist.
     */
    public SyncItem getItem(String key, SyncResult syncResult) {
        com.a.k.a.b.j get = new com.a.k.a.b.j()
                .a(getTableName())
                .a(Boolean.valueOf(true))
                .a(SyncKey.USER_ID.name(), new com.a.k.a.b.b(accountApi.getEncryptedUserIdFor(context)))
                .a(SyncKey.ITEM_KEY.name(), new com.a.k.a.b.b(key));

        Object result = executeRequest(get, syncResult);
        if (SyncHelper.hasFailed(syncResult)) {
            return null;
        }

        Map<String, com.a.k.a.b.b> item = ((com.a.k.a.b.k) result).a();
        if (item == null) {
            return null;
        }

        String version = item.get(SyncKey.MASTER_VERSION.name()).a();
        String masterKey = accountApi.getMasterAt(Integer.parseInt(version));
        return new SyncItem(context, accountApi.getEncryptedUserId(), masterKey, item, "-1".equals(version));
    }

    public String getAccountName() {
        // Returns the session's device id.
        return accountApi.getDeviceId();
    }

    /**
     * Returns null when the request fails, the master version metadata is missing, that version is
     * unknown locally, or decryption hits an IOException.
     */
    public InputStream downloadFile(String talk, SyncResult syncResult) {
        String talkPath = getTalkFilePath(talk);

        com.a.k.b.c.d request = new com.a.k.b.c.d(getDataFileName(), talkPath);
        Object get = executeRequest(request, syncResult);

        if (get == null) {
            return null;
        }

        String version = ((m)get).a().e(AccountKey.MASTER_VERSION.name().toLowerCase(Locale.US));
        if (version == null) {
            Analytics.logEvent(context, LoggedEvent.NULL_METADATA_ON_GET_TALK_FILE);
            return null;
        }

        String key = getFileNameForVersion(context, talkPath, version);
        if (key == null) {
            return null;
        }

        try {
            return CryptoUtils.decryptStream(context, ((m)get).b(), key);
        } catch (IOException e) {
            Analytics.logException(context, Category.ACCOUNT_ERROR, e);
            syncResult.stats.numIoExceptions++;
            return null;
        }
    }

    public boolean hasAccount() {
        String userId = accountApi.getEncryptedUserIdFor(context);
        String deviceId = accountApi.getDeviceId();
        String password = accountApi.getPassword();

        // Without a stored password, no server check is made and the result is false.
        return password != null && AccountApi.verifyDevice(context, userId, deviceId, password) != null;
    }
}
