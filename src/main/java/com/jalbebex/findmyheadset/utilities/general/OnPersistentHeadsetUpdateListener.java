/*
 * Callbacks a screen implements to learn how a persistent headset bar update ended.
 */
package com.jalbebex.findmyheadset.utilities.general;

public interface OnPersistentHeadsetUpdateListener {
    void onNoPairedHeadset();
    void onMultipleHeadsetsPairedButNoneConnected();
    void onPersistentHeadsetUpdateHandled();
}
