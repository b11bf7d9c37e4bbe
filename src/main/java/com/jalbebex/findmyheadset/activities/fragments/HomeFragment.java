/*
 * Shows the home screen and turns touches on its four button areas into calls on the hosting
 * activity. onCreateView inflates the layout, then onViewCreated finds the four areas through the
 * activity and gives them one shared touch listener. That listener tints an area while it is
 * pressed and, on release, calls the matching HomeScreenButtonsListener method on the host. Each
 * resume is also passed on to the CommunicatorHelper when one is available.
 */
package com.jalbebex.findmyheadset.activities.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.activities.abstraction.BaseFragment;
import com.jalbebex.findmyheadset.utilities.communicator.CommunicatorHelper;
import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;
import com.jalbebex.findmyheadset.utilities.general.OnPersistentHeadsetUpdateListener;

public class HomeFragment extends BaseFragment {

    private static final String TAG = LogUtilities.getGlobalTagPrefix() + "HomeFragment";

    @Override
    public void onResume() {
        super.onResume();

        // getCommunicatorHelper can return null here; the resume is then only logged, and the
        // helper misses this onResume call.
        CommunicatorHelper communicatorHelper = getCommunicatorHelper();
        if (communicatorHelper == null) {
            Log.w(TAG, "getCommunicatorHelper() == null");
        }
        else {
            communicatorHelper.onResume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = getActivity();

        // The areas are looked up in the activity's view tree, not in the fragment's view, so the
        // fragment's view must already be attached when onViewCreated runs. Each of these ids must
        // exist there, or the setOnTouchListener calls below fail on null.
        final ViewGroup sendToneButtonLayout = (ViewGroup)activity.findViewById(R.id.screen_1_5_home_send_tone_button);
        final ViewGroup selectHeadsetButtonLayout = (ViewGroup)activity.findViewById(R.id.screen_1_5_home_select_headset_button);
        final ViewGroup moreButtonLayout = (ViewGroup)activity.findViewById(R.id.screen_1_5_home_more_button);
        final ViewGroup breadcrumbTrailLayout = (ViewGroup)activity.findViewById(R.id.screen_1_5_home_breadcrumb_trail_button);

        // One listener serves all four areas and tells them apart by comparing object references
        // with the four views found above.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        view.setBackgroundResource(R.color.headsetButtonPressed);
                        break;

                    // The release is not checked against the view's bounds, so lifting the finger
                    // anywhere after a press on an area still fires that area's action.
                    case MotionEvent.ACTION_UP:

                        view.setBackgroundResource(R.color.headsetButton);

                        if (view == sendToneButtonLayout) {
                            getHomeScreenButtonsListener().onSendToneButtonPressed();
                        }
                        else if (view == selectHeadsetButtonLayout) {
                            getHomeScreenButtonsListener().onSelectHeadsetButtonsPressed();
                        }
                        else if (view == moreButtonLayout) {
                            getHomeScreenButtonsListener().onMoreButtonPressed();
                        }
                        else if (view == breadcrumbTrailLayout) {
                            getHomeScreenButtonsListener().onBacktrackTrailButtonPressed();
                        }

                        break;

                    case MotionEvent.ACTION_CANCEL:

                        // A cancelled touch restores the normal colour and fires no action.
                        view.setBackgroundResource(R.color.headsetButton);
                        return false;

                    default:

                        // MOVE and every other action are not consumed and leave the background as
                        // it is.
                        return false;

                }

                // DOWN and UP are consumed. Consuming DOWN is what makes the same view receive the
                // later UP; if it returned false, the release action would never run.
                return true;
            }
        };

        sendToneButtonLayout.setOnTouchListener(onTouchListener);
        selectHeadsetButtonLayout.setOnTouchListener(onTouchListener);
        moreButtonLayout.setOnTouchListener(onTouchListener);
        breadcrumbTrailLayout.setOnTouchListener(onTouchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A null root means the root element's layout parameters are not resolved against the
        // container.
        return inflater.inflate(R.layout.screen_1_5_home_screen, null);
    }

    /**
     * Assumes the host activity is a MainFragmentActivity that implements
     * HomeScreenButtonsListener. Any other host makes this cast throw ClassCastException on the
     * first release.
     */
    private HomeScreenButtonsListener getHomeScreenButtonsListener() {

        return ((MainFragmentActivity)getActivity());
    }

    private OnPersistentHeadsetUpdateListener getOnPersistentHeadsetUpdateListener() {

        return ((MainFragmentActivity)getActivity());
    }

    @Override
    protected boolean isHomeButtonInActionBarVisible() {
        return false;
    }

    @Override
    public boolean isPersistentHeadsetBarVisible() {
        return true;
    }

    /**
     * Implemented by the host activity. Each method matches one of the four button areas wired up
     * in onViewCreated.
     */
    public interface HomeScreenButtonsListener {

        public void onSendToneButtonPressed();
        public void onSelectHeadsetButtonsPressed();
        public void onMoreButtonPressed();
        public void onBacktrackTrailButtonPressed();
    }
}
