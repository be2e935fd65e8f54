/*
 * Describes each table by its key columns, its column list and optional unique constraints, and
 * from these builds CREATE, copy, drop and rename SQL. It also supplies sync queries and a sync
 * URI for rows identified by their keys. The constructor's initArrays derives the column-name list
 * and the suffixed columns once per constant. Rebuilding goes through a table with the _temp
 * suffix: create it, copy rows in, drop the original, rename the copy. Row lookups, whole-table
 * sync cursors and URIs are delegated to TalkQueries, SpeakerDao, TagDao and ContentUri, each
 * taking keys in key-column order, the order readKeys returns.
 */
package com.zalvovan.content_provider.schema;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvovan.content_provider.dao.SpeakerDao;
import com.zalvovan.content_provider.dao.TagDao;
import com.zalvovan.content_provider.dao.TalkQueries;
import com.zalvovan.util.ids.CryptoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public enum Table {
    /**
     * Keyed by the talk id alone, so only keys.get(0) is read below.
     */
    TALKS(
            new Column[]{Column.TALK_ID},
            new Column[] {
                    Column.ROWNUM, Column.VERSION, Column.META_SYNCED,
                    Column.EXISTS,
                    Column.KEY_TALK_ID, Column.TALK_LAST_ACCESSED,
                    Column.TALK_FILE_EXISTS, Column.TALK_FILE_SYNCED,
                    Column.TALK_FILE_LENGTH, Column.TALK_SOURCE,
                    Column.TALK_START_TIME, Column.TALK_FINISH_TIME,
                    Column.TALK_LOCATION, Column.TALK_ADDRESS,
                    Column.TALK_PHONE_NUMBER, Column.TALK_STAR,
                    Column.TALK_NOTE
            }) {
        @Override
        public Cursor queryRows(Context context, List<String> keys) {
            return TalkQueries.queryTalkSync(context, keys.get(0));
        }

        @Override
        public Uri getSyncUri(List<String> keys) {
            return ContentUri.TALK_ID_SYNC.getUriWithValues(
                    keys.get(0));
        }

        @Override
        public Cursor queryAll(Context context) {
            return TalkQueries.queryTalksSync(context);
        }
    },
    SPEAKERS(
            new Column[]{Column.SPEAKER_ID},
            new Column[]{
                    Column.ROWNUM, Column.VERSION, Column.META_SYNCED,
                    Column.EXISTS,
                    Column.KEY_SPEAKER_ID,
                    Column.SPEAKER_NAME,
                    Column.SPEAKER_PHONE_NUMBER
            }) {
        @Override
        public Cursor queryRows(Context context, List<String> keys) {
            return SpeakerDao.getSpeakerSyncCursor(
                    context, keys.get(0));
        }

        @Override
        public Uri getSyncUri(List<String> keys) {
            return ContentUri.SPEAKER_ID_SYNC.getUriWithValues(
                    keys.get(0));
        }

        @Override
        public Cursor queryAll(Context context) {
            return SpeakerDao.getSpeakersSyncCursor(context);
        }
    },
    /**
     * Link table keyed by talk id then speaker id. The key lists passed to queryRows and
     * getSyncUri must hold them in that order, which readKeys produces. Its columns have no
     * ROWNUM, and the pair is covered by UNIQUE_TALK_SPEAKERS.
     */
    TALK_SPEAKERS(
            new Column[]{Column.TALK_ID, Column.SPEAKER_ID},
            new Column[] {
                    Column.VERSION, Column.META_SYNCED, Column.EXISTS,
                    Column.TALK_ID, Column.SPEAKER_ID},
            new UniqueConstraint[]{UniqueConstraint.UNIQUE_TALK_SPEAKERS}) {
        @Override
        public Cursor queryRows(Context context, List<String> keys) {
            return SpeakerDao.getTalkSpeakerSyncCursor(
                    context, keys.get(0), keys.get(1));
        }

        @Override
        public Uri getSyncUri(List<String> keys) {
            return ContentUri.TALK_ID_SPEAKER_ID_SYNC.getUriWithValues(
                    keys.get(0), keys.get(1));
        }

        @Override
        public Cursor queryAll(Context context) {
            return SpeakerDao.getTalkSpeakersSyncCursor(context);
        }
    },
    TAGS(
            new Column[]{Column.TAG_ID},
            new Column[] {
                    Column.ROWNUM, Column.VERSION, Column.META_SYNCED,
                    Column.EXISTS,
                    Column.KEY_TAG_ID, Column.TAG_NAME, Column.TAG_COLOR}) {
        @Override
        public Cursor queryRows(Context context, List<String> keys) {
            return TagDao.getTagSyncCursor(context, keys.get(0));
        }

        @Override
        public Uri getSyncUri(List<String> keys) {
            return ContentUri.TAG_ID_SYNC.getUriWithValues(
                    keys.get(0));
        }

        // Seeds one tag per ContactGroup constant, writing into the _temp table when temp is true,
        // so a recreate seeds the copy as well. The id comes from CryptoUtils.hmacSha256 over the
        // label with "TAG_ID", and the color is stored as the TagColor constant name. The
        // qualified columns of EXISTS, name and color are set to the quoted "0". The plain EXISTS
        // column is not listed, so it takes its column default.
        @Override
        protected List<String> getInitialRows(Context context, boolean temp) {
            List<String> list = new ArrayList<>();
            for (ContactGroup group : ContactGroup.values()) {
                String label = group.getLabel();
                String id = CryptoUtils.hmacSha256(context, "TAG_ID", label);
                list.add("INSERT INTO " + getTableNameFor(temp) + " (" +
                        Column.KEY_TAG_ID.getName() + ", " +
                        Column.EXISTS.getQualifiedName() + ", " +
                        Column.TAG_NAME.getName() + ", " +
                        Column.TAG_NAME.getQualifiedName() + ", " +
                        Column.TAG_COLOR.getName() + ", " +
                        Column.TAG_COLOR.getQualifiedName() + ")" +
                        " VALUES (" + Column.quote(id) + ", " +
                        Column.quote("0") + ", " +
                        Column.quote(label) + ", " +
                        Column.quote("0") + ", " +
                        Column.quote(group.getColor().name()) + ", " +
                        Column.quote("0") + ")");
            }
            return list;
        }

        @Override
        public Cursor queryAll(Context context) {
            return TagDao.getTagsSyncCursor(context);
        }
    },
    /**
     * Tag link table keyed by talk id then tag id, with the same layout as TALK_SPEAKERS.
     */
    TALK_TAGS(
            new Column[]{Column.TALK_ID, Column.TAG_ID},
            new Column[] {
                    Column.VERSION, Column.META_SYNCED, Column.EXISTS,
                    Column.TALK_ID, Column.TAG_ID},
            new UniqueConstraint[]{UniqueConstraint.UNIQUE_TALK_TAGS}) {
        @Override
        public Cursor queryRows(Context context, List<String> keys) {
            return TagDao.getTalkTagSyncCursor(
                    context, keys.get(0), keys.get(1));
        }

        @Override
        public Uri getSyncUri(List<String> keys) {
            return ContentUri.TALK_ID_TAG_ID_SYNC.getUriWithValues(
                    keys.get(0), keys.get(1));
        }

        @Override
        public Cursor queryAll(Context context) {
            return TagDao.getTalkTagsSyncCursor(context);
        }
    };

    /**
     * Exact, case-sensitive match against the lower-case table names: "talk_tags" finds TALK_TAGS,
     * while "TALK_TAGS" and any unknown name return null.
     */
    public static Table fromName(String name) {
        for (Table table : Table.values()) {
            if (table.getTableName().equals(name)) {
                return table;
            }
        }
        return null;
    }

    public abstract Cursor queryRows(Context context, List<String> keys);

    public abstract Uri getSyncUri(List<String> keys);

    /**
     * The full column list used for CREATE TABLE. keyColumns feed readKeys and the start of
     * columnNames. constraints stays null for tables built with the two-argument constructor,
     * which buildCreateStatements checks for.
     */
    private Column[] columns;
    private UniqueConstraint[] constraints;
    private Column[] keyColumns;
    private String[] columnNames;
    private Column[] indexedColumns;

    Table(Column[] keyColumns, Column[] columns) {
        this.keyColumns = keyColumns;
        this.columns = columns;
        initArrays();
    }

    Table(
            Column[] keyColumns,
            Column[] columns, UniqueConstraint[] constraints) {
        this.keyColumns = keyColumns;
        this.columns = columns;
        this.constraints = constraints;
        initArrays();
    }

    /**
     * columnNames holds the key column names, then VERSION, then for each suffixed column its name
     * followed by its qualified name. indexedColumns holds those suffixed columns in the same
     * order. For TALK_SPEAKERS the list starts with the talk id, speaker id and version names, and
     * columns that are not suffixed are left out of both arrays.
     */
    private void initArrays() {
        List<Column> indexedColumns = new ArrayList<>();
        List<String> columnNames = new ArrayList<>();
        for (Column column : keyColumns) {
            columnNames.add(column.getName());
        }
        columnNames.add(Column.VERSION.getName());
        for (Column column : columns) {
            if (column.isSuffixed()) {
                indexedColumns.add(column);
                columnNames.add(column.getName());
                columnNames.add(column.getQualifiedName());
            }
        }
        this.indexedColumns = new Column[indexedColumns.size()];
        indexedColumns.toArray(this.indexedColumns);
        this.columnNames = new String[columnNames.size()];
        columnNames.toArray(this.columnNames);
    }

    public String getTableName() {
        return name().toLowerCase(Locale.US);
    }

    /**
     * Gives talks for false and talks_temp for true.
     */
    public String getTableNameFor(boolean temporary) {
        return !temporary ? getTableName() : getTableName() + "_temp";
    }

    public List<String> getCreateStatements(Context context) {
        return buildCreateStatements(context, false);
    }

    /**
     * Emits one CREATE TABLE that lists each column's SQL and then each unique constraint,
     * comma-separated through the shared first flag. It is followed by any seed INSERTs aimed at
     * the same table, and with temporary true everything targets the _temp table.
     */
    public List<String> buildCreateStatements(Context context, boolean temporary) {
        List<String> statements = new ArrayList<>();
        StringBuilder builder = new StringBuilder()
                .append("CREATE TABLE ")
                .append(getTableNameFor(temporary));
        builder.append(" (");
        boolean first = true;
        for (Column column : columns) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            column.appendSql(builder);
        }
        if (constraints != null) {
            for (UniqueConstraint constraint : constraints) {
                if (first) {
                    first = false;
                } else {
                    builder.append(", ");
                }
                constraint.appendSql(builder);
            }
        }
        builder.append(");");
        statements.add(builder.toString());

        List<String> initialRows = getInitialRows(context, temporary);
        if (initialRows != null) {
            statements.addAll(initialRows);
        }
        return statements;
    }

    protected List<String> getInitialRows(Context context, boolean temporary) {
        return null;
    }

    /**
     * Drops the live table and renames the _temp table into its place, so it may only run after
     * the _temp table has been created and filled. Run alone, it destroys the table's data and the
     * rename fails.
     */
    public List<String> getDropStatements() {
        List<String> statements = new ArrayList<>();
        statements.add("DROP TABLE " + getTableName());
        statements.add("ALTER TABLE " + getTableNameFor(true) + " RENAME TO " +
                getTableName());
        return statements;
    }

    /**
     * Order: create the _temp table with the current schema and seed rows, copy every old row
     * across by position with SELECT *, then drop the original and rename the copy. The copy needs
     * the old and new tables to have the same column count and order, and INSERT OR REPLACE lets
     * an old row replace any seed row it conflicts with.
     */
    public List<String> getRecreateStatements(Context context) {
        List<String> statements = new ArrayList<>();
        statements.addAll(buildCreateStatements(context, true));
        statements.add("INSERT OR REPLACE INTO " + getTableNameFor(true) + " SELECT * " +
                "FROM " + getTableName());
        statements.addAll(getDropStatements());
        return statements;
    }

    /**
     * Discards all rows; the table comes back holding only its seed rows, which only TAGS has.
     */
    public List<String> getDropAndRecreateStatements(Context context) {
        List<String> statements = new ArrayList<>();
        statements.add("DROP TABLE " + getTableName());
        statements.addAll(getCreateStatements(context));
        return statements;
    }

    /**
     * oldColumns names, in the old table's column order, the targets for SELECT * from that table.
     * Its length and order must therefore match the old table exactly, and each name must exist in
     * the new table. For an old table (a, b) that gains c, the copy reads INSERT OR REPLACE INTO
     * t_temp (a, b) SELECT * FROM t, and c takes its default.
     */
    public List<String> getMigrationStatements(
            Context context, Column[] oldColumns) {
        List<String> statements = new ArrayList<>();
        statements.addAll(buildCreateStatements(context, true));
        StringBuilder builder = new StringBuilder()
                .append("INSERT OR REPLACE INTO ")
                .append(getTableNameFor(true))
                .append(" (");
        boolean first = true;
        for (Column column : oldColumns) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append(column.getName());
        }
        builder.append(") SELECT * FROM ")
                .append(getTableName());
        statements.add(builder.toString());
        statements.addAll(getDropStatements());
        return statements;
    }

    public Column[] getIndexedColumns() {
        return indexedColumns;
    }

    /**
     * Reads the key columns from the cursor in key order, giving the list that queryRows and
     * getSyncUri expect.
     */
    public List<String> readKeys(Cursor cursor) {
        List<String> keys = new ArrayList<>();
        for (Column column : keyColumns) {
            keys.add(column.readString(cursor));
        }
        return keys;
    }

    public abstract Cursor queryAll(Context context);

    /**
     * Returns the array built by initArrays itself, so a caller that writes into it changes it for
     * every later caller.
     */
    public String[] getColumnNames() {
        return columnNames;
    }

}
