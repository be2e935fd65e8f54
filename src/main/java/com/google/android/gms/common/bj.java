/*
 * Builds a one-entry static array at class initialization, holding a bn subclass whose b()
 * overrides the inherited method.
 */
package com.google.android.gms.common;

final class bj {
    static final l[] a = {new bj$1(l.a(""))};

    static final class bj$1 extends bn {

        bj$1(byte[] data) {
            super(data);
        }

        @Override
        protected byte[] b() {
            return l.a("");
        }
    }
}
