// Stand-in for the AWS SDK's com.amazonaws.regions.Region. The local cloud storage replacement has
// one store for every region, so the region is not kept.
package com.amazonaws.regions;

/**
 * A region a storage client is set to.
 */
public class Region {

    private Region() {
    }

    public static Region getRegion(Regions name) {
        return new Region();
    }
}
