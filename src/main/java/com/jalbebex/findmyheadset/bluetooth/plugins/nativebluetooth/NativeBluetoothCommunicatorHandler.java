/*
 * Answers Bluetooth queries and connect calls through the platform API and turns ACL connect /
 * disconnect broadcasts into event callbacks. addParentCommunicator must run first: it stores the
 * Communicator and opens the headset and A2DP proxies. Until both proxies are answered, requests
 * that need them wait in mPendingRequests, and onProxyAnswered runs them. A shared counter numbers
 * all requests. Subclasses override the on...Response and on...Event methods to receive results.
 */
package com.jalbebex.findmyheadset.bluetooth.plugins.nativebluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.util.Log;

import com.jalbebex.findmyheadset.utilities.communicator.Communicator;
import com.jalbebex.findmyheadset.utilities.communicator.CommunicatorHandler;
import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The platform-Bluetooth plugin. Bonded devices come from the adapter, the connected headset and
 * connecting from the headset (HFP) and A2DP profile proxies, and connect / disconnect events from
 * the ACL broadcasts its parent Communicator receives. Requests are answered on the calling thread,
 * or, while the profile proxies are still connecting, on the thread that reports them (the main
 * thread). The callbacks only log unless a subclass overrides them.
 */
public class NativeBluetoothCommunicatorHandler implements CommunicatorHandler {
    private static final String TAG = LogUtilities.getGlobalTagPrefix() + NativeBluetoothCommunicatorHandler.class.getSimpleName();

    /**
     * Shared by all instances and changed only inside the synchronized nextRequestId, so ids are
     * unique across handlers; the first id is 1.
     */
    private static int sLastRequestId;

    private Communicator mCommunicator;
    /**
     * Volatile because the listener writes the proxies on the thread that reports them, while
     * requests may read them on another thread. Both fields become null again when their service
     * disconnects.
     */
    private volatile BluetoothHeadset mBluetoothHeadset;
    private volatile BluetoothA2dp mBluetoothA2dp;
    /**
     * Profile proxies asked for and not answered yet; requests wait in mPendingRequests until 0.
     */
    private int mAwaitedProxies;
    /**
     * Also serves as the lock for mAwaitedProxies. Queued requests are copied out and run after
     * the lock is released, so callbacks never run while the lock is held.
     */
    private final List<Runnable> mPendingRequests = new ArrayList<Runnable>();

    @Override
    public boolean isHandling(String origin) {
        return BluetoothDevice.ACTION_ACL_CONNECTED.equals(origin)
                || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(origin);
    }

    @Override
    public void startHandler(Object arg) {
        // Anything but an Intent, or an Intent with another action, is ignored. A missing device
        // extra is passed on as null.
        if (arg instanceof Intent) {
            Intent intent = (Intent) arg;
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                onDeviceConnectedEvent(device);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                onDeviceDisconnectedEvent(device);
            }
        }
    }

    /**
     * Asks the adapter for the headset and A2DP proxies; a profile it cannot serve counts as
     * answered, without a proxy.
     */
    @Override
    public void addParentCommunicator(Communicator communicator) {
        mCommunicator = communicator;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // One listener serves both profiles: any profile other than HEADSET is taken as A2DP,
        // which holds because only those two are requested.
        BluetoothProfile.ServiceListener listener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset = (BluetoothHeadset) proxy;
                } else {
                    mBluetoothA2dp = (BluetoothA2dp) proxy;
                }
                onProxyAnswered();
            }

            @Override
            public void onServiceDisconnected(int profile) {
                if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset = null;
                } else {
                    mBluetoothA2dp = null;
                }
            }
        };
        // Set before either getProfileProxy call, because the listener may answer at any time
        // after a call and must find the count already in place.
        synchronized (mPendingRequests) {
            mAwaitedProxies = 2;
        }
        // getProfileProxy returns false when the profile cannot be served. No callback will come
        // in that case, so the answer is counted here instead.
        if (!adapter.getProfileProxy(mCommunicator.getContext(), listener, BluetoothProfile.HEADSET)) {
            onProxyAnswered();
        }
        if (!adapter.getProfileProxy(mCommunicator.getContext(), listener, BluetoothProfile.A2DP)) {
            onProxyAnswered();
        }
    }

    private void onProxyAnswered() {
        List<Runnable> requests;
        synchronized (mPendingRequests) {
            // Example: as both proxies arrive the count goes 2, 1, 0, and the second answer
            // releases the queue. A later reconnect drives the count below zero, which still
            // counts as answered.
            if (--mAwaitedProxies > 0) {
                return;
            }
            requests = new ArrayList<Runnable>(mPendingRequests);
            mPendingRequests.clear();
        }
        // Requests run in the order they were queued.
        for (Runnable request : requests) {
            request.run();
        }
    }

    private void runWhenProxiesAnswered(Runnable request) {
        synchronized (mPendingRequests) {
            // A request made before addParentCommunicator finds the count at 0 and runs at once
            // with null proxies, so it answers null or false.
            if (mAwaitedProxies > 0) {
                mPendingRequests.add(request);
                return;
            }
        }
        // Runs outside the lock.
        request.run();
    }

    private static synchronized int nextRequestId() {
        return ++sLastRequestId;
    }

    private boolean isConnected(BluetoothProfile proxy, BluetoothDevice device) {
        // A missing proxy counts as not connected.
        return proxy != null && proxy.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    ////////////////////////////////////////////
    //  Requests
    ////////////////////////////////////////////

    public int getAllBondedDevicesRequest() {
        int requestId = nextRequestId();
        // Needs no proxy, so it answers at once: the response callback runs before the id is
        // returned.
        onGetAllBondedDevicesResponse(BluetoothAdapter.getDefaultAdapter().getBondedDevices(), requestId);
        return requestId;
    }

    /**
     * Answers with a device the headset profile has connected, else one A2DP has, else null.
     */
    public int getConnectedDeviceRequest() {
        final int requestId = nextRequestId();
        runWhenProxiesAnswered(new Runnable() {
            @Override
            public void run() {
                BluetoothDevice connectedDevice = null;
                // The array reads both volatile fields once. The connectedDevice == null test
                // keeps the first hit, and only element 0 of each list is used.
                for (BluetoothProfile proxy : new BluetoothProfile[] {mBluetoothHeadset, mBluetoothA2dp}) {
                    List<BluetoothDevice> devices = proxy == null ? null : proxy.getConnectedDevices();
                    if (connectedDevice == null && devices != null && !devices.isEmpty()) {
                        connectedDevice = devices.get(0);
                    }
                }
                onGetConnectedDeviceResponse(connectedDevice, requestId);
            }
        });
        return requestId;
    }

    public int getConnectionStateRequest(final BluetoothDevice device) {
        final int requestId = nextRequestId();
        runWhenProxiesAnswered(new Runnable() {
            @Override
            public void run() {
                onGetConnectionStateResponse(device,
                        isConnected(mBluetoothHeadset, device) || isConnected(mBluetoothA2dp, device), requestId);
            }
        });
        return requestId;
    }

    /**
     * Connects the headset profile; success shows as an ACL-connected event.
     */
    public int connectToDeviceRequest(final BluetoothDevice device) {
        final int requestId = nextRequestId();
        runWhenProxiesAnswered(new Runnable() {
            @Override
            public void run() {
                // Copied to a local so the null check and the connect call use the same proxy,
                // even if the service disconnects in between.
                BluetoothHeadset headset = mBluetoothHeadset;
                // Only the log records whether the connect started; this request has no response
                // callback.
                Log.d(TAG, "connectToDeviceRequest() " + device + " started: " + (headset != null && headset.connect(device)));
            }
        });
        return requestId;
    }

    public int connectA2dpRequest(final BluetoothDevice device) {
        final int requestId = nextRequestId();
        runWhenProxiesAnswered(new Runnable() {
            @Override
            public void run() {
                // Same local copy as in connectToDeviceRequest; the outcome is only logged.
                BluetoothA2dp a2dp = mBluetoothA2dp;
                Log.d(TAG, "connectA2dpRequest() " + device + " started: " + (a2dp != null && a2dp.connect(device)));
            }
        });
        return requestId;
    }

    ////////////////////////////////////////////
    //  Responses and events
    ////////////////////////////////////////////

    public void onGetAllBondedDevicesResponse(Set<BluetoothDevice> bondedDevices, int responseId) {
        Log.d(TAG, "onGetAllBondedDevicesResponse() not overridden: " + bondedDevices);
    }

    public void onGetConnectedDeviceResponse(BluetoothDevice connectedDevice, int responseId) {
        Log.d(TAG, "onGetConnectedDeviceResponse() not overridden: " + connectedDevice);
    }

    public void onGetConnectionStateResponse(BluetoothDevice device, Boolean connectionState, int responseId) {
        Log.d(TAG, "onGetConnectionStateResponse() not overridden: " + device + " " + connectionState);
    }

    public void onDeviceConnectedEvent(BluetoothDevice device) {
        Log.d(TAG, "onDeviceConnectedEvent() not overridden: " + device);
    }

    public void onDeviceDisconnectedEvent(BluetoothDevice device) {
        Log.d(TAG, "onDeviceDisconnectedEvent() not overridden: " + device);
    }
}
