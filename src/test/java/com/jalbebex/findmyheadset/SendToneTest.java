/*
 * Drives the send-tone flow of MainFragmentActivity through its views and broadcasts, using a
 * TestPhone with one paired headset. Results are checked through dialog ids, the counter text, the
 * shared tone player and the bytes each AudioTrack received. Every test calls start() first, which
 * pairs the headset, connects it if asked and builds the activity; the helpers below only work
 * after that. A static ShadowAudioTrack listener fills two parallel lists, so index 0 of both is
 * the first write of the test. Waits mix real sleeps with short main-looper idles, so some tests
 * take many seconds of wall time.
 */
package com.jalbebex.findmyheadset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.activities.fragments.HomeFragment;
import com.jalbebex.findmyheadset.activities.fragments.SendToneFragment;
import com.jalbebex.findmyheadset.utilities.tone.ToneDepository;
import com.jalbebex.findmyheadset.utilities.tone.ToneLooper;
import com.jalbebex.findmyheadset.utilities.tone.ToneUtilitiesFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Send tone: the tone screen, the connect attempt that leads to it and the A2DP-only path.
 * The app's own timers (countdown, connect timeout, A2DP polls) run in real time.
 */
@RunWith(RobolectricTestRunner.class)
public class SendToneTest {
    private TestPhone mPhone;
    private BluetoothDevice mHeadset;
    /**
     * Set only in start(); tearDown uses it without a check, so a test that never calls start()
     * fails there with a NullPointerException.
     */
    private ActivityController<MainFragmentActivity> mController;
    private MainFragmentActivity mActivity;
    private AudioManager mAudioManager;
    /** What was written to each AudioTrack, and the track's stream. */
    private final List<byte[]> mWritten = new ArrayList<byte[]>();
    /**
     * Parallel to mWritten: entry i is the volume control stream of the track behind write i.
     */
    private final List<Integer> mStreams = new ArrayList<Integer>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener mListener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
        @Override
        public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
            mWritten.add(data);
            // The tests read STREAM_VOICE_CALL here as the call path (SCO) and STREAM_MUSIC as the
            // media path (A2DP).
            mStreams.add(track.getAudioAttributes().getVolumeControlStream());
        }
    };

    @Before
    public void setUp() {
        // The ring animation asks for frame after frame; frames come only as idle() moves the clock.
        ShadowChoreographer.setPaused(true);
        // The listener registry is static, so it is removed again in tearDown; otherwise every
        // earlier test's listener would keep recording later writes.
        ShadowAudioTrack.addAudioDataListener(mListener);
        // These flags are static and outlive the activity, so they are cleared so that one test's
        // outcome cannot change the next test's path.
        SendToneFragment.sWarningShown = false;
        MainFragmentActivity.sFailedToSeeEvents = false;
        // The looper is a singleton, so a tone left looping by an earlier test is stopped before
        // this one starts.
        ToneLooper.getInstance().stopLooping();
        // A new TestPhone also resets SelectedHeadset and re-enables the shadow adapter, which one
        // test below turns off.
        mPhone = new TestPhone();
    }

    @After
    public void tearDown() {
        // Pausing ends the tone screen's A2DP polls and the connect attempt.
        mController.pause().stop().destroy();
        ShadowAudioTrack.removeAudioDataListener(mListener);
        ToneLooper.getInstance().stopLooping();
    }

    /** Runs what is due on the main thread, one frame on. */
    static void idle() {
        // Moves the paused main looper's clock 20 ms and runs only what falls due, so an animation
        // that keeps asking for frames cannot keep this call from returning.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** A finger on a home button: down, then up. */
    static void tap(View button) {
        // Sent through dispatchTouchEvent instead of performClick, so the button's own down and up
        // handling runs; both events are at (0,0) with zero times.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    private void start(String name, boolean connected) {
        mHeadset = mPhone.pair(name + "@00:11:22:33:44:55");
        if (connected) {
            // Only the shadow headset profile learns of the connection; tests that start
            // disconnected rely on the app connecting the headset itself.
            mPhone.connect(mHeadset);
        }
        // setup() takes the activity through create, start and resume, so pairing and connecting
        // must happen before this line for the first screen to see them.
        mController = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        mActivity = mController.get();
        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        idle();
    }

    private void tapSendTone() {
        tap(mActivity.findViewById(R.id.screen_1_5_home_send_tone_button));
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        idle();
    }

    private void clickInDialog(int dialogId, int buttonId) {
        // Throws NullPointerException if the activity never created a dialog with this id.
        shadowOf(mActivity).getDialogById(dialogId).findViewById(buttonId).performClick();
        idle();
    }

    /** Taps the tone button and answers Play on the loudness warning. */
    private void playWithWarning() {
        click(R.id.screen_4_send_tone_button_ButtonOnClickSpace);
        clickInDialog(9, R.id.dialog_generic_FirstButton);
    }

    private boolean shown(int dialogId) {
        Dialog dialog = shadowOf(mActivity).getDialogById(dialogId);
        // null means the dialog was never created; isShowing tells one still up from one
        // dismissed.
        return dialog != null && dialog.isShowing();
    }

    private String counter() {
        return ((TextView) mActivity.findViewById(R.id.screen_4_send_tone_CounterText)).getText().toString();
    }

    private static boolean playing() {
        return ToneUtilitiesFactory.getTonePlayerInstance().isPlaying();
    }

    private boolean onToneScreen() {
        return mActivity.getCurrentFragment() instanceof SendToneFragment;
    }

    private static void waitFor(Callable<Boolean> condition, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        // Checks first, so a condition already true costs no sleep; otherwise each round sleeps 50
        // ms of wall time and moves the looper 20 ms, until maxMillis of wall time have passed.
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        // Asked once more after the loop, so a timeout fails here as an assertion instead of
        // returning quietly.
        assertTrue(condition.call());
    }

    private Callable<Boolean> dialog(final int id, final boolean shown) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // True when the showing state matches the wanted one, so one helper waits for a
                // dialog either to appear or to go.
                return shown(id) == shown;
            }
        };
    }

    @Test
    public void connectedHeadsetGetsTheToneAfterTheWarning_countdown_tapStops() throws Exception {
        start("PLT_M155", true);
        tapSendTone();
        assertTrue(onToneScreen());
        assertEquals("0:45", counter());

        click(R.id.screen_4_send_tone_button_ButtonOnClickSpace);
        // The first tap shows the loudness warning and plays nothing until it is answered.
        assertTrue(shown(9));
        assertFalse(playing());
        clickInDialog(9, R.id.dialog_generic_FirstButton);
        assertFalse(shown(9));
        assertTrue(playing());
        // the default tone, over the call stream (SCO)
        assertArrayEquals(ToneDepository.getToneByIndex(1), mWritten.get(0));
        assertEquals(AudioManager.STREAM_VOICE_CALL, (int) mStreams.get(0));
        // While the tone plays over SCO the mode is MODE_IN_CALL; stopping below must bring back
        // MODE_NORMAL.
        assertEquals(AudioManager.MODE_IN_CALL, mAudioManager.getMode());
        assertFalse(mActivity.findViewById(R.id.screen_4_tone_library_shortcut).isEnabled());
        // the track's end marker starts it again
        ToneLooper.getInstance().onMarkerReached(null);
        assertArrayEquals(mWritten.get(0), mWritten.get(1));
        assertTrue(playing());

        // Waits up to 3 s of wall time for the counter to drop one second, from 0:45 to 0:44.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return counter().equals("0:44");
            }
        }, 3000);

        // A second tap stops the tone and resets the counter, the audio mode and the shortcut
        // together.
        click(R.id.screen_4_send_tone_button_ButtonOnClickSpace);
        assertFalse(playing());
        assertEquals("0:45", counter());
        assertEquals(AudioManager.MODE_NORMAL, mAudioManager.getMode());
        assertTrue(mActivity.findViewById(R.id.screen_4_tone_library_shortcut).isEnabled());
    }

    @Test
    public void cancelOnTheWarningGoesBackAndWarnsAgainNextTime() {
        start("PLT_M155", true);
        tapSendTone();
        click(R.id.screen_4_send_tone_button_ButtonOnClickSpace);
        clickInDialog(9, R.id.dialog_generic_SecondButton);
        assertTrue(mActivity.getCurrentFragment() instanceof HomeFragment);
        assertFalse(playing());

        tapSendTone();
        click(R.id.screen_4_send_tone_button_ButtonOnClickSpace);
        // Cancel does not count the warning as seen, so the next tap shows dialog 9 again.
        assertTrue(shown(9));
    }

    @Test
    public void disconnectedHeadsetIsConnectedThroughTheHeadsetProfileThenGetsTheToneScreen() throws Exception {
        start("PLT_M155", false);
        tapSendTone();
        assertTrue(shown(4));
        assertFalse(onToneScreen());
        // The attempt itself must bring the shadow headset profile to STATE_CONNECTED within 5 s
        // while dialog 4 is up.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mPhone.headset.getConnectionState(mHeadset) == BluetoothProfile.STATE_CONNECTED;
            }
        }, 5000);

        BluetoothDevice other = mPhone.pair("Other@00:11:22:33:44:66");
        // An ACL_CONNECTED broadcast for another paired device must leave the attempt running;
        // only the headset's own one opens the tone screen.
        mActivity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        idle();
        assertFalse(onToneScreen());

        mActivity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, mHeadset));
        idle();
        assertTrue(onToneScreen());
        assertFalse(shown(4));
        // the attempt's thread ends with it
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement frame : stack) {
                        // Any live frame in a nested or anonymous class of MainFragmentActivity
                        // (its name holds '$') counts as the attempt still running; the wait
                        // passes once no thread has one.
                        if (frame.getClassName().startsWith(MainFragmentActivity.class.getName() + "$")) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }, 2000);
    }

    @Test
    public void connectAttemptGivesUpAfter12Seconds() throws Exception {
        start("PLT_M155", false);
        tapSendTone();
        // At 11 s of wall time dialog 4 must still be up, and dialog 5 must follow within 6 s
        // more, so the give-up falls between 11 s and 17 s after the tap.
        Thread.sleep(11000);
        idle();
        assertTrue(shown(4));
        waitFor(dialog(5, true), 6000);
        assertFalse(shown(4));
        assertFalse(onToneScreen());
    }

    @Test
    public void connectAttemptFailsAtOnceWithBluetoothOff() throws Exception {
        start("PLT_M155", false);
        // Bluetooth goes off after the activity is built but before the tap, so dialog 5 must come
        // within 5 s instead of after the long timeout.
        shadowOf(mPhone.adapter).setEnabled(false);
        tapSendTone();
        waitFor(dialog(5, true), 5000);
        assertFalse(shown(4));
    }

    @Test
    public void disconnectWhilePlayingStopsTheTone() {
        start("PLT_M155", true);
        tapSendTone();
        playWithWarning();
        assertTrue(playing());
        mActivity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, mHeadset));
        idle();
        assertFalse(playing());
        assertEquals("0:45", counter());
    }

    @Test
    public void volumeBarSetsTheMediaVolumeOverA2dpAndIsKept() {
        start("PLT_M155", true);
        // A2DP is on before the tone screen opens, so the screen is built with the volume bar
        // shown.
        mAudioManager.setBluetoothA2dpOn(true);
        tapSendTone();
        SeekBar bar = (SeekBar) mActivity.findViewById(R.id.screen_4_send_tone_SeekBar);
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(max, bar.getMax());
        // The bar starts at a third of the music maximum, rounded: a maximum of 15 would give 5.
        assertEquals(Math.round(max / 3f), bar.getProgress());

        playWithWarning();
        assertEquals(AudioManager.STREAM_MUSIC, (int) mStreams.get(0));
        bar.setProgress(max - 1);
        assertEquals(max - 1, mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Back stops the tone; when the screen opens again the bar shows the kept volume, max - 1,
        // not the third.
        mActivity.onBackPressed();
        idle();
        assertFalse(playing());
        tapSendTone();
        assertEquals(max - 1, ((SeekBar) mActivity.findViewById(R.id.screen_4_send_tone_SeekBar)).getProgress());
    }

    @Test
    public void toneLibraryShortcutOpensDialog7AndTheChosenToneIsPlayed() {
        start("PLT_M155", true);
        tapSendTone();
        click(R.id.screen_4_tone_library_shortcut);
        assertTrue(shown(7));
        clickInDialog(7, R.id.dialog_7_2_tone_library_ThirdToneLayout);
        clickInDialog(7, R.id.dialog_7_2_tone_library_OkButton);
        // Cleared so that mWritten.get(0) below is the tone Play writes; the third row with OK
        // stands for tone index 2.
        mWritten.clear();

        playWithWarning();
        assertArrayEquals(ToneDepository.getToneByIndex(2), mWritten.get(0));
    }

    @Test
    public void a2dpOnlyHeadsetGetsA2dpConnectedBeforeTheTone() throws Exception {
        // PLT_Legend is connected on the headset profile but A2DP is off, so dialog 13 covers the
        // tone screen.
        start("PLT_Legend", true);
        tapSendTone();
        assertTrue(onToneScreen());
        assertTrue(shown(13));
        mAudioManager.setBluetoothA2dpOn(true);
        // A2DP coming on must close dialog 13 within 6 s, but no tone starts without Play.
        waitFor(dialog(13, false), 6000);
        assertFalse(playing());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.screen_4_send_tone_SeekBar).getVisibility());

        mAudioManager.setBluetoothA2dpOn(false);
        playWithWarning();
        // With A2DP off again, Play brings dialog 13 back and holds the tone until A2DP returns.
        assertTrue(shown(13));
        assertFalse(playing());
        mAudioManager.setBluetoothA2dpOn(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return playing();
            }
        }, 5000);
        assertFalse(shown(13));
        // Nothing was written before this Play, so index 0 is its tone, on the music stream.
        assertEquals(AudioManager.STREAM_MUSIC, (int) mStreams.get(0));
    }

    @Test
    public void a2dpOnlyHeadsetWithoutA2dpGetsDialog14() throws Exception {
        start("PLT_Legend", true);
        tapSendTone();
        assertTrue(shown(13));
        // If A2DP never comes on, dialog 14 replaces dialog 13 within 14 s.
        waitFor(dialog(14, true), 14000);
        assertFalse(shown(13));
    }

    @Test
    public void a2dpComingOnAfterDialog14PlaysNoTone() throws Exception {
        start("PLT_Legend", true);
        tapSendTone();
        playWithWarning();
        waitFor(dialog(14, true), 14000);
        // Once dialog 14 is up the held Play is dropped: A2DP coming on 2.5 s later still plays
        // nothing.
        mAudioManager.setBluetoothA2dpOn(true);
        Thread.sleep(2500);
        idle();
        assertFalse(playing());
    }
}
