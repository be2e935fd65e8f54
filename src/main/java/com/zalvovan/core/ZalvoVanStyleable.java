package com.zalvovan.core;

import com.zalvovan.autorecorder.R;

/**
 * The app's custom view attributes, in the index order the views read them.
 */
public final class ZalvoVanStyleable {

    public static final int[] ZalvoVan = R.styleable.ZalvoVan;

    private ZalvoVanStyleable() {
    }
}
