// Stand-in for the AWS SDK's AmazonWebServiceRequest: the base type of every request of the local
// cloud storage replacement.
package com.a;

/**
 * Base of the storage requests.
 */
public abstract class f_2 {
}
