package com.zalvovan.util.loader;

import android.app.LoaderManager;
import android.util.SparseArray;

/**
 * Keeps the registered loader call-backs by loader ID so that they can be started again
 * together.
 */
public class LoaderRegistry {

  /**
   * Thread-safe method that generates unique loader IDs.
   *
   * @return Next loader ID
   */
  public synchronized static int generateId() {
    // Post-increment, so the first ID is 0.
    return nextId++;
  }

  /**
   * (Re)starts all loaders that are registered in this registry.
   */
  public static void initAll(LoaderManager manager) {
    // Passes null args; each loader gets its parameters from its registered callbacks.
    for (int i = 0; i < callbacks.size(); i++) {
      int key = callbacks.keyAt(i);
      // For an ID that already has a loader, initLoader keeps that loader and attaches these
      // callbacks.
      manager.initLoader(key, null, callbacks.get(key));
    }
  }

  /**
   * Destroys the loader with a given ID and immediately removes reference from
   * registry.
   *
   * @param manager Provided {@link LoaderManager} instance
   * @param id Unique identifier of the loader
   */
  public static void destroyLoader(LoaderManager manager, int id) {
    manager.destroyLoader(id);
    // The loader is destroyed before its callbacks leave the registry.
    callbacks.remove(id);
  }

  /**
   * Adds specified loader call-backs to local registry and starts the loader.
   *
   * @param manager Provided {@link LoaderManager} instance
   * @param id Loader ID
   * @param callback Procedures dealing with data loading and production
   */
  public static void addLoader(LoaderManager manager, int id,
                               LoaderManager.LoaderCallbacks callback) {
    // A second add with the same id replaces the earlier callbacks.
    callbacks.put(id, callback);
    manager.initLoader(id, null, callback);
  }

  /** The next ID for a registered loader instance. */
  private static int nextId = 0;

  /**
   * Registered loader call-backs by loader ID.
   */
  private final static SparseArray<LoaderManager.LoaderCallbacks> callbacks =
      new SparseArray<>();
}
