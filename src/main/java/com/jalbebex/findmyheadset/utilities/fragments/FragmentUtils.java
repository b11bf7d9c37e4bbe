/*
 * Helpers that look fragments up by simple class name, the string the transaction classes use as
 * both tag and back-stack entry name, to test what is on top or known, reuse or create a fragment,
 * and pop the whole back stack.
 */
package com.jalbebex.findmyheadset.utilities.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;

public class FragmentUtils {
    private static final String TAG = LogUtilities.getGlobalTagPrefix() + "FragmentUtils";

    public static boolean isOnTopOfBackStack(FragmentManager fragmentManager, Class nextFragmentClass) {
        final int backStackSize = fragmentManager.getBackStackEntryCount();
        if (backStackSize == 0) {
            Log.w(TAG, "Empty backstack.");
            return false;
        }
        // The last entry is the most recently pushed; its name is the simple class name set in
        // AbstractFragmentTransaction, so equality means that class is on top.
        final String currentlyShowingFragmentsTag = fragmentManager.getBackStackEntryAt(backStackSize -1).getName();
        return currentlyShowingFragmentsTag.equals(nextFragmentClass.getSimpleName());
    }

    public static Fragment getExistingOrAllocateNewFragment(FragmentManager fragmentManager, Class nextFragmentClass) {
        final String nextFragmentTag = nextFragmentClass.getSimpleName();

        Fragment nextFragment = fragmentManager.findFragmentByTag(nextFragmentTag);
        if (null == nextFragment) {
            Log.d(TAG, nextFragmentTag + " not found in the back stack, instantiating new");
            try {
                // Reflective creation needs an accessible no-argument constructor; if it throws,
                // the error is logged and null is returned.
                nextFragment = (Fragment) nextFragmentClass.newInstance();
            }
            catch (IllegalAccessException ex) {
                Log.e(TAG, "IllegalAccessException when creating an instance of Fragment", ex);

            }
            catch (InstantiationException ex) {
                Log.e(TAG, "InstantiationException when creating an instance of Fragment", ex);
            }
        }
        else {
            Log.d(TAG, nextFragmentTag + " found in the back stack, no need to create new one.");
        }
        return nextFragment;
    }

    public static void clearBackStack(FragmentManager fragmentManager) {
        // The count is read once because popBackStack is asynchronous and the count drops only
        // when the pops run; one pop is queued per entry.
        for (int index = 0, backStackSize = fragmentManager.getBackStackEntryCount(); index < backStackSize; ++index) {
            fragmentManager.popBackStack();
        }
    }

    public static boolean isContainedWithinBackStack(FragmentManager fragmentManager, Class fragmentClass) {
        final String fragmentTag = fragmentClass.getSimpleName();
        // True for any fragment the manager finds under that tag, whether or not it came through
        // the back stack.
        final Fragment fragmentFound = fragmentManager.findFragmentByTag(fragmentTag);
        return fragmentFound != null;
    }

}
