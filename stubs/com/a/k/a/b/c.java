// Stand-in for the AWS SDK's DynamoDB model AttributeValueUpdate.
package com.a.k.a.b;

/**
 * An action with the value it applies to one attribute.
 */
public class c {
    private a_2 action;
    private b value;

    /** withAction */
    public c a(a_2 action) {
        this.action = action;
        return this;
    }

    /** withValue */
    public c a(b value) {
        this.value = value;
        return this;
    }

    public a_2 getAction() {
        return action;
    }

    public b getValue() {
        return value;
    }
}
