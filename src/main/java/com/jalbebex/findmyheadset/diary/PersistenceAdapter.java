package com.jalbebex.findmyheadset.diary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.jalbebex.findmyheadset.bluetooth.plugins.nativebluetooth.NativeBluetoothCommunicatorHandler;
import com.jalbebex.findmyheadset.bluetooth.plugins.xevent.XEventCommunicatorHandler;
import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;
import com.jalbebex.findmyheadset.utilities.general.DefaultValues;
import com.jalbebex.findmyheadset.utilities.preferences.PersistenceInterface;
import com.jalbebex.findmyheadset.utilities.preferences.PersistenceInterfaceFactory;
import com.jalbebex.findmyheadset.utilities.preferences.PersistenceKeys;

// This class is a wrapper for function calls to the preferences that hold
// the connected headset and its wearing status.
public class PersistenceAdapter{

    /**
     * The connected headset address is stored under LAST_CONNECTED_DEVICES_ADDRESS and its wearing
     * status under CURRENT_HEADSET_WEARING_STATUS.
     */
    private static final String TAG = LogUtilities.getGlobalTagPrefix() + "EventDiaryService - PersistenceAdapter";

    private Context mContext;

    private boolean mConnectedDeviceResponseReceived = false;
    private boolean mWearingStatusResponseReceived = false;

    public PersistenceAdapter(Context context){
        mContext = context;
    }

    /**
     * Blocks until notifyConnectedDeviceResponseReceived runs or the thread is interrupted; there is
     * no timeout. The flag is reset before the request, so an earlier reply cannot release this
     * wait. The request is sent while holding the monitor, and the notifier needs that monitor, so
     * a reply from another thread cannot slip in before wait(). A reply delivered synchronously on
     * this thread re-enters the lock, sets the flag, and the loop skips waiting.
     */
    public synchronized void waitForConnectedDeviceResponse(NativeBluetoothCommunicatorHandler nativeBluetoothCommunicatorHandler){
        mConnectedDeviceResponseReceived = false;
        nativeBluetoothCommunicatorHandler.getConnectedDeviceRequest();
        while(!mConnectedDeviceResponseReceived){
            try {
                // wait() releases the monitor so the synchronized notify method can run. The loop
                // also absorbs spurious wakeups.
                wait();
            } catch (InterruptedException e) {
                // An interrupt is logged and ends the wait, and is kept set for the caller.
                Log.w(TAG, "Interrupted while waiting on connected Bluetooth device info", e);
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void notifyConnectedDeviceResponseReceived(){
        mConnectedDeviceResponseReceived = true;
        notifyAll();
    }

    /**
     * Same protocol as waitForConnectedDeviceResponse, with its own flag and notifier.
     */
    public synchronized void waitForWearingStatusResponse(XEventCommunicatorHandler xEventCommunicatorHandler, BluetoothDevice connectedDevice){
        mWearingStatusResponseReceived = false;
        xEventCommunicatorHandler.getWearingStateRequest( connectedDevice );
        while(!mWearingStatusResponseReceived){
            try {
                wait();
            } catch (InterruptedException e) {
                Log.w(TAG, "Interrupted while waiting on wearing state for connected Bluetooth device", e);
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void notifyWearingStatusReceived(){
        mWearingStatusResponseReceived = true;
        notifyAll();
    }

    public BluetoothDevice getConnectedDeviceFromPersistence() {
        BluetoothDevice lastDevice = null;
        PersistenceInterface persistence = PersistenceInterfaceFactory.get();
        String deviceAddress = persistence.getString(mContext, PersistenceKeys.LAST_CONNECTED_DEVICES_ADDRESS, null);

        if (deviceAddress != null) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Builds a device object from the stored address; no live connection is checked.
            lastDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
        }

        return lastDevice;
    }

    public int getWearingStatusFromPersistence(){
        PersistenceInterface persistence = PersistenceInterfaceFactory.get();
        return persistence.getInt(mContext, PersistenceKeys.CURRENT_HEADSET_WEARING_STATUS, DefaultValues.CURRENT_HEADSET_WEARING_STATUS);
    }

    public boolean isThereADeviceConnected(){
        PersistenceInterface persistence = PersistenceInterfaceFactory.get();
        String deviceAddress = persistence.getString(mContext, PersistenceKeys.LAST_CONNECTED_DEVICES_ADDRESS, null);
        // True whenever an address is stored, even if the link has since dropped without a
        // disconnect event.
        return deviceAddress != null;
    }

    public void resetConnectedDeviceInfoInPersistence(Context context){
        PersistenceInterfaceFactory.get().remove(context, PersistenceKeys.LAST_CONNECTED_DEVICES_ADDRESS);
    }

    public void resetWearingStatusInPersistence(Context context){
        PersistenceInterfaceFactory.get().remove(context, PersistenceKeys.CURRENT_HEADSET_WEARING_STATUS);
    }

    public void putConnectedDeviceInfoIntoPersistence(BluetoothDevice device){
        // A null device is ignored, so the previously stored address stays.
        if(device != null) {
            PersistenceInterface persistence = PersistenceInterfaceFactory.get();
            persistence.putString(mContext, PersistenceKeys.LAST_CONNECTED_DEVICES_ADDRESS, device.getAddress());
        }
    }

    public void putWearingStatusIntoPersistence(int wearingStatus){
        PersistenceInterface persistence = PersistenceInterfaceFactory.get();
        persistence.putInt(mContext, PersistenceKeys.CURRENT_HEADSET_WEARING_STATUS, wearingStatus);
    }
}
