/*
 * Reuses the "found" screen of FoundViaBackTrackFragment with a layout that also shows how long
 * the search took. On resume it reads the stored search start time, formats the time elapsed until
 * now into a text view and resets the stored start. Without a valid start time it leaves this
 * screen and opens the base class's screen, which shows no time.
 */
package com.jalbebex.findmyheadset.activities.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.activities.abstraction.FragmentsHandler;
import com.jalbebex.findmyheadset.utilities.general.HeadsetFindingTimePersistence;
import com.jalbebex.findmyheadset.utilities.general.TimeUtility;

public class FoundViaSendToneFragment extends FoundViaBackTrackFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.screen_11_found, null);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Activity activity = getActivity();

        TextView textView = (TextView) activity.findViewById(R.id.screen_11_found_HowManySeconds);

        // The placeholder text from resources marks an unfilled view; any other text means this
        // view was already filled on an earlier resume.
        if (!textView.getText().toString().equals(getString(R.string.screen_11_found_Seconds)))
        {
            // we already filled this text view previously, so no need to waste time with the following...
            return;
        }

        long currentTime = System.currentTimeMillis();
        long searchStartedTime = HeadsetFindingTimePersistence.getFindingStartTime(activity);

        // A negative value means no start time was stored.
        if (searchStartedTime < 0)
        {
            // No valid start time, so the elapsed time cannot be measured.
            // Thus, we will jump to a coming screen that is not receiving time parameters.
            activity.onBackPressed();

            // The back press removes this screen first, so the transaction replaces it with the
            // time-less variant instead of stacking on top of it.
            FragmentsHandler fragmentsHandler = (MainFragmentActivity) activity;
            fragmentsHandler.doFragmentTransaction(FoundViaBackTrackFragment.class);
        } else
        {
            // Reset right after reading it, so a later visit cannot measure from the same start.
            HeadsetFindingTimePersistence.resetFindingStartTime(activity);

            String timeText = TimeUtility.convertToTimeElapsedStringShortAsPossible(currentTime, searchStartedTime);

            // Inclusive bound: 45,000 ms or exactly 60,000 ms gets the "!" appended, 61,000 ms
            // does not.
            final boolean lessThanMinuteHasElapsed = currentTime - searchStartedTime <= 60000L;

            timeText += (lessThanMinuteHasElapsed) ? "!" : "";
            textView.setText(timeText);
        }
    }
}
