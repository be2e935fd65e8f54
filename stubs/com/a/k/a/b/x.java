// Stand-in for the AWS SDK's DynamoDB model UpdateItemResult.
package com.a.k.a.b;

/**
 * The answer to a successful UpdateItem.
 */
public class x {
}
