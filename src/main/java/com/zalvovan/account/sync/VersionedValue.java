package com.zalvovan.account.sync;

public class VersionedValue {

    private String value;
    private long stamp;

    public VersionedValue(String value, long stamp) {
        this.value = value;
        this.stamp = stamp;
    }

    public static long compareStamps(VersionedValue left, VersionedValue right) {
        // A side without the value (its timestamp was missing) is older than the other.
        if (left == null || right == null) {
            return left == right ? 0 : left == null ? -1 : 1;
        }
        return left.stamp - right.stamp;
    }

    public String getValue() {
        return value;
    }

    public long getStamp() {
        return stamp;
    }

}
