/*
 * Callback that receives whether a background task succeeded.
 */
package com.zalvovan.account.sync;

public interface ResultListener {

    public void onResult(boolean success);
}
