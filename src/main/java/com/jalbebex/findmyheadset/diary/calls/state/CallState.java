/*
 * Each event method returns the next state, or null to reject the event so CallDiary stays put.
 */
package com.jalbebex.findmyheadset.diary.calls.state;

public interface CallState {

    boolean isNotedInDiary();

    CallState getNextStateOnOffHook();

    CallState getNextStateOnCallEnded();

    CallState getNextStateOnNewOutgoing();

    CallState getNextStateOnNewIncoming();
}
