/*
 * Draws a callout box above one map point when it has been made visible, showing an event title
 * and the event's local time. updateEventData stores the point, event type, timestamp and time
 * zone. On each non-shadow pass, draw projects the point to screen pixels and stacks a title
 * strip, a details strip and a downward triangle above it. All sizes are dip values multiplied by
 * the screen density read once in the constructor.
 */
package com.jalbebex.findmyheadset.utilities.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.diary.enums.DiaryEventType;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class BubbleOverlay extends Overlay {

    private TextPaint mDetailsTextPaint;
    private TextPaint mTitleTextPaint;

    private float mScreenDensityFactor;
    private Paint mBubbleTitleBackgroundPaint;
    private Paint mBubblePaint;
    private Point mCurrentMapPinPoint;

    private long mCurrentEventTimeStamp;
    private int mCurrentEventType;
    private GeoPoint mCurrentGeoPoint;
    private Context mContext;
    private String mTimeZoneId;
    private boolean mVisible;
    private Path mTrianglePath;

    private BubbleOverlay() {}

    /**
     * The density is read first because the text sizes set below depend on it; the paints and the
     * triangle path are created once here and reused on every draw.
     */
    public BubbleOverlay(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenDensityFactor = metrics.density;

        mCurrentMapPinPoint = new Point();

        mBubblePaint = new Paint();
        mBubbleTitleBackgroundPaint = new Paint();
        mDetailsTextPaint = new TextPaint();
        mTitleTextPaint = new TextPaint();
        mTrianglePath = new Path();

        mTitleTextPaint.setAntiAlias(true);
        mTitleTextPaint.setColor(Color.WHITE);
        mTitleTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleTextPaint.setTextSize(getTitleTextSize());

        mDetailsTextPaint.setAntiAlias(true);
        mDetailsTextPaint.setColor(Color.WHITE);
        mDetailsTextPaint.setTextSize(getDetailsTextSize());

        mBubblePaint.setColor(activity.getResources().getColor(R.color.backTrackBubbleBackground));
        mBubblePaint.setAntiAlias(true);

        mBubbleTitleBackgroundPaint.setColor(activity.getResources().getColor(R.color.backTrackBubbleTitleBackground));

    }

    /**
     * Must be called before the bubble is drawn while visible, since draw projects the stored
     * point and formats the stored timestamp; the context is used only to look up the title text.
     */
    public void updateEventData(Context context, GeoPoint geoPoint, int eventType, long timeStamp, String timeZoneId) {
        mCurrentEventTimeStamp = timeStamp;
        mCurrentEventType = eventType;
        mCurrentGeoPoint = geoPoint;
        mContext = context;
        mTimeZoneId = timeZoneId;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Nothing is drawn in the shadow pass, so the bubble is painted once per frame.
        if(!shadow) {
            if (mVisible) {
                Projection projection = mapView.getProjection();
                projection.toPixels(mCurrentGeoPoint, mCurrentMapPinPoint);
                int xPin = mCurrentMapPinPoint.x;
                int yPin = mCurrentMapPinPoint.y;

                String titleText = DiaryEventType.getEventTitleForMapBubble(mContext, mCurrentEventType);

                TimeZone timeZone = TimeZone.getTimeZone(mTimeZoneId);

                // The short zone name depends on whether the event's time falls in daylight saving
                // time, not whether the current time does.
                String timeZoneDisplayName = timeZone.getDisplayName(
                        timeZone.inDaylightTime(new Date(mCurrentEventTimeStamp)), TimeZone.SHORT);

                // The zone name is wrapped in single quotes so DateFormat prints it literally
                // instead of reading its letters as pattern codes.
                String dateFormat = "h:mma '" + timeZoneDisplayName + "'; MMMM d, yyyy";
                Calendar calendar = Calendar.getInstance(timeZone);
                calendar.setTimeInMillis(mCurrentEventTimeStamp);
                String detailsText = (String) DateFormat.format(dateFormat, calendar);

                float detailsTextWidth = mDetailsTextPaint.measureText(detailsText);
                float titleTextWidth = mTitleTextPaint.measureText(titleText);
                float detailsTextHeight =  getDetailsTextSize();
                float titleTextHeight = getTitleTextSize();

                float bubbleWidth = getBubbleWidth(titleTextWidth, detailsTextWidth);

                float xLeft = xPin - bubbleWidth / 2;
                float xRight = xLeft + bubbleWidth;

                // At density 1 the stack above the pin is 38 + 13 + 13 + 15 + 12 = 91 pixels. So
                // yTop is yPin - 91, the details strip starts at yPin - 70, and the triangle spans
                // yPin - 51 to yPin - 38, which leaves its tip 38 pixels above the pin point.
                float yTop = yPin - (getDistanceInPixelsFromMarker() + getTriangleHeight() + detailsTextHeight + titleTextHeight + (4 * getTextPaddingTopOrBottom()));
                float yTopOfDetails = yTop + titleTextHeight + (2 * getTextPaddingTopOrBottom());
                float yTriangleTop = yTopOfDetails + detailsTextHeight + (2 * getTextPaddingTopOrBottom());
                float yTriangleBottom = yTriangleTop + getTriangleHeight();

                float xTriangleLeft = xPin - (getTriangleWidth() / 2);
                float xTriangleRight = xTriangleLeft + getTriangleWidth();

                canvas.drawRect(xLeft, yTop, xRight, yTopOfDetails, mBubbleTitleBackgroundPaint);
                canvas.drawRect(xLeft, yTopOfDetails, xRight, yTriangleTop, mBubblePaint);

                Path path = mTrianglePath;
                // The shared path is cleared first so that segments from earlier draws are not
                // drawn again.
                path.reset();
                path.moveTo(xTriangleLeft, yTriangleTop);
                path.lineTo(xPin, yTriangleBottom);
                path.lineTo(xTriangleRight, yTriangleTop);
                path.lineTo(xTriangleLeft, yTriangleTop);
                path.close();
                canvas.drawPath(path, mBubblePaint);

                float xTextLeft = xLeft + getMarginToLeftOrRight();
                float additionalPadding = 2 * mScreenDensityFactor;
                // Text y values are baselines, so each line sits one padding plus two dips above
                // the bottom of its strip; at density 1 the details baseline is yPin - 56.
                float yDetailsText = yTriangleTop - getTextPaddingTopOrBottom() - additionalPadding;
                float yTitleText = yTopOfDetails - getTextPaddingTopOrBottom() - additionalPadding;

                canvas.drawText(detailsText, xTextLeft, yDetailsText, mDetailsTextPaint);
                canvas.drawText(titleText, xTextLeft, yTitleText, mTitleTextPaint);
            }
        }
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void toggleVisibility(){
        mVisible = !mVisible;
    }

    private float getDistanceInPixelsFromMarker() {
        return 38 * mScreenDensityFactor;
    }

    private float getTitleTextSize() {
        return 15 * mScreenDensityFactor;
    }

    private float getDetailsTextSize() {
        return 13 * mScreenDensityFactor;
    }

    private float getMarginToLeftOrRight() {
        return 12 * mScreenDensityFactor;
    }

    private float getTextPaddingTopOrBottom() {
        return 3 * mScreenDensityFactor;
    }

    private float getTriangleHeight() {
        return 13 * mScreenDensityFactor;
    }

    private float getTriangleWidth() {
        return 15 * mScreenDensityFactor;
    }

    /**
     * The width fits the wider of the two texts plus a margin on each side; at density 1, an 80
     * pixel title and a 120 pixel details line give 120 + 24 = 144 pixels.
     */
    private float getBubbleWidth(float titleTextWidth, float textWidth) {
        float max = Math.max(titleTextWidth, textWidth);
        return max + (2 * getMarginToLeftOrRight());
    }
}
