// Stand-in for the AWS SDK's com.amazonaws.regions.Region. The local cloud storage replacement has
// one store for every region, so the region is not kept.
package com.a.i;

/**
 * A region a storage client is set to.
 */
public class a_2 {

    private a_2() {
    }

    /** getRegion */
    public static a_2 a(e name) {
        return new a_2();
    }
}
