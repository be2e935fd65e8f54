/*
 * Builds a static two-element array of anonymous bn subclasses, each overriding b().
 */
package com.google.android.gms.common;

final class cw {
    static final l[] a = new l[]{new bn(l.a("")){@Override protected byte[] b() {
        return l.a("");
    }}, new bn(l.a("")){@Override protected byte[] b() {
        return l.a("");
    }}};
}
