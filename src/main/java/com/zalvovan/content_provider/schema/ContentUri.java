/*
 * Defines the provider's content URIs, deriving each path from the constant name split on
 * underscores. The "id" and "time" segments become "*" in the pattern. Each constructor builds the
 * pattern URI and registers it with the shared UriMatcher under the constant's ordinal. That lets
 * fromUri map a match code straight back through values(). getUriWithValues fills the placeholders
 * in order with concrete values, and getTimescale maps the interval URIs to Calendar fields.
 */
package com.zalvovan.content_provider.schema;

import android.content.UriMatcher;
import android.net.Uri;

import java.util.Calendar;
import java.util.Locale;

public enum ContentUri {
    TALK, TALK_ID, TALK_ID_META, TALK_ID_FILE, TALK_ID_FINISH, TALK_ID_ACCESSED, TALK_ID_FILEEXISTS, TALK_ID_FILEMISSING, TALK_ID_FILESYNCED, TALK_ID_SYNC, TALKS, TALKS_FINISH, RECENT_TALKS, SEARCH_TALKS, TALKS_EXPORT, TALKS_SYNC, TALKS_SYNC_FILE, INTERVAL, INTERVAL_DAY_TIME, INTERVAL_MONTH_TIME, INTERVAL_YEAR_TIME, SPEAKER, SPEAKER_ID, SPEAKER_ID_SYNC, SPEAKERS, SPEAKERS_SYNC, TALKSPEAKER, TALK_ID_SPEAKER_ID, TALK_ID_SPEAKER_ID_SYNC, TALK_ID_SPEAKERS, TALKSPEAKERS_SYNC, TAG, TAG_ID, TAG_ID_NAME, TAG_ID_SYNC, TAGS, TAGS_SYNC, TALKTAG, TALK_ID_TAG_ID, TALK_ID_TAG_ID_SYNC, TALK_ID_TAGS, TALKTAGS_SYNC, SYNC, CLEAR;

    private Uri uri;

    ContentUri() {
        uri = buildUri(true, null);
        // substring(1) drops the leading "/" of the built path before registering the pattern.
        UriMatcherHolder.matcher.addURI("com.zalvovan.provider", uri.getPath().substring(1), ordinal());
    }

    // "id" and "time" parts of the name are placeholders: "*" in the pattern, else the given values in order.
    private Uri buildUri(boolean isEmpty, String[] ids) {
        // Locale.US keeps the lowercasing independent of the device locale, so paths such as "id"
        // never change with the user's language.
        String[] pathElements = name().toLowerCase(Locale.US).split("_");
        int idIndex = 0;
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content");
        builder.authority("com.zalvovan.provider");
        builder.path(pathElements[0]);
        for (int i = 1; i < pathElements.length; ++i) {
            if ("id".equals(pathElements[i]) || "time".equals(pathElements[i])) {
                if (isEmpty) {
                    builder.appendPath("*");
                } else {
                    // Fewer values than placeholders throws here; more values throws after the
                    // loop.
                    if (idIndex >= ids.length) {
                        throw new IllegalArgumentException("too few URI values");
                    }
                    builder.appendPath(ids[idIndex]);
                    ++idIndex;
                }
            } else {
                builder.appendPath(pathElements[i]);
            }
        }
        if (!isEmpty && idIndex < ids.length) {
            throw new IllegalArgumentException("too many URI values");
        }
        return builder.build();
    }

    /**
     * Any field other than DATE, MONTH or YEAR gives null.
     */
    public static ContentUri fromInterval(int field) {
        ContentUri u = null;
        if (field == Calendar.DATE) {
            u = INTERVAL_DAY_TIME;
        } else if (field == Calendar.MONTH) {
            u = INTERVAL_MONTH_TIME;
        } else if (field == Calendar.YEAR) {
            u = INTERVAL_YEAR_TIME;
        }
        return u;
    }

    public static ContentUri fromUri(Uri u) {
        int i = UriMatcherHolder.matcher.match(u);
        return (i != UriMatcher.NO_MATCH) ? ContentUri.values()[i] : null;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getUriForId(long id) {
        return getUriWithValues(String.valueOf(id));
    }

    public Uri getUriWithValues(String... ids) {
        return buildUri(false, ids);
    }

    /**
     * An unmatched URI makes fromUri return null, and switching on null throws
     * NullPointerException rather than reaching default.
     */
    public static int getTimescale(Uri u) {
        switch (fromUri(u)) {
            case INTERVAL_DAY_TIME:
                return Calendar.DATE;
            case INTERVAL_MONTH_TIME:
                return Calendar.MONTH;
            case INTERVAL_YEAR_TIME:
                return Calendar.YEAR;
            default:
                throw new IllegalArgumentException("no timescale in URI");
        }
    }
}
