/*
 * Replaces whatever fragment is in the main container with the new one, tagged by its simple class
 * name, using the inherited default animations.
 */
package com.jalbebex.findmyheadset.utilities.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.jalbebex.findmyheadset.R;

public class ReplaceFragmentTransaction extends AbstractFragmentTransaction {
    private static ReplaceFragmentTransaction sInstance;

    @Override
    protected void bodyOfTransaction(Fragment nextFragment, FragmentTransaction transaction) {
        final String fragmentTag = nextFragment.getClass().getSimpleName();
        transaction.replace(R.id.main_fragment_activity_FragmentContainer, nextFragment, fragmentTag);
    }

    /**
     * Lazily creates one shared instance; it holds no fields, so reuse carries no state.
     */
    public static ReplaceFragmentTransaction get() {
        if(sInstance == null) {
            sInstance = new ReplaceFragmentTransaction();
        }
        return sInstance;
    }
}
