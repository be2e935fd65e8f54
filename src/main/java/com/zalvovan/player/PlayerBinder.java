/*
 * Binder that PlayerService returns from onBind, so a bound client can call getService to reach
 * the service object.
 */
package com.zalvovan.player;

import android.os.Binder;

public class PlayerBinder extends Binder{

    final PlayerService service;

    public PlayerBinder (PlayerService service) {
        this.service = service;
    }

    public PlayerService getService () {
        return service;
    }
}
