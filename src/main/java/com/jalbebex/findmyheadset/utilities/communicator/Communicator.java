/*
 * Dispatches intents to registered handlers by an origin string, and sends requests and responses
 * as service-start intents kept inside the app's own package. Handlers are added once and then get
 * every intent whose origin they accept, whether it comes through handleIntent or through the
 * receiver registered by startReceiver. onResume and onPause must come in pairs: the first
 * registers the receiver and then resumes the handlers, and the second pauses the handlers and
 * then unregisters the receiver. mContext is also used to start services, so the origin of a
 * response depends on which context built this Communicator.
 */
package com.jalbebex.findmyheadset.utilities.communicator;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.jalbebex.findmyheadset.location.LocationService;
import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Parent of a set of {@link CommunicatorHandler}s. Requests go to the service their
 * {@link Request#getRequestTargetServiceAction()} names; responses go to EventDiaryService as
 * {@link #TO_COMMUNICATOR_ACTION} intents, whose Communicator hands them on through
 * {@link #handleIntent(Intent)}. While its receiver runs, the headset's ACL and vendor-specific
 * broadcasts reach the handlers the same way, with the broadcast's action as origin.
 */
public class Communicator {
    private static final String TAG = LogUtilities.getGlobalTagPrefix() + Communicator.class.getSimpleName();

    public static final String TO_COMMUNICATOR_ACTION = "com.jalbebex.utils.communicator.TO_COMMUNICATOR";
    /**
     * Name under which a {@link #TO_COMMUNICATOR_ACTION} intent carries who sent it.
     */
    public static final String ORIGIN_EXTRA = "originExtra";
    /**
     * Company id category of the vendor-specific headset events that carry +XEVENT.
     */
    public static final String XEVENT_COMPANY_ID_CATEGORY = BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + ".85";

    private final Context mContext;
    /**
     * Dispatch follows insertion order. Nothing removes duplicates, so a handler added twice
     * receives every matching event twice.
     */
    private final List<CommunicatorHandler> mHandlers = new ArrayList<CommunicatorHandler>();
    /**
     * Null exactly while no receiver is registered, so repeated start or stop calls never register
     * twice or unregister an unknown receiver.
     */
    private BroadcastReceiver mReceiver;

    public Communicator(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addHandler(CommunicatorHandler handler) {
        mHandlers.add(handler);
        handler.addParentCommunicator(this);
    }

    public void request(Request request) {
        Intent intent = new Intent(request.getRequestTargetServiceAction());
        // Pins the implicit action to this app's package, so only the app's own service declaring
        // that action can be resolved.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(Request.REQUEST_EXTRA, request);
        mContext.startService(intent);
    }

    /**
     * The origin is the sending service's name, as the handlers of its responses expect it.
     */
    public void sendResponse(Response response) {
        Intent intent = new Intent(TO_COMMUNICATOR_ACTION);
        intent.setPackage(mContext.getPackageName());
        // A LocationService reports its SERVICE_NAME constant. Any other context reports its
        // class's simple name, for example "EventDiaryService" for a context of that class.
        intent.putExtra(ORIGIN_EXTRA, mContext instanceof LocationService
                ? LocationService.SERVICE_NAME : mContext.getClass().getSimpleName());
        intent.putExtra(Response.RESPONSE_EXTRA, response);
        mContext.startService(intent);
    }

    /**
     * A response goes to the handlers as itself; anything else as the intent, with the origin as
     * its action.
     */
    public void handleIntent(Intent intent) {
        // Intents from EventDiaryReceiver or sendResponse carry the origin extra. Broadcasts
        // caught by this object's own receiver do not, so their action, such as
        // ACTION_ACL_CONNECTED, becomes the origin.
        String origin = intent.hasExtra(ORIGIN_EXTRA) ? intent.getStringExtra(ORIGIN_EXTRA) : intent.getAction();
        // The intent is copied before setAction, so the caller's intent keeps its TO_COMMUNICATOR
        // action. A response is unwrapped from its serializable extra instead.
        Object arg = intent.hasExtra(Response.RESPONSE_EXTRA)
                ? intent.getSerializableExtra(Response.RESPONSE_EXTRA) : new Intent(intent).setAction(origin);
        Log.d(TAG, "handleIntent() origin: " + origin);
        for (CommunicatorHandler handler : mHandlers) {
            // Every handler that accepts the origin gets the same argument. When none does, the
            // intent is dropped silently.
            if (handler.isHandling(origin)) {
                handler.startHandler(arg);
            }
        }
    }

    public void startReceiver() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleIntent(intent);
                }
            };
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
            // An intent matches only if all of its categories are in the filter. ACL broadcasts
            // carry none and still match, while vendor events with any other company-id category
            // are rejected.
            filter.addCategory(XEVENT_COMPANY_ID_CATEGORY);
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    public void stopReceiver() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Events reach the handlers only between onResume and onPause.
     */
    public void onResume() {
        startReceiver();
        for (CommunicatorHandler handler : mHandlers) {
            handler.onResume();
        }
    }

    public void onPause() {
        for (CommunicatorHandler handler : mHandlers) {
            handler.onPause();
        }
        stopReceiver();
    }
}
