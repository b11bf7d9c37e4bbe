/*
 * Builds an ACTION_SEND intent with recipient, subject and body, and wraps it in a chooser under
 * the given title.
 */
package com.jalbebex.findmyheadset.utilities.general;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the user's email app, through a chooser, with a message ready to send.
 */
public class EmailUtils {

    public static void startEmailClient(Activity activity, String address, String subject, String text,
            String chooserTitle) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");
        // EXTRA_EMAIL must be a String array, even for a single address.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        // Through createChooser the picker is shown every time, even after the user has picked a
        // default app.
        activity.startActivity(Intent.createChooser(emailIntent, chooserTitle));
    }
}
