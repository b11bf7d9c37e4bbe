/*
 * Final state after the phone goes idle, and the state whose isNotedInDiary is true, which lets
 * CallDiary flush its pending call beans into the diary.
 */
package com.jalbebex.findmyheadset.diary.calls.state;

public class CallEnded implements CallState {

    @Override
    public boolean isNotedInDiary() {
        return true;
    }

    /**
     * Off-hook with no new call is rejected with null, so CallDiary logs it and keeps this state.
     */
    @Override
    public CallState getNextStateOnOffHook() {
        return null;
    }

    @Override
    public CallState getNextStateOnCallEnded() {
        return this;
    }

    @Override
    public CallState getNextStateOnNewOutgoing() {
        return Calling.get();
    }

    @Override
    public CallState getNextStateOnNewIncoming() {
        return Ringing.get();
    }

    public static CallState get() {
        if (null == sInstance) {
            sInstance = new CallEnded();

        }

        return sInstance;
    }

    private static CallState sInstance;
}
