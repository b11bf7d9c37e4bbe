/*
 * Declares playback of a raw waveform with an optional position listener, plus stop and a playing
 * check.
 */
package com.jalbebex.findmyheadset.utilities.tone;

import android.content.Context;
import android.media.AudioTrack;

public interface TonePlayerInterface {

	void playSound(byte[] generatedWave, AudioTrack.OnPlaybackPositionUpdateListener positionUpdateListener, Context context);

	void stopSound();
	boolean isPlaying();

}
