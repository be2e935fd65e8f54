/*
 * Base type for certificate hash data: subclasses supply the bytes through getBytes(), equals
 * compares those bytes, and hashCode returns a value fixed at construction from the bytes handed
 * to the constructor.
 */
package com.google.android.gms.common;

import com.google.android.gms.common.internal.Preconditions;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

abstract class l
{

    protected l(byte bytes[])
    {
        // Construction throws IllegalArgumentException unless exactly 25 bytes are given.
        Preconditions.checkArgument(bytes.length == 25, "cert hash data has incorrect length");
        hash = Arrays.hashCode(bytes);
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
            // Every Java platform must support ISO-8859-1, so this branch is not expected to run.
            throw new AssertionError(e);
        }
    }

    abstract byte[] getBytes();

    @Override
    public boolean equals(Object obj)
    {
        // Any two instances with equal byte arrays are equal, whatever their concrete subclass.
        if(obj == null || !(obj instanceof l))
        {
            return false;
        } else
        {
            return Arrays.equals(getBytes(), ((l) obj).getBytes());
        }
    }

    @Override
    public int hashCode()
    {
        return hash;
    }

    // Hash of the certificate data, computed once in the constructor.
    private int hash;
}
