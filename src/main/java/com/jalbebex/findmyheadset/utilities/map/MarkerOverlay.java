/*
 * Draws a pin bitmap and an accuracy circle at a point supplied by a subclass, and toggles the
 * subclass's BubbleOverlay when the pin is tapped. Subclasses also supply the accuracy in metres.
 * onTouchEvent records where a gesture went down and where it last moved, without consuming
 * events, so that onTap can ignore taps that end a swipe longer than 12 dips. Hit testing compares
 * the tap with the pin position stored by the last draw.
 */
package com.jalbebex.findmyheadset.utilities.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;
import com.jalbebex.findmyheadset.utilities.general.SquareRoot;

public abstract class MarkerOverlay extends Overlay {

    private static final float TOO_LARGE_A_SWIPE_FOR_A_PLAIN_TAP_IN_DIPS = 12;
    private static final String TAG = LogUtilities.getGlobalTagPrefix() + "MarkerOverlay";

    private Paint mPaintFill;
    private Paint mPaintBorder;
    private Bitmap mMarkerBitmap;
    /**
     * Screen position of the current point; draw rewrites it and the pin hit test reads it.
     */
    private Point mCurrentPoint = new Point();
    private float mScreenDensityFactor;
    private boolean mPinVisible = false;
    private boolean mCircleVisible = false;
    private boolean mUserWasScrolling = false;

    /**
     * Raw screen coordinates of the last down and move events; the move values keep an earlier
     * gesture's numbers until a new move arrives, which the tap check ignores because
     * mUserWasScrolling is reset on each down.
     */
    private float xDown;
    private float yDown;
    private float xLastMove;
    private float yLastMove;

    public MarkerOverlay(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenDensityFactor = metrics.density;

        mMarkerBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_backtrak_large);

        mPaintBorder = new Paint();
        mPaintBorder.setStyle(Paint.Style.STROKE);
        mPaintBorder.setAntiAlias(true);
        mPaintBorder.setColor(activity.getResources().getColor(R.color.lightBlue));

        mPaintFill = new Paint();
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(activity.getResources().getColor(R.color.backTrackConfidenceCircleBackground));
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (!shadow) {
            if (this.mCircleVisible) {
                // mCurrentPoint is refreshed on each draw. Hit testing uses the position from the
                // last draw in which the circle or the pin was visible.
                mapView.getProjection().toPixels(getCurrentGeoPoint(), mCurrentPoint);

                // The accuracy in metres becomes a pixel radius valid at the equator, which is
                // then widened for the point's latitude.
                int radiusInEquatorPixels = (int) mapView.getProjection().metersToEquatorPixels(getCurrentAccuracy());
                int radius = MapDistances.equatorPixelsToCorrectPixels(radiusInEquatorPixels, getCurrentGeoPoint());
                canvas.drawCircle(mCurrentPoint.x, mCurrentPoint.y, radius, mPaintFill);
            }
            if (this.mPinVisible) {
                mapView.getProjection().toPixels(getCurrentGeoPoint(), mCurrentPoint);
                // Offsetting by half the width and the full height puts the bitmap's bottom centre
                // on the point.
                canvas.drawBitmap(mMarkerBitmap, mCurrentPoint.x - mMarkerBitmap.getWidth() / 2.0f, mCurrentPoint.y - mMarkerBitmap.getHeight(), null);
            }
        }
    }

    public abstract float getCurrentAccuracy();

    public int getHeight() {
        return mMarkerBitmap.getHeight();
    }

    @Override
    public boolean onTap(GeoPoint tappedGeoPoint, MapView mapView) {
        boolean isPinTapped;
        // A swipe past the threshold returns false and leaves the bubble unchanged, so the tap is
        // not treated as handled.
        if(this.isNotAnActualTap())
        {
            Log.d(TAG, "Not an actual tap");
            isPinTapped = false;
        } else {
            Log.d(TAG, "tapped GeoPoint: " + tappedGeoPoint);

            Point tappedPoint = new Point();
            mapView.getProjection().toPixels(tappedGeoPoint, tappedPoint);
            isPinTapped = isPointWithinBoundsOfPin(tappedPoint);

            // Tapping the pin flips the bubble: when it appears, the map animates to the point;
            // otherwise a redraw removes it. Tapping anywhere else hides the bubble.
            if (isPinTapped) {
                getBubbleOverlay().toggleVisibility();
                if (getBubbleOverlay().isVisible()) {
                    mapView.getController().animateTo(getCurrentGeoPoint());
                } else {
                    mapView.invalidate();
                }
            } else {
                getBubbleOverlay().setVisible(false);
                mapView.invalidate();
            }
        }
        return isPinTapped;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent, MapView mapView)
    {
        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                xDown = motionEvent.getRawX();
                yDown = motionEvent.getRawY();
                mUserWasScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                xLastMove = motionEvent.getRawX();
                yLastMove = motionEvent.getRawY();
                mUserWasScrolling = true;
                break;
        }
        return false; //return false so that map view receives the event
    }

    private boolean isNotAnActualTap()
    {
        float dx = xLastMove - xDown;
        float dy = yLastMove - yDown;

        float toTakeSquareOf = (dx * dx) + (dy * dy);

        // At density 2 the threshold is 24 pixels; a move of 18 by 24 pixels sums to 900, whose
        // root of 30 exceeds it, so the tap is ignored. A gesture with no move event counts as a
        // tap whatever its coordinates.
        float distanceCrossed = SquareRoot.fastSqrt(Math.round(toTakeSquareOf));

        float borderLineDistance = mScreenDensityFactor * TOO_LARGE_A_SWIPE_FOR_A_PLAIN_TAP_IN_DIPS;
        return (mUserWasScrolling && distanceCrossed > borderLineDistance);
    }

    public abstract BubbleOverlay getBubbleOverlay();

    public abstract GeoPoint getCurrentGeoPoint();

    public void setPinVisible(boolean visible) {
        mPinVisible = visible;
    }

    public void setCircleVisible(boolean visible) {
        mCircleVisible = visible;
    }

    private boolean isPointWithinBoundsOfPin(Point tappedPoint) {
        // The hit area is widened by 2 pixels on each side and 4 pixels upward; for a 40 by 60
        // bitmap drawn at (100, 200), a tap counts when x is 78 to 122 and y is 136 to 200.
        float halfOfPinsWidth = (mMarkerBitmap.getWidth() / 2.0f ) + 2;
        int pinsHeight = mMarkerBitmap.getHeight() + 4;

        boolean isWithinWidth = (tappedPoint.x >= mCurrentPoint.x - halfOfPinsWidth && tappedPoint.x <= mCurrentPoint.x + halfOfPinsWidth);
        boolean isWithinHeight = (tappedPoint.y <= mCurrentPoint.y && tappedPoint.y >= mCurrentPoint.y - pinsHeight);

        return (isWithinHeight && isWithinWidth);
    }
}
