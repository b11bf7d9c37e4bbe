/*
 * Template for fragment transactions: commitTransaction begins a transaction, optionally sets
 * animations, lets the subclass add or replace the fragment, optionally pushes a back-stack entry
 * named after the fragment's simple class name, then commits.
 */
package com.jalbebex.findmyheadset.utilities.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalbebex.findmyheadset.R;

public abstract class AbstractFragmentTransaction {
    protected abstract void bodyOfTransaction(Fragment nextFragment, FragmentTransaction transaction);

    protected boolean isAnimationSet() {
        return true;
    }

    public void commitTransaction(
        final FragmentManager fragmentManager,
        final Fragment nextFragment,
        final boolean isAddedToBackStack) {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(isAnimationSet()) {
            // Set before the body runs because custom animations apply only to operations added
            // after them.
            transaction.setCustomAnimations(R.anim.input_method_extract_enter, R.anim.input_method_extract_exit);
        }
        bodyOfTransaction(nextFragment, transaction);
        if (isAddedToBackStack) {
            transaction.addToBackStack(nextFragment.getClass().getSimpleName());
        }
        transaction.commit();
    }
}
