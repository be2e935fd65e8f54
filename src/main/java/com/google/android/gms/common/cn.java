package com.google.android.gms.common;

final class cn {

    // Certificate entries; each one also supplies its own bytes through b().
    static final l[] a = new l[]{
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
