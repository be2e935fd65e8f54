/*
 * Holds each table column's SQL name, type, constraint, default literal and whether it gets a
 * "_ts" companion column. appendSql writes the column's definition for a table and, for suffixed
 * columns, the companion's definition after it. The read and get helpers find the column by name
 * in a Cursor or ContentValues. They map SQL null or a missing key to null, -1 or false instead of
 * reading a value.
 */
package com.zalvovan.content_provider.schema;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalvovan.content_provider.dao.TalkUpdater;

/**
 * Schema for a table column. A suffixed column also gets a companion column
 * named after it plus the timestamp suffix ("_ts"), defined like
 * {@link #TIMESTAMP}.
 */
public enum Column {
    /**
     * TIMESTAMP must stay the first constant, because every later suffixed constructor calls
     * TIMESTAMP.getName(); declared later, it would still be null during enum initialization and
     * the call would throw NullPointerException.
     */
    TIMESTAMP("_ts", SqlType.BIGINT, ColumnConstraint.NOT_NULL, quote("0"), false),
    ROWNUM("_id", SqlType.INTEGER, ColumnConstraint.PRIMARY_KEY_AUTOINCREMENT, false),
    VERSION("_version", SqlType.BIGINT, ColumnConstraint.NOT_NULL, quote("1"), false),
    META_SYNCED("_meta_synced", SqlType.TEXT, ColumnConstraint.NOT_NULL, quote(Boolean.FALSE.toString()), false),
    /**
     * The four-argument constructor makes this column suffixed, so the table gets both "_exists"
     * and "_exists_ts".
     */
    EXISTS("_exists", SqlType.TEXT, ColumnConstraint.NOT_NULL, quote(Boolean.TRUE.toString())),
    KEY_TALK_ID("_talk_id", SqlType.TEXT, ColumnConstraint.NOT_NULL_UNIQUE_ON_CONFLICT_IGNORE, false),
    /**
     * TALK_ID reuses KEY_TALK_ID's name "_talk_id" with a plain NOT NULL constraint, so
     * KEY_TALK_ID must be declared first; TALK_LAST_ACCESSED has no constraint or default and is
     * suffixed.
     */
    TALK_ID(KEY_TALK_ID.getName(), SqlType.TEXT, ColumnConstraint.NOT_NULL, false), TALK_LAST_ACCESSED("_last_accesssed", SqlType.BIGINT), TALK_FILE_EXISTS("_file_exists", SqlType.TEXT,
            ColumnConstraint.NOT_NULL, quote(FileState.MISSING.name()), false), TALK_FILE_SYNCED("_file_synced", SqlType.TEXT, ColumnConstraint.NOT_NULL, quote(SyncState.UNSYNCED.name())),
    TALK_FILE_LENGTH("_file_length", SqlType.INTEGER), TALK_SOURCE("source", SqlType.TEXT, ColumnConstraint.NOT_NULL), TALK_START_TIME("start_time", SqlType.BIGINT,
            ColumnConstraint.NOT_NULL), TALK_FINISH_TIME("finish_time", SqlType.BIGINT), TALK_LOCATION("location", SqlType.TEXT), TALK_ADDRESS("address", SqlType.TEXT), TALK_PHONE_NUMBER(
            "phone_number", SqlType.TEXT), TALK_STAR("star", SqlType.TEXT, ColumnConstraint.NOT_NULL, quote(Boolean.FALSE.toString())), TALK_NOTE("note", SqlType.TEXT), KEY_SPEAKER_ID(
            "_speaker_id", SqlType.TEXT, ColumnConstraint.NOT_NULL_UNIQUE_ON_CONFLICT_IGNORE, false),
    SPEAKER_ID(KEY_SPEAKER_ID.getName(), SqlType.TEXT, ColumnConstraint.NOT_NULL, false), SPEAKER_NAME("speaker_name", SqlType.TEXT, ColumnConstraint.NOT_NULL), SPEAKER_PHONE_NUMBER(
            "speaker_phone_number", SqlType.TEXT), KEY_TAG_ID("_tag_id", SqlType.TEXT, ColumnConstraint.NOT_NULL_UNIQUE_ON_CONFLICT_IGNORE, false),
    TAG_ID(KEY_TAG_ID.getName(), SqlType.TEXT, ColumnConstraint.NOT_NULL, false), TAG_NAME("tag_name", SqlType.TEXT, ColumnConstraint.NOT_NULL), TAG_COLOR("tag_color", SqlType.TEXT,
            ColumnConstraint.NOT_NULL, quote(TagColor.BLACK.name()));

    private String name;
    private SqlType type;
    private ColumnConstraint constraint;
    /**
     * Already a SQL literal, e.g. "'0'" built by quote, appended unchanged after DEFAULT; null
     * means no DEFAULT clause.
     */
    private String defaultValue;
    /**
     * Column name plus "_ts", e.g. "star_ts"; stays null for unsuffixed columns.
     */
    private String qualifiedName;
    private boolean hasSuffix;

    Column(String name, SqlType type) {
        this.name = name;
        this.type = type;
        hasSuffix = true;
        initQualifiedName();
    }

    Column(String name, SqlType type, ColumnConstraint constraint) {
        this.name = name;
        this.type = type;
        this.constraint = constraint;
        hasSuffix = true;
        initQualifiedName();
    }

    Column(String name, SqlType type, ColumnConstraint constraint, String defaultValue) {
        this.name = name;
        this.type = type;
        this.constraint = constraint;
        this.defaultValue = defaultValue;
        hasSuffix = true;
        initQualifiedName();
    }

    /**
     * With hasSuffix false no companion column is created, and qualifiedName stays null.
     */
    Column(String name, SqlType type, ColumnConstraint constraint, String defaultValue, boolean hasSuffix) {
        this.name = name;
        this.type = type;
        this.constraint = constraint;
        this.defaultValue = defaultValue;
        this.hasSuffix = hasSuffix;
        if (hasSuffix) {
            initQualifiedName();
        }
    }

    Column(String name, SqlType type, ColumnConstraint constraint, boolean hasSuffix) {
        this.name = name;
        this.type = type;
        this.constraint = constraint;
        this.hasSuffix = hasSuffix;
        if (hasSuffix) {
            initQualifiedName();
        }
    }

    // With a given name, the definition is that name typed like TIMESTAMP.
    private void appendDefinition(StringBuilder s, String n) {
        Column col;
        // A null n writes this column's own definition, e.g. TALK_STAR gives "star TEXT NOT NULL
        // DEFAULT 'false'".
        if (n == null) {
            col = this;
            s.append(getName());
        } else {
            col = TIMESTAMP;
            s.append(n);
        }
        s.append(" ").append(col.type.name());
        if (col.constraint != null) {
            s.append(" ").append(col.constraint.toSql());
        }
        if (col.defaultValue != null) {
            s.append(" DEFAULT ").append(col.defaultValue);
        }
    }

    /**
     * Wraps a value as a SQL string literal for DEFAULT clauses, e.g. quote("1") gives "'1'".
     */
    public static String quote(String s) {
        return "'" + s + "'";
    }

    private boolean isNullAt(Cursor c, int i) {
        return c.isNull(i);
    }

    /**
     * Reads TIMESTAMP during construction, which is why TIMESTAMP is declared first.
     */
    private void initQualifiedName() {
        qualifiedName = name + TIMESTAMP.getName();
    }

    /**
     * Linear search in declaration order returning the first match, so "_talk_id" yields
     * KEY_TALK_ID, never TALK_ID; an unknown name yields null.
     */
    public static Column fromColumnName(String name) {
        for (Column c : Column.values()) {
            if (c.getName().equals(name)) {
                return c;
            }
        }

        return null;
    }

    /**
     * For TALK_STAR this appends "star TEXT NOT NULL DEFAULT 'false', star_ts BIGINT NOT NULL
     * DEFAULT '0'"; callers add separators between columns.
     */
    public void appendSql(StringBuilder sb) {
        appendDefinition(sb, null);
        if (hasSuffix) {
            sb.append(", ");
            appendDefinition(sb, getQualifiedName());
        }
    }

    /**
     * Android's getColumnIndex returns -1 when the cursor lacks this column.
     */
    public int getIndex(Cursor c) {
        return c.getColumnIndex(getName());
    }

    /**
     * A missing key reads as false.
     */
    public boolean getBoolean(ContentValues v) {
        return !isAbsent(v) && v.getAsBoolean(getName());
    }

    public GeoPoint readGeoPoint(Context c, Cursor r) {
        return (isNullIn(r)) ? null : new GeoPoint(c, readString(r));
    }

    public String getString(ContentValues v) {
        return (isAbsent(v)) ? null : v.getAsString(getName());
    }

    public int getIntOrDefault(Cursor c, int d) {
        return (!isNullIn(c)) ? c.getInt(getIndex(c)) : d;
    }

    /**
     * TEXT columns hold Boolean.toString values; parseBoolean gives true only for "true" (any
     * case), so SQL null reads as false.
     */
    public boolean readBoolean(Cursor c) {
        return Boolean.parseBoolean(readString(c));
    }

    /**
     * SQL null reads as -1.
     */
    public int readInt(Cursor c) {
        return getIntOrDefault(c, -1);
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text is not a FileState constant name.
     */
    public FileState readFileState(Cursor c) {
        return (isNullIn(c)) ? null : FileState.valueOf(c.getString(getIndex(c)));
    }

    public SyncState readSyncState(Cursor c) {
        return (isNullIn(c)) ? null : SyncState.valueOf(c.getString(getIndex(c)));
    }

    public TagColor readColor(Cursor c) {
        return (isNullIn(c)) ? null : TagColor.valueOf(c.getString(getIndex(c)));
    }

    /**
     * A missing key reads as -1.
     */
    public long getLong(ContentValues v) {
        return (isAbsent(v)) ? -1 : v.getAsLong(getName());
    }

    public long readLong(Cursor c) {
        return (isNullIn(c)) ? -1 : c.getLong(getIndex(c));
    }

    /**
     * Reads the "_ts" companion column rather than this column; SQL null reads as -1.
     */
    public long readQualifiedLong(Cursor c) {
        return (isNullAt(c, getQualifiedIndex(c))) ? -1 : c.getLong(getQualifiedIndex(c));
    }

    // If the cursor holds no value, the address is resolved from the location
    // and, when found, saved for the talk with the given id.
    public String resolveOrSave(Context c, Cursor r, String id, GeoPoint loc) {
        String addr = null;
        // A null location or a geocode result of null returns null and writes nothing.
        if (isNullIn(r)) {
            if (loc != null) {
                addr = loc.reverseGeocode(c);
                if (addr != null) {
                    // Storing the address means the next read of this cursor column takes the else
                    // branch without geocoding.
                    TalkUpdater.setTalkAddress(c, id, addr);
                }
            }
        } else {
            addr = readString(r);
        }
        return addr;
    }

    public String getName() {
        return name;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }

    public int getQualifiedIndex(Cursor c) {
        return c.getColumnIndex(getQualifiedName());
    }

    public boolean isSuffixed() {
        return hasSuffix;
    }

    public boolean isNullIn(Cursor c) {
        return isNullAt(c, getIndex(c));
    }

    public String readString(Cursor c) {
        return (isNullIn(c)) ? null : c.getString(getIndex(c));
    }

    /**
     * Checks only that the key is present, so a key mapped to null counts as present.
     */
    public boolean isAbsent(ContentValues values) {
        return !values.containsKey(getName());
    }
}
