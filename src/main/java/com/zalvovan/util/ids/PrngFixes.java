package com.zalvovan.util.ids;

/**
 * Fixes for the SecureRandom seeding of old Android releases (API 16 to 18). The platforms the
 * app runs on seed SecureRandom properly, so there is nothing left to apply.
 */
final class PrngFixes {

    private PrngFixes() {
    }

    static void apply() {
    }
}
