/*
 * Plays a repeating three-ring fade on three ImageViews. play sets a flag and posts the first
 * starter runnable, and the starters then chain through postDelayed on the rings. stop clears the
 * flag, removes pending runnables, cancels the animations and hides the rings. One AlphaAnimation
 * per ring is set up in the constructor and reset before every start, and all scheduling goes
 * through View posting, so the starters run on the UI thread.
 */
package com.jalbebex.findmyheadset.utilities.gui;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sonar-wave style animation of three rings fading one after another.
 *
 */
public class SendToneAnimation {
    private static final String TAG = LogUtilities.getGlobalTagPrefix() + "SendToneAnimation";

    /**
     * One cycle: the rings start at 0, 220 and 440 ms, and the first ring restarts 820 ms after
     * the third, at 1260 ms. The third ring's 800 ms fade therefore ends 20 ms before the next
     * cycle.
     */
    private static final long FADE_ANIMATION_DURATION = 800L;
    private static final long INTERVAL_BETWEEN_FADE_STARTS = 220L;
    private static final long LAST_RING_PAUSE = 20L;

    private AlphaAnimation mFirstRingFadeAnimation = new AlphaAnimation( 1.0f, 0.0f );
    private AlphaAnimation mSecondRingFadeAnimation = new AlphaAnimation( 1.0f, 0.0f );
    private AlphaAnimation mThirdRingFadeAnimation = new AlphaAnimation( 1.0f, 0.0f );

    /**
     * Used only by getTimeStamp for minute:second:millisecond log stamps. The Date is reused
     * rather than created on each call.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat( "mm:ss:SSS" );
    private Date mDate = new Date();

    private ImageView mFirstRing;
    private ImageView mSecondRing;
    private ImageView mThirdRing;

    private boolean mIsPlaying;
    /**
     * The three runnables form a loop: each schedules the next, and the third schedules the first
     * again. stop() clears mIsPlaying and removes the queued callbacks, so a pending one cannot
     * carry on into a later play().
     */
    private Runnable mFirstAnimationStarter = new Runnable() {
        @Override
        public void run() {
            // Once mIsPlaying is false, a starter that still runs neither shows a ring nor
            // continues the loop.
            if( mIsPlaying ) {
                Log.d( TAG, "Starting the 1st ring animation. " + getTimeStamp() );
                mFirstRing.setVisibility( View.VISIBLE );
                // reset() rewinds the shared animation, so startAnimation replays it from full
                // opacity.
                mFirstRingFadeAnimation.reset();
                mFirstRing.startAnimation( mFirstRingFadeAnimation );
                mSecondRing.postDelayed(
                        mSecondAnimationStarter,
                        INTERVAL_BETWEEN_FADE_STARTS );
            }
        }
    };
    private Runnable mSecondAnimationStarter = new Runnable() {
        @Override
        public void run() {
            if( mIsPlaying ) {
                Log.d( TAG, "Starting the 2nd ring animation. " + getTimeStamp() );
                mSecondRing.setVisibility( View.VISIBLE );
                mSecondRingFadeAnimation.reset();
                mSecondRing.startAnimation( mSecondRingFadeAnimation );
                mThirdRing.postDelayed(
                        mThirdAnimationStarter,
                        INTERVAL_BETWEEN_FADE_STARTS );
            }
        }
    };
    private Runnable mThirdAnimationStarter = new Runnable(){
        @Override
        public void run() {
            if( mIsPlaying ) {
                Log.d( TAG, "Starting the 3rd ring animation. " + getTimeStamp() );
                mThirdRing.setVisibility( View.VISIBLE );
                mThirdRingFadeAnimation.reset();
                mThirdRing.startAnimation( mThirdRingFadeAnimation );
                // This closes the loop: the first ring restarts after a full fade plus the 20 ms
                // pause.
                mFirstRing.postDelayed(
                        mFirstAnimationStarter,
                        FADE_ANIMATION_DURATION + LAST_RING_PAUSE );
            }
        }
    };

    public SendToneAnimation( ImageView ring1, ImageView ring2, ImageView ring3 ) {
        mFirstRing = ring1;
        mSecondRing = ring2;
        mThirdRing = ring3;

        mFirstRing.setDrawingCacheEnabled( true );
        mSecondRing.setDrawingCacheEnabled( true );
        mThirdRing.setDrawingCacheEnabled( true );

        mFirstRingFadeAnimation.setDuration( FADE_ANIMATION_DURATION );
        mSecondRingFadeAnimation.setDuration( FADE_ANIMATION_DURATION );
        mThirdRingFadeAnimation.setDuration( FADE_ANIMATION_DURATION );

        // fillAfter keeps each ring at zero opacity after its fade ends, so it stays transparent
        // until its next start.
        mFirstRingFadeAnimation.setFillAfter( true );
        mSecondRingFadeAnimation.setFillAfter( true );
        mThirdRingFadeAnimation.setFillAfter( true );
    }

    public void play() {
        Log.v( TAG, "Entering play(). " + getTimeStamp() );
        mIsPlaying = true;
        // The first ring starts through the view's message queue rather than by a direct call.
        mFirstRing.post( mFirstAnimationStarter );
    }

    public void stop() {
        Log.v( TAG, "Entering stop()." );
        mIsPlaying = false;
        mFirstRing.removeCallbacks( mFirstAnimationStarter );
        mSecondRing.removeCallbacks( mSecondAnimationStarter );
        mThirdRing.removeCallbacks( mThirdAnimationStarter );
        // Clearing and resetting the animations drops the zero opacity held by fillAfter.
        // INVISIBLE then hides the rings until a starter shows them again.
        mFirstRing.clearAnimation();
        mSecondRing.clearAnimation();
        mThirdRing.clearAnimation();
        mFirstRingFadeAnimation.reset();
        mSecondRingFadeAnimation.reset();
        mThirdRingFadeAnimation.reset();
        mFirstRing.setVisibility( View.INVISIBLE );
        mSecondRing.setVisibility( View.INVISIBLE );
        mThirdRing.setVisibility( View.INVISIBLE );
    }

    private String getTimeStamp() {
        mDate.setTime( System.currentTimeMillis() );
        return mSimpleDateFormat.format( mDate );
    }
}
