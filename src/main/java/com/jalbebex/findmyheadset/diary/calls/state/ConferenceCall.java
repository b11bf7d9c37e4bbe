/*
 * State entered when a second call starts while one is answered; it absorbs off-hook, incoming and
 * outgoing events by returning itself and leaves only on idle, to CallEnded.
 */
package com.jalbebex.findmyheadset.diary.calls.state;

public class ConferenceCall implements CallState {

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
        return this;
    }

    @Override
    public CallState getNextStateOnNewIncoming() {
        return this;
    }

    public static CallState get() {
        if (null == sInstance) {
            sInstance = new ConferenceCall();
        }

        return sInstance;
    }

    private static CallState sInstance;
}
