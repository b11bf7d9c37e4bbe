/*
 * State while an incoming call rings: off-hook moves to IncomingAnswered, idle to CallEnded, and
 * another ringing event keeps this state.
 */
package com.jalbebex.findmyheadset.diary.calls.state;

public class Ringing implements CallState {

    @Override
    public boolean isNotedInDiary() {
        return false;
    }

    @Override
    public CallState getNextStateOnOffHook() {
        return IncomingAnswered.get();
    }

    @Override
    public CallState getNextStateOnCallEnded() {
        return CallEnded.get();
    }

    /**
     * Dialling out while ringing returns null, so CallDiary logs it and stays in Ringing even
     * though the outgoing bean was stored.
     */
    @Override
    public CallState getNextStateOnNewOutgoing() {
        return null;
    }

    @Override
    public CallState getNextStateOnNewIncoming() {
        return this;
    }

    public static CallState get() {
        if (null == sInstance) {
            sInstance = new Ringing();
        }

        return sInstance;
    }

    private static CallState sInstance;
}
