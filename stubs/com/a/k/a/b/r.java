// Stand-in for the AWS SDK's DynamoDB model PutItemResult.
package com.a.k.a.b;

/**
 * The answer to a successful PutItem.
 */
public class r {
}
