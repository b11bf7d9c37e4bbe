/*
 * Collects the bonded-device set and the connected device from Bluetooth responses and events, and
 * refreshes the persistent headset bar once both responses have arrived since the last onResume.
 * onResume clears both received flags and sends both requests; each response or connect/disconnect
 * event updates its field and calls onPersistentHeadsetUpdate, which hands the data to
 * PersistentHeadsetUtils with this object as listener. The listener callbacks it receives are
 * forwarded to the MainFragmentActivity.
 */
package com.jalbebex.findmyheadset.utilities.communicator;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.bluetooth.plugins.nativebluetooth.NativeBluetoothCommunicatorHandler;
import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;
import com.jalbebex.findmyheadset.utilities.general.OnPersistentHeadsetUpdateListener;
import com.jalbebex.findmyheadset.utilities.general.PersistentHeadsetUtils;

import java.util.Iterator;
import java.util.Set;

/**
 * Extends the {@link NativeBluetoothCommunicatorHandler}, tracks the bonded and connected
 * devices and forwards persistent headset updates to the {@link MainFragmentActivity}.
 */
public class CommunicatorHelper extends NativeBluetoothCommunicatorHandler
    implements OnPersistentHeadsetUpdateListener {  
  
  private final static String TAG = LogUtilities.getGlobalTagPrefix() + CommunicatorHelper.class.getSimpleName();
  
//  State fields :
  private boolean mReceivedBondedDevicesResponse;
  /**
   * Set to true by the matching response and cleared on each onResume; together with the bonded
   * flag it gates every refresh.
   */
  private boolean mReceivedConnectedDeviceResponse;
  /**
   * Reset to false at the start of each update pass and set to true only in
   * onMultipleHeadsetsPairedButNoneConnected, so it describes the latest pass.
   */
  private boolean mUserHasToSelectBetweenMultiplePairedHeadsets;
  
  // Slots for the data that the callback methods from the superclass provide us.
  // The getters for those fields in this class just propagate the value:
  private Set<BluetoothDevice> mBondedDevices;
  private BluetoothDevice mConnectedDevice;
  
  /**
   * Never null: the constructor rejects a null activity.
   */
  private MainFragmentActivity mActivity;

  
  public CommunicatorHelper(MainFragmentActivity activity) {
    if (activity == null) {
      throw new IllegalArgumentException("Passes activity argument cannot be null.");
    }
    Log.d(TAG, "Constructor. Created for Activity " + activity);
    mActivity = activity;
  }

  /**
   * The flag is cleared first so that, if handlePersistentHeadsetUpdate calls
   * onMultipleHeadsetsPairedButNoneConnected, the value logged in onPersistentHeadsetUpdateHandled
   * reflects this pass.
   */
  protected void onPersistentHeadsetUpdate() {
    // TODO This method may get called several times.
    
    // Check if we have all required info upon entry:
    mUserHasToSelectBetweenMultiplePairedHeadsets = false;
    boolean areBothResponsesReceived = mReceivedBondedDevicesResponse
        && mReceivedConnectedDeviceResponse;
    if (areBothResponsesReceived) {
      Log.i(TAG, "Received info on both connected and paired devices. "
          +  "Refreshing the persistent headset bar for Activity " + mActivity);

      // At this point in time the required info is present. Right now we should update the
      // headset bar visuals.
      PersistentHeadsetUtils.handlePersistentHeadsetUpdate(mActivity, this, mConnectedDevice,
        mBondedDevices);
      
      onPersistentHeadsetUpdateHandled();

    } else {
      // For example, after onResume when only the bonded-devices response has arrived so far.
      Log.w(TAG, "onPersistentHeadsetUpdate() - We still haven't received info"
          + " on both connected and paired devices.");      
    }
  }
   
  @Override
  public void onGetAllBondedDevicesResponse(Set<BluetoothDevice> bondedDevices, int responseId) {
    Log.d(TAG, "onGetAllBondedDevicesResponse()");
    // The flag is set before onPersistentHeadsetUpdate so the gate there sees this response.
    mReceivedBondedDevicesResponse = true;
    mBondedDevices = bondedDevices;
    onPersistentHeadsetUpdate();
  }
  
  @Override
  public void onGetConnectedDeviceResponse(BluetoothDevice connectedDevice, int responseId) {
    Log.d(TAG, "onGetConnectedDeviceResponse() " + connectedDevice);
    // Same order as for bonded devices; a null connectedDevice is stored as "nothing connected".
    mReceivedConnectedDeviceResponse = true;
    mConnectedDevice = connectedDevice;
    onPersistentHeadsetUpdate();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    Log.d(TAG, "onResume(). Sending requests to BluetoothManagerService.");
    // Clearing both flags before sending the requests makes the next refresh wait for fresh
    // answers to both.
    mReceivedBondedDevicesResponse = false;
    mReceivedConnectedDeviceResponse = false;    
    this.getAllBondedDevicesRequest();
    this.getConnectedDeviceRequest();
  }
  
  @Override
  public void onPause() {
    super.onPause();
    Log.d(TAG, "onPause().");
  }

  @Override
  public void onDeviceConnectedEvent(BluetoothDevice bluetoothDevice) {
    Log.d(TAG, "onDeviceConnectedEvent() " + bluetoothDevice);
    // Events update the field but set no received flag, so before both responses arrive they
    // change the stored device without refreshing the bar.
    mConnectedDevice = bluetoothDevice;
    onPersistentHeadsetUpdate();
  }
  
  @Override
  public void onDeviceDisconnectedEvent(BluetoothDevice bluetoothDevice) {
    Log.d(TAG, "onDeviceDisconnectedEvent() " + bluetoothDevice);
    // Storing null makes isDeviceConnected return false.
    mConnectedDevice = null;
    onPersistentHeadsetUpdate();
  }
  
  
  
  ////////////////////////////////////////////
  //  GETTERS:
  ////////////////////////////////////////////
  
  public boolean isDeviceConnected() {
    return mConnectedDevice != null;
  }
  
  public int getBondedDevicesCount() {
    // Before any bonded-devices response the set is null and the count is 0.
    return mBondedDevices == null ? 0 : mBondedDevices.size();
  }
  
  public BluetoothDevice getBondedDeviceByIndex(int index) {
    BluetoothDevice bluetoothDevice = null;
    
    if(mBondedDevices != null) {
      Iterator<BluetoothDevice> iter = mBondedDevices.iterator();
      
      // Walks the set's iteration order, skipping index elements; an index at or past the size
      // makes iter.next() throw NoSuchElementException, and a negative index returns the first
      // element. The result is null only when no set is stored.
      for(int i=0; i<index; i++) {
        iter.next();
      }
      
      bluetoothDevice = iter.next();
    }
    
    return bluetoothDevice;
  }

  public BluetoothDevice getConnectedDevice() {
    return mConnectedDevice;
  }

  public Set<BluetoothDevice> getBondedDevices() {
    return mBondedDevices;
  }

  /**
   * Replaces the set without setting the received flag or triggering a refresh.
   */
  public void setBondedDevices(Set<BluetoothDevice> bondedDevices) {
    mBondedDevices = bondedDevices;
  }

  
  
  ////////////////////////////////////////////
  //  Calls forwarded to the MainFragmentActivity
  ////////////////////////////////////////////
  
  @Override
  public void onNoPairedHeadset() {
    mActivity.onNoPairedHeadset();
  }

  @Override
  public void onPersistentHeadsetUpdateHandled() {
    Log.v(TAG, "Entering onPersistentHeadsetUpdateHandled()...");    
    Log.d(TAG, "User has to select between multiple paired headsets? "
        + mUserHasToSelectBetweenMultiplePairedHeadsets);
    mActivity.onPersistentHeadsetUpdateHandled();
  }
  
  @Override
  public void onMultipleHeadsetsPairedButNoneConnected() {
    // The flag is set before forwarding, so the activity can already read true from
    // userHasToSelectBetweenMultiplePairedHeadsets.
    mUserHasToSelectBetweenMultiplePairedHeadsets = true;
    mActivity.onMultipleHeadsetsPairedButNoneConnected();
  }

  public boolean userHasToSelectBetweenMultiplePairedHeadsets() {
    return mUserHasToSelectBetweenMultiplePairedHeadsets;
  }
}
