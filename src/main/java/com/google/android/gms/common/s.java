/*
 * Holds a static array of two bn subclasses, each built from an l.a result.
 */
package com.google.android.gms.common;

final class s {

    final static l[] a = new l[]{
            new bn(l.a("")) {
                @Override
                protected byte[] b() {
                    return l.a("");
                }
            },
            new bn(l.a("")) {
                @Override
                protected byte[] b() {
                    return l.a("");
                }
            }
    };
}
