package com.jalbebex.findmyheadset.utilities.tone;

import android.content.Context;
import android.media.AudioManager;

import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;
import com.jalbebex.findmyheadset.utilities.preferences.PersistenceInterface;
import com.jalbebex.findmyheadset.utilities.preferences.PersistenceInterfaceFactory;
import com.jalbebex.findmyheadset.utilities.preferences.PersistenceKeys;

public class ToneVolumePersistence {
    private static final String TAG = LogUtilities.getGlobalTagPrefix() + ToneVolumePersistence.class.getSimpleName();

    /**
     * Shared by every method here and obtained once when the class loads. It is package-visible,
     * so code in the same package can replace it.
     */
    static PersistenceInterface sPersistence = PersistenceInterfaceFactory.get();

    /**
     *
     * @param context the Context in which to operate, this value must not be null.
     * @return the last stored headset tone volume, otherwise the default starting headset tone volume
     */
    public static int getLastHeadsetToneVolume(Context context) {
        // Java evaluates the default argument first, so the audio service is queried on every
        // read, even when a value is stored.
        return sPersistence.getInt(context, PersistenceKeys.LAST_HEADSET_TONE_VOLUME,
                getDefaultStartingHeadsetToneVolume(context));
    }

    /**
     *
     * @param context the Context in which to operate, this value must not be null.
     * @param headsetToneVolume headset tone volume
     */
    public static void setLastHeadsetToneVolume(Context context, int headsetToneVolume) {
        sPersistence.putInt(context, PersistenceKeys.LAST_HEADSET_TONE_VOLUME, headsetToneVolume);
    }

    /**
     * Returns the default headset tone volume that will be initially selected on the volume slider.
     * In this case, the default tone volume will be one third of the maximum music stream volume.
     * @param context The context in which to operate, this value must not be null.
     * @return one third of the maximum music stream volume
     */
    public static int getDefaultStartingHeadsetToneVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolumeForStream = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The coefficient is the float closest to one third. A max of 15 gives 5, 16 gives 5.33,
        // rounded to 5, and 17 gives 5.67, rounded to 6.
        return Math.round(ToneConstants.COEFFICIENT_START_HEADSET_VOLUME * maxVolumeForStream);
    }

    /**
     * Returns the default phone tone volume that will be initially selected on the volume slider.
     * In this case, the default tone volume will be one half of the maximum voice call stream volume.
     * @param context The context in which to operate, this value must not be null.
     * @return one half of the maximum voice call stream volume
     */
    public static int getDefaultStartingPhoneToneVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolumeForStream = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // Math.round rounds halves up, so a max of 7 gives 3.5, rounded to 4.
        return Math.round(ToneConstants.COEFFICIENT_START_PHONE_VOLUME * maxVolumeForStream);
    }

    /**
     * After removal, getLastHeadsetToneVolume falls back to the computed default again.
     */
    public static void resetLastHeadsetToneVolume(Context context) {
        sPersistence.remove(context, PersistenceKeys.LAST_HEADSET_TONE_VOLUME);
    }

}
