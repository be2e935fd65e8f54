package com.google.android.gms.common;

final class bp$2 extends bn {

    bp$2(byte[] payload) {
        super(payload);
    }

    @Override
    protected byte[] b() {
        return l.a("");
    }
}
