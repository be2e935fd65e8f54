// Stand-in for the AWS SDK's DynamoDB model Condition (key condition or query filter).
package com.a.k.a.b;

import java.util.Arrays;
import java.util.List;

/**
 * An operator with its values.
 */
public class f {
    private e operator;
    private List<b> values;

    /** withComparisonOperator */
    public f a(e operator) {
        this.operator = operator;
        return this;
    }

    /** withAttributeValueList */
    public f a(b... values) {
        this.values = Arrays.asList(values);
        return this;
    }

    public e getComparisonOperator() {
        return operator;
    }

    public List<b> getAttributeValueList() {
        return values;
    }
}
