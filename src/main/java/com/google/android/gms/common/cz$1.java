package com.google.android.gms.common;

final class cz$1 extends bn
{
    @Override
    protected final byte[] b()
    {
        return l.a("");
    }
    
    cz$1(final byte[] array) {
        super(array);
    }
}
