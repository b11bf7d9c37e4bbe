/*
 * Caches the four child views of one event row so an adapter can refill a recycled row without
 * repeated findViewById calls, and switches that row between its selected and unselected look.
 * mPosition and mRecycled are public slots left for the caller to set.
 */
package com.jalbebex.findmyheadset.utilities.gui;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbebex.findmyheadset.R;

/**
 * ViewHolder pattern implementation - holds an event view of a ListView.
 *
 */
public class EventViewHolder {
    public TextView mEventDetails;
    public ImageView mEventImage;
    public TextView mEventName;
    public TextView mEventTime;

    public int mPosition;
    public boolean mRecycled;

    public EventViewHolder( View parentView ) {
        initializeFromView( parentView );
    }

    /**
     * The casts are unchecked, so the row layout must hold these ids with these widget types. A
     * missing id leaves its field null.
     */
    private void initializeFromView( View parentView ) {
        mEventDetails = (TextView) parentView.findViewById( R.id.screen_5_details );
        mEventImage = (ImageView) parentView.findViewById( R.id.screen_5_selected_image );
        mEventName = (TextView) parentView.findViewById( R.id.screen_5_event_name );
        mEventTime = (TextView) parentView.findViewById( R.id.screen_5_time );
    }

    /**
     * Selected rows show the image and use light-blue text. Unselected rows hide the image with
     * INVISIBLE, which keeps its space so the text does not shift.
     */
    public void setSelected( boolean isSelected ) {
        Resources resources = mEventImage.getResources();
        int textColor =
                ( isSelected )
                        ? resources.getColor( R.color.lightBlue )
                        : resources.getColor( R.color.greyText );
        mEventImage.setVisibility( ( isSelected ? View.VISIBLE : View.INVISIBLE ) );
        mEventName.setTextColor( textColor );
        mEventTime.setTextColor( textColor );
        mEventDetails.setTextColor( textColor );
    }
}
