// Stand-in for the AWS SDK's com.amazonaws.regions.Regions (only the constant the code uses).
package com.amazonaws.regions;

/**
 * Region names.
 */
public enum Regions {
    US_WEST_2
}
