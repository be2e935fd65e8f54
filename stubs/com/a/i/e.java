// Stand-in for the AWS SDK's com.amazonaws.regions.Regions (only the constant the code uses).
package com.a.i;

/**
 * Region names.
 */
public enum e {
    US_WEST_2
}
