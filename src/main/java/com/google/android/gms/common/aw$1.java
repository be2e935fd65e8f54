package com.google.android.gms.common;

final class aw$1 extends bn {

    aw$1(byte[] certificateHash) {
        super(certificateHash);
    }
    
    @Override
    protected byte[] b() {
        return l.a("");
    }
    
}
