package com.google.android.gms.common;

final class ca
{
    // Entries built from the given bytes, each also overriding b()
    static final l[] a = {
        new ca$1(l.a("")), 
        new ca$2(l.a(""))
    };
}
