/*
 * Keeps a static two-entry array of bn subclasses, each given bytes from l.a when built and
 * returning bytes from l.a through its b override.
 */
package com.google.android.gms.common;

final class bp {
    static final l[] a = new l[] {
            new bp$1(l.a("")),
            new bp$2(l.a("")),
    };

    static final class bp$1 extends bn {

        bp$1(byte[] payload) {
            super(payload);
        }

        /**
         * Calls l.a on every invocation instead of keeping the bytes in a field.
         */
        @Override
        protected byte[] b() {
            return l.a("");
        }
    }

    static final class bp$2 extends bn {

        bp$2(byte[] payload) {
            super(payload);
        }

        @Override
        protected byte[] b() {
            return l.a("");
        }
    }
}
