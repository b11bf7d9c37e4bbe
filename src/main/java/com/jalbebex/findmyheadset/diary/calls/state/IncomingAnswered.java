/*
 * State after a ringing call is picked up: further off-hook events keep it, idle moves to
 * CallEnded, and any new incoming or outgoing call turns it into ConferenceCall.
 */
package com.jalbebex.findmyheadset.diary.calls.state;

public class IncomingAnswered implements CallState {

    @Override
    public boolean isNotedInDiary() {
        return false;
    }

    @Override
    public CallState getNextStateOnOffHook() {
        return this;
    }

    @Override
    public CallState getNextStateOnCallEnded() {
        return CallEnded.get();
    }

    @Override
    public CallState getNextStateOnNewOutgoing() {
        return ConferenceCall.get();
    }

    @Override
    public CallState getNextStateOnNewIncoming() {
        return ConferenceCall.get();
    }

    /**
     * Lazily created shared instance; CallDiary compares states by reference and by class.
     */
    public static CallState get() {
        if (null == sInstance) {
            sInstance = new IncomingAnswered();
        }

        return sInstance;
    }

    private static CallState sInstance;
}
