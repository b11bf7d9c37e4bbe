/*
 * Holds the direction and number of one phone call, which CallDiary keeps in a HashSet until the
 * call ends and then hands to the event diary service. Because equality and hashing use only these
 * two fields, repeated intents for the same call collapse into one pending entry.
 */
package com.jalbebex.findmyheadset.diary.calls.beans;

import com.jalbebex.findmyheadset.diary.enums.DiaryEventType;
import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;

/**
 * Phone call data that is inserted into the Event Diary
 */
public class PhoneCallBean {

    private static final String TAG = LogUtilities.getGlobalTagPrefix() + "PhoneCallBean";

    public boolean isOutgoing() {
        return mIsOutgoing;
    }

    public void setOutgoing(boolean isOutgoing) {
        mIsOutgoing = isOutgoing;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    /**
     * Picks one of four event types from direction and pairing; for example an incoming call with
     * isHeadsetPaired false gives INCOMING_CALL_NOT_USING_HEADSET.
     */
    public int getEventType(boolean isHeadsetPaired) {
        if (mIsOutgoing) {
            return (isHeadsetPaired ? DiaryEventType.OUTGOING_CALL_USING_HEADSET : DiaryEventType.OUTGOING_CALL_NOT_USING_HEADSET);
        } else {
            return (isHeadsetPaired ? DiaryEventType.INCOMING_CALL_USING_HEADSET : DiaryEventType.INCOMING_CALL_NOT_USING_HEADSET);
        }
    }

    @Override
    public boolean equals(Object object) {
        boolean isEquals = false;

        if (object instanceof PhoneCallBean) {
            PhoneCallBean phoneCallBean = (PhoneCallBean) object;
            String anotherPhoneNumber = phoneCallBean.getPhoneNumber();
            boolean isTheSameDirection = phoneCallBean.isOutgoing() == mIsOutgoing;
            // Two missing numbers count as equal, so calls without a number still deduplicate by
            // direction.
            boolean bothAreNull = mPhoneNumber == null && anotherPhoneNumber == null;
            boolean areTheSameNumber = bothAreNull || (anotherPhoneNumber != null
                    && anotherPhoneNumber.equals(mPhoneNumber));

            isEquals = isTheSameDirection && areTheSameNumber;
        }

        return isEquals;
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: an outgoing bean with a null number hashes to 31 * 1 + 0 = 31.
        int result = mIsOutgoing ? 1 : 0;
        result = 31 * result + (mPhoneNumber != null ? mPhoneNumber.hashCode() : 0);
        return result;
    }

    private boolean mIsOutgoing;
    private String mPhoneNumber;
}
