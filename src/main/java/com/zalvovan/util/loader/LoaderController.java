/*
 * Lets callers start and destroy loaders by integer ID.
 */
package com.zalvovan.util.loader;

import android.app.LoaderManager;

public interface LoaderController {
  void initLoader(int id, LoaderManager.LoaderCallbacks callbacks);
  void destroyLoader(int id);
}
