package com.google.android.gms.common;

final class aw {
    static final l[] a = {
        new aw$1(l.a("")),
        new aw$2(l.a(""))
    };
}
