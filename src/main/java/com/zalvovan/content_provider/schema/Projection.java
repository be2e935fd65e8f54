/*
 * Named column lists for queries. The constructor copies each Column's name into an array, e.g.
 * SPEAKER_INFO gives {"_id", "_speaker_id", "speaker_name", "speaker_phone_number"}.
 * getColumnNames returns that same array on every call, so a caller that changes it changes the
 * projection for all later users.
 */
package com.zalvovan.content_provider.schema;

public enum Projection {
    TALK_ID(Column.TALK_ID), TALK_META_INFO(Column.TALK_ID, Column.TALK_START_TIME, Column.TALK_FINISH_TIME, Column.TALK_SOURCE, Column.TALK_LOCATION, Column.TALK_ADDRESS, Column.TALK_PHONE_NUMBER,
            Column.TALK_STAR, Column.TALK_NOTE), TALK_FINISH_INFO(Column.TALK_ID, Column.TALK_FILE_EXISTS, Column.TALK_START_TIME), TALK_TIME_INFO(Column.TALK_START_TIME, Column.TALK_FINISH_TIME), TALK_FILE_INFO(
                    Column.TALK_ID, Column.TALK_FILE_EXISTS, Column.TALK_FILE_SYNCED, Column.TALK_FILE_LENGTH), SPEAKER_ID(Column.SPEAKER_ID), SPEAKER_INFO(Column.ROWNUM, Column.SPEAKER_ID,
                            Column.SPEAKER_NAME, Column.SPEAKER_PHONE_NUMBER), TALK_SPEAKER_ID(Column.TALK_ID, Column.SPEAKER_ID), TALK_SPEAKER_INFO(Column.TALK_ID, Column.SPEAKER_ID, Column.SPEAKER_NAME),
    TAG_INFO(Column.ROWNUM, Column.TAG_ID, Column.TAG_NAME, Column.TAG_COLOR), TALK_TAG_ID(Column.TALK_ID, Column.TAG_ID), TALK_TAG_INFO(Column.TALK_ID, Column.TAG_ID, Column.TAG_NAME, Column.TAG_COLOR);

    private String[] columnNames;

    Projection(Column... cs) {
        columnNames = new String[cs.length];
        for (int i = 0; i < cs.length; ++i) {
            columnNames[i] = cs[i].getName();
        }
    }

    public String[] getColumnNames() {
        return columnNames;
    }
}
