/*
 * Shows the "More" menu as a list built from a string array and turns each tapped row into an
 * action. Rows 0, 1 and 6 move to other fragments through the fragments handler, and row 2 opens
 * an email client through EmailUtils. Rows 3 to 5 open a link from a string resource with an
 * ACTION_VIEW intent and log a warning when no app can handle it. The switch in onListItemClick
 * depends on the row order in the string array, so the array and the switch must change together.
 */
package com.jalbebex.findmyheadset.activities.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.activities.abstraction.BaseListFragment;
import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;
import com.jalbebex.findmyheadset.utilities.general.EmailUtils;

public class MoreFragment extends BaseListFragment {
    private static final String TAG = LogUtilities.getGlobalTagPrefix() + MoreFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_10_more, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        int rowLayoutResId = R.layout.screen_10_more_row;
        String[] listOptions = getResources().getStringArray(R.array.screen_10_more_ListOptions);

        // ArrayAdapter fills the TextView with id screen_10_more_row_Text inside each inflated row
        // layout, using one array entry per row.
        ListAdapter adapter = new ArrayAdapter<String>(this.getActivity(), rowLayoutResId, R.id.screen_10_more_row_Text, listOptions);

        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Positions match the indexes of screen_10_more_ListOptions. Any position past 6 falls to
        // the default case and does nothing.
        switch (position) {

            case 0:

                getFragmentsHandler().doFragmentTransaction(AboutFragment.class);
                break;

            case 1:

                // Clears the FAQ fragment's stored state before the transaction, so the FAQ opens
                // from its start and not from a page left over from earlier.
                FaqFragment.resetAllFaqParametersAndStartClean(getActivity());
                getFragmentsHandler().doFragmentTransaction(FaqFragment.class);
                break;

            case 2:

                // Arguments are passed as recipient address, subject, starting body text and the
                // chooser title, all taken from string resources.
                EmailUtils.startEmailClient(getActivity(),

                        getString(R.string.screen_10_more_EmailAddressOfFmhsTeam),
                        getString(R.string.screen_10_more_EmailSubject),
                        getString(R.string.screen_10_more_EmailTextStart),
                        getString(R.string.screen_10_more_SendingEmailChooserText));

                break;

            case 3:

                Intent myAppsIntent = new Intent(Intent.ACTION_VIEW);
                // The link string is parsed as it stands. startActivity throws
                // ActivityNotFoundException if no installed app handles the URI; the row then
                // does nothing.
                String googlePlaySearchForJalbebexApps = getString(R.string.screen_10_more_GooglePlaySearchForJalbebexApps);
                Uri uriMyApps = Uri.parse(googlePlaySearchForJalbebexApps);
                myAppsIntent.setData(uriMyApps);
                try {
                    startActivity(myAppsIntent);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "No app opens " + uriMyApps, e);
                }
                break;

            case 4:

                String jalbebexComLink = getString(R.string.screen_10_more_JalbebexComLink);
                String cleanedUpUrl = URLUtil.guessUrl(jalbebexComLink);
                Intent jalbebexComIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cleanedUpUrl));
                try {
                    startActivity(jalbebexComIntent);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "No app opens " + cleanedUpUrl, e);
                }
                break;

            case 5:

                Intent thisAppIntent = new Intent(Intent.ACTION_VIEW);
                // Unlike row 4, this link goes straight to Uri.parse, so the resource string must
                // already be a complete URI.
                Uri uriThisApp = Uri.parse(getString(R.string.screen_10_more_GooglePlayRatingForThisAppLink));
                thisAppIntent.setData(uriThisApp);
                try {
                    startActivity(thisAppIntent);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "No app opens " + uriThisApp, e);
                }
                break;

            case 6:

                getFragmentsHandler().doFragmentTransaction(SettingsFragment.class);
                break;

            default:
                break;
        }
    }

    @Override
    public String getActionBarHeading() {
        return getString(R.string.screen_10_more_Title);
    }

    @Override
    public boolean isPersistentHeadsetBarVisible() {
        return true;
    }
}
