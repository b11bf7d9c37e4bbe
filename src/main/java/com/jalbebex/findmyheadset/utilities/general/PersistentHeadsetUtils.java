/*
 * Refreshes the persistent headset bar of the given activity from the connected device and the
 * paired set, and keeps the SelectedHeadset choice in step with them. The selection is first
 * cleared if it is no longer paired, then one of five cases sets the bar text, the connection icon
 * and its visibility; in two cases the listener is notified instead of a device being chosen.
 * isSelectedAmongstPairedDevices supplies the membership check. When the activity has no bar in
 * its layout, only a log line is written.
 */
package com.jalbebex.findmyheadset.utilities.general;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;
import com.jalbebex.findmyheadset.utilities.gui.TextFilter;

import java.util.Set;

public class PersistentHeadsetUtils {
    private static final String TAG = LogUtilities.getGlobalTagPrefix() + "PersistentHeadsetUtils";

    public static void handlePersistentHeadsetUpdate(
            final MainFragmentActivity activity,
            final OnPersistentHeadsetUpdateListener onPersistentHeadsetListener,
            final BluetoothDevice connectedDevice,
            final Set<BluetoothDevice> pairedDevices) {

        Log.v(TAG, "Entering handlePersistentHeadsetUpdate() for activity: " + activity);
        // A null paired set counts as zero paired devices, so later branches touch the set only
        // when it holds entries.
        final int numberOfPaired = pairedDevices == null ? 0 : pairedDevices.size();

        // The space after the prefix separates it from the device name or the none text appended
        // below.
        final String selectedHeadsetPrefix = activity.getString(R.string.selectedHeadsetPrefix) + " ";
        final ViewGroup persistentHeadsetInfoLayout = (ViewGroup) activity.findViewById(R.id.persistent_headset_detail_bar);
        // Screens without the bar skip the whole update, including the selection reset and
        // listener callbacks.
        if(persistentHeadsetInfoLayout != null) {
            Log.d(TAG, "Found persistent headset bar layout view: " + persistentHeadsetInfoLayout + " | activity: " + activity);
            final TextView persistentHeadsetName = (TextView) persistentHeadsetInfoLayout.findViewById(R.id.persistentHeadsetInfo_headsetName);
            final ImageView persistentHeadsetConnectionStatus = (ImageView) persistentHeadsetInfoLayout.findViewById(R.id.persistentHeadsetInfo_headsetConnectedBadge);
            Log.d(TAG, "Found GUI elements: " + persistentHeadsetName + ", " + persistentHeadsetConnectionStatus + " | activity: " + activity);
            boolean isAnyConnected = false;
            int visibility = View.VISIBLE;

            // Example: with zero paired devices and a connected device X, the selection is reset
            // here, and if that leaves none, the connected branch below selects X.
            if (numberOfPaired == 0 || !isSelectedAmongstPairedDevices(pairedDevices, activity)) {
                SelectedHeadset.reset();
            }

            boolean isThereSelectedHeadset = !SelectedHeadset.isNull();
            Log.i(TAG, "is there a selected headset ? " + isThereSelectedHeadset + " | activity: " + activity);

            // First case: a still-valid selection is shown, with the connected icon only if it
            // matches the connected device.
            if (isThereSelectedHeadset) {
                BluetoothDevice selectedDevice = SelectedHeadset.getOrRelaunch(activity);
                isAnyConnected = JalbebexDeviceResolver.isEqualToConnectedDevice(
                        selectedDevice, connectedDevice);
                String persistentHeadsetText
                        = selectedHeadsetPrefix
                        + TextFilter.ellipsize(JalbebexDeviceResolver.getFullName(selectedDevice));
                persistentHeadsetName.setText(persistentHeadsetText);
                Log.i(TAG, "There is a selected headset: [connected? " + isAnyConnected +
                        ", set name: " + persistentHeadsetName.getText() +
                        ", to String: " + selectedDevice + "]");
            }
            else if (connectedDevice != null) {
                SelectedHeadset.set(connectedDevice);
                // Removing the start time keeps a finding run recorded for an earlier selection
                // from carrying over to the newly chosen device.
                HeadsetFindingTimePersistence.resetFindingStartTime(activity);
                isAnyConnected = true;
                String persistentHeadsetText
                        = selectedHeadsetPrefix
                        + TextFilter.ellipsize(JalbebexDeviceResolver.getFullName(connectedDevice));
                persistentHeadsetName.setText(persistentHeadsetText);
                Log.i(TAG, "There is a connected headset: [set name: "
                        + persistentHeadsetName.getText()
                        + ", to String: "
                        + connectedDevice + "]");
            }
            else if (numberOfPaired == 0) {
                isAnyConnected = false;
                visibility = View.INVISIBLE;
                String persistentHeadsetText
                        = selectedHeadsetPrefix + activity.getString(R.string.none);
                persistentHeadsetName.setText(persistentHeadsetText);
                Log.d(TAG, "There are none paired headsets: [set text: "
                        + persistentHeadsetName.getText() + "]");
                onPersistentHeadsetListener.onNoPairedHeadset();
                Log.d(TAG, "Called onNoPairedHeadset() of the listener | activity: " + activity);
            }
            else if (numberOfPaired == 1) {
                isAnyConnected = false;
                // The single element is taken with iterator().next() because a Set has no index.
                final BluetoothDevice pairedDevice = pairedDevices.iterator().next();
                SelectedHeadset.set(pairedDevice);
                HeadsetFindingTimePersistence.resetFindingStartTime(activity);
                String persistentHeadsetText
                        = selectedHeadsetPrefix
                        + TextFilter.ellipsize(JalbebexDeviceResolver.getFullName(pairedDevice));
                persistentHeadsetName.setText(persistentHeadsetText);
                Log.i(TAG, "There is no connected and one paired headset: [set name: "
                        + persistentHeadsetName.getText()
                        + ", to String: "
                        + pairedDevice + "]");
            }
            else {
                // Several paired, none connected and none selected: the choice is left to the
                // listener and the icon is hidden.
                String persistentHeadsetText
                        = selectedHeadsetPrefix + activity.getString(R.string.none);
                persistentHeadsetName.setText(persistentHeadsetText);
                visibility = View.INVISIBLE;
                Log.d(TAG, "There is no connected and multiple paired headsets: [set text: "
                        + persistentHeadsetName.getText() + "]");
                onPersistentHeadsetListener.onMultipleHeadsetsPairedButNoneConnected();
                Log.d(TAG, "Called onMultipleHeadsetsPairedButNoneConnected() of the listener | activity: " + activity);
            }
            // Icon and visibility are applied here after every case; INVISIBLE keeps the icon's
            // space in the layout, unlike GONE.
            int connectionIconResId = isAnyConnected
                    ? R.drawable.icon_headset_connected
                    : R.drawable.icon_headset_disconnected;
            Log.d(TAG, "isConnected? " + isAnyConnected);
            persistentHeadsetConnectionStatus.setImageResource(connectionIconResId);
            persistentHeadsetConnectionStatus.setVisibility(visibility);
            Log.i(TAG, "Set the visibility of the connection icon: " + visibility +
                    " | (VISIBLE = 0, INVISIBLE = 4, GONE = 8)");

            Log.i(TAG, "The visibility of the headset bar text: "
                    + persistentHeadsetName.getVisibility() +
                    " | (VISIBLE = 0, INVISIBLE = 4, GONE = 8)");

            Log.v(TAG, "Exiting handlePersistentHeadsetUpdate() for activity: " + activity);
        }
        else {
            Log.d(TAG, "Screen without persistent headset bar, did not find persistent headset bar layout view for the current activity: " + activity);
        }
    }

    private static boolean isSelectedAmongstPairedDevices(Set<BluetoothDevice> pairedDevices, Context context) {
        // The short-circuit order reaches getOrRelaunch only when a selection exists and the set
        // is non-null; membership relies on BluetoothDevice equality.
        return SelectedHeadset.isThereASelectedHeadset()
                && pairedDevices != null
                && pairedDevices.contains(SelectedHeadset.getOrRelaunch(context));
    }
}
