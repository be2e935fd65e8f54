/*
 * Builds a fixed two-element array of l values, each a bn subclass constructed from l.a bytes.
 */
package com.google.android.gms.common;

final class cz
{
    /**
     * Filled once at class initialization.
     */
    static final l[] a = new l[] {
            new cz$1(l.a("")),
            new cz$2(l.a(""))
    };

    static final class cz$1 extends bn
    {
        /**
         * Each call to b runs l.a again.
         */
        @Override
        protected final byte[] b()
        {
            return l.a("");
        }

        cz$1(final byte[] array) {
            super(array);
        }
    }

    static final class cz$2 extends bn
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
}
