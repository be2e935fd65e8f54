package com.google.android.gms.common;

final class o {
    static final l a[] = new l[]{new o$1(l.a("")), new o$2(l.a(""))};
}
