/*
 * Lists the phone's bonded Bluetooth devices so the user can pick the headset to find. On each
 * resume, refreshList reorders the bonded set with DeviceComparator against the connected device
 * and stores it back in the CommunicatorHelper. The adapter then reads count and items straight
 * from that helper. Each row shows the device's name, line-art icon and, for recognised devices, a
 * subtext, with the current SelectedHeadset drawn in light blue. A tap stores the device in
 * SelectedHeadset and tells the host activity through OnHeadsetSelectedListener.
 */
package com.jalbebex.findmyheadset.activities.fragments;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.activities.abstraction.BaseListFragment;
import com.jalbebex.findmyheadset.utilities.communicator.CommunicatorHelper;
import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;
import com.jalbebex.findmyheadset.utilities.general.DeviceComparator;
import com.jalbebex.findmyheadset.utilities.general.JalbebexDeviceResolver;
import com.jalbebex.findmyheadset.utilities.general.SelectedHeadset;
import com.jalbebex.findmyheadset.utilities.gui.HeadsetLineArtResolver;
import com.jalbebex.findmyheadset.utilities.gui.TextFilter;

import java.util.Set;

public class PairedHeadsetsListFragment extends BaseListFragment {

    private static final String TAG = LogUtilities.getGlobalTagPrefix() + "PairedHeadsetsListFragment";

    /**
     * Set on the first refreshList call, when the list has no adapter yet. Later refreshes reuse
     * the adapter already attached to the list.
     */
    private PairedHeadsetsListAdapter mAdapter;
    private TextView mNoHeadsetsText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        CommunicatorHelper communicatorHelper = getCommunicatorHelper();

        if (communicatorHelper == null) {
            Log.w(TAG, "getCommunicatorHelper() == null");
        }
        else {

            // Passes the helper's flag through, so the Up button appears once the user is not
            // forced to choose between several paired headsets.
            refreshListAndActionBarHomeButtonVisibility(communicatorHelper.userHasToSelectBetweenMultiplePairedHeadsets());
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNoHeadsetsText = (TextView) getActivity().findViewById(R.id.screen_2_0_no_headset_text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_2_0_b_select_headset_to_find, null);
    }

    @Override
    public String getActionBarHeading() {
        return getString(R.string.screen_2_select_paired_headset_SelectHeadset);
    }

    @Override
    public boolean isPersistentHeadsetBarVisible() {
        return true;
    }

    @Override
    protected boolean isHomeButtonInActionBarVisible() {

        return false;
    }

    /**
     * Only ever turns the home button on. When the flag is true, its visibility is left as it was.
     */
    public void refreshListAndActionBarHomeButtonVisibility(boolean userHasToSelectBetweenMultiplePairedHeadsets) {

        refreshList();

        if (! userHasToSelectBetweenMultiplePairedHeadsets) {

            setHomeActionBarButtonVisible(true);
        }
    }

    private void refreshList() {

        CommunicatorHelper communicatorHelper = getCommunicatorHelper();

        if (communicatorHelper == null) {
            Log.w(TAG, "getCommunicatorHelper() == null");
        }
        else {

            // The ordered set is written back into the helper, and the adapter reads from the
            // helper. The reordering therefore only shows in the list through that shared state.
            Set<BluetoothDevice> bondedDevicesAndConnectedDeviceTrackerApi = communicatorHelper.getBondedDevices();
            Set<BluetoothDevice> bondedDevicesAndConnectedDeviceOrdered = DeviceComparator.orderSet(bondedDevicesAndConnectedDeviceTrackerApi,
                                                                                                    communicatorHelper.getConnectedDevice());

            communicatorHelper.setBondedDevices(bondedDevicesAndConnectedDeviceOrdered);
        }

        // The first call creates the adapter and sets up the list. Later calls only invalidate the
        // adapter so every row is rebuilt from the helper's current data.
        if (getListAdapter() == null) {

            mAdapter = new PairedHeadsetsListAdapter();
            setListAdapter(mAdapter);

            ListView listView = getListView();
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // A transparent selector hides the default press and selection highlight; the selected
            // headset is marked by text colour in getView instead.
            listView.setSelector(android.R.color.transparent);
        }
        else {

            PairedHeadsetsListAdapter listAdapter = (PairedHeadsetsListAdapter)getListAdapter();
            listAdapter.notifyDataSetInvalidated();
        }
    }

    private class PairedHeadsetsListAdapter extends BaseAdapter {

        /**
         * Reports an empty list while no helper is available, so no rows are requested.
         */
        @Override
        public int getCount() {

            CommunicatorHelper communicatorHelper = getCommunicatorHelper();

            if (communicatorHelper == null) {
                Log.w(TAG, "getCommunicatorHelper() == null");
                return 0;
            }
            else {

                return getCommunicatorHelper().getBondedDevicesCount();
            }
        }

        @Override
        public Object getItem(int position) {

            CommunicatorHelper communicatorHelper = getCommunicatorHelper();

            if (communicatorHelper == null) {
                Log.w(TAG, "getCommunicatorHelper() == null");
                return 0;
            }
            else {

                return communicatorHelper.getBondedDeviceByIndex(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, because the adapter keeps no ids of its own.
            return position;
        }

        /**
         * Assumes the host is a MainFragmentActivity implementing OnHeadsetSelectedListener; any
         * other host makes this cast throw.
         */
        private OnHeadsetSelectedListener getOnHeadsetSelectedListener() {

            return ((MainFragmentActivity)getActivity());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is ignored, so every call inflates a new row and builds its views again.
            final BluetoothDevice currentBluetoothDevice = (BluetoothDevice)getItem(position);

            LayoutInflater layoutInflater = getLayoutInflater(null);
            final ViewGroup headsetButtonLayout = (ViewGroup)layoutInflater.inflate(R.layout.screen_2_0_a_headset_button, null);

            TextView headsetName = (TextView)headsetButtonLayout.findViewById(R.id.screen_2_0_a_headsetButton_headsetHeading);
            String fullName = JalbebexDeviceResolver.getFullName(currentBluetoothDevice);
            fullName = TextFilter.ellipsize(fullName);
            headsetName.setText(fullName);

            TextView headsetSubText = (TextView)headsetButtonLayout.findViewById(R.id.screen_2_0_a_headsetButton_subtext);

            // The subtext is shown only for devices that JalbebexDeviceResolver recognises.
            if (JalbebexDeviceResolver.isJalbebexDevice(currentBluetoothDevice)) {

                headsetSubText.setVisibility(View.VISIBLE);
            }
            else {

                headsetSubText.setVisibility(View.GONE);
            }

            // Every row is first reset to grey, then only the row whose address matches the
            // selected headset, compared ignoring case, is turned light blue.
            boolean selectedHeadsetIsAlreadySet = (! SelectedHeadset.isNull());

            headsetName.setTextColor(getActivity().getResources().getColor(R.color.greyText));
            headsetSubText.setTextColor(getActivity().getResources().getColor(R.color.greyText));

            // Highlight the row of the headset that is currently selected
            if (selectedHeadsetIsAlreadySet) {

                BluetoothDevice selectedHeadset = SelectedHeadset.getOrRelaunch(getActivity());
                Log.d(TAG, "Name: " + headsetName.getText() + " selectedHSADR: " + selectedHeadset.getAddress() + " currentBDADR: " + currentBluetoothDevice.getAddress());

                if (selectedHeadset.getAddress().equalsIgnoreCase(currentBluetoothDevice.getAddress())) {

                    headsetName.setTextColor(getActivity().getResources().getColor(R.color.lightBlue));
                    headsetSubText.setTextColor(getActivity().getResources().getColor(R.color.lightBlue));
                }
            }

            ImageView headsetIcon = (ImageView)headsetButtonLayout.findViewById(R.id.screen_2_0_a_headsetButton_headsetIcon);
            headsetIcon.setImageResource(HeadsetLineArtResolver.getDrawableResource(currentBluetoothDevice));

            headsetButtonLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The device is stored before the host is told, so the host's
                    // onHeadsetSelected can already read the new selection from SelectedHeadset.
                    SelectedHeadset.set(currentBluetoothDevice);

                    getOnHeadsetSelectedListener().onHeadsetSelected();
                }
            });

            return headsetButtonLayout;
        }
    }

    /**
     * Implemented by the host activity, which is called after a row tap has updated
     * SelectedHeadset.
     */
    public interface OnHeadsetSelectedListener {

        public void onHeadsetSelected();
    }
}
