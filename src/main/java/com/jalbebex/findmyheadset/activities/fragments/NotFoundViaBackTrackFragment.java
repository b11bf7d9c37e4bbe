/*
 * Shows the "not found" help screen reached from the breadcrumb trail feature, with a list of
 * follow-up topics and a Try again button. Try again acts as a back press. Tapping a topic sets up
 * FaqFragment's state for one local HTML answer page, or resets it for an unknown row, and then
 * opens FaqFragment. The row order in screen_12_NotFound_BackTrackListOptions must match the
 * switch in onListItemClick.
 */
package com.jalbebex.findmyheadset.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.activities.abstraction.BaseListFragment;

public class NotFoundViaBackTrackFragment  extends BaseListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_12_not_found, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Reuses the row layout and text id of the More screen, so both lists share one row look.
        int rowLayoutResId = R.layout.screen_10_more_row;
        String[] listOptions = getResources().getStringArray(R.array.screen_12_NotFound_BackTrackListOptions);

        ListAdapter adapter = new ArrayAdapter<String>(this.getActivity(), rowLayoutResId, R.id.screen_10_more_row_Text, listOptions);

        setListAdapter(adapter);

        Button tryAgainButton = (Button)view.findViewById(R.id.screen_12_not_found_TryAgain);

        tryAgainButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Going back through the activity returns the user to the screen that led here,
                // the same as the system Back key.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        String answerFilePrefix = "file:///android_asset/html/";
        String answerFileSuffix = ".html";

        String answerFileName = "";
        boolean thisShouldBeTheErrorListPage = false;

        switch (position) {

            case 0:

                answerFileName = "BackTrack_1";
                break;

            case 1:

                answerFileName = "BackTrack_2";
                break;

            case 2:

                answerFileName = "BackTrack_5";
                break;

            case 3:

                answerFileName = "BackTrack_6";
                break;

            // Any other position falls back to the FAQ list page. In this branch urlToVisit is
            // built but never used, because the FAQ state is reset instead.
            default:
                answerFileName = "List";
                thisShouldBeTheErrorListPage = true;
                break;
        }

        String urlToVisit = answerFilePrefix + answerFileName + answerFileSuffix;

        if (thisShouldBeTheErrorListPage) {

            FaqFragment.resetAllFaqParametersAndStartClean(getActivity());
        }
        else {

            FaqFragment.prepareForJumpingStraightToAnAnswerPage(getActivity(), urlToVisit);
        }

        // Runs after the FAQ state is set in either branch, so FaqFragment starts from that state.
        getFragmentsHandler().doFragmentTransaction(FaqFragment.class);
    }

    @Override
    public boolean isPersistentHeadsetBarVisible() {
        return true;
    }
}
