package com.zalvovan.core;

/**
 * Empty final class with no members or behaviour.
 */
public final class AppCore {}
