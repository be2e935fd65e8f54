package com.google.android.gms.common;

final class cz$2 extends bn
{
    @Override
    protected final byte[] b()
    {
        return l.a("");
    }
    
    cz$2(final byte[] array) {
        super(array);
    }
}
