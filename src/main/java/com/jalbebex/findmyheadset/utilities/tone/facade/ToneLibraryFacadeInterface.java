package com.jalbebex.findmyheadset.utilities.tone.facade;

import android.content.Context;

/**
 * An interface implemented by ToneLibraryFacade.
 */
public interface ToneLibraryFacadeInterface {
    /**
     * Open a connection to the headset
     * @param context the Context in which to operate, this value must not be null
     * @return true if the connection was opened successfully, false otherwise
     */
    boolean openConnectionToHeadset(Context context, boolean showConnectionEstablishingToasts);

    /**
     * Open a connection to the phone
     * @param context the Context in which to operate, this value must not be null
     */
    void openConnectionToPhone(Context context);

    /**
     * Close the open connection
     * @param context the Context in which to operate
     */
    void closeConnection(Context context);

    /**
     * Play the tone at the given index in a loop for the given duration
     */
    void playToneInLoopForDuration(int index, long duration, Context context);

    /**
     * Play the tone at the given index in a loop
     */
    void playToneInLoop(int index, Context context);

    /**
     * Get the type of the current audio stream
     */
    int getCurrentAudioStream(Context context);

    /**
     * Stop the looping playback
     */
    void stopLooping();

    /**
     * @return whether a tone is currently playing
     */
    boolean isPlaying();

    /**
     * Sets volume to the requested level.
     * @param context The context in which to operate, this value must not be null.
     * @param newVolumeLevel is the requested volume level.
     */
    void setVolume(Context context, int newVolumeLevel);

    /**
     * Takes no level. The maximum used is up to the implementation, unlike setVolume which
     * receives the requested level.
     */
    void setVolumeToMax(Context context);
}
