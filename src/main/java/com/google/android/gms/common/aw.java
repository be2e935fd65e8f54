/*
 * Holds a fixed two-entry table of l objects, each a bn subclass built from a byte array made by
 * l.a, with b overridden to return another l.a result.
 */
package com.google.android.gms.common;

final class aw {
    /**
     * Filled once when the class loads; because these bn subclasses are stored as l, bn must be
     * assignable to l.
     */
    static final l[] a = {
        new aw$1(l.a("")),
        new aw$2(l.a(""))
    };

    static final class aw$1 extends bn {

        aw$1(byte[] certificateHash) {
            super(certificateHash);
        }

        /**
         * Each call runs l.a again instead of keeping a result.
         */
        @Override
        protected byte[] b() {
            return l.a("");
        }

    }

    static final class aw$2 extends bn {

        aw$2(byte[] certificateHash) {
            super(certificateHash);
        }

        @Override
        protected byte[] b() {
            return l.a("");
        }

    }
}
