/*
 * Whether a talk's file is present, stored by name in TEXT columns.
 */
package com.zalvovan.content_provider.schema;

public enum FileState {
    EXISTS, MISSING
}
