/*
 * The names XEventCommunicatorHandler can parse; it acts on BATTERY, DON and DOFF and ignores
 * USER_AGENT.
 */
package com.jalbebex.findmyheadset.bluetooth.plugins.xevent.utilities;

/**
 * The +XEVENT events the app reads, named as the headset sends them with '-' turned to '_'
 * (USER-AGENT is USER_AGENT). DON and DOFF tell that the headset was put on and taken off.
 */
public enum XEventType {
    BATTERY,
    USER_AGENT,
    DON,
    DOFF
}
