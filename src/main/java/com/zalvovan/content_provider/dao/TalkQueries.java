package com.zalvovan.content_provider.dao;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;

import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.ContentUri;
import com.zalvovan.content_provider.schema.Projection;
import com.zalvovan.content_provider.schema.Table;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Provides static methods which query talk records and talk files through the
 * content provider.
 */

public class TalkQueries {

    /**
     * Loads all the talk records, newest first.
     * 
     * @param context
     * @return CursorLoader
     */
    public static CursorLoader createTalksLoader(Context context) {
        // Only ids are projected. Sorting by start time descending puts the newest talk at
        // position 0.
        return new CursorLoader(
                context,
                ContentUri.TALKS.getUri(),
                Projection.TALK_ID.getColumnNames(),
                null,
                null,
                Column.TALK_START_TIME.getName() + " DESC");
    }

    /**
     * Loads the talks of the given group interval for the passed time, newest
     * first.
     * 
     * @param context
     * @param millis
     * @param talkGroupInterval
     * @return CursorLoader
     */
    public static CursorLoader createTalkListLoader(Context context, long millis, int talkGroupInterval) {
        // The interval only selects which uri is queried. The time goes in as its single value in
        // decimal text, e.g. 1700000000000 becomes "1700000000000".
        ContentUri cu = ContentUri.fromInterval(talkGroupInterval);
        return new CursorLoader(context, cu.getUriWithValues(new String[] { String.valueOf(millis) }),
                Projection.TALK_ID.getColumnNames(),
                null, null, Column.TALK_START_TIME.getName() + " DESC");
    }

    /**
     * Loads details information only for this talk.
     * 
     * @param context
     * @param talkId
     * @return CursorLoader, or null if talkId is null
     */
    public static CursorLoader createTalkMetaLoader(Context context, String talkId) {
        // A null id gives no loader, so callers must check for null before using the result.
        if (talkId != null) {
            return new CursorLoader(context, ContentUri.TALK_ID_META.getUriWithValues(new String[] { talkId }),
                Projection.TALK_META_INFO.getColumnNames(), null, null, null);
        } else {
            return null;
        }
    }

    /**
     * Queries the export records and offers their file uris as attachments of
     * an e-mail through a chooser.
     * 
     * @param context
     * @param talkIds
     *            selection arguments of the export query
     * @param fileNames
     *            projection of the export query: the name of each talk's copy
     */
    public static void sendTalksByEmail(Context context, String[] talkIds, String[] fileNames) {
        // The talk ids become the selection arguments and the file names the projection, in that
        // order.
        Cursor cursor = queryExportTalks(context, talkIds, fileNames);

        // A null cursor is only logged; no chooser is shown.
        if (cursor == null) {
            Analytics.logEvent(context, LoggedEvent.NULL_CURSOR_ON_EMAIL_TALKS);
        } else {

            ArrayList<Uri> fullattach;

            try {

                // Create list of attachments
                fullattach = new ArrayList<Uri>();

                // On an empty cursor, moveToFirst leaves it after the last row. The loop then adds
                // nothing, and the chooser still opens with an empty attachment list.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // Each row must carry a "uri" column, whose text is parsed into the attachment
                    // Uri.
                    fullattach.add(Uri.parse(cursor.getString(cursor.getColumnIndex("uri"))));
                    cursor.moveToNext();
                }
            } finally {
                // The cursor is closed even if reading fails. The parsed Uris do not depend on it,
                // so the intent is built after closing.
                cursor.close();
            }

            // ACTION_SEND_MULTIPLE with an EXTRA_STREAM list lets one message carry every exported
            // file.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            intent.setType(context.getString(R.string.email_mime_type));
            // The body resource holds HTML, which is converted to styled text here.
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(context.getString(R.string.extra_provider_export_mail_text)));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fullattach);
            // The chooser asks the user for an app each time instead of using a stored default.
            context.startActivity(Intent.createChooser(intent,
                    context.getString(R.string.extra_provider_export_mail_action)));
        }
    }

    /**
     * Retrieves a list of most recently accessed talk items.
     * 
     * @param context
     * @return CursorLoader
     */
    public static CursorLoader createRecentTalksLoader(Context context) {
        // The most recently accessed talk comes first.
        return new CursorLoader(context, ContentUri.RECENT_TALKS.getUri(), Projection.TALK_ID.getColumnNames(), null,
                null, Column.TALK_LAST_ACCESSED.getName() + " DESC");
    }

    /**
     * Retrieves file information of a talk.
     * 
     * @param context
     * @param talkId
     * @return CursorLoader, or null if talkId is null
     */
    public static CursorLoader createTalkFileLoader(Context context, String talkId) {
        if (talkId != null) {
            return new CursorLoader(context, ContentUri.TALK_ID_FILE.getUriWithValues(new String[] { talkId }),
                    Projection.TALK_FILE_INFO.getColumnNames(), null, null, null);
        } else {
            return null;
        }
    }

    /**
     * Queries the provider for the files needing export.
     * 
     * @param context
     * @param talkIds
     *            selection arguments
     * @param fileNames
     *            projection
     * @return Cursor of the files to be exported
     */
    private static Cursor queryExportTalks(Context context, String[] talkIds, String[] fileNames) {

        // There is no selection string and no sort order; the talk ids travel only as selection
        // arguments.
        return context.getContentResolver().query(ContentUri.TALKS_EXPORT.getUri(),
                fileNames, null, talkIds, null);
    }

    /**
     * Returns a list of talks which match the associated keyword search.
     *
     * @param context
     * @param searchTerms
     * @return CursorLoader, or null if searchTerms is null
     */
    public static CursorLoader createSearchTalksLoader(Context context, String searchTerms) {
        if (searchTerms != null) {
            // The search terms go in as the selection string with no arguments. Results are sorted
            // oldest first, unlike the other talk lists.
            return new CursorLoader(context, ContentUri.SEARCH_TALKS.getUri(), Projection.TALK_ID.getColumnNames(),
                    searchTerms, null, Column.TALK_START_TIME.getName());
        } else {
            return null;
        }
    }

    /**
     * Queries the talks for syncing to a remote location.
     * 
     * @param context
     * @return Cursor
     */
    public static Cursor queryTalksSync(Context context) {
        // All talk table columns are fetched, not just ids, so each row carries the whole record.
        return context.getContentResolver().query(ContentUri.TALKS_SYNC.getUri(),
                Table.TALKS.getColumnNames(),
                null, null, null);
    }

    /**
     * Queries the talk files for syncing to a remote location.
     * 
     * @param context
     * @return Cursor
     */
    public static Cursor queryTalkFilesSync(Context context) {
        // This uses the same file columns as createTalkFileLoader, for every row the file sync uri
        // returns.
        return context.getContentResolver().query(ContentUri.TALKS_SYNC_FILE.getUri(),
                Projection.TALK_FILE_INFO.getColumnNames(),
                null, null, null);
    }

    /**
     * Returns the uri of a talk's file.
     * 
     * @param context
     * @param talkId
     * @return Uri, or null if talkId is null
     */
    public static Uri getTalkFileUri(Context context, String talkId) {
        if (talkId != null) {
            // The uri is built without a query, so one is returned even if no such talk exists.
            return ContentUri.TALK_ID_FILE.getUriWithValues(new String[] { talkId });
        } else {
            return null;
        }
    }

    /**
     * Open a stream on to a talk's file for writing
     * 
     * @param context
     * @param talkId
     * @return OutputStream, or null if talkId is null or the file was not found
     */
    public static OutputStream openTalkFileOutput(Context context, String talkId) {
        OutputStream out = null;
        try {
            if (talkId != null) {
                // The caller owns the returned stream and must close it. A missing file is logged
                // and gives null, the same as a null id.
                out = context.getContentResolver().openOutputStream(getTalkFileUri(context, talkId));
            }
        } catch (FileNotFoundException e) {
            Analytics.logException(context, Category.PROVIDER_ERROR, e);
        }

        return out;
    }

    /**
     * Open a stream on to a talk's file for reading.
     * 
     * @param context
     * @param talkId
     * @return InputStream, or null if talkId is null or the file was not found
     */
    public static InputStream openTalkFileInput(Context context, String talkId) {
        InputStream out = null;
        try {
            if (talkId != null) {
                // The same rules apply as in openTalkFileOutput: the caller closes the stream, and
                // a null id or a missing file gives null.
                out = context.getContentResolver().openInputStream(getTalkFileUri(context, talkId));
            }
        } catch (FileNotFoundException e) {
            Analytics.logException(context, Category.PROVIDER_ERROR, e);
        }

        return out;
    }

    /**
     * Queries a single talk for syncing to a remote location.
     * 
     * @param context
     * @param talkId
     * @return Cursor
     */
    public static Cursor queryTalkSync(Context context, String talkId) {

        // Unlike the other single-talk methods, this one does not check talkId for null.
        return context.getContentResolver().query(ContentUri.TALK_ID_SYNC.getUriWithValues(new String[] { talkId }),
                Table.TALKS.getColumnNames(),
                null, null, null);
    }

}
