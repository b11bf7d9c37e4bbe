package com.jalbebex.findmyheadset.activities;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.activities.abstraction.BaseFragmentActivity;
import com.jalbebex.findmyheadset.activities.abstraction.FragmentInfoInterface;
import com.jalbebex.findmyheadset.activities.abstraction.FragmentsHandler;
import com.jalbebex.findmyheadset.activities.fragments.AboutFragment;
import com.jalbebex.findmyheadset.activities.fragments.BacktrackFragment;
import com.jalbebex.findmyheadset.activities.fragments.FaqFragment;
import com.jalbebex.findmyheadset.activities.fragments.HomeFragment;
import com.jalbebex.findmyheadset.activities.fragments.MoreFragment;
import com.jalbebex.findmyheadset.activities.fragments.PairedHeadsetsListFragment;
import com.jalbebex.findmyheadset.activities.fragments.SendToneFragment;
import com.jalbebex.findmyheadset.activities.fragments.SettingsFragment;
import com.jalbebex.findmyheadset.application.FindMyHeadsetApp;
import com.jalbebex.findmyheadset.bluetooth.plugins.nativebluetooth.NativeBluetoothCommunicatorHandler;
import com.jalbebex.findmyheadset.bluetooth.plugins.nativebluetooth.utilities.VolumeSettingUtility;
import com.jalbebex.findmyheadset.database.DatabaseAdapter;
import com.jalbebex.findmyheadset.utilities.communicator.Communicator;
import com.jalbebex.findmyheadset.utilities.communicator.CommunicatorHelper;
import com.jalbebex.findmyheadset.utilities.dialogs.DialogFactory;
import com.jalbebex.findmyheadset.utilities.dialogs.Dialogs;
import com.jalbebex.findmyheadset.utilities.fragments.AddFragmentTransaction;
import com.jalbebex.findmyheadset.utilities.fragments.FragmentUtils;
import com.jalbebex.findmyheadset.utilities.fragments.ReplaceFragmentTransaction;
import com.jalbebex.findmyheadset.utilities.general.HeadsetFindingTimePersistence;
import com.jalbebex.findmyheadset.utilities.general.OnPersistentHeadsetUpdateListener;
import com.jalbebex.findmyheadset.utilities.general.SelectedHeadset;
import com.jalbebex.findmyheadset.utilities.gestures.SwipeNavigated;
import com.jalbebex.findmyheadset.utilities.gui.RobotoFonts;
import com.jalbebex.findmyheadset.utilities.gui.ViewUtils;
import com.jalbebex.findmyheadset.utilities.tone.ToneUtilitiesFactory;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * The activity which contains all of the important fragments that make up the end user part of the app.
 */
public class MainFragmentActivity extends BaseFragmentActivity implements PairedHeadsetsListFragment.OnHeadsetSelectedListener, HomeFragment.HomeScreenButtonsListener,
    OnPersistentHeadsetUpdateListener, FragmentsHandler, SwipeNavigated {
    private static final String TAG = "MainFragmentActivity";
    /**
     * The fade-in of the overflow menu lasts 185 ms.
     */
    private static final long OVERFLOW_MENU_ENTER_ANIMATION_DURATION = 185;
    private Communicator mCommunicator;
    protected CommunicatorHelper mCommunicatorHelper;
    private NativeBluetoothCommunicatorHandler mNativeBluetoothCommunicatorHandler;
    /**
     * Volatile because the connect attempt's worker thread sets it and the UI thread reads it.
     */
    private volatile boolean mAttemptingToConnect = false;
    private ViewGroup mPersistentHeadsetBarLayout;
    /**
     * The actual ActionBar's menu which is only shown once the overflow dots are tapped.
     */
    private View mActionBarMenu;
    /**
     *  The layout that contains the ActionBar's menu
     */
    private ViewGroup mActionBarMenuLayout;
    private TextView mActionBarHeading;
    /**
     * Volatile for the same reason as mAttemptingToConnect: the worker thread replaces it.
     */
    private volatile Timer mConnectionTimeoutTimer;
    /**
     * 12000 ms gives a connection attempt 12 seconds to report a connected event.
     */
    private static final long CONNECTION_TIMEOUT = 12000L;
    /**
     * These static fields outlive this activity instance and can be read without a reference to
     * it.
     */
    public static boolean sFailedToConnect = false;
    public static Date sAttemptToConnectDate = null;
    public static boolean sFailedToSeeEvents = false;
    /**
     * This is volatile because it is read in work posted from the timer thread and written in
     * onDestroy.
     */
    private volatile boolean mIsDestroyed;
    private ViewGroup mMoreOverflowDotsLayout;
    
    /**
     * Current fragment that is being shown to the user. 
     */
    private Fragment mCurrentFragment;

    @Override
    public void onSendToneButtonPressed() {
        // With no headset selected, nothing happens. Otherwise the connection-state answer arrives
        // in onGetConnectionStateResponse, which decides between the send-tone screen and a
        // connect attempt.
        if (!SelectedHeadset.isNull()) {
            mNativeBluetoothCommunicatorHandler.getConnectionStateRequest(SelectedHeadset.getOrRelaunch(this));
        }
    }

    @Override
    public void onMoreButtonPressed() {
        doFragmentTransaction(MoreFragment.class);
    }

    @Override
    public void onBacktrackTrailButtonPressed() {
        if (!SelectedHeadset.isNull()) {
            BluetoothDevice selectedHeadset = SelectedHeadset.getOrRelaunch(this);
            String selectedHeadsetAddress = selectedHeadset.getAddress();

            boolean anyEventsForHeadset = DatabaseAdapter.hasDiaryEventsForMacAddress(this, selectedHeadsetAddress);

            // With no recorded events for this headset's address, the backtrack screen is not
            // opened. The static flag records that events were looked for and none were found.
            if (!anyEventsForHeadset) {
                showDialog(Dialogs.NO_BACKTRACK_EVENTS);
                sFailedToSeeEvents = true;
            } else {
                doFragmentTransaction(BacktrackFragment.class);
            }
        }
    }

    @Override
    public void onSelectHeadsetButtonsPressed() {
        doFragmentTransaction(PairedHeadsetsListFragment.class);
    }

    @Override
    public void onNoPairedHeadset() {
        // The adapter state is checked first, so a disabled adapter always shows dialog 11 instead
        // of the pairing-related one.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            showDialog(Dialogs.ENABLE_BLUETOOTH);
        } else {
            showDialog(Dialogs.NO_PAIRED_HEADSET_FOUND);
        }
    }

    @Override
    public void onMultipleHeadsetsPairedButNoneConnected() {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            showDialog(Dialogs.ENABLE_BLUETOOTH);
        } else {
            showDialog(Dialogs.MULTIPLE_HEADSETS_FOUND);
        }
    }

    @Override
    public void onPersistentHeadsetUpdateHandled() {
        if (isCurrentFragmentPairedHeadsetsListFragment()) {
            PairedHeadsetsListFragment pairedHeadsetsListFragment = (PairedHeadsetsListFragment) getCurrentFragment();
            // The list is refreshed together with whether the home button may show, based on
            // whether the user still has to choose among several paired headsets.
            pairedHeadsetsListFragment.refreshListAndActionBarHomeButtonVisibility(mCommunicatorHelper.userHasToSelectBetweenMultiplePairedHeadsets());
        }
    }

    @Override
    public void onHeadsetSelected() {
        //The user just selected a headset, so we start the HeadsetFindingCounter, and remove any stored times as this will be a new session.
        HeadsetFindingTimePersistence.resetFindingStartTime(this);
        
        doFragmentTransaction(HomeFragment.class);
    }

    @Override
    public void setActionBarHeadingForCurrentFragment(CharSequence heading) {
        if (mActionBarHeading != null) {
            mActionBarHeading.setText(heading);
            Log.d(TAG, "Set the ActionBar's heading to: " + heading);
        } else {
            Log.w(TAG, "ActionBar's heading is currently null.");
        }
    }

    @Override
    public void setPersistentHeadsetBarVisible(boolean visible) {
        if (mPersistentHeadsetBarLayout != null) {
            mPersistentHeadsetBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    
    @Override
    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }
    
    @Override
    public void setCurrentFragment(Fragment fragment) {
        mCurrentFragment = fragment;
    }
    
    /**
     * Called when persistent headset detail bar is tapped on. It shows the PairedHeadsetsListFragment.
     */
    protected void onPersistentHeadsetDetailBarPressed() {
        doFragmentTransaction(PairedHeadsetsListFragment.class);
    }
    
    /**
     * This has a simple check to see if persistent headset bar tapping is enabled
     * for the passed in fragment. Tapping is only enabled while the HomeFragment is showing.
     * 
     * @return True for tapping enabled, false for tapping disabled.
     */
    protected boolean isPersistentHeadsetBarTappingEnabled(Fragment currentFragment) {
        if (currentFragment != null) {
            if (currentFragment instanceof HomeFragment) {
                return true;
            } 
        }
        
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_fragment_activity_layout);

        setUpCommunicator(this);
        
        mPersistentHeadsetBarLayout = (ViewGroup) findViewById(R.id.persistent_headset_detail_bar);
        mPersistentHeadsetBarLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean eventWasCaught = false;
                // Touches are consumed only while the home screen is showing. On other screens the
                // listener returns false and the bar does nothing. Returning true on ACTION_DOWN
                // is what lets the view receive the matching ACTION_UP.
                if (isPersistentHeadsetBarTappingEnabled(getCurrentFragment())) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //Change color when tapping begins.
                        mPersistentHeadsetBarLayout.setBackgroundResource(R.color.tappedPersistentHeadsetBar);
                        eventWasCaught = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        //When the user finishes tapping on it, we restore the background color.
                        //This is done in order to give visual feedback as to where the person actually tapped.
                        mPersistentHeadsetBarLayout.setBackgroundResource(R.color.persistentHeadsetBarBackground);
                        onPersistentHeadsetDetailBarPressed();
                        eventWasCaught = true;
                        break;
                    // Any other action, such as a move or cancel, restores the normal background.
                    // A later ACTION_UP still navigates even if the highlight was cleared.
                    default: 
                        mPersistentHeadsetBarLayout.setBackgroundResource(R.color.persistentHeadsetBarBackground);
                    }
                }
                
                return eventWasCaught;
            }  
        });
        TextView headsetBarHeading = (TextView) mPersistentHeadsetBarLayout.findViewById(R.id.persistentHeadsetInfo_headsetName);
        RobotoFonts.setRegular(headsetBarHeading);
        

        final Fragment initialFragment = new HomeFragment();
        // This timer exists before any connection attempt. An attempt sets mAttemptingToConnect
        // before it creates its own timer, so a connected event arriving in that gap cancels this
        // one instead of dereferencing null.
        mConnectionTimeoutTimer = new Timer();

        // The current fragment must be set before any transaction. doFragmentTransaction reads its
        // tag with no null check.
        setCurrentFragment(initialFragment);

        AddFragmentTransaction addFragmentTransaction = new AddFragmentTransaction();
        addFragmentTransaction.commitTransaction(getSupportFragmentManager(), initialFragment);

        // the ActionBar
        final ViewGroup actionBarLayout = (ViewGroup) findViewById(R.id.main_fragment_activity_actionbar);

        mActionBarMenuLayout = (ViewGroup)findViewById(R.id.main_fragment_activity_ActionBarMenuLayout);
        mActionBarMenu = mActionBarMenuLayout.findViewById(R.id.main_fragment_activity_ActionbarMenu);

        // the actionbar components
        final ViewGroup homeActionBarLayout = (ViewGroup) actionBarLayout.findViewById(R.id.actionbar_HomeButtonLayout);
        final ImageView homeButtonItself = (ImageView) actionBarLayout.findViewById(R.id.actionbar_HomeButton);
        mActionBarHeading = (TextView) actionBarLayout.findViewById(R.id.actionbar_heading);
        mMoreOverflowDotsLayout = (ViewGroup) actionBarLayout.findViewById(R.id.actionbar_moreOverflowDotsLayout);
        final ImageView overflowButtonItself = (ImageView) actionBarLayout.findViewById(R.id.actionbar_moreOverflowDotsImage);

        final Button aboutButton = (Button) mActionBarMenuLayout.findViewById(R.id.actionbar_menu_AboutButton);
        final Button settingsButton = (Button) mActionBarMenuLayout.findViewById(R.id.actionbar_menu_SettingsButton);
        final Button faqButton = (Button) mActionBarMenuLayout.findViewById(R.id.actionbar_menu_FaqButton);

        // set all the fonts
        RobotoFonts.setRegular(mActionBarHeading);
        RobotoFonts.setRegular(aboutButton);
        RobotoFonts.setRegular(settingsButton);
        RobotoFonts.setRegular(faqButton);

        // for action bar menu dots
        mMoreOverflowDotsLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //Show the image as pressed when tapping begins.
                        overflowButtonItself.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        //When the user finishes tapping on it, we restore the default state.
                        //This is done in order to give visual feedback as to where the person actually tapped.
                        overflowButtonItself.setPressed(false);
                        break;
                }
                // Returning false leaves the event to the view, so the click listener below still
                // fires. This listener only drives the pressed image.
                return false;
            }

        });

        mMoreOverflowDotsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View toggle) {
                toggleActionBarMenuVisibility();
            }
        });

        // for home button on action bar
        homeActionBarLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //Show the image as pressed when tapping begins.
                        homeButtonItself.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        //When the user finishes tapping on it, we restore the default state.
                        //This is done in order to give visual feedback as to where the person actually tapped.
                        homeButtonItself.setPressed(false);
                        break;
                }
                // Returning false lets the click listener below still run. This listener only
                // mirrors the pressed state onto the icon.
                return false;
            }

        });

        homeActionBarLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // On the selection screen with nothing chosen, the home button shows the same
                // dialog as back does instead of navigating.
                if (isNoneSelectedOnSelectHeadsetScreen()) {
                    showDialog(Dialogs.PLEASE_SELECT_HEADSET);
                } else {
                    doFragmentTransaction(HomeFragment.class);
                }

            }
        });

        aboutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doFragmentTransaction(AboutFragment.class);

                // The menu is closed after navigating, so it does not stay open over the new
                // screen.
                setActionBarMenuGone();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doFragmentTransaction(SettingsFragment.class);
                setActionBarMenuGone();
            }
        });

        faqButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the FAQ from elsewhere always starts from a clean state. If the FAQ is
                // already showing, it reloads the start page only when the user has moved away
                // from it.
                if (!isCurrentFragmentTheFaq()) {
                    FaqFragment.resetAllFaqParametersAndStartClean(MainFragmentActivity.this);
                    doFragmentTransaction(FaqFragment.class);
                } else {
                    FaqFragment faqFragment = (FaqFragment) getCurrentFragment();
                    if (!faqFragment.isStartPageTheLastVisited()) {
                        FaqFragment.resetAllFaqParametersAndStartClean(MainFragmentActivity.this);
                        faqFragment.loadStartPage();
                    }
                }
                setActionBarMenuGone();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "MainFragmentActivity onResume called");
        Log.d(TAG, "isTaskRoot: " + isTaskRoot());
        
        if (getIntent() != null) {
            Intent startingIntent = getIntent();
            Log.d(TAG, "Starting intent action: " + startingIntent.getAction());

            Log.d(TAG,  "Starting intent categories: ");
            if (startingIntent.getCategories() != null) {
                for (String category : startingIntent.getCategories()) {
                    Log.d(TAG,  "Cat: " + category);
                }
            }
        }
        
        
        mCommunicator.onResume();
        mCommunicatorHelper.onResume();

        // The adapter is checked on every resume, so turning Bluetooth off while away shows dialog
        // 11 on return.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            showDialog(Dialogs.ENABLE_BLUETOOTH);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The helper is paused before the communicator, the reverse of the order used in onResume.
        mCommunicatorHelper.onPause();
        mCommunicator.onPause();

        Log.d(TAG, "Attempting to connect: " + mAttemptingToConnect);
        if (mAttemptingToConnect) {
            // Pausing removes the connecting dialog and clears the flag. A later timeout or
            // failure callback then does nothing for this attempt.
            removeDialog(Dialogs.ATTEMPTING_TO_CONNECT);
            mAttemptingToConnect = false;
        }
    }


    @Override 
    protected void onDestroy() {
        super.onDestroy();

        mIsDestroyed = true;
        // Ends the timeout timer's thread, whether it is the one from onCreate or an attempt's.
        mConnectionTimeoutTimer.cancel();
    }

    /**
     * Does a fragment transaction from the current fragment to the specified target fragment class. If the fragment to replace to is already the current fragment, no transaction is performed.
     * @param nextFragmentClass - The runtime class type of the fragment to replace with and show.
     */
    @Override
    public void doFragmentTransaction(Class nextFragmentClass) {
        // An existing instance in the fragment manager is reused when present, so returning to a
        // screen keeps that instance.
        Fragment nextFragment = FragmentUtils.getExistingOrAllocateNewFragment(getSupportFragmentManager(), nextFragmentClass);
        
        //Display what state the fragment is in for beginning a fragment replace transaction.
        Log.d(TAG, "Fragment status| Visible: " + nextFragment.isVisible() + " hidden: " + nextFragment.isHidden() + " isAdded: " + nextFragment.isAdded());
        
        // The current fragment must be non-null here. onCreate sets it before any transaction can
        // run.
        Log.d(TAG, "Current fragment: " + getCurrentFragment().getTag());

        // A replace runs only when the target is not visible and its tag differs, ignoring case,
        // from the current fragment's tag. Otherwise tapping the button for the screen already
        // shown would stack a duplicate transaction.
        if (!nextFragment.isVisible() && !(getCurrentFragment().getTag().equalsIgnoreCase(nextFragment.getTag()))) {
            Log.d(TAG, nextFragmentClass.getSimpleName() + " is not currently showing, starting fragment replace transaction.");
            boolean isAddedToBackStack = isTransactionAddedToBackStack(nextFragment);
            
            ReplaceFragmentTransaction.get().commitTransaction(getSupportFragmentManager(), nextFragment, isAddedToBackStack);
        } else {
            Log.d(TAG, nextFragmentClass.getSimpleName() + " already showing, no need to commit fragment replace transaction.");
        }
    }
    
    /**
     * The transaction is added to the backstack when the previous fragment is the HomeFragment,
     * or when the next fragment goes back to the previous one on back press.
     * 
     * @param nextFragment - The ultimate next fragment that the activity is going to be traveling to.
     * @return - True if we should add this transition to the backstack, false otherwise.
     */
    private boolean isTransactionAddedToBackStack(Fragment nextFragment) {
        boolean isPreviousFragmentHomeScreen = isCurrentFragmentHomeScreen();
        boolean isOneOfScreensThatOnBackPressedGoToPrevious = isOneOfScreensThatOnBackPressedGoToPrevious(nextFragment);
        
        // A transition is pushed onto the back stack when leaving the home screen, or when the
        // target fragment reports that back should return to the previous screen. Every other
        // transition replaces in place, so back skips it.
        return (isPreviousFragmentHomeScreen || isOneOfScreensThatOnBackPressedGoToPrevious);
    }
    
    /**
     * Checks if the current fragment is the HomeFragment.
     * 
     * @return True if HomeFragment, false otherwise.
     */
    private boolean isCurrentFragmentHomeScreen() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            if (currentFragment instanceof HomeFragment) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * This method determines if the onbackpressed behavior goes to the previous fragment on back press. If this is the case
     * then we will want to add the transaction to the backstack instead of just replacing the fragment.
     * 
     * @param fragment - The fragment to check for if it wants this behavior.
     * @return - True it does go to the previous fragment, false otherwise.
     */
    private boolean isOneOfScreensThatOnBackPressedGoToPrevious(Fragment fragment) {
        FragmentInfoInterface fragmentInfo = getFragmentInfo(fragment);
        
        return (fragmentInfo != null && fragmentInfo.onBackPressedGoesToPrevious());
        
    }
    
    /**
     * Returns the FragmentInfoInterface() for the passed in fragment, or null if it does not implement it.
     */
    private FragmentInfoInterface getFragmentInfo(Fragment fragment) {
        FragmentInfoInterface fragmentInfo = null;
        if (fragment instanceof FragmentInfoInterface) {
            fragmentInfo = (FragmentInfoInterface) fragment;
        } 
        
        return fragmentInfo;
    }
    
    @Override
    public CommunicatorHelper getCommunicatorHelper() {
        return mCommunicatorHelper;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean eventConsumed = false;
        // A press outside both the open menu and the overflow dots closes the menu and is
        // consumed, so the view underneath never sees it. Presses on the dots pass through,
        // letting their click toggle the menu instead of closing and then reopening it.
        if (isActionBarMenuVisible() && event.getAction() == MotionEvent.ACTION_DOWN && !ViewUtils.isMotionEventOverView(event, mActionBarMenu)
        /* Check to make sure motion event is outside the boundaries of the actionbar menu and moreOverflowDots list */
            && !ViewUtils.isMotionEventOverView(event, mMoreOverflowDotsLayout)) {

            setActionBarMenuGone();
            eventConsumed = true;
        } else {
            //Pass event to next ViewGroup hierarchy.
            eventConsumed = super.dispatchTouchEvent(event);
        }

        return eventConsumed;
    }
    
    public void toggleActionBarMenuVisibility() {
        int visibility = mActionBarMenuLayout.getVisibility();
        
        // Only GONE and VISIBLE are handled. An INVISIBLE menu is left unchanged.
        if (visibility == View.GONE) {
            mActionBarMenuLayout.setVisibility(View.VISIBLE);
            Animation menuAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            menuAnimation.setDuration(OVERFLOW_MENU_ENTER_ANIMATION_DURATION);
            mActionBarMenuLayout.startAnimation(menuAnimation);
        } else if(visibility == View.VISIBLE)  {
            mActionBarMenuLayout.setVisibility(View.GONE);
        }
        
    }

    public void setActionBarMenuGone() {
        mActionBarMenuLayout.setVisibility(View.GONE);
    }

    public boolean isActionBarMenuVisible() {
        int visibility = mActionBarMenuLayout.getVisibility();
        return (visibility == View.VISIBLE ? true : false);
    }
    
    @Override
    public void onBackPressed() {
        // Back is resolved in priority order: close an open menu, block leaving the selection
        // screen with nothing chosen, step back through FAQ pages, then leave from home. Only if
        // none applies does the default back-stack pop run.
        if (isActionBarMenuVisible()) {
            toggleActionBarMenuVisibility();
        } else if (isNoneSelectedOnSelectHeadsetScreen()) {
            showDialog(Dialogs.PLEASE_SELECT_HEADSET);
        } else if (isCurrentFragmentTheFaq()) {
            FaqFragment faqFragment = (FaqFragment) getCurrentFragment();
            boolean canGoBack = faqFragment.goBackOnePage();

            /* The FAQ has no previous page to go back to, so the default back behavior is used. */
            if (!canGoBack) {
                super.onBackPressed();
            }

        } else if (isCurrentFragmentHomeScreen()) {
            // From the home screen the task is sent to the background and this activity is
            // finished, rather than popping to an earlier screen.
            moveTaskToBack(true);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private boolean isCurrentFragmentTheFaq() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            if (currentFragment instanceof FaqFragment) {
                return true;
            }
        }

        return false;
    }
    
    private boolean isCurrentFragmentSendTone() {
        
        
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            if (currentFragment instanceof SendToneFragment) {
                return true;
            }
        }

        return false;
    }
    
    private boolean isCurrentFragmentPairedHeadsetsListFragment() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            if (currentFragment instanceof PairedHeadsetsListFragment) {
                return true;
            }
        }

        return false;
    }
    
    private boolean isNoneSelectedOnSelectHeadsetScreen() {
        boolean noneSelected = false;

        /*
         * Only the paired devices list fragment is checked: there, no headset is selected or connected
         * while more than one headset is paired.
         */
        if (isCurrentFragmentPairedHeadsetsListFragment()) {
            // This blocks only when no headset is selected, none is connected, and more than one
            // is bonded. With one or zero bonded headsets the user is never trapped on the list.
            if (SelectedHeadset.isNull() && !mCommunicatorHelper.isDeviceConnected() && mCommunicatorHelper.getBondedDevicesCount() > 1) {
                noneSelected = true;

            }
        } 
        
        return noneSelected;
    }

    @Override
    protected Dialog onCreateDialog(int dialogBoxId) {
        /*
         * Dialogs are built by the DialogFactory; ids it does not know fall back to the default implementation.
         */
        
        Dialog dialog = DialogFactory.getById(this, dialogBoxId);
        // Ids that DialogFactory returns null for are left to the default implementation.
        if (dialog == null) {
           dialog = super.onCreateDialog(dialogBoxId);
        }
        
        return dialog;
    }

    /**
     * Set up the communicator and its handlers for receiving information from the device.
     * 
     * @param context - Context of the application.
     */
    private void setUpCommunicator(Context context) {
        mCommunicator = new Communicator(this);
       
        mNativeBluetoothCommunicatorHandler = new NativeBluetoothCommunicatorHandler() {
            @Override
            public void onGetConnectionStateResponse(BluetoothDevice device, Boolean connectionState, int responseId) {
                Log.d (TAG, "Device:" + device.getAddress() + " connection state: " + connectionState);
                // If the headset is already connected, the send-tone screen opens directly.
                // Otherwise a progress dialog is shown and a worker thread tries to connect, since
                // that call must not block the UI thread.
                if (connectionState) {
                    doFragmentTransaction(SendToneFragment.class);
                } else {
                    showDialog(Dialogs.ATTEMPTING_TO_CONNECT);

                    Thread attemptToConnect = new Thread(new Runnable() {
                        
                        Handler handler = new Handler() {

                            /*
                             * (non-Javadoc)
                             * 
                             * @see java.util.logging.Handler#close()
                             */
                            @Override
                            public void close() {
                                Log.d(TAG, "Handler close");
                            }

                            /*
                             * (non-Javadoc)
                             * 
                             * @see java.util.logging.Handler#flush()
                             */
                            @Override
                            public void flush() {
                                Log.d(TAG, "Handler flush");

                            }

                            /*
                             * (non-Javadoc)
                             * 
                             * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
                             */
                            @Override
                            public void publish(LogRecord record) {
                                Log.d(TAG, "Handler publish");
                            }
                        };
                        
                        @Override
                        public void run() {
                            // Given this is a new thread, naturally it has no Looper or message queue. Use prepare() to create one.
                            Looper.prepare();
                            
                            // The flag is raised before the slow volume and connect attempt. From
                            // this point onPause and the failure paths can see that a connection
                            // dialog is pending.
                            mAttemptingToConnect = true;
                            
                            boolean isSetVolumeAttemptSuccessful = false;
                            if (!SelectedHeadset.isNull()) {                            
                                isSetVolumeAttemptSuccessful = VolumeSettingUtility.tryToConnectAndSetVolume(SelectedHeadset.getOrRelaunch(MainFragmentActivity.this));
                            }                            
                            
                            if (isSetVolumeAttemptSuccessful) {
                                Log.d(TAG, "Volume setting attempt returned true, starting timer");
                                
                                sAttemptToConnectDate = new Date();
                                mAttemptingToConnect = true;

                                // fail the attempt if no connected event arrives before the timeout;
                                // the timer it replaces is cancelled so that its thread ends
                                mConnectionTimeoutTimer.cancel();
                                final Timer connectionTimeoutTimer = new Timer();
                                mConnectionTimeoutTimer = connectionTimeoutTimer;
                                // The timeout fires on the Timer's own thread, so its work is
                                // posted to the UI thread. After 12000 ms it fails the attempt
                                // only if the flag is still set. A connected event or onPause
                                // clears the flag first, making this a no-op. The timer has
                                // nothing left to do after it, so its thread is ended.
                                mConnectionTimeoutTimer.schedule(new TimerTask() {

                                    @Override
                                    public void run() {
                                        connectionTimeoutTimer.cancel();
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                Log.d(TAG, "Are we attempting to connect to a device: " + mAttemptingToConnect);
                                                
                                                if (mAttemptingToConnect) {
                                                    mAttemptingToConnect = false;
                                                    sFailedToConnect = true;
                                                    removeDialog(Dialogs.ATTEMPTING_TO_CONNECT);

                                                    // The failure dialog is shown only when the app is
                                                    // visible and this activity is not destroyed. The
                                                    // timer can fire after the user has left, and the
                                                    // dialog would then need a window that is gone.
                                                    if (FindMyHeadsetApp.isActivityVisible() && !mIsDestroyed) {
                                                        showDialog(Dialogs.UNABLE_TO_CONNECT);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }, CONNECTION_TIMEOUT);
                                // The connect request is sent after the timeout is scheduled, so
                                // the 12 s window covers the whole wait for the connected event.
                                mNativeBluetoothCommunicatorHandler.connectToDeviceRequest(SelectedHeadset.getOrRelaunch(MainFragmentActivity.this));

                                // Nothing is posted to this thread's queue, so the looper is
                                // quit before it runs: loop() returns and the thread ends.
                                Looper.myLooper().quit();
                                Looper.loop();
                            } else {
                                // This runs on the UI thread only if the attempt is still pending.
                                // If onPause has already cleared the flag and removed the dialog,
                                // no failure dialog appears.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (mAttemptingToConnect) {
                                            sFailedToConnect = true;
                                            mAttemptingToConnect = false;
                                            removeDialog(Dialogs.ATTEMPTING_TO_CONNECT);
                                            showDialog(Dialogs.UNABLE_TO_CONNECT);
                                        }
                                    }
                                });
                                
                                
                                // On this path the looper prepared at the start of run() is
                                // released, because Looper.loop() is never entered here.
                                Looper.myLooper().quit();
                            }
                        }
                    });
                    attemptToConnect.start();
                }
            }
            
            @Override
            public void onDeviceConnectedEvent(BluetoothDevice device) {
                // Only a connected event for the currently selected headset, arriving while an
                // attempt is pending, counts. Other devices or late events must not open the
                // send-tone screen.
                if (!SelectedHeadset.isNull() && device.equals(SelectedHeadset.getOrRelaunch(MainFragmentActivity.this))) {
                    if (mAttemptingToConnect) {
                        // Cancelling stops the pending timeout so it cannot report a failure after
                        // success. purge() drops the cancelled task from the timer's queue.
                        mConnectionTimeoutTimer.cancel();
                        mConnectionTimeoutTimer.purge();
                        removeDialog(Dialogs.ATTEMPTING_TO_CONNECT);
                        sFailedToConnect = false;
                        mAttemptingToConnect = false;
                        doFragmentTransaction(SendToneFragment.class);
                    }
                }
            }
            
        };
        
        mCommunicator.addHandler(mNativeBluetoothCommunicatorHandler);
        
        mCommunicatorHelper = new CommunicatorHelper(this) {
            @Override
            public void onDeviceDisconnectedEvent(BluetoothDevice device) {
                super.onDeviceDisconnectedEvent(device);
                
                Fragment currentFragment = MainFragmentActivity.this.getCurrentFragment();
                // The tone is stopped only if it is playing and the send-tone screen is current,
                // so the cast below is valid. super runs first so the helper's own disconnect
                // handling is not skipped.
                if (ToneUtilitiesFactory.getTonePlayerInstance().isPlaying() && isCurrentFragmentSendTone()) {                    
                    SendToneFragment sendToneFragment = (SendToneFragment) currentFragment;
                    sendToneFragment.stopPlaying();
                }
            }
        };
        
        mCommunicator.addHandler(mCommunicatorHelper);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Log.d(TAG, "Menu button pressed");
            toggleActionBarMenuVisibility();
        }
        
        // The menu key toggles the menu and is still passed on to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void swipeLeft() {
        // Swipes are forwarded only to the FAQ and are ignored on every other screen.
        if (isCurrentFragmentTheFaq()) {
            FaqFragment faqFragment = (FaqFragment) getCurrentFragment();
            faqFragment.swipeLeft();
        }
    }

    @Override
    public void swipeRight() {
        if (isCurrentFragmentTheFaq()) {
            FaqFragment faqFragment = (FaqFragment) getCurrentFragment();
            faqFragment.swipeRight();
        }
    }
    
}
