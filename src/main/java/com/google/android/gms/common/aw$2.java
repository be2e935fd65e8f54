package com.google.android.gms.common;

final class aw$2 extends bn {

    aw$2(byte[] certificateHash) {
        super(certificateHash);
    }
    
    @Override
    protected byte[] b() {
        return l.a("");
    }
    
}
