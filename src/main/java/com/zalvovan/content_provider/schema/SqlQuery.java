/*
 * Builds the SQL text used against the talk, speaker and tag tables. Each constant supplies a full
 * SELECT, a parenthesized subquery or a WHERE fragment, built once in the enum constructor and
 * read back through getStatement. Table and Column constants provide every table and column name,
 * so renaming one there changes the text here. Most fragments keep only rows whose EXISTS column
 * equals the quoted text of true, and the IGNORE_EXISTS variants drop that test. Placeholders are
 * bound by the caller in the order they appear, and the static updateStatement compiles an UPDATE
 * that bumps the row version and binds the values and the WHERE arguments in one array.
 */
package com.zalvovan.content_provider.schema;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Set;

public enum SqlQuery {
    /**
     * Selects the id and start time of existing talks whose address contains the single bound
     * argument anywhere. The pattern '%' || ? || '%' is built in SQL, so the caller binds the raw
     * search text: for "main" the pattern becomes %main%.
     */
    FROM_TALKS_SEARCH_ADDRESS {
        @Override
        protected String buildSql() {
            return "SELECT " + Column.TALK_ID.getName() + ", " + Column
                    .TALK_START_TIME.getName() + " FROM " + Table.TALKS
                        .getTableName() + " WHERE " + Column.EXISTS.getName()
                        + " = " + Column.quote(Boolean.TRUE.toString())
                        + " AND " + Column.TALK_ADDRESS.getName() + " LIKE '%'"
                        +
                        " || ? || '%'";
        }
    },
    /**
     * Same shape as the address search but matched against the note column, with one placeholder.
     */
    FROM_TALKS_SEARCH_NOTE {
        @Override
        protected String buildSql() {
            return "SELECT " + Column.TALK_ID.getName() + ", " + Column
                    .TALK_START_TIME.getName() + " FROM " + Table.TALKS
                        .getTableName() + " WHERE " + Column.EXISTS.getName()
                        + " = " + Column.quote(Boolean.TRUE.toString())
                        + " AND " + Column.TALK_NOTE.getName() + " LIKE '%'" +
                        " || ? || '%'";
        }
    },
    /**
     * Finds existing speakers whose name contains the bound text, then joins their link rows and
     * the talks through USING on EXISTS and the id. A link row and its talk count only when their
     * EXISTS value equals the speaker's, which the inner filter fixes to true. The outer SELECT
     * returns talk id and start time, one row per matching speaker link.
     */
    FROM_TALKS_SEARCH_SPEAKER {
        @Override
        protected String buildSql() {
            return "SELECT " + Column.TALK_ID.getName() + ", " + Column
                    .TALK_START_TIME.getName() +
                    " FROM (((SELECT " + Column.EXISTS.getName() + ", "
                    + Column.SPEAKER_ID.getName() + ", "
                    + Column.SPEAKER_NAME.getName() + " FROM " + Table
                    .SPEAKERS.getTableName() + " WHERE " + Column.EXISTS
                    .getName() + " = " + Column.quote(Boolean.TRUE.toString())
                    + " AND " + Column.SPEAKER_NAME.getName() + " LIKE '%'" +
                    " || ? || '%') JOIN " + Table.TALK_SPEAKERS
                    .getTableName() + " USING (" + Column.EXISTS.getName() +
                    ", " + Column.SPEAKER_ID.getName() + ")) JOIN " + Table
                    .TALKS.getTableName() + " USING (" + Column.EXISTS
                    .getName() + ", " + Column.TALK_ID.getName() + "))";
        }
    },
    /**
     * Tag counterpart of the speaker search: existing tags whose name contains the bound text,
     * joined through the talk-tag link table to talks with the same EXISTS value.
     */
    FROM_TALKS_SEARCH_TAG {
        @Override
        protected String buildSql() {
            return "SELECT " + Column.TALK_ID.getName() + ", " + Column
                    .TALK_START_TIME.getName() +
                    " FROM (((SELECT " + Column.EXISTS.getName() + ", " +
                    Column.TAG_ID.getName() + ", " +
                    Column.TAG_NAME.getName() + " FROM " + Table.TAGS
                    .getTableName() +
                    " WHERE " + Column.EXISTS.getName() + " = " + Column
                    .quote(Boolean.TRUE.toString()) +
                    " AND " + Column.TAG_NAME.getName() +
                    " LIKE '%' || ? || '%') JOIN " + Table.TALK_TAGS
                    .getTableName() +
                    " USING (" + Column.EXISTS.getName() + ", " + Column
                    .TAG_ID.getName() +
                    ")) JOIN " + Table.TALKS.getTableName() + " USING (" +
                    Column.EXISTS.getName() + ", " + Column.TALK_ID.getName()
                    + "))";
        }
    },
    /**
     * Unions the four searches into one parenthesized subquery with four placeholders, bound in
     * the order address, note, speaker, tag, so the caller passes the same search text four times.
     * UNION drops duplicate rows, so a talk whose note and one of whose tags both contain "rain"
     * comes out once. The constructor calls this while this constant is created, so the four
     * constants it reads must stay declared above it, or their fields would still be null at that
     * point.
     */
    FROM_TALKS_SEARCH {
        @Override
        protected String buildSql() {
            return "(" + FROM_TALKS_SEARCH_ADDRESS
                    .buildSql() + " UNION " + FROM_TALKS_SEARCH_NOTE
                    .buildSql() + " UNION " + FROM_TALKS_SEARCH_SPEAKER
                    .buildSql() + " UNION " + FROM_TALKS_SEARCH_TAG
                    .buildSql() + ")";
        }
    },
    /**
     * Keeps only rows whose EXISTS column holds the quoted text of true, and has no placeholders.
     */
    WHERE_EXISTS {
        @Override
        protected String buildSql() {
            return Column.EXISTS.getName() + " = " + Column
                    .quote(Boolean.TRUE.toString());
        }
    },
    /**
     * Produces the same text as WHERE_TALK_ID_IGNORE_EXISTS: a bare talk id match with one
     * placeholder and no EXISTS test.
     */
    WHERE_TALK_ID_BEFORE_SYNC_VERSION {
        @Override
        protected String buildSql() {
            return Column.TALK_ID.getName() + " = ?";
        }
    },
    /**
     * Bare tag name match with one placeholder and no EXISTS test.
     */
    WHERE_TAG_NAME_BEFORE_SYNC_VERSION {
        @Override
        protected String buildSql() {
            return Column.TAG_NAME.getName() + " = ?";
        }
    },
    /**
     * One placeholder, the talk id. A row whose EXISTS is not the quoted true text does not match.
     */
    WHERE_TALK_ID {
        @Override
        protected String buildSql() {
            return Column.EXISTS.getName() + " = " + Column
                    .quote(Boolean.TRUE.toString()) + " AND " + Column.TALK_ID
                    .getName() + " = ?";
        }
    },
    /**
     * Matches the talk id whether or not the row's EXISTS flag is set, so rows marked as not
     * existing are reached too.
     */
    WHERE_TALK_ID_IGNORE_EXISTS {
        @Override
        protected String buildSql() {
            return Column.TALK_ID.getName() + " = ?";
        }
    },
    /**
     * Two placeholders, talk id then version. Because updateStatement adds one to the version on
     * each update, an update guarded by this clause with a stale version matches no row: after a
     * write moves version 3 to 4, a second write still passing 3 changes nothing.
     */
    WHERE_TALK_ID_AND_VERSION {
        @Override
        protected String buildSql() {
            return Column.TALK_ID.getName() + " = ? AND " + Column
                    .VERSION.getName() + " = ?";
        }
    },
    /**
     * Existing talks that have no finish time yet.
     */
    WHERE_TALK_NOT_FINISHED {
        @Override
        protected String buildSql() {
            return Column.EXISTS.getName() + " = " + Column
                    .quote(Boolean.TRUE.toString()) + " AND " + Column
                    .TALK_FINISH_TIME.getName() + " IS NULL";
        }
    },
    /**
     * Existing talks that have any last accessed value.
     */
    WHERE_TALK_ACCESSED {
        @Override
        protected String buildSql() {
            return Column.EXISTS.getName() + " = " + Column
                    .quote(Boolean.TRUE.toString()) + " AND " + Column
                    .TALK_LAST_ACCESSED.getName() + " IS NOT NULL";
        }
    },
    /**
     * Two placeholders: first the interval start, then its end. A talk matches when it is
     * unfinished or finished at or after the start, and started before the end. With start 15 and
     * end 30, a talk from 10 to 20 matches, while a talk from 10 to 12 fails the finish test.
     */
    WHERE_TALKS_INTERVAL {
        @Override
        protected String buildSql() {
            return Column.EXISTS.getName() + " = " + Column
                    .quote(Boolean.TRUE.toString()) +
                    " AND (" + Column.TALK_FINISH_TIME.getName() +
                    " IS NULL OR " + Column.TALK_FINISH_TIME.getName() +
                    " >= ?) AND " + Column.TALK_START_TIME.getName() +
                    " < ?";
        }
    },
    /**
     * Existing speaker by id, with one placeholder.
     */
    WHERE_SPEAKER_ID {
        @Override
        protected String buildSql() {
            return Column.EXISTS.getName() + " = " + Column
                    .quote(Boolean.TRUE.toString()) + " AND " + Column
                    .SPEAKER_ID.getName() + " = ?";
        }
    },
    WHERE_SPEAKER_ID_IGNORE_EXISTS {
        @Override
        protected String buildSql() {
            return Column.SPEAKER_ID.getName() + " = ?";
        }
    },
    /**
     * Speaker id then version; matches only while the stored version equals the bound one.
     */
    WHERE_SPEAKER_ID_AND_VERSION {
        @Override
        protected String buildSql() {
            return Column.SPEAKER_ID.getName() + " = ? AND " + Column
                    .VERSION.getName() + " = ?";
        }
    },
    /**
     * Existing speaker by exact phone number; the bound text must equal the stored value, since no
     * pattern is used.
     */
    WHERE_SPEAKER_PHONE_NUMBER {
        @Override
        protected String buildSql() {
            return Column.EXISTS.getName() + " = " + Column
                    .quote(Boolean.TRUE.toString()) + " AND " + Column
                    .SPEAKER_PHONE_NUMBER.getName() + " = ?";
        }
    },
    /**
     * Two placeholders in order, talk id then speaker id, and the link row must exist.
     */
    WHERE_TALK_ID_SPEAKER_ID {
        @Override
        protected String buildSql() {
            return Column.EXISTS.getName() + " = " + Column
                    .quote(Boolean.TRUE.toString()) + " AND " + Column.TALK_ID
                    .getName() + " = ? AND " + Column.SPEAKER_ID.getName()
                    + " = ?";
        }
    },
    WHERE_TALK_ID_SPEAKER_ID_IGNORE_EXISTS {
        @Override
        protected String buildSql() {
            return Column.TALK_ID.getName() + " = ? AND " + Column.SPEAKER_ID
                    .getName() + " = ?";
        }
    },
    /**
     * Three placeholders in order: talk id, speaker id, version.
     */
    WHERE_TALK_ID_SPEAKER_ID_AND_VERSION {
        @Override
        protected String buildSql() {
            return Column.TALK_ID.getName() + " = ? AND " + Column.SPEAKER_ID
                    .getName() + " = ? AND " + Column.VERSION.getName() +
                    " = ?";
        }
    },
    /**
     * Parenthesized SELECT * over talks, talk_speakers and speakers for the single talk id bound
     * to its one placeholder. Each table's EXISTS must equal the quoted true text, and the
     * qualified EXISTS column of the talk and of the speaker must each be no greater than the link
     * row's. All filters sit in the ON clauses, and the result carries the columns of all three
     * tables.
     */
    FROM_TALK_ID_SPEAKERS_JOIN_SPEAKERS {
        @Override
        protected String buildSql() {
            return "(" + "SELECT * FROM " + Table.TALKS.getTableName() +
                    " JOIN " + Table.TALK_SPEAKERS.getTableName() + " ON " +
                    Table.TALKS.getTableName() + "." + Column.TALK_ID
                    .getName() + " = ? AND " + Table.TALKS.getTableName() +
                    "." + Column.EXISTS.getName() + " = " + Column.quote
                    (Boolean.TRUE.toString()) + " AND " + Table
                    .TALK_SPEAKERS.getTableName() + "." + Column.TALK_ID
                    .getName() + " = " + Table.TALKS.getTableName() + "." +
                    Column.TALK_ID.getName() + " AND " + Table.TALK_SPEAKERS
                    .getTableName() + "." + Column.EXISTS.getName() + " = " +
                    Column.quote(Boolean.TRUE.toString()) + " AND " + Table
                    .TALKS.getTableName() + "." + Column.EXISTS
                    .getQualifiedName() + " <= " + Table.TALK_SPEAKERS
                    .getTableName() + "." + Column.EXISTS.getQualifiedName()
                    + " JOIN " + Table.SPEAKERS.getTableName() + " ON " +
                    Table.SPEAKERS.getTableName() + "." + Column.SPEAKER_ID
                    .getName() + " = " + Table.TALK_SPEAKERS.getTableName() +
                    "." + Column.SPEAKER_ID.getName() + " AND " + Table
                    .SPEAKERS.getTableName() + "." + Column.EXISTS.getName() +
                    " = " + Column.quote(Boolean.TRUE.toString()) + " AND " +
                    Table.SPEAKERS.getTableName() + "." + Column.EXISTS
                    .getQualifiedName() + " <= " + Table.TALK_SPEAKERS
                    .getTableName() + "." + Column.EXISTS.getQualifiedName() +
                    ")";
        }
    },
    /**
     * Existing tag by id, with one placeholder.
     */
    WHERE_TAG_ID {
        @Override
        protected String buildSql() {
            return Column.EXISTS.getName() + " = " + Column
                    .quote(Boolean.TRUE.toString()) + " AND " + Column.TAG_ID
                    .getName() + " = ?";
        }
    },
    WHERE_TAG_ID_IGNORE_EXISTS {
        @Override
        protected String buildSql() {
            return Column.TAG_ID.getName() + " = ?";
        }
    },
    /**
     * Tag id then version, the same version guard as the talk variant.
     */
    WHERE_TAG_ID_AND_VERSION {
        @Override
        protected String buildSql() {
            return Column.TAG_ID.getName() + " = ? AND " + Column
                    .VERSION.getName() + " = ?";
        }
    },
    /**
     * Two placeholders in order, talk id then tag id, and the link row must exist.
     */
    WHERE_TALK_ID_TAG_ID {
        @Override
        protected String buildSql() {
            return Column.EXISTS.getName() + " = " + Column
                    .quote(Boolean.TRUE.toString()) + " AND " + Column.TALK_ID
                    .getName() + " = ? AND " + Column.TAG_ID.getName()
                    + " = ?";
        }
    },
    WHERE_TALK_ID_TAG_ID_IGNORE_EXISTS {
        @Override
        protected String buildSql() {
            return Column.TALK_ID.getName() + " = ? AND " + Column.TAG_ID
                    .getName() + " = ?";
        }
    },
    WHERE_TALK_ID_TAG_ID_AND_VERSION {
        @Override
        protected String buildSql() {
            return Column.TALK_ID.getName() + " = ? AND " + Column.TAG_ID
                    .getName() + " = ? AND " + Column.VERSION.getName() +
                    " = ?";
        }
    },
    /**
     * Tag counterpart of FROM_TALK_ID_SPEAKERS_JOIN_SPEAKERS. It has one talk id placeholder,
     * requires all three rows to exist, and requires the link row's qualified EXISTS to be at
     * least as large as the talk's and the tag's.
     */
    FROM_TALK_ID_TAGS_JOIN_TAGS {
        @Override
        protected String buildSql() {
            return "(" + "SELECT * FROM " + Table.TALKS.getTableName() +
                    " JOIN " + Table.TALK_TAGS.getTableName() + " ON " +
                    Table.TALKS.getTableName() + "." + Column.TALK_ID
                    .getName() + " = ? AND " + Table.TALKS.getTableName() +
                    "." + Column.EXISTS.getName() + " = " + Column.quote
                    (Boolean.TRUE.toString()) + " AND " + Table
                    .TALK_TAGS.getTableName() + "." + Column.TALK_ID
                    .getName() + " = " + Table.TALKS.getTableName() + "." +
                    Column.TALK_ID.getName() + " AND " + Table.TALK_TAGS
                    .getTableName() + "." + Column.EXISTS.getName() + " = " +
                    Column.quote(Boolean.TRUE.toString()) + " AND " + Table
                    .TALKS.getTableName() + "." + Column.EXISTS
                    .getQualifiedName() + " <= " + Table.TALK_TAGS
                    .getTableName() + "." + Column.EXISTS.getQualifiedName()
                    + " JOIN " + Table.TAGS.getTableName() + " ON " +
                    Table.TAGS.getTableName() + "." + Column.TAG_ID
                    .getName() + " = " + Table.TALK_TAGS.getTableName() +
                    "." + Column.TAG_ID.getName() + " AND " + Table
                    .TAGS.getTableName() + "." + Column.EXISTS.getName() +
                    " = " + Column.quote(Boolean.TRUE.toString()) + " AND " +
                    Table.TAGS.getTableName() + "." + Column.EXISTS
                    .getQualifiedName() + " <= " + Table.TALK_TAGS
                    .getTableName() + "." + Column.EXISTS.getQualifiedName() +
                    ")";
        }
    },
    /**
     * Rows whose META_SYNCED column holds the quoted text of false. There is no EXISTS test, so
     * rows marked as not existing are included.
     */
    WHERE_UNSYNCED {
        @Override
        protected String buildSql() {
            return Column.META_SYNCED.getName() + " = " + Column
                    .quote(Boolean.FALSE.toString());
        }
    },
    /**
     * Unsynced talks that have a finish time; unfinished talks stay out.
     */
    WHERE_TALK_UNSYNCED_AND_FINISHED {
        @Override
        protected String buildSql() {
            return Column.META_SYNCED.getName() + " = " + Column
                    .quote(Boolean.FALSE.toString()) + " AND " + Column
                    .TALK_FINISH_TIME.getName() + " IS NOT NULL";
        }
    },
    /**
     * Talks whose file state and file sync state are stored as enum names, here EXISTS and
     * UNSYNCED, and that have a known file length. The stored text must be exactly the constant
     * name.
     */
    WHERE_FILE_UNSYNCED {
        @Override
        protected String buildSql() {
            return Column.TALK_FILE_EXISTS.getName() + " = " + Column
                    .quote(FileState.EXISTS.name()) + " AND " + Column
                    .TALK_FILE_SYNCED.getName() + " = " + Column
                    .quote(SyncState.UNSYNCED.name()) + " AND " + Column
                    .TALK_FILE_LENGTH.getName() + " IS NOT NULL";
        }
    };

    /**
     * Holds one SQL string for each shown constant. The constructor fills it, and nothing in this
     * enum writes it later.
     */
    protected String[] statements;

    /**
     * Fallback, used only when buildSql returns null. Leaving it at null leaves statements null,
     * and getStatement then throws NullPointerException; no shown constant reaches this path.
     */
    protected String[] buildStatements() {
        return null;
    }

    protected abstract String buildSql();

    /**
     * Runs once per constant when the enum class initializes. buildSql runs on the constant's own
     * body before that body's instance fields are set, so it must not depend on them.
     */
    SqlQuery() {
        String sql = buildSql();
        if (sql != null) {
            statements = new String[]{sql};
        } else {
            statements = buildStatements();
        }
    }

    /**
     * Returns only the first statement.
     */
    public String getStatement() {
        return statements[0];
    }

    // Bumps the row version; null values are written as NULL, the others
    // are bound as arguments ahead of the WHERE arguments.
    public static SQLiteStatement updateStatement(
            SQLiteDatabase database,
            Table table, ContentValues contentValues, String where,
            String[] args) {
        StringBuilder builder = new StringBuilder()
                .append("UPDATE ")
                .append(table.getTableName())
                .append(" SET ")
                .append(Column.VERSION.getName())
                .append(" = ")
                .append(Column.VERSION.getName())
                .append(" + 1");
        // Counts the non-null values first so the argument array can be sized. The second loop
        // walks the same key set in the same order, which keeps placeholder positions and array
        // slots aligned.
        Set<String> keys = contentValues.keySet();
        int numArgs = 0;
        for (String key : keys) {
            if (contentValues.getAsString(key) != null) {
                numArgs++;
            }
        }

        // Layout: the non-null values in key order, then the WHERE arguments. With values {a: "x",
        // b: null}, with a met before b, and args {"t1"}, the SQL for talks is UPDATE talks SET
        // version = version + 1, a = ?, b = NULL WHERE ... and the array is {"x", "t1"}.
        String[] statementArgs = new String[numArgs + args.length];

        int i = 0;
        for (String key : keys) {
            // Keys go into the SQL exactly as written, so each must be a column name of the table.
            builder.append(", ").append(key);
            if (contentValues.getAsString(key) == null) {
                builder.append(" = NULL");
            } else {
                builder.append(" = ?");
                statementArgs[i] = contentValues.getAsString(key);
                ++i;
            }
        }

        // The WHERE arguments follow the SET values, matching the order their placeholders take in
        // the final SQL.
        for (int j = 0; j < args.length; ++j) {
            statementArgs[i + j] = args[j];
        }
        builder.append(" WHERE ").append(where);
        // Only compiles and binds the statement; running it and closing it is left to the caller.
        SQLiteStatement statement = database.compileStatement(builder
                .toString());
        // Every value is bound as text, including numbers read through getAsString.
        statement.bindAllArgsAsStrings(statementArgs);
        return statement;
    }
}
