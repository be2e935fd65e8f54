package com.zalvovan.content_provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.zalvovan.content_provider.dao.TalkUpdater;
import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.ContentUri;
import com.zalvovan.content_provider.schema.GeoPoint;
import com.zalvovan.content_provider.schema.TalkSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void insertedTalkComesBackFromTheProvider() {
        String talkId = TalkUpdater.insertTalk(context, 1000L, TalkSource.CALL, new GeoPoint(1.5, 2.5), "555");
        assertNotNull(talkId);
        Cursor cursor = context.getContentResolver().query(ContentUri.TALK_ID_META.getUriWithValues(talkId),
                null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(1000L, Column.TALK_START_TIME.readLong(cursor));
        assertEquals("CALL", Column.TALK_SOURCE.readString(cursor));
        assertEquals("555", Column.TALK_PHONE_NUMBER.readString(cursor));
        cursor.close();
    }
}
