/*
 * Contract between the hosting activity and BaseFragment / BaseListFragment. On every resume,
 * showAsCurrent calls setCurrentFragment, then setActionBarHeadingForCurrentFragment, then
 * setPersistentHeadsetBarVisible.
 */
package com.jalbebex.findmyheadset.activities.abstraction;

import android.support.v4.app.Fragment;

import com.jalbebex.findmyheadset.utilities.communicator.CommunicatorHelper;

/**
 * Implemented by the activity that hosts the app's fragments. The fragments reach the
 * navigation, the action bar and the headset bar of their activity only through it.
 */
public interface FragmentsHandler {
    /**
     * Shows the fragment of the given class in place of the current one.
     */
    void doFragmentTransaction(Class nextFragmentClass);

    Fragment getCurrentFragment();

    /**
     * Called by each fragment when it resumes.
     */
    void setCurrentFragment(Fragment fragment);

    CommunicatorHelper getCommunicatorHelper();

    /**
     * Called right after setCurrentFragment, so the heading belongs to the fragment just
     * registered.
     */
    void setActionBarHeadingForCurrentFragment(CharSequence heading);

    void setPersistentHeadsetBarVisible(boolean visible);
}
