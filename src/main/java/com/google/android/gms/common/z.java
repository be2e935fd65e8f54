/*
 * Holds a fixed two-element array of anonymous bn subclasses, each built with an l.a result.
 */
package com.google.android.gms.common;

final class z {

    static final l[] a = {
        new bn(l.a("")) {
            // b() calls l.a again on each invocation rather than reusing the constructor argument.
            @Override
            protected final byte[] b() {
                return l.a("");
            }
        }, new bn(l.a("")) {
            @Override
            protected final byte[] b() {
                return l.a("");
            }
        }};
}
