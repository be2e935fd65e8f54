/*
 * Column constraints; toSql turns NOT_NULL into "NOT NULL" for SQL.
 */
package com.zalvovan.content_provider.schema;

public enum ColumnConstraint {
    PRIMARY_KEY_AUTOINCREMENT, NOT_NULL_UNIQUE_ON_CONFLICT_IGNORE, NOT_NULL, UNIQUE;

    public String toSql() {
        return name().replace("_", " ");
    }
}
