/*
 * Drives the send-tone screen, where one play/stop button loops the selected tone on the connected
 * headset for a fixed countdown. A seek bar sets and stores the tone volume, and two buttons lead
 * to the found and not-found screens. A press first shows a loudness warning at most once per
 * hour; later presses start or stop the tone. For an A2DP-constrained headset with A2DP off, the
 * inner agent instead requests an A2DP connection and polls every two seconds, then plays.
 * playTone and stopPlaying share mTimer and mTimeLeft: a one-second timer counts mTimeLeft down on
 * the UI thread and calls stopPlaying at zero, which cancels the timer and resets the count and
 * display.
 */
package com.jalbebex.findmyheadset.activities.fragments;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.activities.abstraction.BaseFragment;
import com.jalbebex.findmyheadset.bluetooth.plugins.nativebluetooth.NativeBluetoothCommunicatorHandler;
import com.jalbebex.findmyheadset.diary.EventDiaryService;
import com.jalbebex.findmyheadset.diary.enums.HistoryClearingFrequency;
import com.jalbebex.findmyheadset.utilities.communicator.Communicator;
import com.jalbebex.findmyheadset.utilities.communicator.CommunicatorHelper;
import com.jalbebex.findmyheadset.utilities.dialogs.Dialogs;
import com.jalbebex.findmyheadset.utilities.general.DefaultValues;
import com.jalbebex.findmyheadset.utilities.general.HeadsetFindingTimePersistence;
import com.jalbebex.findmyheadset.utilities.general.JalbebexDeviceResolver;
import com.jalbebex.findmyheadset.utilities.general.SelectedHeadset;
import com.jalbebex.findmyheadset.utilities.general.Settings;
import com.jalbebex.findmyheadset.utilities.general.TimeUtility;
import com.jalbebex.findmyheadset.utilities.gui.RobotoFonts;
import com.jalbebex.findmyheadset.utilities.gui.SendToneAnimation;
import com.jalbebex.findmyheadset.utilities.tone.ToneVolumePersistence;
import com.jalbebex.findmyheadset.utilities.tone.facade.ToneLibraryFacadeFactory;
import com.jalbebex.findmyheadset.utilities.tone.facade.ToneLibraryFacadeInterface;

import java.util.Timer;
import java.util.TimerTask;

public class SendToneFragment extends BaseFragment {

    private static final String TAG = "SendToneFragment";

    // The volume warning is shown before the first tone and again once an hour has passed
    public static boolean sWarningShown = false;
    /**
     * Time in milliseconds when the loudness warning was last shown, read only once sWarningShown
     * is true. Like sWarningShown it is static, so new instances of this fragment share it for the
     * life of the process.
     */
    private static long sWhenWasTheWarningShown;

    /**
     * Reset to the full duration in onResume and stopPlaying, and decremented only on the UI
     * thread by the countdown task in playTone.
     */
    private int mTimeLeft = DefaultValues.TOTAL_TONE_DURATION_IN_SECONDS; // Seconds left until the tone is stopped.
    /**
     * A cancelled Timer cannot be scheduled again, so playTone creates a new one for each tone and
     * stopPlaying cancels it.
     */
    private Timer mTimer;

    /**
     * Created once in onCreate and used by the lifecycle methods and the play button for A2DP
     * checks.
     */
    private A2dpAgent mA2dpAgent;
    private SeekBar mSeekBar;
    private AudioManager mAudioManager;
    private ImageView mToneLibraryShortcut;
    private ImageView mButtonWithoutIcon;
    private ImageView mPlayStopIcon;
    private SendToneAnimation mSendToneAnimation;
    /**
     * The clickable area of the play/stop button; clickThePlayButton triggers its listener from
     * outside.
     */
    private View mButton;
    private TextView mTimerTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mA2dpAgent = new A2dpAgent();
        // The communicator handler must exist before onResume, because the agent's onResume may
        // send A2DP connection requests through it.
        mA2dpAgent.setUpCommunicator();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes false internally, so a connection made because of a resume only updates the
        // screen and plays no tone.
        mA2dpAgent.onResume();
        Log.d(TAG, "Resume");

        //Reinitializing the Send Tone Timer's text view
        mTimerTextView = (TextView) getActivity().findViewById(R.id.screen_4_send_tone_CounterText);
        // Setup Text Timer
        mTimeLeft = DefaultValues.TOTAL_TONE_DURATION_IN_SECONDS;
        mTimerTextView.setText(TimeUtility.formatSecondsToMmSsString(DefaultValues.TOTAL_TONE_DURATION_IN_SECONDS));
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "Pause");
        // The A2DP polling timer is cancelled first, so no poll can start a tone after stopPlaying
        // has stopped it.
        mA2dpAgent.onPause();
        stopPlaying();
        // The stored volume is read back in onViewCreated, so the seek bar and tone library start
        // at this value next time.
        ToneVolumePersistence.setLastHeadsetToneVolume(getActivity(), mSeekBar.getProgress());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
        // Views in this layout are found later in onViewCreated, through the activity or the
        // button layout.
        return inflater.inflate(R.layout.screen_4_send_tone, null);
    }

    /**
     * Switches the button to its stop icon and selected background, and disables and greys out the
     * tone library shortcut while a tone plays; stopProgressAnimation undoes each of these
     * changes.
     */
    private void startProgressAnimation() {

        mPlayStopIcon.setImageResource(R.drawable.icon_stop_sendtone);

        mButtonWithoutIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.btn_sendtone_selected));

        mToneLibraryShortcut.setEnabled(false);
        mToneLibraryShortcut.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_tonelibrary_inactive));

        mSendToneAnimation.play();
    }

    private void stopProgressAnimation() {

        mPlayStopIcon.setImageResource(R.drawable.icon_play_sendtone);

        mToneLibraryShortcut.setEnabled(true);

        mButtonWithoutIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.btn_sendtone_unselected));

        mToneLibraryShortcut.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_tonelibrary_active));

        mSendToneAnimation.stop();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The button's parts are looked up inside this layout, while the other views are found
        // through the whole activity.
        ViewGroup buttonLayout = (ViewGroup) getActivity().findViewById(R.id.screen_4_send_tone_ButtonLayout);
        buttonLayout.setAnimationCacheEnabled(true);

        mSeekBar = (SeekBar) getActivity().findViewById(R.id.screen_4_send_tone_SeekBar);
        // Becomes the seek bar maximum below, so seek bar progress and tone volume both range from
        // 0 to the music stream's maximum.
        final int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        mPlayStopIcon = (ImageView) buttonLayout.findViewById(R.id.screen_4_send_tone_button_ButtonPlayStopIcon);
        ImageView animationMover1 = (ImageView) buttonLayout.findViewById(R.id.screen_4_send_tone_button_FirstAnimationRing);
        ImageView animationMover2 = (ImageView) buttonLayout.findViewById(R.id.screen_4_send_tone_button_SecondAnimationRing);
        ImageView animationMover3 = (ImageView) buttonLayout.findViewById(R.id.screen_4_send_tone_button_ThirdAnimationRing);
        mSendToneAnimation = new SendToneAnimation(animationMover1, animationMover2, animationMover3);

        mButton = buttonLayout.findViewById(R.id.screen_4_send_tone_button_ButtonOnClickSpace);
        mButtonWithoutIcon = (ImageView) buttonLayout.findViewById(R.id.screen_4_send_tone_button_ButtonWithoutIcon);

        mTimerTextView = (TextView) getActivity().findViewById(R.id.screen_4_send_tone_CounterText);
        RobotoFonts.setThin(mTimerTextView);

        Button foundItButton = (Button) getActivity().findViewById(R.id.screen_4_send_tone_FoundIt);
        Button notFoundButton = (Button) getActivity().findViewById(R.id.screen_4_send_tone_NotFound);
        mToneLibraryShortcut = (ImageView) getActivity().findViewById(R.id.screen_4_tone_library_shortcut);

        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The volume seek bar is shown only while Bluetooth A2DP audio is on; the agent updates
        // this again on each check.
        if (!audioManager.isBluetoothA2dpOn()) {
            mSeekBar.setVisibility(View.INVISIBLE);
        } else {
            mSeekBar.setVisibility(View.VISIBLE);
        }

        foundItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getActivity();
                Class fragmentClass;

                // Resetting the events' tracking in case the "Whenever I tap found" option is selected
                Log.d(TAG, "Clicked the Found button.");
                // Clearing runs through a started service, so the next screen opens without
                // waiting for it.
                if (Settings.getHistoryClearingFrequency(context) == HistoryClearingFrequency.WHENEVER_I_TAP_FOUND) {
                    EventDiaryService.startServiceToClearCurrentHeadsetDiaryEvents(context);
                    Log.i(TAG, "Called Event Diary Service's start method to clear current headset's events.");
                }

                // A known start time of the search means the headset was searched for by sending a tone
                boolean startTimeOfHeadsetSearchKnown = HeadsetFindingTimePersistence.containsFindingStartTime(context);

                // The start time is written only by playTone after a tone really starts. For
                // example, a search where no tone ever played leads to FoundViaBackTrackFragment.
                if (startTimeOfHeadsetSearchKnown) {
                    fragmentClass = FoundViaSendToneFragment.class;
                } else {
                    fragmentClass = FoundViaBackTrackFragment.class;
                }

                getFragmentsHandler().doFragmentTransaction(fragmentClass);
            }
        });

        notFoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentsHandler().doFragmentTransaction(NotFoundViaSendToneFragment.class);
            }
        });

        mSeekBar.setMax(maxVolume);

        // Load last volume
        int volume = ToneVolumePersistence.getLastHeadsetToneVolume(getActivity());
        // The listener is attached only after setProgress, so the restored volume has to be sent
        // to the tone library here or it would not be applied.
        ToneLibraryFacadeFactory.getInstance().setVolume(getActivity(), volume);
        mSeekBar.setProgress(volume);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, by the user or by code, is applied at once, even while a tone is
                // looping.
                ToneLibraryFacadeFactory.getInstance().setVolume(getActivity(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                CommunicatorHelper communicatorHelper = getCommunicatorHelper();
                // With no communicator helper the press is ignored apart from the log entry.
                if (communicatorHelper == null) {
                    Log.e(TAG, "getCommunicatorHelper() == null");
                    return;
                }

                // The hour is 3,600,000 ms. For example, after a warning at time t, a press at
                // t+30 min plays the tone, but a press at t+60 min shows the warning again and
                // plays nothing, so the user must press once more.
                if (!sWarningShown || ((System.currentTimeMillis() - sWhenWasTheWarningShown) >= (60 * 60 * 1000))) {
                    sWarningShown = true;
                    sWhenWasTheWarningShown = System.currentTimeMillis();
                    getActivity().showDialog(Dialogs.SEND_TONE_LOUDNESS_WARNING);
                } else {
                    // The same button toggles: it starts a tone when none is playing and stops the
                    // current one otherwise.
                    if (!ToneLibraryFacadeFactory.getInstance().isPlaying()) {
                        if (communicatorHelper.isDeviceConnected()) {
                            // A true result means the agent has started A2DP connection attempts
                            // and will call playTone itself once A2DP comes on; false means the
                            // tone can play now.
                            if (!mA2dpAgent.startA2DPConnectionIfNeeded(true)) {
                                playTone();
                            }
                        } else {
                            Toast.makeText(getActivity(), "No device connected!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        stopPlaying();
                    }
                }
            }
        });

        mToneLibraryShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().showDialog(Dialogs.TONE_LIBRARY);
            }
        });
    }

    /**
     * Starts the tone loop and, only if the tone library then reports that it is playing, records
     * the search start, starts the animation and starts the countdown.
     */
    private void playTone() {
        CommunicatorHelper communicatorHelper = getCommunicatorHelper();
        if (communicatorHelper == null) {
            Log.e(TAG, "getCommunicatorHelper() == null");
            return;
        }

        // When the headset connection cannot be opened, it returns without any message to the
        // user.
        if (!ToneLibraryFacadeFactory.getInstance().openConnectionToHeadset(getActivity(), true)) {
            return;
        }

        int selectedToneType = Settings.getToneToPlay(getActivity());
        ToneLibraryFacadeFactory.getInstance().playToneInLoop(selectedToneType, getActivity());
        if (!ToneLibraryFacadeFactory.getInstance().isPlaying()) {
            Toast.makeText(getActivity(), "Tone playing failed.", Toast.LENGTH_SHORT).show();
        } else
        {
            // The current headset finding period start marker to the persistence (the search for the headset starts).
            boolean startTimeOfHeadsetSearchSet = HeadsetFindingTimePersistence.containsFindingStartTime(getActivity());
            // The start time is set only once per search, so repeated tones keep the first start,
            // and the Found button uses it to pick the send-tone result screen.
            if (!startTimeOfHeadsetSearchSet) {
                HeadsetFindingTimePersistence.setFindingStartTime(getActivity(), System.currentTimeMillis());
            }

            startProgressAnimation();

            // Create new timer to determine the duration of the sound and stop it appropriately
            mTimer = new Timer();

            // The task runs on the Timer's own thread, so each tick is posted to the UI thread,
            // where the views and mTimeLeft are changed. Ticks are skipped while the fragment has
            // no activity. With a total of N seconds, the Nth tick comes about N seconds after the
            // start, brings mTimeLeft to 0 and calls stopPlaying.
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                mTimeLeft--;
                                // Display the remaining time in the timer text box
                                mTimerTextView.setText(TimeUtility.formatSecondsToMmSsString(mTimeLeft));

                                // If timer reaches zero, stop sound and reset the timer
                                if (mTimeLeft == 0)
                                {
                                    stopPlaying();
                                }
                            }
                        });
                    }
                }

            }, 1000L, 1000L);  // 1000L = one second

            // Applies the current seek bar volume again now that the tone loop is running.
            ToneLibraryFacadeFactory.getInstance().setVolume(getActivity(), mSeekBar.getProgress());
        }
    }

    /**
     * Called by the play button, the countdown and onPause. It runs every step whether or not a
     * tone is playing, and Timer.cancel has no effect when called again on a timer that is already
     * cancelled.
     */
    public void stopPlaying() {
        Log.d(TAG, "Stop sound");

        // Cancel the countdown timer.
        if (mTimer != null) {
            mTimer.cancel();
        }

        ToneLibraryFacadeInterface toneLibraryFacade = ToneLibraryFacadeFactory.getInstance();
        toneLibraryFacade.stopLooping();
        // Closes the headset connection that playTone opened through the same tone library
        // instance.
        toneLibraryFacade.closeConnection(getActivity());

        stopProgressAnimation();

        mTimerTextView.setText(TimeUtility.formatSecondsToMmSsString(DefaultValues.TOTAL_TONE_DURATION_IN_SECONDS));
        // The display and counter are reset together, so the next playTone counts down from the
        // full duration.
        mTimeLeft = DefaultValues.TOTAL_TONE_DURATION_IN_SECONDS;
    }

    @Override
    public String getActionBarHeading() {
        return getString(R.string.screen_4_Title);
    }

    @Override
    public boolean isPersistentHeadsetBarVisible() {
        return true;
    }

    /**
     * Runs the same click handler as a real press, including the loudness warning check.
     */
    public void clickThePlayButton() {
        mButton.performClick();
    }

    /* Subclass to handle A2DP connection */

    private class A2dpAgent {
        /**
         * Counts failed A2DP polls. It is reset on each call to startA2DPConnectionIfNeeded, and
         * the fourth failure ends the attempt.
         */
        private int mA2DPCheckerCounter;
        Timer mCheckA2dpAvailability;  // The Timer for A2DP availability checking (after "connectA2dpRequest" is performed for the constrained device)
        private NativeBluetoothCommunicatorHandler mCommunicatorHandler;
        /**
         * True while this agent's ATTEMPTING_TO_CONNECT_A2DP dialog is up. It guards each
         * dismissDialog call and decides whether a successful poll may play the tone.
         */
        private boolean mIsShowingConnectionDialog = false;

        /**
         * Registers an anonymous NativeBluetoothCommunicatorHandler with a new Communicator; this
         * handler later sends every connectA2dpRequest.
         */
        private void setUpCommunicator() {
            Communicator communicator = new Communicator(getActivity());
            mCommunicatorHandler = new NativeBluetoothCommunicatorHandler() {
            };

            communicator.addHandler(mCommunicatorHandler);
        }

        /**
         * Returns true only for an A2DP-constrained headset whose A2DP is off, after showing the
         * connecting dialog, sending a request and starting the polling. In every other case it
         * updates the seek bar and dialog state and returns false.
         */
        private boolean startA2DPConnectionIfNeeded(final boolean playToneAfterConnecting) {
            mA2DPCheckerCounter = 0;

            final AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            Log.d(TAG, "Is A2DP on? : " + audioManager.isBluetoothA2dpOn());
            if (!audioManager.isBluetoothA2dpOn()) {
                mSeekBar.setVisibility(View.INVISIBLE);
            } else {
                mSeekBar.setVisibility(View.VISIBLE);
            }

            // For a headset that is not constrained to A2DP, nothing beyond the seek bar update
            // happens and the method returns false.
            if (JalbebexDeviceResolver.isDeviceA2DPOnlyConstrained(SelectedHeadset.getOrRelaunch(getActivity())))
            {
                if (!audioManager.isBluetoothA2dpOn()) {
                    mSeekBar.setVisibility(View.INVISIBLE);
                    if (JalbebexDeviceResolver.isDeviceA2DPOnlyConstrained(SelectedHeadset.getOrRelaunch(getActivity())))
                    {
                        mIsShowingConnectionDialog = true;
                        getActivity().showDialog(Dialogs.ATTEMPTING_TO_CONNECT_A2DP);
                        // The first connection request is sent from a separate thread; the later
                        // retries are sent from the polling task on the UI thread.
                        new Thread() {
                            @Override
                            public void run() {
                                mCommunicatorHandler.connectA2dpRequest(SelectedHeadset.getOrRelaunch(getActivity()));
                            }
                        }.start();
                    }

                    // Scheduling the timer for checking the A2DP availability
                    if (mCheckA2dpAvailability != null)
                    {
                        mCheckA2dpAvailability.cancel();
                        mCheckA2dpAvailability = null;
                    }
                    mCheckA2dpAvailability = new Timer();
                    // The first check is after 2 s, then every 2 s, until A2DP comes on, the
                    // fourth check fails or onPause cancels the timer.
                    mCheckA2dpAvailability.schedule(new TimerTask() {
                        public void run() {
                            Log.d(TAG, "Timer, checking A2DP");
                            if (getActivity() == null) {
                                Log.d(TAG, "No activity");
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        CommunicatorHelper communicatorHelper = getCommunicatorHelper();
                                        if (communicatorHelper != null) {
                                            // On each poll, onResume is also called on the
                                            // communicator helper when one exists.
                                            communicatorHelper.onResume();
                                        } else {
                                            Log.e(TAG, "getCommunicatorHelper() == null");
                                        }

                                        Log.d(TAG, "Timer, Is A2DP on? : " + audioManager.isBluetoothA2dpOn());
                                        if (!audioManager.isBluetoothA2dpOn()) {
                                            mSeekBar.setVisibility(View.INVISIBLE);
                                            if (JalbebexDeviceResolver.isDeviceA2DPOnlyConstrained(SelectedHeadset.getOrRelaunch(getActivity()))) {
                                                // Each failed poll counts once and sends the
                                                // connection request again.
                                                mA2DPCheckerCounter++;
                                                mCommunicatorHandler.connectA2dpRequest(SelectedHeadset.getOrRelaunch(getActivity()));

                                                // At the fourth failed poll (about 8 s), the
                                                // connection dialog is dismissed, the failure
                                                // dialog is shown and polling stops, so a later
                                                // A2DP connection plays no tone.
                                                if (mA2DPCheckerCounter > 3) {
                                                    if (mIsShowingConnectionDialog)
                                                    {
                                                        getActivity().dismissDialog(Dialogs.ATTEMPTING_TO_CONNECT_A2DP);
                                                        mIsShowingConnectionDialog = false;
                                                    }
                                                    getActivity().showDialog(Dialogs.FAILED_TO_CONNECT_A2DP);
                                                    cancelTimerForCheckingAvailability();
                                                }

                                            }
                                        } else { // A2DP is on
                                            mSeekBar.setVisibility(View.VISIBLE);
                                            if (mIsShowingConnectionDialog) {
                                                getActivity().dismissDialog(Dialogs.ATTEMPTING_TO_CONNECT_A2DP);
                                                // The tone plays only when this attempt was started
                                                // by the play button, which passes true, and the
                                                // connecting dialog was still up; the resume path
                                                // passes false and only refreshes the screen.
                                                if (playToneAfterConnecting)
                                                {
                                                    playTone();
                                                }
                                                mIsShowingConnectionDialog = false;
                                            }

                                            // No need to continue to check for availability
                                            if (mCheckA2dpAvailability != null) {
                                                mCheckA2dpAvailability.cancel();
                                                mCheckA2dpAvailability = null;
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }, 2000L, 2000L);
                    return true;
                } else { // A2DP is on
                    // A2DP is already on: any dialog and polling left from an earlier attempt are
                    // cleared, and the false result lets the caller play at once.
                    mSeekBar.setVisibility(View.VISIBLE);
                    if (mIsShowingConnectionDialog)
                    {
                        getActivity().dismissDialog(Dialogs.ATTEMPTING_TO_CONNECT_A2DP);
                        mIsShowingConnectionDialog = false;
                        if (mCheckA2dpAvailability != null)
                        {
                            mCheckA2dpAvailability.cancel();
                            mCheckA2dpAvailability = null;
                        }
                    }

                }

            }

            return false;
        }

        /**
         * Cancels the timer for checking the A2DP availability.
         */
        private void cancelTimerForCheckingAvailability() {
            if (mCheckA2dpAvailability != null) {
                mCheckA2dpAvailability.cancel();
                mCheckA2dpAvailability = null;
            }
        }

        private void onResume() {
            // Rechecks A2DP on every resume, which may show the connecting dialog and start
            // polling without playing a tone afterwards.
            startA2DPConnectionIfNeeded(false);
        }

        private void onPause() {
            // Stops A2DP polling while the fragment is paused, so no poll touches the views or
            // plays a tone in the background.
            SendToneFragment.this.mA2dpAgent.cancelTimerForCheckingAvailability();
        }
    }
}
