package com.ixlerel.dev6517.app784465;

/**
 * Stand-in for the ad service that fills a screen's contentAdLayout: no ad SDK is part of this
 * build, so it loads and shows nothing.
 */
final class AdHelper {

    private AdHelper() {
    }

    /** Would load an ad into the screen's ad layout. */
    static void load() {
    }

    /** Would load a new ad when the screen comes back. */
    static void refresh() {
    }
}
