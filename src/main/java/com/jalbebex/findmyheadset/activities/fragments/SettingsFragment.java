/*
 * Shows the settings screen as a three-row list. Each row has a title and a subtitle showing the
 * stored value for the tone, the location accuracy or the history clearing. Tapping a row opens
 * the matching dialog through the activity. refresh rebuilds the whole adapter from Settings on
 * every resume and is public, so it can also be called from outside the fragment. onPause stops
 * any looping tone and closes the tone library connection when the screen is left.
 */
package com.jalbebex.findmyheadset.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.activities.abstraction.BaseListFragment;
import com.jalbebex.findmyheadset.diary.enums.HistoryClearingFrequency;
import com.jalbebex.findmyheadset.location.enums.LocationAccuracyProfile;
import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;
import com.jalbebex.findmyheadset.utilities.dialogs.Dialogs;
import com.jalbebex.findmyheadset.utilities.general.Settings;
import com.jalbebex.findmyheadset.utilities.tone.ToneDepository;
import com.jalbebex.findmyheadset.utilities.tone.facade.ToneLibraryFacadeFactory;
import com.jalbebex.findmyheadset.utilities.tone.facade.ToneLibraryFacadeInterface;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsFragment extends BaseListFragment {

    /**
     * The tag starts with the shared global prefix, followed by this class name.
     */
    public static final String TAG = LogUtilities.getGlobalTagPrefix() + "SettingsFragment";

    /**
     * Map keys that the from and to arrays in refresh pair with the row's title and subtitle
     * views.
     */
    private static final String LISTVIEW_TEXT = "LISTVIEW_TEXT";
    private static final String LISTVIEW_SUBTEXT = "LISTVIEW_SUBTEXT";
    private SimpleAdapter mAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
        return inflater.inflate(R.layout.screen_7_settings, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any tone still looping and closes the headset connection, so no sound continues
        // after leaving settings.
        ToneLibraryFacadeInterface toneLibraryFacade = ToneLibraryFacadeFactory.getInstance();
        toneLibraryFacade.stopLooping();
        toneLibraryFacade.closeConnection(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Single choice mode lets the list keep one highlighted row.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions follow the order in which refresh adds the rows (0 tone, 1 accuracy, 2
        // history), so reordering the rows also requires changing this switch.
        switch (position) {
            case 0:
                getActivity().showDialog(Dialogs.TONE_LIBRARY); // The Tone Library
                break;
            case 1:
                getActivity().showDialog(Dialogs.LOCATION_ACCURACY_PROFILE);
                break;
            case 2:
                getActivity().showDialog(Dialogs.CLEAR_EVENT_HISTORY);
                break;

            default:
                break;
        }
    }

    public void refresh() {
        String[] from = new String[]{LISTVIEW_TEXT, LISTVIEW_SUBTEXT};
        int[] to = new int[]{R.id.screen_7_settings_row_Text, R.id.screen_7_settings_row_SubText};

        ArrayList<HashMap<String,String>> listOfMapRecords = new ArrayList<HashMap<String, String>>();

        // Tone library
        String mapValueForThisRecord = "";
        HashMap<String, String> mapRecord1 = new HashMap<String, String>();
        mapRecord1.put(LISTVIEW_TEXT, getString(R.string.screen_7_settings_ToneLibrary));
        int selectedToneType = Settings.getToneToPlay(getActivity());

        switch (selectedToneType)
        {
            case ToneDepository.FIRST_TONE_INDEX: mapValueForThisRecord = getString(R.string.dialog_7_2_tone_library_FirstToneName);
                break;
            case ToneDepository.SECOND_TONE_INDEX: mapValueForThisRecord = getString(R.string.dialog_7_2_tone_library_SecondToneName);
                break;
            case ToneDepository.THIRD_TONE_INDEX: mapValueForThisRecord = getString(R.string.dialog_7_2_tone_library_ThirdToneName);
                break;
        }

        mapRecord1.put(LISTVIEW_SUBTEXT, mapValueForThisRecord);
        listOfMapRecords.add(mapRecord1);

        // Location Accuracy
        HashMap<String, String> mapRecord2 = new HashMap<String, String>();
        mapRecord2.put(LISTVIEW_TEXT, getString(R.string.screen_7_settings_LocationAccuracyTitle));

        int accuracyTypeSelected = Settings.getLocationAccuracyProfile(getActivity());

        switch (accuracyTypeSelected)
        {
            case LocationAccuracyProfile.LOWER_ACCURACY: mapValueForThisRecord = getString(R.string.screen_7_settings_LowerAccuracy);
                break;

            default: mapValueForThisRecord = getString(R.string.screen_7_settings_HigherAccuracy); // "Higher accuracy" by default
        }

        mapRecord2.put(LISTVIEW_SUBTEXT, mapValueForThisRecord);
        listOfMapRecords.add(mapRecord2);

        // Clear Event History
        HashMap<String, String> mapRecord3 = new HashMap<String, String>();
        mapRecord3.put(LISTVIEW_TEXT, getString(R.string.screen_7_settings_ClearEventHistory));

        // The default sets an empty string explicitly; without it the reused variable would keep
        // the accuracy text from the row above.
        switch (Settings.getHistoryClearingFrequency(getActivity()))
        {
            case HistoryClearingFrequency.NEVER:
                mapValueForThisRecord = getString(R.string.dialog_7_8_clear_history_Never);
                break;

            case HistoryClearingFrequency.WHENEVER_I_TAP_FOUND:
                mapValueForThisRecord = getString(R.string.dialog_7_8_clear_history_WheneverITapFound);
                break;

            default:
                mapValueForThisRecord = "";
                break;
        }

        mapRecord3.put(LISTVIEW_SUBTEXT, mapValueForThisRecord);
        listOfMapRecords.add(mapRecord3);

        // A new adapter is built on each refresh instead of changing the old list, so each row
        // shows the values as stored at that moment.
        mAdapter = new SimpleAdapter(getActivity(),listOfMapRecords,R.layout.screen_7_settings_row, from, to);
        setListAdapter(mAdapter);
    }

    @Override
    public String getActionBarHeading() {
        return getString(R.string.screen_7_settingsScreen_Title);
    }

    @Override
    public boolean isPersistentHeadsetBarVisible() {
        return true;
    }
}
