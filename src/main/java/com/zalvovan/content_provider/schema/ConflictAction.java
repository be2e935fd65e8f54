/*
 * Conflict action, written by name after "ON CONFLICT" in SQL.
 */
package com.zalvovan.content_provider.schema;

public enum ConflictAction {
    IGNORE
}
