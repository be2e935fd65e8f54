/*
 * Names four SQL column types as plain enum constants with no behavior.
 */
package com.zalvovan.content_provider.schema;

public enum SqlType {
    BIGINT, INTEGER, REAL, TEXT
}
