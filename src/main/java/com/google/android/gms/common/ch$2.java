package com.google.android.gms.common;

final class ch$2 extends bn {
    ch$2(byte[] certBytes) {
        super(certBytes);
    }

    @Override
    protected byte[] b() {
        return l.a("");
    }
}
