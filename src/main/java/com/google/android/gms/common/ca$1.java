package com.google.android.gms.common;

final class ca$1 extends bn
{

    ca$1(byte bytes[])
    {
        super(bytes);
    }

    @Override
    protected byte[] b()
    {
        return l.a("");
    }
}
