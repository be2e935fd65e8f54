/*
 * Holds a fixed two-entry array built once at class initialization; each entry is an anonymous
 * subclass whose b() returns bytes from l.a.
 */
package com.google.android.gms.common;

final class m
{

    static final l a[];

    m()
    {
    }

    // Certificate hashes, stored as ISO-8859-1 strings.
    static 
    {
        l hashes[] = new l[2];
        hashes[0] = new bn(l.a("")) {

            @Override
            protected byte[] b()
            {
                return l.a("");
            }

        }
;
        hashes[1] = new bn(l.a("")) {

            @Override
            protected byte[] b()
            {
                return l.a("");
            }

        }
;
        // The shared field is assigned only after both entries are built.
        a = hashes;
    }
}
