/*
 * Sets up Robolectric's shadow Bluetooth adapter as the phone the app sees: enabled, with a
 * headset-profile proxy and a bonded set that pair() grows. connect() marks a device connected on
 * that proxy only. Constructing one also resets SelectedHeadset, so tests create it before
 * building the activity. The nested shadow keeps GPS status listeners in a list of its own.
 */
package com.jalbebex.findmyheadset;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.location.GpsStatus;
import android.location.LocationManager;

import com.jalbebex.findmyheadset.utilities.general.SelectedHeadset;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The host's part of a test: Robolectric's Bluetooth adapter and headset profile stand in for the
 * phone's, with the given paired headsets.
 */
public class TestPhone {
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public final BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
    /**
     * A LinkedHashSet keeps pairing order, and since BluetoothDevice compares by address, pairing
     * the same address twice keeps one entry.
     */
    private final Set<BluetoothDevice> mPaired = new LinkedHashSet<BluetoothDevice>();

    public TestPhone() {
        SelectedHeadset.reset();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        // Set again after every pair() below, so the adapter always holds the current set.
        shadowOf(adapter).setBondedDevices(mPaired);
    }

    /** Pairs a headset "name@address". */
    public BluetoothDevice pair(String nameAtAddress) {
        // Text without '@' makes parts[1] throw ArrayIndexOutOfBoundsException; a second '@' cuts
        // the address short.
        String[] parts = nameAtAddress.split("@");
        BluetoothDevice device = adapter.getRemoteDevice(parts[1]);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(parts[0]);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        mPaired.add(device);
        shadowOf(adapter).setBondedDevices(mPaired);
        return device;
    }

    public void connect(BluetoothDevice device) {
        shadowOf(headset).addConnectedDevice(device);
    }

    /**
     * LocationService registers a GPS status listener, which Robolectric refuses above API 30; the
     * phone the app was written for takes it, and removes it again.
     */
    @Implements(LocationManager.class)
    public static class GpsStatusLocationManager extends ShadowLocationManager {
        /**
         * Kept per shadow instance; getGpsStatusListeners returns this live list, not a copy.
         */
        private final List<GpsStatus.Listener> mGpsStatusListeners = new ArrayList<GpsStatus.Listener>();

        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            mGpsStatusListeners.add(listener);
            return true;
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
            mGpsStatusListeners.remove(listener);
        }

        @Override
        public List<GpsStatus.Listener> getGpsStatusListeners() {
            return mGpsStatusListeners;
        }
    }
}
