package com.google.android.gms.common;

final class ca$2 extends bn
{

    ca$2(byte bytes[])
    {
        super(bytes);
    }

    @Override
    protected byte[] b()
    {
        return l.a("");
    }
}
