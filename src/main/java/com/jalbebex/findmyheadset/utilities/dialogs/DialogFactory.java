/*
 * Builds each of the app's dialogs from an integer ID in Dialogs and returns it ready but unshown,
 * for the activity to display. Most cases configure a GenericDialogBuilder, which must get
 * initialize() with one or two buttons before any setter or getDialog() call. The two connecting
 * cases build spinner ProgressDialogs instead, and three settings cases are handed to
 * SettingsDialogsBuilder. Button listeners call back into MainFragmentActivity to open system
 * settings, switch fragments, start backtracking or tone sending, or leave the app. The text and
 * button count of the failure dialogs depend on static flags read from MainFragmentActivity and
 * LocationService at build time.
 */
package com.jalbebex.findmyheadset.utilities.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;

import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.activities.fragments.FaqFragment;
import com.jalbebex.findmyheadset.activities.fragments.PairedHeadsetsListFragment;
import com.jalbebex.findmyheadset.activities.fragments.SendToneFragment;
import com.jalbebex.findmyheadset.database.DatabaseAdapter;
import com.jalbebex.findmyheadset.location.LocationService;
import com.jalbebex.findmyheadset.utilities.general.JalbebexDeviceResolver;
import com.jalbebex.findmyheadset.utilities.general.SelectedHeadset;

public class DialogFactory {

    /**
     * Request code handed to startActivityForResult with the Bluetooth enable intent; it comes
     * back in the activity's onActivityResult along with the user's answer.
     */
    private static final int REQUEST_ENABLE_BT = 3;
    public static final String EXTRA_DEVICE = "device";
    public static final String CONNECTION_SPECIFIC_ACTIVITY =
            "com.android.settings.bluetooth.ConnectSpecificProfilesActivity";

    /**
     * Returns a new dialog for the given ID, or null when the ID matches no case; nothing is shown
     * here. Text, button count and listeners are fixed when the dialog is built, so a change to
     * the flags read below only affects dialogs built after it.
     */
    public static Dialog getById(final MainFragmentActivity activity, int id) {

        // A fresh builder on each call; every listener below closes over this one and dismisses
        // through its getDialog(), which throws IllegalStateException if initialize() never ran.
        GenericDialogBuilder dialogBuilder = new GenericDialogBuilder(activity);

        Dialog d = null;


        switch (id) {

            case Dialogs.NO_PAIRED_HEADSET_FOUND:
                // Two buttons and not cancelable, so the back key cannot close it: the user must
                // either open the system Bluetooth settings or send the task back and finish the
                // activity.
                dialogBuilder.initialize(2)
                    .setMessage(R.string.dialog_2_8_Body)
                    .setCancelable(false)
                    .setTitle(R.string.dialog_2_8_Title)
                    .setFirstButton(R.string.dialog_2_8_PositiveButton, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogBuilder.getDialog().dismiss();
                        activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    }
                }).setSecondButton(R.string.dialog_2_8_NegativeButton, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogBuilder.getDialog().dismiss();
                                // Calling moveTaskToBack before finish puts the whole task behind
                                // other apps, so finishing does not bring up a screen beneath this
                                // activity.
                                activity.moveTaskToBack(true);
                                activity.finish();
                            }
                        });

                d = dialogBuilder.getDialog();
                break;



            case Dialogs.MULTIPLE_HEADSETS_FOUND:
                // The single button is the only way out, and it leads to
                // PairedHeadsetsListFragment through the activity's fragment transaction.
                dialogBuilder.initialize(1)
                    .setMessage(R.string.dialog_2_9_Body)
                    .setTitle(R.string.dialog_2_9_Title)
                    .setCancelable(false)
                    .setFirstButton(R.string.dialog_2_9_PositiveButton,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    dialogBuilder.getDialog().dismiss();
                                    activity.doFragmentTransaction(PairedHeadsetsListFragment.class);
                                }
                            });

                d = dialogBuilder.getDialog();
                break;



            case Dialogs.PLEASE_SELECT_HEADSET:
                // Informational only: its one button just dismisses, with no follow-up action.
                dialogBuilder.initialize(1)
                    .setMessage(R.string.dialog_2_95_Body)
                    .setCancelable(false)
                    .setTitle(R.string.dialog_2_95_Title)
                    .setFirstButton(R.string.dialog_2_95_PositiveButton,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogBuilder.getDialog().dismiss();
                                }
                            });

                d = dialogBuilder.getDialog();
                break;



            case Dialogs.ATTEMPTING_TO_CONNECT:
                // A spinner ProgressDialog rather than the generic layout; it has no buttons and
                // is not cancelable, so it stays up until other code dismisses or removes it.
                ProgressDialog dialog = new ProgressDialog(activity);

                // Html.fromHtml renders the tags, giving the message line, a line break, and then
                // the selected headset's full name in bold.
                dialog.setMessage(Html.fromHtml(activity.getString(R.string.dialog_3_0_message)
                        + "<br/><b>" +
                        JalbebexDeviceResolver.getFullName(SelectedHeadset.getOrRelaunch(activity)) + "</b>"));

                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setCancelable(false);
                d = dialog;
                break;




            case Dialogs.UNABLE_TO_CONNECT:

                DatabaseAdapter.hasDiaryEventsForMacAddress(activity,
                        SelectedHeadset.getOrRelaunch(activity).getAddress());

                // The static flag sFailedToSeeEvents picks both the text and the button count:
                // true gives the no-backtrack message with one OK button, false gives the plain
                // message with Backtrack and Cancel.
                int messageId = MainFragmentActivity.sFailedToSeeEvents ?
                        R.string.dialog_3_4_could_not_connect_no_backtrack :
                        R.string.dialog_3_4_could_not_connect;

                int numberOfButtons;

                if (MainFragmentActivity.sFailedToSeeEvents) {
                    numberOfButtons = 1;
                } else {
                    numberOfButtons = 2;
                }

                // initialize() must come before the setters; its button count and the branch below
                // test the same flag, so the layout and the buttons set below agree.
                dialogBuilder.initialize(numberOfButtons)
                        .setMessage(messageId)
                        .setTitle(R.string.dialog_3_4_Title)
                        .setCancelable(false);

                /** Cancel */

                OnClickListener cancelClickListener = new OnClickListener() {
                    // removeDialog, unlike dismiss, also drops the activity's managed instance for
                    // this ID, so the next showDialog builds the dialog again with the flags as
                    // they are then.
                    @Override
                    public void onClick(View v) {
                        activity.removeDialog(Dialogs.UNABLE_TO_CONNECT);
                    }
                };

                if (!MainFragmentActivity.sFailedToSeeEvents) {
                    dialogBuilder.setFirstButton(R.string.dialog_3_4_backtrack, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is removed before the activity starts backtracking, the
                            // same way the cancel listener removes it.
                            activity.removeDialog(Dialogs.UNABLE_TO_CONNECT);
                            activity.onBacktrackTrailButtonPressed();
                        }
                    }).setSecondButton(R.string.dialog_3_4_cancel, cancelClickListener);
                } else {
                    // With no events to backtrack, the single button only closes the dialog.
                    dialogBuilder.setFirstButton(R.string.dialog_3_4_ok, cancelClickListener);
                }

                d = dialogBuilder.getDialog();
                break;


            case Dialogs.CLEAR_EVENT_HISTORY:
                // The settings dialogs are built by SettingsDialogsBuilder, and its result is
                // returned unchanged.
                d = SettingsDialogsBuilder.makeClearHistoryDialog(activity);
                break;
                
            case Dialogs.TONE_LIBRARY:
                d = SettingsDialogsBuilder.makeToneLibraryDialog(activity);
                break;


            case Dialogs.NO_BACKTRACK_EVENTS:

                // Three outcomes: if LocationService reports an event being processed, the
                // processing title and message with one button; otherwise, if either failure flag
                // is set, the no-connection message with one button; only when both flags are
                // false, the plain message with Send Tone and Cancel.
                int message2Id = (MainFragmentActivity.sFailedToConnect || MainFragmentActivity.sFailedToSeeEvents) ?
                        R.string.dialog_3_6_no_backtrack_events_no_connection : R.string.dialog_3_6_no_backtrack_events;

                int numberOfButtons2 = (MainFragmentActivity.sFailedToConnect || MainFragmentActivity.sFailedToSeeEvents) ? 1 : 2;

                int titleId = R.string.dialog_3_6_Title;

                // This check runs last, so it overrides the text and count chosen above; for
                // example, sFailedToConnect false, sFailedToSeeEvents false and an event in
                // process still yield one button and the processing text.
                if (LocationService.mIsEventBeingProcessed) {
                    numberOfButtons2 = 1;
                    message2Id = R.string.dialog_3_6_backtrack_event_processing;
                    titleId = R.string.dialog_3_6_processingTitle;
                    // The field is static, so this true outlasts the dialog: later builds of
                    // UNABLE_TO_CONNECT and NO_BACKTRACK_EVENTS also read it while it stays set.
                    MainFragmentActivity.sFailedToSeeEvents = true; // ---> Only offer the OK button below

                }

                dialogBuilder.initialize(numberOfButtons2)
                    .setMessage(message2Id)
                    .setCancelable(false)
                    .setTitle(titleId)
                    .setCancelable(false);

                // The flags are tested after the override above, so the processing case lands in
                // the one-button else branch, matching initialize(1).
                if (!MainFragmentActivity.sFailedToConnect && !MainFragmentActivity.sFailedToSeeEvents) {
                    dialogBuilder.setFirstButton(R.string.dialog_3_6_send_tone, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.removeDialog(Dialogs.NO_BACKTRACK_EVENTS);
                                // The dialog is removed first, then the activity handles the Send
                                // Tone request.
                                activity.onSendToneButtonPressed();
                            }
                        }
                    ).setSecondButton(R.string.dialog_3_6_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.removeDialog(Dialogs.NO_BACKTRACK_EVENTS);
                            }
                        }
                    );
                } else {
                    dialogBuilder.setFirstButton(R.string.dialog_3_6_ok,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.removeDialog(Dialogs.NO_BACKTRACK_EVENTS);
                                }
                            });
                }


                d = dialogBuilder.getDialog();
                break;


            case Dialogs.SEND_TONE_LOUDNESS_WARNING:

                // Asks for confirmation before playing; Play forwards the click to
                // SendToneFragment, and Cancel backs out of the screen.
                dialogBuilder.initialize(2)
                        .setMessage(R.string.dialog_4_0_a_Text)
                        .setCancelable(false)
                        .setTitle(R.string.dialog_4_0_a_Title)
                        .setFirstButton(R.string.dialog_4_0_a_Play,

                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        dialogBuilder.getDialog().dismiss();
                                        // clickThePlayButton is called only when the current
                                        // fragment is a SendToneFragment; with any other fragment,
                                        // or none, Play only dismisses.
                                        Fragment fragment = activity.getCurrentFragment();

                                        if (fragment != null && fragment instanceof SendToneFragment) {

                                            SendToneFragment sendToneFragment = (SendToneFragment) fragment;
                                            sendToneFragment.clickThePlayButton();

                                        }

                                    }
                                })
                        .setSecondButton(R.string.dialog_4_0_a_Cancel,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogBuilder.getDialog().dismiss();
                                        // Clears the static sWarningShown flag on SendToneFragment
                                        // before going back, so the flag reads false after a
                                        // cancel.
                                        SendToneFragment.sWarningShown = false;
                                        activity.onBackPressed();
                                    }
                                });

                d = dialogBuilder.getDialog();

                break;

            case Dialogs.LOCATION_ACCURACY_PROFILE:

                d = SettingsDialogsBuilder.makeLocationAccuracyProfileDialog(activity);
                break;


            case Dialogs.ENABLE_BLUETOOTH:

                // Not cancelable: the user either asks the system to turn Bluetooth on or leaves
                // the app the same way as from the no-headset dialog.
                dialogBuilder.initialize(2)
                        .setMessage(R.string.dialog_1_2_enable_bluetooth_Text)
                        .setCancelable(false)
                        .setTitle(R.string.dialog_1_2_enable_bluetooth_Title)
                        .setFirstButton(R.string.dialog_1_2_enable_bluetooth_Yes,
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent enableBtIntent
                                                = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                        // The system enable-Bluetooth request runs as its own
                                        // activity; its outcome returns to this activity tagged
                                        // with REQUEST_ENABLE_BT.
                                        activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                                        dialogBuilder.getDialog().dismiss();
                                    }
                        }).setSecondButton(R.string.dialog_1_2_enable_bluetooth_Exit, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBuilder.getDialog().dismiss();
                                activity.moveTaskToBack(true);
                                activity.finish();
                            }
                        });

                d = dialogBuilder.getDialog();
                break;

            case Dialogs.ENABLE_LOCATION_PROVIDERS:

                // Offers the system location source settings; Cancel only dismisses and changes
                // nothing.
                dialogBuilder.initialize(2)
                        .setCancelable(false)
                        .setTitle(R.string.dialog_5_0e_Title)
                        .setMessage(R.string.dialog_5_0e_Text)
                        .setFirstButton(R.string.dialog_5_0e_SettingsButton, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                dialogBuilder.getDialog().dismiss();
                            }
                        }).setSecondButton(R.string.dialog_5_0e_CancelButton, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogBuilder.getDialog().dismiss();
                            }
                        });


                d = dialogBuilder.getDialog();
                break;

            case Dialogs.ATTEMPTING_TO_CONNECT_A2DP:

                // Same spinner form as ATTEMPTING_TO_CONNECT, but the bold headset name follows on
                // the same line after a space rather than after a line break.
                ProgressDialog dialog1 = new ProgressDialog(activity);

                dialog1.setMessage(Html.fromHtml(activity.getString(R.string.dialog_4_1_attempting_to_connect_a2dp)
                        + " <b>" +
                        JalbebexDeviceResolver.getFullName(SelectedHeadset.getOrRelaunch(activity)) + "</b>"));

                dialog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog1.setCancelable(false);
                d = dialog1;
                break;

            case Dialogs.FAILED_TO_CONNECT_A2DP:

                // Text and button count are fixed here, unlike the flag-driven failure dialogs
                // above: there are always two buttons, FAQ and Cancel.
                int textId = R.string.dialog_4_2_a2dp_failed;
                int numberButtons = 2;

                dialogBuilder.initialize(numberButtons)
                        .setMessage(textId)
                        .setTitle(R.string.dialog_4_2_title)
                        .setCancelable(false);



                // Shared cancel path: it removes the UNABLE_TO_CONNECT dialog, dismisses this one
                // while keeping its managed instance, then goes back as if the back key were
                // pressed.
                OnClickListener exitClick = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.removeDialog(Dialogs.UNABLE_TO_CONNECT);
                        activity.dismissDialog(Dialogs.FAILED_TO_CONNECT_A2DP);
                        activity.onBackPressed();
                    }
                };

                dialogBuilder.setFirstButton(R.string.dialog_4_2_go_to_faq_button,
                        new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String baseUrl = "file:///android_asset/html/"; // NON-NLS
                        String theFileUrl = baseUrl + "SendTone_3a.html";// NON-NLS

                        // The URL is handed to FaqFragment before the fragment transaction that
                        // shows it.
                        FaqFragment.prepareForJumpingStraightToAnAnswerPage(activity, theFileUrl);
                        activity.dismissDialog(Dialogs.FAILED_TO_CONNECT_A2DP);
                        activity.doFragmentTransaction(FaqFragment.class);
                    }
                }).setSecondButton(R.string.dialog_4_2_cancel_button,

                        exitClick);

                d = dialogBuilder.getDialog();
                break;
        }


        // Still null if no case matched the ID.
        return d;
    }
}
