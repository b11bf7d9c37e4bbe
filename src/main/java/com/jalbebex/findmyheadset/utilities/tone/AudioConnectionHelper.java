/*
 * Routes audio either to the phone loudspeaker in call mode or to a Bluetooth headset, and later
 * undoes the headset routing. openConnectionToHeadset registers a temporary receiver for SCO state
 * broadcasts, starts SCO only when neither A2DP nor SCO is already on, records that start through
 * ScoPersistence, then polls until A2DP is on or SCO reports connected, giving up after eight
 * half-second waits. closeConnection reads the persisted flag and stops SCO only if it was started
 * here, then sets the audio mode back to normal. One lazily created instance holds the connected
 * flag that the receiver writes and the polling loop reads.
 */
package com.jalbebex.findmyheadset.utilities.tone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;
import android.widget.Toast;

/**
 * Enables checking whether SCO connection is open and established as well as opens and closes it {SCO = Synchronous Connection Oriented Link}. This can be both forced to the headset or to phone.
 *
 */
public class AudioConnectionHelper {
    /**
     * Milliseconds slept per poll; with the limit of 8 polls the headset wait gives up after about
     * 4000 ms.
     */
    private static final int WAIT_INTERVAL = 500;
    private static final String TAG = "AudioConnectionHelper";


    private static AudioConnectionHelper sInstance;
    /**
     * Written by the SCO state receiver and by the start-up step, read by the wait loop in
     * openConnectionToHeadset.
     */
    private boolean mScoConnected = false;

    private AudioConnectionHelper() {
        super();
    }

    public static AudioConnectionHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AudioConnectionHelper();
        }

        return sInstance;
    }



	public void openConnectionToPhone(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Call mode plus speakerphone sends the tone to the phone's loudspeaker rather than the
		// earpiece.
		audioManager.setMode(AudioManager.MODE_IN_CALL);
		audioManager.setSpeakerphoneOn(true);
	}	
	
    public boolean openConnectionToHeadset(Context context, boolean showToasts) {
        BroadcastReceiver scoConnectedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is the fallback when the extra is missing; it matches neither case below, so
                // intermediate states such as connecting leave the flag unchanged.
                int newState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                Log.d(TAG, "New SCO state: " + newState);
                if (newState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    mScoConnected = true;
                }

                if (newState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    mScoConnected = false;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        // listen to both the older and the newer SCO state broadcast:
        intentFilter.addAction("android.media.SCO_AUDIO_STATE_CHANGED");
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

        // The receiver must be unregistered on both exits below, the timeout return and the
        // success return; each does so.
        context.registerReceiver(scoConnectedBroadcastReceiver, intentFilter);

        boolean connectionEstablished = false;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Speakerphone is switched off first so output is not held on the loudspeaker left on by
        // openConnectionToPhone.
        audioManager.setSpeakerphoneOn(false);

        Log.d(TAG, "A2dp: " + audioManager.isBluetoothA2dpOn() + " SCO: " + audioManager.isBluetoothScoOn());

        if (!audioManager.isBluetoothA2dpOn() && !audioManager.isBluetoothScoOn()) {
            Log.d(TAG, "Trying to start SCO");
            // Recorded before starting, so closeConnection will stop only SCO that was started
            // here.
            ScoPersistence.setWhetherWeStartedSco(context, true);

            mScoConnected = false;
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
            audioManager.setMode(AudioManager.MODE_IN_CALL);

            // Reads the SCO flag right away; if it already reports on, the wait loop below is
            // skipped entirely.
            mScoConnected = audioManager.isBluetoothScoOn();
        }

        int waitCounter = 0;

        // wait until either A2DP is on or the receiver reports SCO as connected, giving up after 8 attempts:
        while (!audioManager.isBluetoothA2dpOn() && !mScoConnected) {
            if (showToasts) {
                Toast.makeText(context, "Establishing audio connection", Toast.LENGTH_SHORT).show();
            }

            try {
                Thread.sleep(WAIT_INTERVAL);
            } catch (InterruptedException e) {
                Log.w(TAG, "Interrupted", e);
            }

            waitCounter++;

            // Reached after the eighth sleep, about 4 s in total; the method then returns false.
            if (waitCounter == 8) {
                if (showToasts) {
                    Toast.makeText(context, "Establishing audio connection failed!", Toast.LENGTH_SHORT).show();
                }

                context.unregisterReceiver(scoConnectedBroadcastReceiver);

                return connectionEstablished;
            }
        }

        connectionEstablished = true;

		Log.d(TAG, "After checking: - - - - : " + "A2dp: " + audioManager.isBluetoothA2dpOn() + " SCO: " + audioManager.isBluetoothScoOn());
		context.unregisterReceiver(scoConnectedBroadcastReceiver);
        return connectionEstablished;
    }

    public void closeConnection(Context context) {
        Log.d(TAG, "Closing SCO connection");
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        boolean wePulledTheTrigger = ScoPersistence.didWeStartSco(context);

        // The persisted flag is cleared only together with stopping SCO; if SCO is already off,
        // the flag stays set for a later call.
        if (wePulledTheTrigger && audioManager.isBluetoothScoOn()) {
            audioManager.stopBluetoothSco();
            ScoPersistence.reset(context);
        }

        // Runs in every case, undoing the MODE_IN_CALL set by either open method.
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

}
