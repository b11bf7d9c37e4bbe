package com.jalbebex.findmyheadset.activities.abstraction;

/**
 * Base of the screens that show what the app's services report (the BackTrack screen). It adds
 * nothing to {@link BaseFragment} that those screens use.
 */
public abstract class BaseFragmentWithCommunicator extends BaseFragment {
}
