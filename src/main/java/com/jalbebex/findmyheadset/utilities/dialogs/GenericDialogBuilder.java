package com.jalbebex.findmyheadset.utilities.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalbebex.findmyheadset.R;

/**
 * This is a generic dialog builder.
 * Much of the details of customizing the dialog layout have been abstracted to small easy accessor APIs
 * so that separate builder classes should not be necessary.
 *
 *     GenericDialogBuilder dialogBuilder = new GenericDialogBuilder(this);
 *             Dialog d = dialogBuilder.initialize(1)
 *                     .setMessage(R.string.dialog_2_9_Body)
 *                     .setTitle(R.string.dialog_2_9_Title)
 *                     .setCancelable(false)
 *                     .setFirstButton(R.string.dialog_2_9_PositiveButton,
 *                             new OnClickListener() {
 *
 *                                 @Override
 *                                 public void onClick(View arg0) {
 *                                     dialogBuilder.getDialog().dismiss();
 *
 *                                 }
 *                             });
 *
 *     d.show();
 *
 */

public class GenericDialogBuilder {

    public static final String TAG = "GenericDialogBuilder";

    private Dialog mDialog;

    public GenericDialogBuilder(Activity pContext) {

        // Consumes the search key so it has no effect while the dialog is open. Every other key,
        // back included, gets the default handling.
        mDialog = new Dialog(pContext, R.style.DialogNoTitleAndBorder)
        {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                Log.d(TAG, "onKeyDown: " + keyCode);
                boolean retValue;

                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    // do nothing
                    Log.d(TAG, "Returning true: ");
                    retValue = true;
                } else {
                    retValue = super.onKeyDown(keyCode, event);
                }

                return retValue;
            }
        };

    }

    /**
     * Set by initialize. Every other method throws IllegalStateException until then, because the
     * views come from the layout chosen there.
     */
    private boolean mInitializedWithLayout = false;

    /**
     * Set up the dialog layout with one or two buttons.
     *
     * @param pMaxButtons Number of buttons, 1 or 2
     * @return Reference to this for chaining
     */

    public GenericDialogBuilder initialize(int pMaxButtons) {

        // -1 never reaches setContentView, because counts other than 1 or 2 throw first.
        int layoutId = -1;

        if (pMaxButtons < 1 || pMaxButtons > 2) {
            throw new IllegalArgumentException("This function accepts a number of only 1 or 2 dialog buttons");
        } else if (pMaxButtons == 1) {
            layoutId = R.layout.dialog_generic_one_button;
        } else if (pMaxButtons == 2) {
            layoutId = R.layout.dialog_generic_two_buttons;
        }

        // Calling initialize again replaces the whole content view, so title, message and buttons
        // must be set again.
        mDialog.setContentView(layoutId);
        mInitializedWithLayout = true;
        return this;
    }

    public GenericDialogBuilder setTitle(int pStringId) {
        throwExceptionIfNotInitialized();
        // Both layouts must contain this id.
        TextView tv = (TextView) mDialog.findViewById(R.id.dialog_generic_Heading);
        tv.setText(pStringId);
        return this;
    }

    public GenericDialogBuilder setMessage(int pStringId) {
        throwExceptionIfNotInitialized();
        TextView tv = (TextView) mDialog.findViewById(R.id.dialog_generic_Text);
        tv.setText(pStringId);
        return this;
    }

    public GenericDialogBuilder setCancelable(boolean pIsCancelable) {
        throwExceptionIfNotInitialized();
        mDialog.setCancelable(pIsCancelable);
        return this;
    }

    /**
     * Set the first button text and action
     * @param pStringId A string resource ID
     * @param pOnClickListener An onClick OnClickListener
     *
     * @return Reference to this for chaining
     */

    public GenericDialogBuilder setFirstButton(int pStringId,
                                                View.OnClickListener pOnClickListener) {
        throwExceptionIfNotInitialized();

        Button button = (Button) mDialog.findViewById(R.id.dialog_generic_FirstButton);
        button.setText(pStringId);
        // This replaces any earlier listener. A click does not dismiss the dialog; the listener
        // has to do that.
        button.setOnClickListener(pOnClickListener);
        return this;
    }

    /**
     * Set the second button text and action
     *
     * @param pStringId A string resource ID for the button text
     * @param pOnClickListener The button's onClick OnClickListener
     * @return Reference to this for chaining
     */

    public GenericDialogBuilder setSecondButton(int pStringId,
                                                View.OnClickListener pOnClickListener) {
        throwExceptionIfNotInitialized();

        Button button = (Button) mDialog.findViewById(R.id.dialog_generic_SecondButton);
        button.setText(pStringId);
        button.setOnClickListener(pOnClickListener);
        return this;
    }

    /**
     * Return a handle to the properly initialized and configured dialog.
     * @return Dialog handle that can be used to operate on the dialog externally
     */

    public Dialog getDialog() {
        // Always returns the same instance, which is why listeners can dismiss through
        // getDialog().
        throwExceptionIfNotInitialized();
        return mDialog;
    }

    private void throwExceptionIfNotInitialized() {

        if (!mInitializedWithLayout) {

            throw new IllegalStateException("Not initialized. initialize() should have " +
                    "been called first before any other to set up the layout.");
        }
    }


}
