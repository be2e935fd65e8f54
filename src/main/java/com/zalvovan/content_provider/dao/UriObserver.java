/*
 * A ContentObserver that fans changes in from several URIs and re-notifies one target URI, so a
 * loader on the target refreshes when any related row changes. register can be chained to add
 * URIs. unregister drops every registration at once, and the owner must call it to stop
 * notifications.
 */
package com.zalvovan.content_provider.dao;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

public class UriObserver extends ContentObserver {

    private Context context;
    private Uri uri;

    public UriObserver(Context context, Uri uri) {
        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one, and onChange runs there.
        super(new Handler());
        this.context = context;
        this.uri = uri;                             // uri notified whenever a registered uri changes
    }

    public UriObserver register(Uri uri) {
        // notifyForDescendants is true, so changes to child URIs under a registered URI also
        // trigger onChange.
        context.getContentResolver().registerContentObserver(uri, true, this);
        return this;
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        try {
            // Passing this as the originating observer keeps it from receiving its own
            // notification, since it does not opt into self-change delivery. Sync to network is
            // disabled.
            context.getContentResolver().notifyChange(this.uri, this, false);
        }
        catch (RuntimeException e) {
            Analytics.logRuntimeException(context, Category.PROVIDER_ERROR, e);
        }
    }
}
