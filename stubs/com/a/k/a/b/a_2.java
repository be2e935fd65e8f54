// Stand-in for the AWS SDK's DynamoDB model AttributeAction (the action the code uses).
package com.a.k.a.b;

/**
 * What an attribute update does.
 */
public enum a_2 {
    ADD
}
