// Stand-in for the AWS SDK's DynamoDB model ExpectedAttributeValue: the check a conditional write
// makes on one attribute (present or absent, or equal to a value).
package com.a.k.a.b;

/**
 * An expected attribute state.
 */
public class i {
    private Boolean exists;
    private b value;

    public i(Boolean exists) {
        this.exists = exists;
    }

    public i(b value) {
        this.value = value;
    }

    public Boolean getExists() {
        return exists;
    }

    public b getValue() {
        return value;
    }
}
