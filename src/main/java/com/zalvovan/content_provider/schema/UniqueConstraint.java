package com.zalvovan.content_provider.schema;

public enum UniqueConstraint {
    UNIQUE_TALK_SPEAKERS(ColumnConstraint.UNIQUE, new Column[] { Column.TALK_ID, Column.SPEAKER_ID }, ConflictAction.IGNORE), UNIQUE_TALK_TAGS(ColumnConstraint.UNIQUE, new Column[] {
            Column.TALK_ID, Column.TAG_ID }, ConflictAction.IGNORE);

    private ColumnConstraint type;
    private Column[] columns;
    private ConflictAction onConflict;

    UniqueConstraint(ColumnConstraint type, Column[] columns, ConflictAction onConflict) {
        this.type = type;
        this.columns = columns;
        this.onConflict = onConflict;
    }

    /**
     * e.g. UNIQUE_TALK_TAGS gives "UNIQUE(_talk_id, _tag_id) ON CONFLICT IGNORE". first is true
     * only before the first column, so there is no leading comma.
     */
    public void appendSql(StringBuilder s) {
        boolean first = true;
        s.append(type.toSql()).append("(");
        for (Column col : columns) {
            if (first) {
                first = false;
            } else {
                s.append(", ");
            }
            s.append(col.getName());
        }
        s.append(") ON CONFLICT ").append(onConflict.name());
    }
}
