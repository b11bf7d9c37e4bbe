/*
 * Plain holder filled through setters after construction. Each field stays null until it is set,
 * and only the name can be read back.
 */
package com.jalbebex.findmyheadset.utilities.contacts.beans;

import android.net.Uri;

/**
 * A phone contact found by ContactsUtility: its id, display name and contact URI.
 */
public class ContactBean {

    private String mId;
    private String mName;
    private Uri mImageUri;

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setImageUri(Uri imageUri) {
        mImageUri = imageUri;
    }
}
