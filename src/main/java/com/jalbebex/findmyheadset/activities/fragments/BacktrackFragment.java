package com.jalbebex.findmyheadset.activities.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.activities.abstraction.BaseFragmentWithCommunicator;
import com.jalbebex.findmyheadset.database.DatabaseAdapter;
import com.jalbebex.findmyheadset.diary.EventDiaryService;
import com.jalbebex.findmyheadset.diary.enums.DiaryEventType;
import com.jalbebex.findmyheadset.diary.enums.HistoryClearingFrequency;
import com.jalbebex.findmyheadset.location.LocationService;
import com.jalbebex.findmyheadset.location.LocationUtils;
import com.jalbebex.findmyheadset.utilities.contacts.ContactsUtility;
import com.jalbebex.findmyheadset.utilities.contacts.beans.ContactBean;
import com.jalbebex.findmyheadset.utilities.debug.DebugMapApiKey;
import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;
import com.jalbebex.findmyheadset.utilities.dialogs.Dialogs;
import com.jalbebex.findmyheadset.utilities.general.SelectedHeadset;
import com.jalbebex.findmyheadset.utilities.general.Settings;
import com.jalbebex.findmyheadset.utilities.general.TimeUtility;
import com.jalbebex.findmyheadset.utilities.gui.EventViewHolder;
import com.jalbebex.findmyheadset.utilities.gui.TextFilter;
import com.jalbebex.findmyheadset.utilities.map.AnimationListenerImageView;
import com.jalbebex.findmyheadset.utilities.map.BubbleOverlay;
import com.jalbebex.findmyheadset.utilities.map.MapDistances;
import com.jalbebex.findmyheadset.utilities.map.MarkerOverlay;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BacktrackFragment extends BaseFragmentWithCommunicator
{
	public static final String TAG = LogUtilities.getGlobalTagPrefix() + "BacktrackFragment";
	
	private static final int DEFAULT_ZOOM_LEVEL = 18;
	
	private static final long HINT_ANIMATION_DURATION = 800;
	private static final long PIN_DROPPING_ANIMATION_DURATION = 780;
	
	private static final long NO_LOCATION_FOUND_FADING_ANIMATION_DURATION = 480;
	
	private static final int HINT_TEXT_HEIGHT_IN_DIPS = 25;
	private static final int MAX_CHARACTERS_TO_DISPLAY_IN_CALL_DETAILS = 25;
	
	
	Timer processingTimer;
	
	private static final float COEFFICIENT_OF_CONFIDENCE_CIRCLE_FITTING = 0.9f;
	
	private boolean mShouldRefresh = false;
	
	private static MapView sMapView;
	private static int sMapViewIndex;
	private static ViewGroup sParentView;
	private static View sTmpMapView;
	private static boolean sMapTouchable = true;
	private MapController mMapController;
	private GeoPoint mCurrentGeoPoint;
	private float mCurrentAccuracy;
	private MarkerOverlay mMarkerOverlay;
	public class BackTrackMarkerOverlay extends MarkerOverlay
	{
		public BackTrackMarkerOverlay(Activity activity)
		{
			super(activity);
		}

		@Override
		public GeoPoint getCurrentGeoPoint()
		{
			return mCurrentGeoPoint;
		}

		@Override
		public BubbleOverlay getBubbleOverlay()
		{
			return mBubbleOverlay;
		}

		@Override
		public float getCurrentAccuracy()
		{
			return mCurrentAccuracy;
		}		
		
	};
	private BubbleOverlay mBubbleOverlay;
	
	private ViewGroup mNoLocationRecordedUiElements;
	private AlphaAnimation mNoLocationRecordedFadeAnimation;

	private Boolean mIsLocationEnableDialogShown;

	private TranslateAnimation mHintEnterAnimation, mHintExitAnimation;
	private TextView mHintForNewEventLocation;
	
	private TranslateAnimation mPinDroppingAnimation;	
	private AnimationListenerImageView mPinStuntDoubleForDropping;
	private long mLastAnimationStartTime;
	
	private ListView mEventListView;
	private EventAdapter mEventAdapter;
	private LocationManager mLocationManager;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.screen_5_0_backtrack, null);
		
		// The density will be used for conversion between DIP and actual pixels value.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float screenDensityFactor = metrics.density;
		
		// Setting up animations for the text hint and tracking hint-specific display status.
		mHintForNewEventLocation = (TextView) layout.findViewById(R.id.screen_5_backtrack_ProcessingEventText);

		float hintHeight = HINT_TEXT_HEIGHT_IN_DIPS * screenDensityFactor; 
		// The hint slides in from one hint height above its spot; at density 2.0 that is 25 x 2 =
		// 50 px.
		mHintEnterAnimation = new TranslateAnimation(0, 0, -hintHeight, 0);
		mHintExitAnimation = new TranslateAnimation(0, 0, 0, -hintHeight);
		mHintEnterAnimation.setDuration(HINT_ANIMATION_DURATION);
		mHintExitAnimation.setDuration(HINT_ANIMATION_DURATION);
		mHintExitAnimation.setAnimationListener(new Animation.AnimationListener()
		{			
			@Override
			public void onAnimationStart(Animation animation){ }
			
			@Override
			public void onAnimationRepeat(Animation animation){ }
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The hint is hidden only after the slide-out finishes; hiding it earlier would
				// cut the animation off.
				mHintForNewEventLocation.setVisibility(View.GONE);
			}
		});

		// Preparing View and Animation objects of not found situation. 
		mNoLocationRecordedUiElements = (ViewGroup) layout.findViewById(R.id.screen_5_backtrack_NoLocationRecordedUiElements);
		mNoLocationRecordedFadeAnimation = new AlphaAnimation(0, 1);
		mNoLocationRecordedFadeAnimation.setDuration(NO_LOCATION_FOUND_FADING_ANIMATION_DURATION);				
	
		// Ensuring ListView ready to accept single tap settings.
		mEventListView = (ListView) layout.findViewById(R.id.screen_5_backtrack_event_list);
		// Single choice mode lets the list keep one highlighted event at a time.
		mEventListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		mMarkerOverlay = new BackTrackMarkerOverlay(getActivity());
		mBubbleOverlay = new BubbleOverlay(getActivity());
		
		/* The pin stunt double plays the drop animation; once it finishes,
		the real pin overlay is restored. */
		mPinStuntDoubleForDropping = (AnimationListenerImageView) 
				layout.findViewById(R.id.screen_5_backtrack_PinStuntDouble);
		mPinStuntDoubleForDropping.setOnAnimationEndListener(new
				AnimationListenerImageView.OnAnimationEndListener()
			{								
				@Override
				public void onAnimationEnd()
				{
					Log.v(TAG, "onAnimationEnd() - of pin stunt drop animation.");
					
					// Only a drop that ran its full length restores the real pin and touchability;
					// a cleared drop leaves them to whatever interrupted it.
					if (!isCancelled())
					{
						Log.i(TAG, "Restoring the pin overlay and map touchability.");
						
						switchPinAndStunt(true);
						setMapTouchable(true);
					}
					else
					{
						Log.w(TAG, "The pin stund drop animation was canceled, so "
								+ "there is no restoring the pin overlay and map's touchability.");
					}
				}
				
				private boolean isCancelled()
				{
					long now = System.currentTimeMillis();					
					// The end callback also fires when the drop is cleared early, so a run shorter
					// than the full duration is taken as cancelled; mLastAnimationStartTime must
					// be set just before each start for this to hold.
					long actualAnimationDuration = now - mLastAnimationStartTime; 
					Log.d(TAG, "Actual pin drop animation duration [ms]: " + actualAnimationDuration);					
					return actualAnimationDuration < PIN_DROPPING_ANIMATION_DURATION;
				}
			});
		return layout;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// Getting the placeholder Map View reference.
		sTmpMapView = getActivity().findViewById(R.id.screen_5_backtrack_map_view);
		// The swap runs only when the id still resolves to the placeholder; once the MapView is in
		// place the lookup no longer returns a non-MapView, so a second swap is avoided.
		if (null != sTmpMapView && !(sTmpMapView instanceof MapView))
		{
			sTmpMapView = getActivity().findViewById(R.id.screen_5_backtrack_map_view);
			sParentView = (ViewGroup) sTmpMapView.getParent();
			
			// Performing switching the static MapView for our MapView instance.
			sMapViewIndex = sParentView.indexOfChild(sTmpMapView);
			sParentView.removeViewAt(sMapViewIndex);
			
			// A MapView kept from an earlier instance is reused; a new one is created only when
			// none exists yet.
			if (null == sMapView)
			{
				newMapView();
			}
			
			sParentView.addView(sMapView, sMapViewIndex);
		}
				
		// This controller will allow us to change the displayed area of the map.
		mMapController = sMapView.getController();
		
		// Setting the Found it button listener to navigate to Found It via Back Track
		Button foundItButton = (Button) getActivity().findViewById(R.id.screen_5_backtrack_FoundIt);
		foundItButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Context context = getActivity();
				Log.d(TAG, "Clicked the Found button");
				if (Settings.getHistoryClearingFrequency(context) == HistoryClearingFrequency.WHENEVER_I_TAP_FOUND)
				{
					EventDiaryService.startServiceToClearCurrentHeadsetDiaryEvents(context);
					Log.i(TAG, "Called Event Diary Service's start method to clear current headset's events.");
				}
				getFragmentsHandler().doFragmentTransaction(FoundViaBackTrackFragment.class);
			}
		});

		// Setting the Not Found button listener to navigate to Not Found via Back Track
		Button notFoundButton = (Button) getActivity().findViewById(R.id.screen_5_backtrack_NotFound);
		notFoundButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				getFragmentsHandler().doFragmentTransaction(NotFoundViaBackTrackFragment.class);
			}
		});
	}		

	@Override
	public void onPause()
	{
		super.onPause();

		// Before exiting, moving our shared MapView back to its initial place. 
		Log.d(TAG, "is Tmp View null? - " + (sTmpMapView == null) 
				+ ", is Map View null? - " + (sMapView == null));
		Log.d(TAG, "is TmpView instance of MapView? - " + (sTmpMapView instanceof MapView));
		// The MapView is static and shared across fragment instances, so it is taken out of this
		// layout and the placeholder is put back at the same index before this view goes away.
		if (null != sMapView)
		{
			ViewGroup viewGroup = (ViewGroup) sMapView.getParent();
			if (null != viewGroup)
			{
				sMapViewIndex = viewGroup.indexOfChild(sMapView);
				// A negative index means the shared MapView is not a child of its parent; the app
				// is relaunched and the rest of the pause steps are skipped.
				if (sMapViewIndex < 0)
				{
					relaunchWholeApp();
					return;
				}
				
				viewGroup.removeViewAt(sMapViewIndex);
				viewGroup.addView(sTmpMapView, sMapViewIndex);
			}
		}
		
		// The timer is not created when onResume() returned early.
		if (null != processingTimer)
		{
			processingTimer.cancel();
			processingTimer.purge();
		}

		mHintForNewEventLocation.setVisibility(View.GONE);			
	}

	private void relaunchWholeApp()
	{
		Context context = getActivity();
		Intent i = context.getPackageManager().
				getLaunchIntentForPackage(context.getPackageName());
		// The app's own launch intent is started again with CLEAR_TOP so the activities above it
		// are cleared.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);			
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(TAG, "onResume");
		
		Context context = getActivity();
		Log.d(TAG, "Context: " + context.toString());
		
		setMapTouchable(true);
		
		mHintForNewEventLocation.setVisibility(View.GONE);
		
		mIsLocationEnableDialogShown = false;
		
		// Instantiate the location manager
		mLocationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
		
		final BluetoothDevice selectedHeadset = SelectedHeadset.getOrRelaunch(getActivity());		
		Log.d(TAG, "Selected headset is null: " + (selectedHeadset == null));
		if (null != selectedHeadset)
		{

			Cursor eventCursor = DatabaseAdapter.getDiaryEventsForHeadset(context,
					selectedHeadset.getAddress(), 6);
	
			// If there are no events, go back to HomeFragment immediately.
			if (!eventCursor.moveToFirst())
			{
				((MainFragmentActivity)getActivity()).doFragmentTransaction(HomeFragment.class);
			}
	
			// Show the events in the event list; the cursor of the adapter it replaces is closed.
			if (mEventAdapter != null)
			{
				mEventAdapter.getCursor().close();
			}
			mEventAdapter = new EventAdapter(context, eventCursor);
			mEventListView.setAdapter(mEventAdapter);
	
			boolean isMapShown = showMap();
			if (!isMapShown)
			{
				// Returning here skips creating the processing timer, which is why onPause checks
				// it for null.
				return;
			}
			
			mMapController.setZoom(DEFAULT_ZOOM_LEVEL);
		}

		// Polls once a second, starting at once. The task runs on the timer thread, so all view
		// work is posted to the UI thread, and the timer cancels itself once the fragment has no
		// activity.
		processingTimer = new Timer();
		processingTimer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			/*
			 * If we are being notified that a new event is being processed,
			 * display a message indicating so.
			 *
			 * If we need to refresh the list and are no longer processing an event,
			 * remove the "Processing new event" message and restart the list.
			 */
			public void run()
			{
				if (getActivity() != null)
				{
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (LocationService.mIsEventBeingProcessed)
							{
								if (mHintForNewEventLocation.getVisibility() == View.GONE)
								{
									showProcessingNewEventHint();
								}
								// Set while an event is processed, so that exactly one list reload
								// and hint exit happen once processing ends.
								mShouldRefresh = true;
							}
							else if (mShouldRefresh)
							{ 												
								if(selectedHeadset != null)
								{
									Cursor eventCursor = DatabaseAdapter.getDiaryEventsForHeadset(getActivity(),
											selectedHeadset.getAddress(), 6);
									// A new adapter also resets the load time used for the "time
									// ago" labels and the selection back to the first row. The
									// replaced adapter's cursor is closed.
									mEventAdapter.getCursor().close();
									mEventAdapter = new EventAdapter(getActivity(), eventCursor);
									mEventListView.setAdapter(mEventAdapter);
								}

								mShouldRefresh = false;
								hideProcessingNewEventHint();
							}
						}
					});
				}
				else
				{
					processingTimer.cancel();
					processingTimer.purge();
				}
			}
		}, 0, 1000);
	}
	
	private boolean showMap()
	{
		boolean result = true;

		/* Getting the Map View reference. Note that its parent should 
		point on sMapView */
		View tmpMapView = getActivity().findViewById(R.id.screen_5_backtrack_map_view);
		
		/* If the map is already being displayed, then 
		do nothing */
		Log.d(TAG, "Tmp View null? " + (tmpMapView == null) 
				+ ", is MapView? " + (tmpMapView instanceof MapView));		
		// Same swap as in onViewCreated; it reuses the parent found there, so a placeholder not
		// under that parent yields a negative index and a relaunch.
		if (null != tmpMapView && !(tmpMapView instanceof MapView))
		{
			// Performing switching the static MapView for our MapView instance.
			sMapViewIndex = sParentView.indexOfChild(tmpMapView);
			Log.d(TAG, "sMapViewIndex: " + sMapViewIndex);
			if (sMapViewIndex < 0)
			{
				relaunchWholeApp();				
				result = false;
				return result;
			}
			
			sParentView.removeViewAt(sMapViewIndex);
			if (null == sMapView)
			{
				newMapView();
			}
						
			sParentView.addView(sMapView, sMapViewIndex);
		}

		return result;
	}

	private void newMapView()
	{
		MapView realMapView = new MapView(getActivity(), DebugMapApiKey.getKey());
		realMapView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 5.0f));

		// Enabling the user's interaction.
		realMapView.setClickable(true);
		realMapView.setEnabled(true);			       
		realMapView.setOnTouchListener(mMapOnTouchListener);
		
		List<Overlay> overlayList = realMapView.getOverlays();
		overlayList.add(mBubbleOverlay);
		overlayList.add(mMarkerOverlay);
		
		sMapView = realMapView;
	}

	/**
	 * An adapter to display events which happened on a selected headset.
	 */
	public class EventAdapter extends CursorAdapter
	{
		private int mSelectedPosition = 0;
		private long mListLoadTime;
		
		public EventAdapter(Context context, Cursor cursor)
		{
			super(context, cursor);
			// All "time ago" labels are measured from this load time, not from the moment a row is
			// bound, so rows stay consistent with each other.
			mListLoadTime = System.currentTimeMillis();
		}
		
		@Override
		public long getItemId(int position){
			// Ids are plain positions, not database row ids.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{			
			final Cursor cursor = getCursor();
			final Context context = getActivity();
			
			if (!cursor.moveToPosition(position)) 
			{
				throw new IllegalStateException("couldn't move cursor to position " + position);
			}
			
			EventViewHolder holder;
			if (null == convertView) 
			{
				convertView = newView(context, cursor, parent);
				holder = (EventViewHolder) convertView.getTag();
			} 
			else 
			{
				holder = (EventViewHolder) convertView.getTag();
				// A reused row is marked recycled so bindView does not replay the fly-over and pin
				// drop while scrolling.
				holder.mRecycled = true;
			}
			
			// bindView reads the position from the holder, so it must be set before binding.
			holder.mPosition = position;
			bindView(convertView, context, cursor);
			
			return convertView;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup)
		{
			View view = LayoutInflater.from(context).inflate(R.layout.screen_5_0_bactrack_event,
					viewGroup, false);
			EventViewHolder holder = new EventViewHolder(view);
			view.setTag(holder);
			return view;
		}

		@Override
		public void bindView(View view, final Context context, final Cursor cursor)
		{
			EventViewHolder holder = (EventViewHolder) view.getTag();
			int position = holder.mPosition;
			
			// Looking up the column indexes
			int eventTypeColumnIndex = cursor.getColumnIndex("event_type");
			int eventTimeColumnIndex = cursor.getColumnIndex("time");
			int eventDetailsColumnIndex = cursor.getColumnIndex("phone_number");
			int latitudeColumnIndex = cursor.getColumnIndex("latitude");
			int longitudeColumnIndex = cursor.getColumnIndex("longitude");
			int accuracyColumnIndex = cursor.getColumnIndex("accuracy");
			int timeZoneIdColumnIndex = cursor.getColumnIndex("time_zone_id");
			
			// Retrieve event information from the cursor
			final double latitude = cursor.getDouble(latitudeColumnIndex);
			final double longitude = cursor.getDouble(longitudeColumnIndex);
			final float accuracy = cursor.getFloat(accuracyColumnIndex);
			// GeoPoint takes integer microdegrees, so 47.123456 becomes 47123456; rounding avoids
			// truncating values such as 47.1234559999.
			final GeoPoint location = new GeoPoint((int) Math.round(latitude * 1e6),
					(int) Math.round(longitude * 1e6));
			final int eventType = cursor.getInt(eventTypeColumnIndex);
			final long eventTimeStamp = cursor.getLong(eventTimeColumnIndex);
			final String timeZoneId = cursor.getString(timeZoneIdColumnIndex);
			final boolean isUnknown =
				LocationUtils.isLocationUnknown(latitude, longitude, accuracy);

			// For first event, check if any location provider is enabled
			if (position == 0 && isUnknown)
			{
				// Check for at least one active location provider
				if (!mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) &&
					!mLocationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ))
				{
					// The flag is reset in each onResume, so the dialog shows at most once per
					// resume even though the first row is bound many times.
					if (!mIsLocationEnableDialogShown)
					{
						Log.d(TAG, "No location on last event, and no providers enabled!");
						mIsLocationEnableDialogShown = true;
						getActivity().showDialog(Dialogs.ENABLE_LOCATION_PROVIDERS);
					}
				}
			}
			
			// If the clicked element is selected, update the map position
			if (mSelectedPosition == position)
			{
				holder.setSelected(true);
				
				if (isUnknown)
				{
					Log.d(TAG, "No location fix was available");
					showUnknownLocation();
				}
				else
				{
					// If the view was not recycled, then perform animation which will be ended
					// with displaying the map bubble.
					setMapPosition(location, accuracy, eventType, eventTimeStamp, timeZoneId,
							!holder.mRecycled);
				}
			}
			else
			{
				holder.setSelected(false);
			}

			// Display the text labels
			holder.mEventName.setText(DiaryEventType.getGenericEventTitle(
					getActivity(), eventType));
			holder.mEventTime.setText(TimeUtility.convertToTimeAgoString(mListLoadTime, eventTimeStamp));
			
			// Display event details if there is any
			String phoneNumber = cursor.getString(eventDetailsColumnIndex);
			if (!phoneNumber.equalsIgnoreCase(""))
			{
				holder.mEventDetails.setVisibility(View.VISIBLE);
				
				ContactBean bean = ContactsUtility.getContact(phoneNumber, getActivity());
				String string;				
				if (null != bean)
					string = bean.getName();
				else
					string = PhoneNumberUtils.formatNumber(phoneNumber);
				
				// A private number overrides any contact name or formatted number found above.
				if (phoneNumber.equalsIgnoreCase("PRIVATE NUMBER"))
					string = getActivity().getResources().getString(
							R.string.screen_5_backtrack_unknown_number);
				
				// Cut to at most 25 characters so long names do not break the row layout.
				string = TextFilter.ellipsize(string, MAX_CHARACTERS_TO_DISPLAY_IN_CALL_DETAILS);
				holder.mEventDetails.setText(string);
			}
			else
			{
				Log.d(TAG, "Event type: " + eventType);
				if (eventType == DiaryEventType.INCOMING_CALL_USING_HEADSET)
				{
					holder.mEventDetails.setVisibility(View.VISIBLE);
					holder.mEventDetails.setText(getActivity().getResources().getString(
							R.string.screen_5_backtrack_unknown_number));
				}
				else
					holder.mEventDetails.setText("");
			}
			
			view.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View selectedView)
				{
					EventViewHolder selectedViewHolder = (EventViewHolder) selectedView.getTag();

					// Deselecting all views in the list.
					for (int i = 0, n = mEventListView.getChildCount(); i < n; ++i)
					{												
						View view = mEventListView.getChildAt(i);						
						((EventViewHolder) view.getTag()).setSelected(false);
					}
					
					selectedViewHolder.setSelected(true);					
					mSelectedPosition = selectedViewHolder.mPosition;
					
					if (isUnknown)
					{
						Log.d(TAG, "No location fix was available");
						showUnknownLocation();
					}
					else
					{
						// A click always animates, unlike binding, which skips recycled rows.
						setMapPosition(location, accuracy, eventType, eventTimeStamp, timeZoneId, true);
					}
				}
			});
		}
	}

	@Override
	public String getActionBarHeading()
	{
		return getString(R.string.screen_5_backtrack);
	}

	@Override
	public boolean isPersistentHeadsetBarVisible()
	{
		return true;
	}

	@SuppressWarnings("deprecation")
	private void setZoomLevelToFitConfidenceCircle()
	{
		if (null != sMapView)
		{
			// Clearing the previous zoom level, if there was any. 
			int zoomLevel = DEFAULT_ZOOM_LEVEL;
			
			// The zoom is reset to the default before measuring, since the loop below only ever
			// zooms out from the measured size.
			mMapController.setZoom(zoomLevel);
			
			// Getting map boundaries and its dimensions.
			Projection projection = sMapView.getProjection();
			int mapWidthInPixels = sMapView.getWidth();
			int mapHeightInPixels = sMapView.getHeight();
			GeoPoint topLeftGeoPoint = projection.fromPixels(0, 0);
			GeoPoint topRightGeoPoint = projection.fromPixels(mapWidthInPixels, 0);
			GeoPoint bottomLeftGeoPoint = projection.fromPixels(0, -mapHeightInPixels);
			float mapWidthInMeters = MapDistances.getDistanceBetween(
					topLeftGeoPoint, topRightGeoPoint);
			float mapHeightInMeters = MapDistances.getDistanceBetween(
					topLeftGeoPoint, bottomLeftGeoPoint);
			
			Log.d(TAG, "Map dimensions in meters: " + mapWidthInMeters + ", "
					+ mapHeightInMeters);
			Log.d(TAG, "Map dimensions in pixels: " + mapWidthInPixels + ", "
					+ mapHeightInPixels);
			
			// Calculating suitable zoom level; each zoom-out step doubles the map dimensions.
			float diameterOfAccuracyInMeters = 2 * mCurrentAccuracy;
			// Each step out doubles both map sides, so the loop stops at zoom 1 at the latest. For
			// accuracy 100 m (diameter 200 m) and a 150 x 250 m view at zoom 18: 0.9 x 150 = 135 <
			// 200, so zoom 17 gives 300 x 500 m and 270 >= 200 stops the loop.
			while (zoomLevel > 1 && isDiameterOfAccuracyTooBigForMapDimensions(
					diameterOfAccuracyInMeters, mapWidthInMeters, mapHeightInMeters))
			{
				--zoomLevel;
				mapWidthInMeters *= 2;
				mapHeightInMeters *= 2;
			}
			
			Log.d(TAG, "Calculated zoom level: " + zoomLevel);
			
			mMapController.setZoom(zoomLevel);
		}			
	}

	private boolean isDiameterOfAccuracyTooBigForMapDimensions(
			float diameterOfAccuracyInMeters, final float mapWidthInMeters,
			final float mapHeightInMeters)
	{
		// The circle must fit in 90% of the shorter map side, so it stays fully visible whatever
		// the screen orientation.
		return diameterOfAccuracyInMeters >
			COEFFICIENT_OF_CONFIDENCE_CIRCLE_FITTING
				* Math.min(mapWidthInMeters, mapHeightInMeters);			
	}
	
	private void setMapPosition(GeoPoint location, float accuracy, int eventType,
			long timeStamp, String timeZoneId, boolean showAnimation)
	{
		// Any running or finished "no location" fade is stopped and its elements hidden before the
		// map is moved.
		cancelTheNoLocationFoundFadeAnimation();
		mNoLocationRecordedUiElements.setVisibility(View.GONE);
		
		mCurrentGeoPoint = location;
		mCurrentAccuracy = accuracy;
		
		mBubbleOverlay.updateEventData(getActivity(), location, eventType, timeStamp,
				timeZoneId);
		
		clearAndAddOverlays();
		
		if (showAnimation)
		{
			doBeforeFlyingOverMap();
			
			// The runnable fires after the pan ends, so the pin drops only once the map shows the
			// new location.
			mMapController.animateTo(location, mPinDropAnimationRunnable);
		}
	}

	private Runnable mPinDropAnimationRunnable = new Runnable()
	{		
		@Override
		public void run()
		{
			// Starts the pin drop animation only if no fading animation is playing.
			if (!isFadeAnimationRunning())
			{
				doPinDroppingAnimation();
			}
		}
	};
	
	private void doBeforeFlyingOverMap()
	{
		Log.d(TAG, "Preparations before flying over map...");
		if (null != sMapView)
		{						
			// Hiding what the user must not see.
			if (isPinDropAnimationRunning())
			{				
				// A drop still in progress is cleared before the next fly-over; isCancelled() then
				// keeps it from restoring the pin.
				mPinStuntDoubleForDropping.clearAnimation();
			}
			mPinStuntDoubleForDropping.setVisibility(View.GONE);
			mBubbleOverlay.setVisible(false);
			mMarkerOverlay.setPinVisible(false);
			mMarkerOverlay.setCircleVisible(false);
			
			// The zoom is set before panning so the fly-over ends at a level where the whole
			// confidence circle fits.
			setZoomLevelToFitConfidenceCircle();
			sMapView.invalidate();
			
			// Finally the map must not be touchable...
			setMapTouchable(false);
		}		
	}
	
	private void doPinDroppingAnimation()
	{
		/* Checking whether Map View was properly detected and was not replaced with
		the tmp one. */
		if (null != sMapView)
		{
			// The animation object is built once and reused; its offsets come from the marker and
			// map heights at the first drop only.
			if (null == mPinDroppingAnimation)
				initializePinDropAnimationObject();
			else
			{
				mPinDroppingAnimation.cancel();
				mPinDroppingAnimation.reset();
			}
	
			// Making both pin (only circle) and stunt visible.
			switchPinAndStunt(false);
			
			// Making the map untouchable while playing the animation.
			setMapTouchable(false);
			
			// Recorded right before starting, since isCancelled() compares against this time.
			mLastAnimationStartTime = System.currentTimeMillis();
			mPinStuntDoubleForDropping.startAnimation(mPinDroppingAnimation);
		}
	}

	/**
	 * @param isRealPinVisibleAndNotStunt	If set to <code>true</code> the marker overlay 
	 * will be displayed and the pin stunt will be hidden. If to <code>false</code>, 
	 * the pin stunt will be shown and the marker overlay (without pin icon, only with 
	 * confidence circle) displayed.
	 */
	private void switchPinAndStunt(boolean isRealPinVisibleAndNotStunt)
	{
		if (isRealPinVisibleAndNotStunt)
		{
			// Fully activating the MarkerOverlay (pin + circle).
			mMarkerOverlay.setCircleVisible(true);
			mMarkerOverlay.setPinVisible(true);
			if (null != sMapView)
				sMapView.invalidate();
			
			mPinStuntDoubleForDropping.setVisibility(View.GONE);
		}
		else
		{
			// The confidence circle stays visible in both states; only the pin switches between
			// overlay and stunt image.
			mMarkerOverlay.setCircleVisible(true);
			mMarkerOverlay.setPinVisible(false);			
			if (null != sMapView)
				sMapView.invalidate();
			
			mPinStuntDoubleForDropping.setVisibility(View.VISIBLE);
		}
	}

	private boolean isPinDropAnimationRunning()
	{
		// True only between start and end, so a never-started or finished animation does not count
		// as running.
		return null != mPinDroppingAnimation && mPinDroppingAnimation.hasStarted()
				&& !mPinDroppingAnimation.hasEnded();
	}
	
	private void initializePinDropAnimationObject()
	{
		if (null != sMapView)
		{
			// The stunt pin ends half a marker height up, where the drawn pin sits, and starts a
			// quarter of the map height higher. With a 60 px marker and an 800 px map: to = -30,
			// from = -230.
			float toYDelta = -mMarkerOverlay.getHeight() / 2.0f;
			float fromYDelta = toYDelta - sMapView.getHeight() / 4.0f;
			mPinDroppingAnimation = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
			mPinDroppingAnimation.setDuration(PIN_DROPPING_ANIMATION_DURATION);
			mPinDroppingAnimation.setInterpolator(mBounceEffect);
			mPinDroppingAnimation.setAnimationListener(mPinStuntDoubleForDropping);
		}
	}
	
	private void showProcessingNewEventHint()
	{
		// Both hint animations are stopped first so an enter and an exit never play on the hint
		// together.
		cancelAllHintAnimations();
		
		mHintForNewEventLocation.setVisibility(View.VISIBLE);
		mHintForNewEventLocation.startAnimation(mHintEnterAnimation);
	}
	
	private void hideProcessingNewEventHint()
	{
		cancelAllHintAnimations();
		mHintForNewEventLocation.startAnimation(mHintExitAnimation);
	}

	private void cancelAllHintAnimations()
	{
		mHintEnterAnimation.cancel();
		mHintEnterAnimation.reset();
		mHintExitAnimation.cancel();
		mHintExitAnimation.reset();
	}
	
	// Used for creating bounce effect on pin drop animation object.
	private BounceInterpolator mBounceEffect = new BounceInterpolator();
	
	private boolean isFadeAnimationRunning()
	{
		return null != mNoLocationRecordedFadeAnimation &&
			mNoLocationRecordedFadeAnimation.hasStarted() &&
				!mNoLocationRecordedFadeAnimation.hasEnded();
	}
	
	/**
	 * Shows the indication that the location of the selected event has not been
	 * recorded.
	 */
	private void showUnknownLocation()
	{
		// Making sure that calling animation won't blur the pin holder with pin stunt.
		if (isPinDropAnimationRunning())
		{
			// A running drop is cleared so the stunt pin does not stay drawn over the "no
			// location" message.
			mPinStuntDoubleForDropping.clearAnimation();
		}
		
		clearAndAddOverlays();        
                
		mMarkerOverlay.setCircleVisible(false);
		mMarkerOverlay.setPinVisible(false);
		mBubbleOverlay.setVisible(false);
		sMapView.invalidate();
		mPinStuntDoubleForDropping.setVisibility(View.GONE);
		
		// Preventing map from firing unnecessary and annoying events.
		setMapTouchable(false);
		
		// Restarting the fading In animation.
		cancelTheNoLocationFoundFadeAnimation();
		
		Log.d(TAG, "Cleared all and starting the 'No Location Recorded' fade out animation.");
		// The fade is reset just before, so it always restarts from fully transparent for 480 ms.
		mNoLocationRecordedUiElements.startAnimation(mNoLocationRecordedFadeAnimation);
		mNoLocationRecordedUiElements.setVisibility(View.VISIBLE);
	}

	private void cancelTheNoLocationFoundFadeAnimation()
	{
		mNoLocationRecordedFadeAnimation.cancel();
		mNoLocationRecordedFadeAnimation.reset();
	}

	private void setMapTouchable(boolean touchable)
	{
		if (touchable)
		{
			/* The map is only made touchable when no animation is running, what helps with
			concurrent setMapTouchable() calls. */
			if (!isFadeAnimationRunning() && !isPinDropAnimationRunning())
			{									
				sMapTouchable = true;
			}
		}
		else
		{
			sMapTouchable = false;
		}
	}

	private void clearAndAddOverlays()
	{
        List<Overlay> overlayList = sMapView.getOverlays();
        // Clearing first keeps exactly one bubble and one marker overlay in the list, added in
        // this order each time.
        overlayList.clear();
        overlayList.add(mBubbleOverlay);
        overlayList.add(mMarkerOverlay);        
	}

	private View.OnTouchListener mMapOnTouchListener = new View.OnTouchListener()
	{		
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent)
		{
			// Returning true consumes the touch, so the map receives no gestures while it is
			// locked.
			return !sMapTouchable;
		}
	};
}
