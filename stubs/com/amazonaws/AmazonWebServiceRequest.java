// Stand-in for the AWS SDK's AmazonWebServiceRequest: the base type of every request of the local
// cloud storage replacement.
package com.amazonaws;

/**
 * Base of the storage requests.
 */
public abstract class AmazonWebServiceRequest {
}
