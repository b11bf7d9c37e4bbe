package com.jalbebex.findmyheadset.utilities.gestures;

/**
 * Interface to navigate between GUI elements.
 *
 */
public interface SwipeNavigated {
    /**
     * Called after a qualifying left-to-right fling.
     */
    void swipeRight();

    /**
     * Called after a qualifying right-to-left fling.
     */
    void swipeLeft();
}
