package com.google.android.gms.common;

final class cz
{
    static final l[] a = new l[] {
            new cz$1(l.a("")),
            new cz$2(l.a(""))
    };
}
