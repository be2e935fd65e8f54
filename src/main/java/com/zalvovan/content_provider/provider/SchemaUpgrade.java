/*
 * Defines the ordered steps that migrate the SQLite database behind the content provider, each
 * tied to a schema version number. Each constant overrides upgrade to run its own DDL and data
 * copies against the given database, while the base method does nothing. The Context is passed
 * through to the Table, GeoPoint and CryptoUtils helpers that build statements, location JSON and
 * tag ids. Later steps depend on the columns that earlier ones leave behind; for example
 * VERSION_1_1 keeps TALK_ADDRESS, which VERSION_1_0_3 adds, so the steps have to run in ascending
 * version order.
 */
package com.zalvovan.content_provider.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.ContactGroup;
import com.zalvovan.content_provider.schema.FileState;
import com.zalvovan.content_provider.schema.GeoPoint;
import com.zalvovan.content_provider.schema.SqlQuery;
import com.zalvovan.content_provider.schema.Table;
import com.zalvovan.util.ids.CryptoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public enum SchemaUpgrade {

    /**
     * Adds the speaker phone number column and tolerates the column already being there, so
     * running this step again on such a database still succeeds.
     */
    VERSION_0_8_5(23) {
        @Override
        public void upgrade(Context context, SQLiteDatabase db) {
            StringBuilder columnSql = new StringBuilder()
                    .append("ALTER TABLE ")
                    .append(Table.SPEAKERS.getTableName())
                    .append(" ADD COLUMN ");
            Column.SPEAKER_PHONE_NUMBER.appendSql(columnSql);
            try {
                db.execSQL(columnSql.toString());
            } catch (SQLiteException e) {
                String message = e.getLocalizedMessage();
                // Only an SQLiteException whose message starts with "duplicate column name" is
                // swallowed; one with a null message or any other text is rethrown.
                if (message == null || !message.startsWith("duplicate column name")) {
                    throw e;
                }
            }
        }
    },

    VERSION_0_9(26) {
        @Override
        public void upgrade(Context context, SQLiteDatabase db) {
            // These statements run one by one with no transaction around them, unlike the later
            // steps.
            db.execSQL("DROP TABLE sync");
            db.execSQL("DROP TABLE transcripts");

            StringBuilder columnSql = new StringBuilder()
                    .append("ALTER TABLE ")
                    .append(Table.TAGS.getTableName())
                    .append(" ADD COLUMN ");
            Column.TAG_COLOR.appendSql(columnSql);
            db.execSQL(columnSql.toString());

            // Copies each old category name into tags with colour BLACK and skips the 'No
            // Category' placeholder; OR IGNORE skips any row that would break a table constraint
            // instead of aborting the whole copy.
            db.execSQL("INSERT OR IGNORE INTO " + Table.TAGS.getTableName() +
                    "(" + Column.TAG_NAME.getName() + ", " + Column.TAG_COLOR.getName() + ") " +
                    "SELECT category_name, 'BLACK' FROM categories " +
                    "WHERE category_name != 'No Category'");
            // Categories are dropped only after the copy, because the INSERT above reads from
            // them.
            db.execSQL("DROP TABLE categories");

            // The tag named by each contact group's label gets that group's colour name; both
            // values go into the SQL as quoted literals.
            for (ContactGroup group : ContactGroup.values()) {
                db.execSQL("UPDATE " + Table.TAGS.getTableName() +
                        " SET " + Column.TAG_COLOR.getName() + " = '" + group.getColor().name() + "'" +
                        " WHERE " + Column.TAG_NAME.getName() + " = '" + group.getLabel() + "'");
            }

            // Every file state other than MISSING becomes EXISTS, so a row holding MISSING is left
            // alone. A NULL state is also untouched, because NULL != 'MISSING' evaluates to NULL
            // in SQL rather than true.
            db.execSQL("UPDATE " + Table.TALKS.getTableName() +
                    " SET " + Column.TALK_FILE_EXISTS.getName() +
                    " = '" + FileState.EXISTS.name() +
                    "' WHERE " + Column.TALK_FILE_EXISTS.getName() +
                    " != '" + FileState.MISSING.name() + "'");
        }
    },

    VERSION_1_0_3(28) {
        @Override
        public void upgrade(Context context, SQLiteDatabase db) {
            // Both the rebuilt join tables and the location rewrite commit together or not at all.
            db.beginTransaction();
            try {
                // The two join tables are rebuilt from the statements their Table constants
                // supply.
                for (Table thruTable : new Table[] { Table.TALK_SPEAKERS, Table.TALK_TAGS }) {
                    for (String statement : thruTable.getRecreateStatements(context)) {
                        db.execSQL(statement);
                    }
                }

                StringBuilder columnSql = new StringBuilder()
                        .append("ALTER TABLE ")
                        .append(Table.TALKS.getTableName())
                        .append(" ADD COLUMN ");
                Column.TALK_ADDRESS.appendSql(columnSql);
                db.execSQL(columnSql.toString());

                // Reads every talk's id and old location, which is expected to be JSON holding
                // latitude, longitude and address.
                Cursor talksCursor = db.query(Table.TALKS.getTableName(), new String[] {
                        Column.TALK_ID.getName(),
                        Column.TALK_LOCATION.getName()
                },
                        null, null, null, null, null);

                ContentValues talkValues = new ContentValues();
                for (talksCursor.moveToFirst(); !talksCursor.isAfterLast(); talksCursor.moveToNext()) {
                    // Both columns start as null on each row, so a null location, or JSON that
                    // fails before the put calls, leaves both location and address null. For
                    // {"latitude":1.5,"longitude":2.0} the location is rewritten, but
                    // getString("address") then throws and the address stays null.
                    talkValues.clear();
                    talkValues.putNull(Column.TALK_LOCATION.getName());
                    talkValues.putNull(Column.TALK_ADDRESS.getName());

                    String json = Column.TALK_LOCATION.readString(talksCursor);
                    if (json != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            GeoPoint point = new GeoPoint(
                                    jsonObject.getDouble("latitude"),
                                    jsonObject.getDouble("longitude"));

                            // The location is stored again in GeoPoint's own JSON form, and the
                            // address moves into its new column.
                            talkValues.put(Column.TALK_LOCATION.getName(), point.toJson(context).toString());
                            talkValues.put(Column.TALK_ADDRESS.getName(), jsonObject.getString("address"));
                        } catch (JSONException e) {
                            // Unparseable location JSON: keep whatever values were set so far
                        }
                    }

                    // Writes one row per talk, found by its id through the shared WHERE statement.
                    db.update(Table.TALKS.getTableName(),
                            talkValues, SqlQuery.WHERE_TALK_ID_BEFORE_SYNC_VERSION.getStatement(),
                            new String[] { Column.TALK_ID.readString(talksCursor) });
                }
                talksCursor.close();

                // endTransaction in the finally block commits only if this line was reached; any
                // exception before it rolls the whole step back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    },

    VERSION_1_1(29) {
        @Override
        public void upgrade(Context context, SQLiteDatabase db) {
            db.beginTransaction();
            try {
                // These are the talk columns that getMigrationStatements carries into the rebuilt
                // table, TALK_ADDRESS from the previous step among them.
                Column[] talkCols = new Column[] {
                        Column.ROWNUM,
                        Column.TALK_ID,
                        Column.TALK_LAST_ACCESSED,
                        Column.TALK_FILE_EXISTS,
                        Column.TALK_FILE_SYNCED,
                        Column.TALK_FILE_LENGTH,
                        Column.TALK_START_TIME,
                        Column.TALK_FINISH_TIME,
                        Column.TALK_LOCATION,
                        Column.TALK_ADDRESS,
                        Column.TALK_PHONE_NUMBER,
                        Column.TALK_SOURCE,
                        Column.TALK_STAR,
                        Column.TALK_NOTE
                };
                for (String statement : Table.TALKS.getMigrationStatements(context, talkCols)) {
                    db.execSQL(statement);
                }

                Column[] speakerCols = new Column[] {
                        Column.ROWNUM,
                        Column.SPEAKER_ID,
                        Column.SPEAKER_NAME,
                        Column.SPEAKER_PHONE_NUMBER
                };
                for (String statement : Table.SPEAKERS.getMigrationStatements(context, speakerCols)) {
                    db.execSQL(statement);
                }

                Column[] talkSpeakerCols = new Column[] {
                        Column.TALK_ID,
                        Column.SPEAKER_ID
                };
                for (String statement : Table.TALK_SPEAKERS.getMigrationStatements(context, talkSpeakerCols)) {
                    db.execSQL(statement);
                }

                // TAG_ID is added as plain TEXT first so that it can be filled row by row before
                // the tags table is rebuilt.
                db.execSQL("ALTER TABLE " + Table.TAGS.getTableName() + " ADD COLUMN " + Column.TAG_ID.getName() + " TEXT");

                Cursor tagsCursor = db.query(Table.TAGS.getTableName(),
                        new String[] { Column.TAG_NAME.getName() }, null, null, null, null, null);
                ContentValues tagValues = new ContentValues();
                for (tagsCursor.moveToFirst(); !tagsCursor.isAfterLast(); tagsCursor.moveToNext()) {
                    tagValues.clear();

                    String name = Column.TAG_NAME.readString(tagsCursor);

                    // The id is an HMAC-SHA256 of the tag name labelled "TAG_ID", so the same name
                    // always yields the same id. The talk-tag conversion below depends on this to
                    // produce matching ids.
                    tagValues.put(Column.TAG_ID.getName(),
                            CryptoUtils.hmacSha256(context, "TAG_ID", name));

                    db.update(Table.TAGS.getTableName(), tagValues,
                            SqlQuery.WHERE_TAG_NAME_BEFORE_SYNC_VERSION.getStatement(),
                            new String[] { name });
                }
                tagsCursor.close();

                // The tags table is rebuilt only after every row has its id, so TAG_ID is carried
                // into the new table.
                Column[] tagsCols = new Column[] {
                        Column.ROWNUM,
                        Column.TAG_NAME,
                        Column.TAG_COLOR,
                        Column.TAG_ID
                };
                for (String statement : Table.TAGS.getMigrationStatements(context, tagsCols)) {
                    db.execSQL(statement);
                }

                // Creates the new talk-tag table version, the one getTableNameFor(true) names,
                // beside the old one that still holds tag names.
                for (String statement : Table.TALK_TAGS.buildCreateStatements(context, true)) {
                    db.execSQL(statement);
                }

                Cursor talkTagCursor = db.query(Table.TALK_TAGS.getTableName(),
                        new String[] { Column.TALK_ID.getName(), Column.TAG_NAME.getName() },
                        null, null, null, null, null);
                // Reuses the ContentValues from the tag loop; it is cleared at the start of each
                // row.
                ContentValues talkTagValues = tagValues;
                for (talkTagCursor.moveToFirst(); !talkTagCursor.isAfterLast(); talkTagCursor.moveToNext()) {
                    talkTagValues.clear();

                    // Each old talk-tag link is keyed by tag name; the link is rewritten here with
                    // the hashed tag id.
                    String name = Column.TAG_NAME.readString(talkTagCursor);

                    talkTagValues.put(Column.TALK_ID.getName(),
                            Column.TALK_ID.readString(talkTagCursor));
                    talkTagValues.put(Column.TAG_ID.getName(),
                            CryptoUtils.hmacSha256(context, "TAG_ID", name));

                    db.insert(Table.TALK_TAGS.getTableNameFor(true), null, talkTagValues);
                }
                talkTagCursor.close();

                // The old talk-tag table is dropped only after all its rows have been copied into
                // the new one.
                for (String statement : Table.TALK_TAGS.getDropStatements()) {
                    db.execSQL(statement);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    };

    /**
     * The schema version that a database reaches once this step has run.
     */
    private int version;

    SchemaUpgrade(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Default step does nothing; each constant above overrides it.
     */
    public void upgrade(Context context, SQLiteDatabase db) {
        // do nothing
    }

}
