package com.google.android.gms.common;

final class bp {
    static final l[] a = new l[] {
            new bp$1(l.a("")),
            new bp$2(l.a("")),
    };
}
