/*
 * Gives every Fragment-based screen one resume routine that registers it with the host
 * FragmentsHandler activity and applies its heading, headset bar and home button. It also offers
 * shortcuts to that activity and its CommunicatorHelper. Subclasses must decide the headset bar
 * and may override the heading and the home button. BaseListFragment reuses the static helpers
 * here, so both kinds of screen update the activity the same way.
 */
package com.jalbebex.findmyheadset.activities.abstraction;

import android.support.v4.app.Fragment;
import android.view.View;

import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.utilities.communicator.CommunicatorHelper;

/**
 * Base of the app's screens. The host activity must be a {@link FragmentsHandler}. When the
 * fragment resumes it becomes the activity's current fragment and sets the action bar heading,
 * the headset bar and the action bar's home button as it says. Back on it returns to the screen
 * before it.
 */
public abstract class BaseFragment extends Fragment implements FragmentInfoInterface {

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, so the fragment is attached. Each resume reapplies every
        // setting, which also undoes a heading set earlier with setTheActionBarHeading.
        showAsCurrent(this, getActionBarHeading(), isPersistentHeadsetBarVisible(), isHomeButtonInActionBarVisible());
    }

    /**
     * Makes the resumed fragment, a {@link BaseFragment} or a {@link BaseListFragment}, the
     * activity's current fragment and shows its heading, headset bar and home button.
     */
    static void showAsCurrent(Fragment fragment, String heading, boolean headsetBarVisible, boolean homeButtonVisible) {
        // The cast throws ClassCastException if the host activity does not implement
        // FragmentsHandler.
        FragmentsHandler fragmentsHandler = (FragmentsHandler) fragment.getActivity();
        // The current fragment is set first, so the heading and bar changes that follow apply to
        // this fragment rather than to the one it replaces.
        fragmentsHandler.setCurrentFragment(fragment);
        fragmentsHandler.setActionBarHeadingForCurrentFragment(heading);
        fragmentsHandler.setPersistentHeadsetBarVisible(headsetBarVisible);
        setHomeActionBarButtonVisible(fragment, homeButtonVisible);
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
        setHomeActionBarButtonVisible(this, visible);
    }

    static void setHomeActionBarButtonVisible(Fragment fragment, boolean visible) {
        // The activity's layout must contain a view with id actionbar_HomeButtonLayout. GONE
        // rather than INVISIBLE means the hidden button takes no space.
        fragment.getActivity().findViewById(R.id.actionbar_HomeButtonLayout).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The new heading lasts only until the next resume, when onResume sets it back to
     * getActionBarHeading.
     */
    protected void setTheActionBarHeading(String heading) {
        getFragmentsHandler().setActionBarHeadingForCurrentFragment(heading);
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
