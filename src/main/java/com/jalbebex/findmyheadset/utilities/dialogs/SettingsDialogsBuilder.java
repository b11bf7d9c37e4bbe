/*
 * Builds three settings dialogs (clearing event history, choosing a tone, choosing location
 * accuracy) for a host activity. Each one inflates a layout into a borderless Dialog and labels
 * its option rows. It then wires a DialogRadioGroupHandler subclass that picks the starting row
 * from Settings and reacts to row clicks. History and accuracy choices are saved as soon as a row
 * is clicked, and the dialog then closes; a tone is only previewed on click and saved on OK. All
 * three dismiss listeners call removeDialog with their Dialogs id and refresh a visible
 * SettingsFragment, so the host activity must be a MainFragmentActivity.
 */
package com.jalbebex.findmyheadset.utilities.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.activities.fragments.SettingsFragment;
import com.jalbebex.findmyheadset.database.DatabaseAdapter;
import com.jalbebex.findmyheadset.diary.EventDiaryService;
import com.jalbebex.findmyheadset.diary.enums.HistoryClearingFrequency;
import com.jalbebex.findmyheadset.location.LocationService;
import com.jalbebex.findmyheadset.location.enums.LocationAccuracyProfile;
import com.jalbebex.findmyheadset.utilities.general.SelectedHeadset;
import com.jalbebex.findmyheadset.utilities.general.Settings;
import com.jalbebex.findmyheadset.utilities.tone.ToneDepository;
import com.jalbebex.findmyheadset.utilities.tone.ToneVolumePersistence;
import com.jalbebex.findmyheadset.utilities.tone.facade.ToneLibraryFacadeFactory;
import com.jalbebex.findmyheadset.utilities.tone.facade.ToneLibraryFacadeInterface;

/**
 * Holds only constants and static factory methods; each call returns a new, independent Dialog
 * bound to the given activity.
 */
public class SettingsDialogsBuilder
{
	/**
	 * Matches the three tone rows registered with the handler in makeToneLibraryDialog and is
	 * passed to that handler's constructor.
	 */
	private static final int NUMBER_OF_TONE_LIBRARY_RADIO_BUTTONS = 3;

	/**
	 * Length of each preview loop started by a tone row click: 1500 ms, that is 1.5 seconds of
	 * sound.
	 */
	private static final long DURATION_OF_TONE_IN_MILLIS = 1500L;
	
	/**
	 * Only the Never and Whenever-I-tap-found rows are registered with the handler, so the count
	 * is two; the Manually row is driven by its own button instead.
	 */
	private static final int NUMBER_OF_CLEAR_HISTORY_RADIO_BUTTONS = 2;

	/**
	 * Clicking a radio row saves the clearing frequency and closes the dialog, while the Manually
	 * row's button starts clearing the selected headset's events right away.
	 */
	public static Dialog makeClearHistoryDialog(final Activity activity)
	{
		final Dialog dialog = new Dialog(activity, R.style.DialogNoTitleAndBorder);
		// The layout must contain the three row ids looked up below, each holding the shared row
		// text id, or the casts and setText calls below fail on a null view.
		dialog.setContentView(R.layout.dialog_7_8_clear_event_history);
		
		//	Setup radio button labels
		ViewGroup neverOptionLayout = (ViewGroup) dialog.findViewById(R.id.dialog_7_8_clear_history_Never);
		ViewGroup whenITapFoundOptionLayout = (ViewGroup) dialog.findViewById(R.id.dialog_7_8_clear_history_WheneverITapFound);
		ViewGroup manuallyOptionLayout = (ViewGroup) dialog.findViewById(R.id.dialog_7_8_clear_history_Manually);
		
		TextView neverText = (TextView) neverOptionLayout.findViewById(R.id.dialog_options_list_row_Text);
		TextView whenITapFoundText = (TextView) whenITapFoundOptionLayout.findViewById(R.id.dialog_options_list_row_Text);
		TextView manuallyText = (TextView) manuallyOptionLayout.findViewById(R.id.dialog_options_list_row_Text);
		
		neverText.setText(R.string.dialog_7_8_clear_history_Never);
		whenITapFoundText.setText(R.string.dialog_7_8_clear_history_WheneverITapFound);
		manuallyText.setText(R.string.dialog_7_8_clear_history_Manually);
		
		// Only the Manually row's button is used here; its label is replaced with the clear-now
		// text.
		Button manuallyButton = (Button) manuallyOptionLayout.findViewById(R.id.dialog_options_list_row_Button);
		manuallyButton.setText(R.string.dialog_7_8_clear_history_Now);
		
		Context context = activity.getApplicationContext();
		// Stays false when no headset is selected, so the button is disabled without querying the
		// database.
		boolean hasDiaryEvents = false;
		if(SelectedHeadset.isNull() == false)
		{
			// Counts stored events for the selected headset's address; for example 0 events leaves
			// the button disabled and 5 enables it.
			int number = DatabaseAdapter.getDiaryEventsCountForMacAddress(context, 
																		  SelectedHeadset.getOrRelaunch(activity).getAddress());
			//	We have some diary events to clean up if we have more than 0
			hasDiaryEvents = (number > 0);
		}
		manuallyButton.setEnabled(hasDiaryEvents);
		
		// The listener is attached only when the button is enabled, so a disabled button has no
		// action behind it.
		if(hasDiaryEvents == true)
		{
			manuallyButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					//	Clear history now
					EventDiaryService.startServiceToClearCurrentHeadsetDiaryEvents(activity);
					
					// Dismissing runs the dismiss listener below, which discards the dialog and
					// refreshes the settings screen.
					dialog.dismiss();
				}
			});
		}
		
		DialogRadioGroupHandler dialogRadioGroupHandler = 
				new DialogRadioGroupHandler(NUMBER_OF_CLEAR_HISTORY_RADIO_BUTTONS)
		{
			
			// Called by the handler with the clicked row view; its id is compared against the row
			// layout ids.
			@Override
			protected void onRadioButtonClickedAction(View v)
			{
				switch(v.getId())
				{
					case R.id.dialog_7_8_clear_history_Never:
					{
						Settings.setHistoryClearingFrequency(activity, HistoryClearingFrequency.NEVER);
						break;
					}
					
					case R.id.dialog_7_8_clear_history_WheneverITapFound:
					{
						Settings.setHistoryClearingFrequency(activity, HistoryClearingFrequency.WHENEVER_I_TAP_FOUND);
						break;
					}
					
					//	Don't change any settings if the force clear history button was clicked
					case R.id.dialog_7_8_clear_history_Manually:
					{
						break;
					}
				}
				
				// Runs after every branch, including an unmatched id, so one tap both saves and
				// closes.
				dialog.dismiss();
			}
			
			
			@Override
			protected ViewGroup getInitiallySelectedRadio()
			{
				// Any stored frequency other than 1 or 2 leaves this null, so the first row
				// (Never) starts selected.
				ViewGroup selectedRadioLayout = null;
				// The stored value is compared with the HistoryClearingFrequency constants to
				// choose the row marked on opening.
				int freq = Settings.getHistoryClearingFrequency(activity);
				switch(freq)
				{
					case HistoryClearingFrequency.NEVER:
					{
						selectedRadioLayout = neverOptionLayout;
						break;
					}
					
					case HistoryClearingFrequency.WHENEVER_I_TAP_FOUND:
					{
						selectedRadioLayout = whenITapFoundOptionLayout;
						break;
					}
				}
				
				return selectedRadioLayout;
			}
		};
		

		// The Manually layout is deliberately left out, so it never acts as a radio row.
		dialogRadioGroupHandler
			.add(neverOptionLayout)
			.add(whenITapFoundOptionLayout);
		
		// Every way of closing the dialog ends here, so cleanup and the settings refresh are in
		// one place.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Activity.removeDialog drops the managed instance for this id, so the next
				// showDialog rebuilds it and re-reads Settings and the event count instead of
				// reusing an old dialog.
				activity.removeDialog(Dialogs.CLEAR_EVENT_HISTORY);
				
				// This cast requires the host to be a MainFragmentActivity; any other activity
				// throws ClassCastException on dismiss.
				MainFragmentActivity mainFragmentActivity = (MainFragmentActivity)activity;
				Fragment currentFragment = mainFragmentActivity.getCurrentFragment();
				
				// Only a visible SettingsFragment is refreshed, so its displayed values pick up
				// the newly saved setting.
				if(currentFragment != null && currentFragment instanceof SettingsFragment &&
					currentFragment.isVisible())
				{
					SettingsFragment fragment = (SettingsFragment)currentFragment;
					fragment.refresh();
				}
			}
		});
		
		return dialog;
	}

	
	/**
	 * Clicking a row previews its tone, OK saves the selected row and Cancel closes without
	 * saving.
	 */
	public static Dialog makeToneLibraryDialog(final Activity activity)
	{
		final Dialog dialog = new Dialog(activity, R.style.DialogNoTitleAndBorder);
		dialog.setContentView(R.layout.dialog_7_2_tone_library);
		
		//	Setup radio button labels
		ViewGroup firstToneRadioLayout = (ViewGroup) dialog.findViewById(R.id.dialog_7_2_tone_library_FirstToneLayout);
		ViewGroup secondToneRadioLayout = (ViewGroup) dialog.findViewById(R.id.dialog_7_2_tone_library_SecondToneLayout);
		ViewGroup thirdToneRadioLayout = (ViewGroup) dialog.findViewById(R.id.dialog_7_2_tone_library_ThirdToneLayout);
		
		TextView firstToneRadioText = (TextView) firstToneRadioLayout.findViewById(R.id.dialog_options_list_row_Text);
		TextView secondToneRadioText = (TextView) secondToneRadioLayout.findViewById(R.id.dialog_options_list_row_Text);
		TextView thirdToneRadioText = (TextView) thirdToneRadioLayout.findViewById(R.id.dialog_options_list_row_Text);
		
		firstToneRadioText.setText(R.string.dialog_7_2_tone_library_FirstToneName);
		secondToneRadioText.setText(R.string.dialog_7_2_tone_library_SecondToneName);
		thirdToneRadioText.setText(R.string.dialog_7_2_tone_library_ThirdToneName);
		
		// Declared final because the OK listener reads its selection after the dialog is shown.
		final DialogRadioGroupHandler dialogRadioGroupHandler = 
				new DialogRadioGroupHandler(NUMBER_OF_TONE_LIBRARY_RADIO_BUTTONS)
		{
			
			// Each click opens the phone connection and resets the volume before playing, so every
			// preview starts at the default starting tone volume.
			@Override
			protected void onRadioButtonClickedAction(View v)
			{
				//	Play selected sound on click
				final ToneLibraryFacadeInterface toneLibrary = ToneLibraryFacadeFactory.getInstance();
				
				toneLibrary.openConnectionToPhone(activity);
				int defaultPhoneVolume = ToneVolumePersistence.getDefaultStartingPhoneToneVolume(activity);
				toneLibrary.setVolume(activity, defaultPhoneVolume);
				
				// Starts at the first tone, so an unmatched view id previews the first tone.
				int toneIndex = ToneDepository.FIRST_TONE_INDEX;
				switch(v.getId())
				{
					case R.id.dialog_7_2_tone_library_FirstToneLayout:
					{
						toneIndex = ToneDepository.FIRST_TONE_INDEX;
						break;
					}
					
					case R.id.dialog_7_2_tone_library_SecondToneLayout:
					{
						toneIndex = ToneDepository.SECOND_TONE_INDEX;
						break;
					}
					
					case R.id.dialog_7_2_tone_library_ThirdToneLayout:
					{
						toneIndex = ToneDepository.THIRD_TONE_INDEX;
						break;
					}
				}
				
				// The tone loops for 1500 ms; the dismiss listener stops it early if the dialog
				// closes first.
				toneLibrary.playToneInLoopForDuration(toneIndex, DURATION_OF_TONE_IN_MILLIS, activity);
			}
			
			
			@Override
			protected ViewGroup getInitiallySelectedRadio()
			{
				ViewGroup selectedRadioLayout = null;
				// A stored index that matches none of the three constants leaves the result null.
				int selectedToneIndex = Settings.getToneToPlay(activity);
				switch(selectedToneIndex)
				{
					case ToneDepository.FIRST_TONE_INDEX:
					{
						selectedRadioLayout = firstToneRadioLayout;
						break;
					}
					
					case ToneDepository.SECOND_TONE_INDEX:
					{
						selectedRadioLayout = secondToneRadioLayout;
						break;
					}
					
					case ToneDepository.THIRD_TONE_INDEX:
					{
						selectedRadioLayout = thirdToneRadioLayout;
						break;
					}
				}
				
				return selectedRadioLayout;
			}
		};
		
		dialogRadioGroupHandler
			.add(firstToneRadioLayout)
			.add(secondToneRadioLayout)
			.add(thirdToneRadioLayout);
		
		Button okButton = (Button) dialog.findViewById(R.id.dialog_7_2_tone_library_OkButton);
		Button cancelButton = (Button) dialog.findViewById(R.id.dialog_7_2_tone_library_CancelButton);
		
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Returns the row last clicked, or the initially selected one if the user clicked
				// nothing.
				ViewGroup selectedRow = dialogRadioGroupHandler.getSelectedRow();
				
				// With no row selected nothing is saved, but the dialog still closes.
				if(selectedRow != null)
				{
					switch(selectedRow.getId())
					{
						case R.id.dialog_7_2_tone_library_FirstToneLayout:
						{
							Settings.setToneToPlay(activity, ToneDepository.FIRST_TONE_INDEX);
							break;
						}
						
						case R.id.dialog_7_2_tone_library_SecondToneLayout:
						{
							Settings.setToneToPlay(activity, ToneDepository.SECOND_TONE_INDEX);
							break;
						}
						
						case R.id.dialog_7_2_tone_library_ThirdToneLayout:
						{
							Settings.setToneToPlay(activity, ToneDepository.THIRD_TONE_INDEX);
							break;
						}
					}
				}
				
				dialog.dismiss();
			}
		});

		// The stored tone stays unchanged because row clicks only preview.
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Stops any preview still looping and closes the connection that row clicks
				// opened; this runs for OK, Cancel and any other dismissal.
				final ToneLibraryFacadeInterface toneLibrary = ToneLibraryFacadeFactory.getInstance();
				toneLibrary.stopLooping();
				toneLibrary.closeConnection(activity);
				
				activity.removeDialog(Dialogs.TONE_LIBRARY);
				
				MainFragmentActivity mainFragmentActivity = (MainFragmentActivity)activity;
				Fragment currentFragment = mainFragmentActivity.getCurrentFragment();
				
				if(currentFragment != null && currentFragment instanceof SettingsFragment &&
				   currentFragment.isVisible())
				{
					SettingsFragment fragment = (SettingsFragment)currentFragment;
					fragment.refresh();
				}
			}
		});
		
		return dialog;
	}
	
	/**
	 * Clicking a row saves the accuracy profile, tells LocationService to switch to it and closes
	 * the dialog.
	 */
	public static Dialog makeLocationAccuracyProfileDialog(final Activity activity)
	{
		final Dialog dialog = new Dialog(activity, R.style.DialogNoTitleAndBorder);
		dialog.setContentView(R.layout.dialog_7_6_location_accuracy);
		
		ViewGroup higherAccuracyLayout = (ViewGroup) dialog.findViewById(R.id.dialog_7_6_location_quality_HigherAccuracyLayout);
		ViewGroup lowerAccuracyLayout = (ViewGroup) dialog.findViewById(R.id.dialog_7_6_location_quality_LowerAccuracyLayout);
		
		TextView higherAccuracyText = (TextView) higherAccuracyLayout.findViewById(R.id.dialog_options_list_row_Text);
		TextView lowerAccuracyText = (TextView) lowerAccuracyLayout.findViewById(R.id.dialog_options_list_row_Text);
		
		higherAccuracyText.setText(R.string.screen_7_settings_HigherAccuracy);
		lowerAccuracyText.setText(R.string.screen_7_settings_LowerAccuracy);

		// Uses the no-argument constructor, unlike the other two dialogs, which pass their row
		// count.
		DialogRadioGroupHandler dialogRadioGroupHandler = new DialogRadioGroupHandler()
		{
			
			@Override
			protected void onRadioButtonClickedAction(View v)
			{
				// Any row other than the lower-accuracy one maps to HIGHER_ACCURACY through the
				// default branch.
				int accuracy;
				switch(v.getId())
				{
					case R.id.dialog_7_6_location_quality_LowerAccuracyLayout:
					{
						accuracy = LocationAccuracyProfile.LOWER_ACCURACY;
						break;
					}
					
					default:
					{
						accuracy = LocationAccuracyProfile.HIGHER_ACCURACY;
						break;
					}
				}
				
				// The profile is saved before the service is told, so Settings already holds the
				// new value when the service acts on it.
				Settings.setLocationAccuracyProfile(activity, accuracy);
				
				//	Update location service to get location readings of new accuracy
				final Intent refreshIntent = new Intent(activity, LocationService.class);
				refreshIntent.setAction(LocationService.REFRESH_UPDATE_ACTION);
				refreshIntent.putExtra(	LocationService.REFRESH_UPDATE_EXTRA, 
										accuracy);
				activity.startService(refreshIntent);
				
				dialog.dismiss();
			}
			
			
			@Override
			protected ViewGroup getInitiallySelectedRadio()
			{
				// Any stored value other than LOWER_ACCURACY selects the higher-accuracy row, so
				// this method never returns null.
				ViewGroup selectedRadioLayout;
				int selectedOption = Settings.getLocationAccuracyProfile(activity);
				switch(selectedOption)
				{
					case LocationAccuracyProfile.LOWER_ACCURACY:
					{
						selectedRadioLayout = lowerAccuracyLayout;
						break;
					}
					
					default:
					{
						selectedRadioLayout = higherAccuracyLayout;
						break;
					}
				}
				
				return selectedRadioLayout;
			}
		};
		
		dialogRadioGroupHandler
			.add(higherAccuracyLayout)
			.add(lowerAccuracyLayout);
		
		// Works like the history dialog's listener: it discards this managed dialog and refreshes
		// a visible SettingsFragment.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				activity.removeDialog(Dialogs.LOCATION_ACCURACY_PROFILE);
				
				MainFragmentActivity mainFragmentActivity = (MainFragmentActivity)activity;
				Fragment currentFragment = mainFragmentActivity.getCurrentFragment();
				
				if(currentFragment != null && currentFragment instanceof SettingsFragment &&
				   currentFragment.isVisible())
				{
					SettingsFragment fragment = (SettingsFragment)currentFragment;
					fragment.refresh();
				}
			}
		});
		
		return dialog;
	}
}
