/*
 * Plays one byte waveform at a time through a static-mode AudioTrack at 8000 Hz, 16-bit mono.
 * playSound first releases any current track, creates a new one sized exactly to the waveform on
 * the stream the facade reports, writes all bytes, and when a listener is given sets a marker
 * shortly before the end so the listener can restart playback, which is how ToneLooper loops.
 * stopSound stops and releases the track and clears the field; all three public methods are
 * synchronized on the player, so a stop from a timer thread cannot interleave with a restart.
 */
package com.jalbebex.findmyheadset.utilities.tone;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;
import com.jalbebex.findmyheadset.utilities.tone.facade.ToneLibraryFacadeFactory;

public class TonePlayer implements TonePlayerInterface {

	/**
	 * Frames cut from the end when placing the marker; at 8000 Hz, 1024 frames is 128 ms before
	 * the tone ends.
	 */
	private static final int FRAME_FUDGE_FACTOR = 1024;
	private static final String TAG = LogUtilities.getGlobalTagPrefix() + TonePlayer.class.getSimpleName();
	private AudioTrack mAudioTrack;
	
	@Override
	public synchronized void playSound(byte[] generatedWave, AudioTrack.OnPlaybackPositionUpdateListener onPlaybackPositionUpdateListener, Context context) {
		Log.i(TAG, "Entering playSound() - stopping and playing sound again. Thread: " + Thread.currentThread().getName());
		
		// first, stop playback:
		stopSound();
		
		// then start a new playback:
		int streamType = ToneLibraryFacadeFactory.getInstance().getCurrentAudioStream(context);
		int sampleRateInHz = ToneConstants.SAMPLE_RATE;
		int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		// Static mode needs the whole waveform in the buffer; a 4 s tone of 32000 16-bit samples
		// is 64000 bytes.
		int bufferSizeInBytes = generatedWave.length;
		
		mAudioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, AudioTrack.MODE_STATIC);
		logAudioTrackState("Created new AudioTrack.");
		 
		// We limited bufferSizeInBytes == generatedWave.length previously to this, so here it should write the entire content:
		int writingResult = mAudioTrack.write(generatedWave, 0, generatedWave.length);
		Log.d(TAG, "AudioTrack.write() result: " + writingResult + " - " + "(ERROR_BAD_VALUE = -2, ERROR_INVALID_OPERATION = -3)");
		logAudioTrackState("Called AudioTrack.write().");
		
		if (onPlaybackPositionUpdateListener != null) {
			mAudioTrack.setPlaybackPositionUpdateListener(onPlaybackPositionUpdateListener);
			
			// Notifications come every 8000 frames, once per second, and ToneLooper ignores them;
			// for a 64000-byte tone the marker set below sits at frame 32000 - 1024 = 30976.
			int positionNotificationPeriodResult = mAudioTrack.setPositionNotificationPeriod(ToneConstants.SAMPLE_RATE);
			// marker shortly before the last frame (two bytes per 16-bit mono frame):
			int notificationMarkerPositionResult = mAudioTrack.setNotificationMarkerPosition(generatedWave.length / 2 - FRAME_FUDGE_FACTOR);
			
			Log.d(TAG, "positionNotificationPeriodResult: " + positionNotificationPeriodResult + " - " + "(SUCCESS = 0, ERROR_BAD_VALUE = -2, ERROR_INVALID_OPERATION = -3)");
			Log.d(TAG, "notificationMarkerPositionResult: " + notificationMarkerPositionResult + " - " + "(SUCCESS = 0, ERROR_BAD_VALUE = -2, ERROR_INVALID_OPERATION = -3)");
		}
		
		// A track that failed to initialize is kept but not played; the next stopSound releases
		// it.
		if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			Log.i(TAG, "State " + "initialized" + "! Now calling AudioTrack.play(). Thread: " + Thread.currentThread().getName());
			
			// The exception is not rethrown, we just fail gracefully.
			try {
				mAudioTrack.play();
			} catch (IllegalStateException e) {
				Log.w(TAG, "Tried playing sound but got an IllegalStateException. Not raising exception, simply there won't be any sound.", e);
			}
			
		}
		else
			Log.w(TAG, "State other than " + "initialized" + "! Will not play.");
		
		logAudioTrackState("End of playSound() function.");
	}

	@Override
	public synchronized void stopSound() {
		Log.i(TAG, "Entering stopSound() + Thread: " + Thread.currentThread().getName());

		
		// After release the field is nulled, so isPlaying turns false and playSound builds a fresh
		// track. A track that failed to initialize cannot be stopped but is released too.
		if (mAudioTrack != null) {
			try {
				// stop() on an uninitialized track throws, so it is skipped, while release below
				// still runs.
				if (mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED)
					mAudioTrack.stop();
			} catch (IllegalStateException e) {
				Log.w(TAG, "Tried stopping sound but got an IllegalStateException. We won't raise an exception, we're releasing the resources. Thread: " + Thread.currentThread().getName(), e);
			}
			
			Log.i(TAG, "After stopping - releasing. Thread: " + Thread.currentThread().getName());
			mAudioTrack.release();
			mAudioTrack = null; // so we re-create it next time
		}
	}
	
	@Override
	public synchronized boolean isPlaying() {
		// False whenever no track exists, including right after stopSound.
		return mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
	}
	
	private void logAudioTrackState() {
		logAudioTrackState(null);
	}
	private void logAudioTrackState(String introMessage) {
		if (mAudioTrack != null) {
			// The intro is prefixed with a dash separator only when one is given.
			String message = introMessage == null ? "" : introMessage + " - ";
			Log.v(TAG, message  + "The AudioTrack state: " + mAudioTrack.getState() + " - " + "(INITIALIZED = 1, NO_STATIC_DATA = 2, UNINITIALIZED = 0)");
			Log.v(TAG, message + "The AudioTrack play-state: " + mAudioTrack.getPlayState() + " - " + "(PLAYING = 3, PAUSED = 2, STOPPED = 1)");
		}
	}
	
}
