/*
 * Builds, once at class initialization, a static array of two objects, each an anonymous subclass
 * of bn overriding b.
 */
package com.google.android.gms.common;

final class bt {
    static final l[] a;

    static {
        a = new l[]{
                new bn(l.a("")) {
                    @Override
                    protected byte[] b() {
                        return l.a("");
                    }
                }, new bn(l.a("")) {
            @Override
            protected byte[] b() {
                return l.a("");
            }
        }};
    }
}
