/*
 * An ImageView that can be registered as an Animation's listener and passes only the end of the
 * animation on to one OnAnimationEndListener, without the Animation argument; start and repeat
 * events are ignored.
 */
package com.jalbebex.findmyheadset.utilities.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;

public class AnimationListenerImageView extends ImageView implements Animation.AnimationListener{

    public interface OnAnimationEndListener{
        void onAnimationEnd();
    }
    private OnAnimationEndListener mOnAnimationEndListener;


    public AnimationListenerImageView(Context context) {
        super(context);
    }

    public AnimationListenerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationListenerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Do nothing
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A listener must be set through setOnAnimationEndListener before any animation this view
        // listens to ends, because the field starts out null.
        mOnAnimationEndListener.onAnimationEnd();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Do nothing
    }

    public void setOnAnimationEndListener(OnAnimationEndListener onAnimationEndListener){
        mOnAnimationEndListener = onAnimationEndListener;
    }
}
