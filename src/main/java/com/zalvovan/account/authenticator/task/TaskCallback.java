/*
 * Receives an account task's Boolean outcome or its cancellation.
 */
package com.zalvovan.account.authenticator.task;

public interface TaskCallback {
    void onResult(Boolean success);

    void onCancelled();
}
