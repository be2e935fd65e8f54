package com.google.android.gms.common;

final class ch$1 extends bn {
    ch$1(byte[] certBytes) {
        super(certBytes);
    }

    @Override
    protected byte[] b() {
        return l.a("");
    }
}
