/*
 * Each constant builds one AWS client on a SyncClient; SyncClient.reset calls initialize for every
 * backend it was constructed with, after the credentials load.
 */
package com.zalvovan.account.sync;

public enum StorageBackend {

    DYNAMODB {
        @Override
        protected void initialize(SyncClient syncClient) {
            syncClient.initDynamoClient();
        }
    },
    S3 {
        @Override
        protected void initialize(SyncClient syncClient) {
            syncClient.initS3Client();
        }
    };

    protected abstract void initialize(SyncClient syncClient);
}
