package com.jalbebex.findmyheadset.utilities.tone;

import android.content.Context;
import android.media.AudioTrack;

import java.util.Timer;
import java.util.TimerTask;

public class ToneLooper implements AudioTrack.OnPlaybackPositionUpdateListener {

	private static ToneLooper sInstance;
	private Timer mTimer;
	/** Context needed to see what output stream we need to play in. */
	private Context mContext;
	private int mToneIndex;
	
	private ToneLooper() {
		super();
	}
	
	public static ToneLooper getInstance() {
		if (sInstance == null) {
			sInstance = new ToneLooper();
		}
		return sInstance;
	}
	
	public synchronized void playToneInLoopForDuration(int toneIndex, long durationInMillis, Context context) {
		// Cancels any pending timer first so an older timer cannot cut the new tone short.
		stopLooping();
		
		playToneInLoopForever(toneIndex, context);
		
		final Timer timer = new Timer();
		mTimer = timer;
		mTimer.schedule(
				// cut it after a time:
				new TimerTask() {
					@Override
					public void run() {
						// Stops playback from the timer thread; the marker then never fires, so
						// the loop ends. A task already running when a newer loop started
						// leaves that loop alone.
						synchronized (ToneLooper.this) {
							if (mTimer == timer) {
								ToneUtilitiesFactory.getTonePlayerInstance().stopSound();
								mTimer = null;
							}
						}
					}
				}, durationInMillis);
	}
	
	public synchronized void playToneInLoopForever(int toneIndex, Context context) {
		stopLooping();
		
		mToneIndex = toneIndex;
		mContext = context;
		playToneInLoop(context);
	}
	
	
	public synchronized void stopLooping() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
		ToneUtilitiesFactory.getTonePlayerInstance().stopSound();
	}
	
	/**
	 * Forever loops have no timer, so this is true only for a timed loop that is still playing.
	 */
	public boolean isLooping() {
		return mTimer != null && ToneUtilitiesFactory.getTonePlayerInstance().isPlaying();
	}
	
	/**
	 * The player sets a marker near the end of each track; reaching it restarts the tone, which is
	 * what keeps the loop going.
	 */
	@Override
	public void onMarkerReached(AudioTrack audioTrack) {
		playToneInLoop(mContext);
	}
	
	@Override
	public void onPeriodicNotification(AudioTrack audioTrack) {
		// nothing to do here
	}
	
	private void playToneInLoop(Context context) {
		ToneUtilitiesFactory.getTonePlayerInstance().playSound(ToneDepository.getToneByIndex(mToneIndex), this, context);
	}

	
	
}
