package com.ixlerel.dev6517.app784465;

/**
 * Attribute sets that the app's custom views read.
 */
final class ViewAttributes {

    private ViewAttributes() {
    }

    static final class Styleable {
        /** Index 0: the animation duration in milliseconds. */
        static final int[] SlidingPanel = R.styleable.SlidingPanel;
    }
}
