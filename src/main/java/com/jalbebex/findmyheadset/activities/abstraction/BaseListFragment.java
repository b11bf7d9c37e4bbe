/*
 * Mirrors BaseFragment for ListFragment screens and hands the resume work and the home button
 * toggle to BaseFragment's static helpers. List screens and plain screens therefore update the
 * activity identically, and changes to that routine belong in BaseFragment.
 */
package com.jalbebex.findmyheadset.activities.abstraction;

import android.support.v4.app.ListFragment;

import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.utilities.communicator.CommunicatorHelper;

/**
 * Base of the app's list screens, the {@link ListFragment} counterpart of {@link BaseFragment}.
 * The host activity must be a {@link FragmentsHandler}. When the fragment resumes it becomes the
 * activity's current fragment and sets the action bar heading, the headset bar and the action
 * bar's home button as it says. Back on it returns to the screen before it.
 */
public abstract class BaseListFragment extends ListFragment implements FragmentInfoInterface {

    @Override
    public void onResume() {
        super.onResume();
        // Same routine and order as BaseFragment.onResume: a list screen also becomes the current
        // fragment and reapplies its heading, headset bar and home button on every resume.
        BaseFragment.showAsCurrent(this, getActionBarHeading(), isPersistentHeadsetBarVisible(), isHomeButtonInActionBarVisible());
    }

    protected FragmentsHandler getFragmentsHandler() {
        return (FragmentsHandler) getActivity();
    }

    protected CommunicatorHelper getCommunicatorHelper() {
        return getFragmentsHandler().getCommunicatorHelper();
    }

    /**
     * The app's name, unless the screen has its own heading.
     */
    public String getActionBarHeading() {
        return getString(R.string.app_name);
    }

    public abstract boolean isPersistentHeadsetBarVisible();

    protected boolean isHomeButtonInActionBarVisible() {
        return true;
    }

    protected void setHomeActionBarButtonVisible(boolean visible) {
        // Goes through the shared static helper, so the activity's layout must hold
        // actionbar_HomeButtonLayout.
        BaseFragment.setHomeActionBarButtonVisible(this, visible);
    }

    /**
     * Every screen goes on the back stack, so Back returns to the screen before it. Back on the
     * home screen is handled by the activity, which leaves the app.
     */
    @Override
    public boolean onBackPressedGoesToPrevious() {
        return true;
    }
}
