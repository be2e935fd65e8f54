/*
 * Builds a two-element array of l values, each a bn subclass given constructor bytes from l.a and
 * overriding b with another l.a result.
 */
package com.google.android.gms.common;

final class ch {
    /**
     * Both entries are created once, at class initialization, and later readers share this array.
     */
    static final l[] a = new l[]{new ch$1(l.a("")), new ch$2(l.a(""))};

    static final class ch$1 extends bn {
        ch$1(byte[] certBytes) {
            super(certBytes);
        }

        @Override
        protected byte[] b() {
            return l.a("");
        }
    }

    static final class ch$2 extends bn {
        ch$2(byte[] certBytes) {
            super(certBytes);
        }

        @Override
        protected byte[] b() {
            return l.a("");
        }
    }
}
