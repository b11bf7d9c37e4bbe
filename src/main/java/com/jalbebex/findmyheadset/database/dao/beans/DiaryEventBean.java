/*
 * Carries one diary event to EventDiaryDao, with one field per diary_events column except _id,
 * which the database assigns. Getters and setters do no checks, so the defaults decide what an
 * unset field stores.
 */
package com.jalbebex.findmyheadset.database.dao.beans;

import com.jalbebex.findmyheadset.diary.enums.DiaryEventType;

/**
 * One event diary row. The location fields stay 0 until a location is filled in, which reads as
 * an unknown location; the phone number stays empty unless a call sets it.
 */
public class DiaryEventBean {

    private int mEventType = DiaryEventType.IRREGULAR;
    /**
     * Stays 0 if never set; nothing here fills in the current time.
     */
    private long mTime;
    private double mLatitude;
    private double mLongitude;
    private float mAccuracy;
    private long mLocationTimestamp;
    /**
     * Unset string fields are null and are stored as SQL NULL. A row with a null MAC address
     * matches no headset_mac_address = ? query.
     */
    private String mHeadsetBluetoothMacAddress;
    private String mHeadsetName;
    /**
     * Written to the wearing_status column unchanged; this class gives its values no meaning.
     */
    private int mHeadsetWearingStatus;
    private String mTimeZoneId;
    private String mPhoneNumber = "";

    /**
     * Only event types that DiaryEventType.isSupported accepts are stored.
     */
    public boolean isSupported() {
        // EventDiaryDao.insertDiaryEvent does not call this, so the check falls to the code that
        // builds the bean.
        return DiaryEventType.isSupported(mEventType);
    }

    public int getEventType() {
        return mEventType;
    }

    public void setEventType(int eventType) {
        mEventType = eventType;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public float getAccuracy() {
        return mAccuracy;
    }

    public void setAccuracy(float accuracy) {
        mAccuracy = accuracy;
    }

    public long getLocationTimestamp() {
        return mLocationTimestamp;
    }

    public void setLocationTimestamp(long locationTimestamp) {
        mLocationTimestamp = locationTimestamp;
    }

    public String getHeadsetBluetoothMacAddress() {
        return mHeadsetBluetoothMacAddress;
    }

    public void setHeadsetBluetoothMacAddress(String headsetBluetoothMacAddress) {
        mHeadsetBluetoothMacAddress = headsetBluetoothMacAddress;
    }

    public String getHeadsetName() {
        return mHeadsetName;
    }

    public void setHeadsetName(String headsetName) {
        mHeadsetName = headsetName;
    }

    public int getHeadsetWearingStatus() {
        return mHeadsetWearingStatus;
    }

    public void setHeadsetWearingStatus(int headsetWearingStatus) {
        mHeadsetWearingStatus = headsetWearingStatus;
    }

    public String getTimeZoneId() {
        return mTimeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        mTimeZoneId = timeZoneId;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        // Accepts null, which replaces the default and is stored as SQL NULL.
        mPhoneNumber = phoneNumber;
    }

    @Override
    public String toString() {
        // Shows only the type, address and time, so location and phone number stay out of any log
        // that prints the bean.
        return "DiaryEventBean[" + DiaryEventType.getEventTypeAsString(mEventType) + ", "
                + mHeadsetBluetoothMacAddress + ", " + mTime + "]";
    }
}
