package com.google.android.gms.common;

final class o$2 extends bn {
    o$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return l.a("");
    }
}
