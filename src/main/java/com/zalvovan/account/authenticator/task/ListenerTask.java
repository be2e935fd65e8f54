/*
 * Base for the account tasks: it holds the one TaskCallback they report results and cancellation
 * to.
 */
package com.zalvovan.account.authenticator.task;

import android.os.AsyncTask;

public abstract class ListenerTask extends AsyncTask {

    protected TaskCallback listener;

    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }
}
