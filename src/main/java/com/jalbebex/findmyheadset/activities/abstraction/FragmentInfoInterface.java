package com.jalbebex.findmyheadset.activities.abstraction;

/**
 * What a fragment tells its activity about how it is navigated to.
 */
public interface FragmentInfoInterface {
    /**
     * @return True if Back on this fragment returns to the screen shown before it, so the
     *         transaction that shows it goes on the back stack.
     */
    boolean onBackPressedGoesToPrevious();
}
