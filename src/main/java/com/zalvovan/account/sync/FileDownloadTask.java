/*
 * Downloads one talk's file in the background. It first syncs an S3-backed client for the stored
 * user, then opens the remote stream for the talk id given as the first parameter, copies it into
 * the local talk file and marks the file as present. Any failure along the way ends the task with
 * false. The result reaches the listener through onPostExecute, which AsyncTask runs on the main
 * thread.
 */
package com.zalvovan.account.sync;

import android.content.Context;
import android.content.SyncResult;
import android.os.AsyncTask;

import com.zalvovan.account.authenticator.AccountSession;
import com.zalvovan.content_provider.dao.TalkQueries;
import com.zalvovan.content_provider.dao.TalkUpdater;
import com.zalvovan.util.StreamUtil;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDownloadTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private ResultListener listener;

    public FileDownloadTask(Context context, ResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        SyncResult result = new SyncResult();
        String username = AccountSession.getStoredUsername(context);
        SyncClient client = new SyncClient(context, new StorageBackend[] { StorageBackend.S3 }, username);
        // The sync runs before the download. Any error or full-sync request it records in result
        // ends the task before a file is opened.
        client.sync(result);
        if (SyncHelper.hasFailed(result)) {
            return false;
        }
        String talkId = params[0];
        InputStream inStream = client.downloadFile(talkId, result);
        if (inStream == null) {
            return false;
        }
        // A stream is still dropped when the download recorded a failure in result. The SyncResult
        // is checked as well as the null return.
        if (SyncHelper.hasFailed(result)) {
            return false;
        }
        // A null output stream ends the task with false. In that case the input stream is not
        // read.
        OutputStream outStream = TalkQueries.openTalkFileOutput(context, talkId);
        if (outStream == null) {
            return false;
        }
        try {
            try {
                StreamUtil.copy(inStream, outStream);
            } finally {
                outStream.close();
                inStream.close();
            }
        } catch (IOException e) {
            // A copy or close error deletes the local talk file. The talk is then not marked as
            // having a file, so it is never left pointing at a half-written copy.
            Analytics.logException(context, Category.ACCOUNT_ERROR, e);
            TalkUpdater.deleteTalkFile(context, talkId);
            return false;
        }
        TalkUpdater.setTalkFileExists(context, talkId);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        deliverResult(success);
    }

    /**
     * A null listener is allowed. Exceptions thrown by the listener are logged instead of
     * rethrown, so a failing callback cannot crash the main thread.
     */
    protected void deliverResult(Boolean success) {
        try {
            if (listener != null) {
                listener.onResult(success);
            }
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(context, Category.ACCOUNT_ERROR, e);
        }
    }
}
