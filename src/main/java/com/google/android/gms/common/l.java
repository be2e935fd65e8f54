package com.google.android.gms.common;

import com.google.android.gms.common.internal.Preconditions;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

abstract class l
{

    protected l(byte bytes[])
    {
        Preconditions.checkArgument(bytes.length == 25, "cert hash data has incorrect length");
        a = Arrays.hashCode(bytes);
    }

    // Converts a string to bytes, one byte per character.
    protected static byte[] a(String s)
    {
        try
        {
            return s.getBytes("ISO-8859-1");
        }
        catch(UnsupportedEncodingException e)
        {
            throw new AssertionError(e);
        }
    }

    abstract byte[] a();

    @Override
    public boolean equals(Object obj)
    {
        if(obj == null || !(obj instanceof l))
        {
            return false;
        } else
        {
            return Arrays.equals(a(), ((l) obj).a());
        }
    }

    @Override
    public int hashCode()
    {
        return a;
    }

    // Hash of the certificate data, computed once in the constructor.
    private int a;
}
