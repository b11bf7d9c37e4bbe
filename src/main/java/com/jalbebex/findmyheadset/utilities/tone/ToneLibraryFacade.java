/*
 * Gives one entry point over the audio routing helper, the looper and the shared tone player, and
 * tracks whether output goes to the headset. That flag, set by the open calls and cleared by
 * closeConnection, decides in getCurrentAudioStream which stream TonePlayer builds its track on:
 * voice call for the phone, music for a headset reached without SCO, voice call when SCO is on.
 * setVolume and setVolumeToMax act on that same stream, so an open call should come before them.
 */
package com.jalbebex.findmyheadset.utilities.tone;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.jalbebex.findmyheadset.utilities.tone.facade.ToneLibraryFacadeInterface;

public class ToneLibraryFacade implements ToneLibraryFacadeInterface {

	
	public final static String TAG = "ToneLibraryFacade";
	
	private boolean mPlayingThroughHeadset;
	
	@Override
	public void openConnectionToPhone(Context context) {
		AudioConnectionHelper.getInstance().openConnectionToPhone(context);
		mPlayingThroughHeadset = false;
	}
	
	@Override
	public boolean openConnectionToHeadset(Context context, boolean showConnectionEstablishingToasts) {
		boolean isConnectionEstablished = AudioConnectionHelper.getInstance().openConnectionToHeadset(context, showConnectionEstablishingToasts);
		// Set to true even when the connection failed, so later playback and volume calls still
		// choose the headset stream.
		mPlayingThroughHeadset = true;
		return isConnectionEstablished;
	}
	
	@Override
	public void closeConnection(Context context) {
		AudioConnectionHelper.getInstance().closeConnection(context);
		mPlayingThroughHeadset = false;
	}	
	
	@Override
	public void playToneInLoop(int indexOfTone, Context context) {
		ToneLooper.getInstance().playToneInLoopForever(indexOfTone, context);
	}
	
	@Override
	public void playToneInLoopForDuration(int indexOfTone, long durationInMillis, Context context) {
		ToneLooper.getInstance().playToneInLoopForDuration(indexOfTone, durationInMillis, context);
	}
	
	@Override
	public void stopLooping() {
		ToneLooper.getInstance().stopLooping();
	}
	
	@Override
	public boolean isPlaying() {
		return ToneUtilitiesFactory.getTonePlayerInstance().isPlaying();
	}
	
	@Override
	public void setVolume(Context context, int volume) {
		int currentStream = getCurrentAudioStream(context);
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		// With SCO on, the requested volume is ignored and nothing is set.
		if (audioManager.isBluetoothScoOn()) {
			Log.d(TAG, "SCO is on! Don't touch volume as we use our connection to set it!");
		} 
		else {
			Log.d(TAG, "SCO is off");
			// FLAG_REMOVE_SOUND_AND_VIBRATE keeps the system from playing feedback sound or
			// vibration for this change.
			audioManager.setStreamVolume(currentStream, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
	}
	
	@Override
	public void setVolumeToMax(Context context) {
		int currentStream = getCurrentAudioStream(context);
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(currentStream);
		audioManager.setStreamVolume(currentStream, maxVolume, 0 /* no flags */);
	}

	@Override
	public int getCurrentAudioStream(Context context) {
		int streamType = AudioManager.STREAM_VOICE_CALL;		
		
		// A null context falls back to the voice-call stream instead of failing.
		if (context == null) {
			Log.w(TAG, "Context == null in ToneLibraryFacade.getCurrentAudioStream(). Setting the AudioManager.STREAM_VOICE_CALL.");
			return streamType;
		}
		else if(!mPlayingThroughHeadset) {
			Log.d(TAG, "Stream is VOICE_CALL because we are playing through phone.");
			return streamType;
		}
		else { // playing through headset
			final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
			Log.d(TAG, "Sco is: " + audioManager.isBluetoothScoOn());
						
			// A headset without SCO, such as one on A2DP, plays on the music stream.
			if (!audioManager.isBluetoothScoOn()) {
				streamType = AudioManager.STREAM_MUSIC;
			}
		}
		return streamType;
	}	

}
