/*
 * Builds a fixed two-entry array of l, each entry an instance of its own nested bn subclass whose
 * overriding b() calls l.a each time it is invoked.
 */
package com.google.android.gms.common;

final class ca
{
    // Entries built from the given bytes, each also overriding b()
    static final l[] a = {
        new ca$1(l.a("")), 
        new ca$2(l.a(""))
    };

    static final class ca$1 extends bn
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

    /**
     * Same shape as ca$1; its instance fills the array's second slot.
     */
    static final class ca$2 extends bn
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
}
