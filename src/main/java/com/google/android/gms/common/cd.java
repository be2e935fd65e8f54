/*
 * Holds a fixed two-entry static array of anonymous subclasses, each passing an argument to its
 * constructor and overriding one method.
 */
package com.google.android.gms.common;

final class cd
{

    cd()
    {
    }

    /**
     * Built once when the class loads, and both entries follow the same pattern.
     */
    static final l a[] = {
        new bn(l.a("")) {

            protected byte[] b()
            {
                return l.a("");
            }

        }, new bn(l.a("")) {

            protected byte[] b()
            {
                return l.a("");
            }

        }
    };
}
