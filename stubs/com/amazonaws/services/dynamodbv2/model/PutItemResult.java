// Stand-in for the AWS SDK's DynamoDB model PutItemResult.
package com.amazonaws.services.dynamodbv2.model;

/**
 * The answer to a successful PutItem.
 */
public class PutItemResult {
}
