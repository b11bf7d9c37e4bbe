/*
 * State after an outgoing call is dialled: off-hook moves to OutgoingAnswered, idle to CallEnded,
 * and another outgoing dial keeps this state.
 */
package com.jalbebex.findmyheadset.diary.calls.state;

public class Calling implements CallState {

    @Override
    public boolean isNotedInDiary() {
        return false;
    }

    @Override
    public CallState getNextStateOnOffHook() {
        return OutgoingAnswered.get();
    }

    @Override
    public CallState getNextStateOnCallEnded() {
        return CallEnded.get();
    }

    @Override
    public CallState getNextStateOnNewOutgoing() {
        return this;
    }

    /**
     * Null makes CallDiary log the event and remain in Calling, although the incoming call's bean
     * has already been stored.
     */
    @Override
    public CallState getNextStateOnNewIncoming() {
        // Invalid attempt to change state
        return null;
    }

    public static CallState get() {
        if (null == sInstance) {
            sInstance = new Calling();
        }

        return sInstance;
    }

    private static CallState sInstance;
}
