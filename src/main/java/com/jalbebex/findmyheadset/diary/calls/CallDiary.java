package com.jalbebex.findmyheadset.diary.calls;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jalbebex.findmyheadset.diary.EventDiaryService;
import com.jalbebex.findmyheadset.diary.calls.beans.PhoneCallBean;
import com.jalbebex.findmyheadset.diary.calls.state.CallState;
import com.jalbebex.findmyheadset.diary.calls.state.Calling;
import com.jalbebex.findmyheadset.diary.calls.state.Ringing;
import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;

import java.util.HashSet;

/**
 * Contains the logic to initiate, hold and save the values for an outgoing or incoming phone call
 * as well as the logic to save the necessary data into the Event Diary DB
 */
public class CallDiary implements CallActionsListener {

    private static final String TAG = LogUtilities.getGlobalTagPrefix() + "CallDiary";

    @Override
    public void onIntentReceived(Context context, Intent intent) {
        String action = intent.getAction();

        Log.v(TAG, "New Call intent! Action: " + action);

        // Intents with a missing or blank action are ignored.
        if (action == null || action.trim().length() == 0) {
            return;
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The new state is read from TelephonyManager at the time the intent is handled, not
            // from the intent extras.
            int telephonyNewCallState = telephonyManager.getCallState();

            if (telephonyNewCallState == TelephonyManager.CALL_STATE_RINGING) {
                Log.v(TAG, "Telephony call state: RINGING");
                // The bean is added before the state check, so it is kept even when the current
                // state rejects the transition. A repeated RINGING for the same number adds
                // nothing, because the HashSet already holds an equal bean.
                addPhoneCallBean(intent, false);

                // Only RINGING or a new outgoing call can start the state machine. OFFHOOK and
                // IDLE with no state are logged and dropped.
                if (null == mCallState) {
                    mCallState = Ringing.get();
                } else {
                    CallState callState = mCallState.getNextStateOnNewIncoming();
                    doStateTransition(callState);
                }
            } else if (telephonyNewCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
                Log.v(TAG, "Telephony call state: OFF-HOOK");
                if (null == mCallState) {
                    Log.w(TAG, "Invalid attempt to enter starting state upon event CALL_STATE_OFFHOOK");
                } else {
                    CallState callState = mCallState.getNextStateOnOffHook();
                    doStateTransition(callState);
                }
            } else if (telephonyNewCallState == TelephonyManager.CALL_STATE_IDLE) {
                Log.v(TAG, "Telephony call state: IDLE");
                if (null == mCallState) {
                    Log.w(TAG, "Invalid attempt to enter starting state upon event CALL_STATE_IDLE");
                } else {
                    CallState callState = mCallState.getNextStateOnCallEnded();
                    doStateTransition(callState);
                }
            }
        } else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            // As with RINGING, the bean is stored even if the current state, such as Ringing,
            // rejects a new outgoing call.
            addPhoneCallBean(intent, true);

            if (null == mCallState) {
                mCallState = Calling.get();
            } else {
                CallState callState = mCallState.getNextStateOnNewOutgoing();
                doStateTransition(callState);
            }
        }
    }

    /**
     * Logic used to make the transition between the differents call states.
     *
     * @param newState The desired new call state
     */
    private void doStateTransition(CallState newState) {
        // Guards against a transition request before any starting state has been set.
        if (null == mCallState) {
            Log.w(TAG, "mCallState == null inside doStateTransition(). Exiting.");
            return;
        }

        // A null next state means the event is not allowed in the current state, which is kept.
        if (null == newState) {
            Log.w(TAG, "Invalid attempt to change state from " + mCallState.getClass().getSimpleName());
        } else if (mCallState != newState && !mCallState.getClass().equals(newState.getClass())) {
            Log.i(TAG, "Making the transition from " + mCallState.getClass().getSimpleName()
                    + " to " + newState.getClass().getSimpleName());

            mCallState = newState;
        } else {
            Log.d(TAG, "Staying in the same state on CALL_STATE_IDLE event. This state is: "
                    + mCallState.getClass().getSimpleName());
        }
    }

    /**
     * Flag that indicates whether it's time to store incoming/outgoing call events into the Event
     * Diary.
     *
     * @return true if it's time to insert into the Event Diary or false otherwise
     */
    public boolean arePhoneCallBeansReadyForInsertion() {
        // Of the states shown, only CallEnded returns true from isNotedInDiary. Beans are
        // therefore inserted only after the call has gone back to IDLE.
        boolean isReady = !mPhoneCallBeans.isEmpty() && mCallState != null && mCallState.isNotedInDiary();

        Log.v(TAG, "Phone call beans ready to be inserted? " + isReady);

        return isReady;
    }

    /**
     * Inserts the phone calls (incoming/outgoing) that have been stored so far into the Event
     * Diary DB and then clears them.
     *
     * @param eventDiaryService The service required for the persistence layer API support
     * @param connectedBluetoothDevice The Bluetooth device this call is coming/going through to
     * @param headsetWearingState  The headset wearing status stored with each call event
     */
    public void insertPhoneCallBeansIntoDiary(EventDiaryService eventDiaryService, BluetoothDevice connectedBluetoothDevice, int headsetWearingState) {
        for (PhoneCallBean phoneCallBean : mPhoneCallBeans) {
            Log.d(TAG, "Inserting into Event Diary phone call bean: " + phoneCallBean);

            eventDiaryService.insertPhoneCallBeanAsDiaryEvent(phoneCallBean,
                    connectedBluetoothDevice,
                    headsetWearingState);
        }

        // Clearing makes the next readiness check false, because the state stays CallEnded until a
        // new call arrives.
        mPhoneCallBeans.clear();
    }

    private void addPhoneCallBean(Intent intent, boolean isOutgoing) {
        PhoneCallBean phoneCallBean = new PhoneCallBean();
        String phoneNumber;
        String message;

        if (isOutgoing) {
            phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

            message = "Outgoing phone call to number: " + phoneNumber;
        } else {
            // Same key as TelephonyManager.EXTRA_INCOMING_NUMBER. The number is null when the
            // extra is absent, and the bean still stores it.
            phoneNumber = intent.getStringExtra("incoming_number");

            message = "Incoming phone call from number: " + phoneNumber;
        }

        phoneCallBean.setOutgoing(isOutgoing);
        phoneCallBean.setPhoneNumber(phoneNumber);

        mPhoneCallBeans.add(phoneCallBean);

        Log.i(TAG, message);
    }

    /**
     * Null until the first RINGING or outgoing call intent. No shown code sets it back to null.
     */
    private CallState mCallState;
    /**
     * Relies on PhoneCallBean equals and hashCode, so each direction and number pair is stored
     * once until the set is cleared.
     */
    private HashSet<PhoneCallBean> mPhoneCallBeans = new HashSet<>(4);
}
