package com.google.android.gms.common;

final class bp$1 extends bn {

    bp$1(byte[] payload) {
        super(payload);
    }

    @Override
    protected byte[] b() {
        return l.a("");
    }
}
