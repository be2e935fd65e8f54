// Stand-in for the AWS SDK's DynamoDB model UpdateItemResult.
package com.amazonaws.services.dynamodbv2.model;

/**
 * The answer to a successful UpdateItem.
 */
public class UpdateItemResult {
}
