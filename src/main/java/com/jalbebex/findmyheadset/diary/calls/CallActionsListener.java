package com.jalbebex.findmyheadset.diary.calls;

import android.content.Context;
import android.content.Intent;

/**
 * Implemented by CallDiary, which turns phone-state and new outgoing call intents into call state
 * transitions.
 */
public interface CallActionsListener {

    /**
     * Callback interface that exposes the callback to be invoked when an intent is received
     *
     * @param context The context that received the intent
     * @param intent The intent received
     */
    void onIntentReceived(Context context, Intent intent);
}
