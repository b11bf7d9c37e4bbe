/*
 * Adds a fragment to the main container without animation, tagged with its simple class name; the
 * two-argument overload commits it without a back-stack entry.
 */
package com.jalbebex.findmyheadset.utilities.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalbebex.findmyheadset.R;

public class AddFragmentTransaction extends AbstractFragmentTransaction {

    @Override
    protected void bodyOfTransaction(Fragment nextFragment, FragmentTransaction transaction) {
        // The simple class name tag lets FragmentUtils find this fragment later by its class.
        final String fragmentTag = nextFragment.getClass().getSimpleName();
        transaction.add(R.id.main_fragment_activity_FragmentContainer, nextFragment, fragmentTag);
    }

    @Override
    protected boolean isAnimationSet() {
        return false;
    }

    public void commitTransaction(FragmentManager supportFragmentManager, Fragment initialFragment) {
        super.commitTransaction(supportFragmentManager, initialFragment, false);
    }
}
