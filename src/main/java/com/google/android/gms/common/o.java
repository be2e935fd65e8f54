/*
 * Builds a fixed static array of two bn subclasses, each taking one byte array at construction and
 * returning another from its b override.
 */
package com.google.android.gms.common;

final class o {
    /**
     * Filled once when the class is initialized, with o$1 first and o$2 second.
     */
    static final l a[] = new l[]{new o$1(l.a("")), new o$2(l.a(""))};

    static final class o$1 extends bn {
        o$1(byte[] bytes) {
            super(bytes);
        }

        @Override
        protected byte[] b() {
            return l.a("");
        }
    }

    static final class o$2 extends bn {
        o$2(byte[] bytes) {
            super(bytes);
        }

        @Override
        protected byte[] b() {
            return l.a("");
        }
    }
}
