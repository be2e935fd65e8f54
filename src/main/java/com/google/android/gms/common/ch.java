package com.google.android.gms.common;

final class ch {
    static final l[] a = new l[]{new ch$1(l.a("")), new ch$2(l.a(""))};
}
