// Stand-in for Gson's com.google.gson.stream.JsonToken (same constant names).
package com.a.b.a.a.b;

/**
 * The kind of the next JSON token.
 */
public enum b {
    BEGIN_ARRAY,
    END_ARRAY,
    BEGIN_OBJECT,
    END_OBJECT,
    NAME,
    STRING,
    NUMBER,
    BOOLEAN,
    NULL,
    END_DOCUMENT
}
