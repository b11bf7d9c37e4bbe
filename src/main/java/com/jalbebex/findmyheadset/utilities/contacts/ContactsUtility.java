package com.jalbebex.findmyheadset.utilities.contacts;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.jalbebex.findmyheadset.utilities.contacts.beans.ContactBean;
import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;

import java.io.InputStream;

/**
 * Contact Reader Utility
 */
public class ContactsUtility {

    private static final String TAG = LogUtilities.getGlobalTagPrefix() + ContactsUtility.class.getSimpleName();

    /**
     * Look up a contact based on the phone number provided.
     * This method returns a Contact object with the ID, name and contact URI if a contact was found.
     * Null is returned if no contact matches the given number.
     *
     * Note: This call runs synchronously, it should be used on a separate thread.
     *
     * @param pAddress Address to look up
     * @param pContext Application context
     * @return Reference to a ContactBean
     *
     */

    public static ContactBean getContact(CharSequence pAddress, Context pContext) {

        ContactBean theContact = null;

        String[] proj = new String[] {
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts._ID
        };


        // The number is encoded so characters such as '+', '#' or spaces stay inside the single
        // path segment that the lookup filters on. pAddress must be non-null.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(pAddress.toString()));

        Cursor cursor = pContext.getContentResolver().query(uri, proj, null, null, null);

        // Only the first matching row is used when several contacts share the number; a bean is
        // built only if there is a match.
        if (cursor.moveToFirst()) {

            String idStr = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            // Builds the contact URI from the lookup row's _ID, which is the form
            // openContactPhotoInputStream takes.
            uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(idStr));

            Log.i(TAG, "Contact Found @ " + pAddress); // NON-NLS
            Log.i(TAG, "Contact name  = " + name); // NON-NLS
            Log.i(TAG, "Contact id    = " + idStr); // NON-NLS

            theContact = new ContactBean();
            theContact.setId(idStr);
            theContact.setName(name);
            theContact.setImageUri(uri);

        } else {
            Log.w(TAG, "Contact Not Found @ " + pAddress); // NON-NLS
        }

        // Closed on both paths, so the bean never refers to the cursor.
        cursor.close();

        return theContact;

    }

    /**
     * Open an input stream to the contact photo (or thumbnail) for the given contact URI.
     *
     * Note: This call runs synchronously, it should be used on a separate thread.
     *
     * App must have: <uses-permission android:name="android.permission.READ_CONTACTS"/>
     *
     *
     * @param contactUri The URI of the contact to lookup
     * @param context Application context
     * @return A {@link java.io.InputStream} to the contact photo, null if the photo does not exist.
     */

    public static InputStream openContactPhotoInputStream(Uri contactUri, Context context) {
        // Returns null when the contact has no photo; the caller owns the stream and must close
        // it.
        return ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
    }
}
