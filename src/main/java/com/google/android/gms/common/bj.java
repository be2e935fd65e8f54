package com.google.android.gms.common;

final class bj {
    static final l[] a = {new bj$1(l.a(""))};
}
