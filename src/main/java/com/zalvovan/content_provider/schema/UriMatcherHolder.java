package com.zalvovan.content_provider.schema;

import android.content.UriMatcher;

// Enum constructors cannot use the enum's own static fields, so the matcher lives here.
class UriMatcherHolder {

    /**
     * Starts empty; each ContentUri constant adds its pattern, using its ordinal as the code.
     */
    static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
}
