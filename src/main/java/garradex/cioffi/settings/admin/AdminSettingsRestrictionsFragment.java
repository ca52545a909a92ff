/*
 * Shows and edits three restriction settings (admin, call and messaging), each an enabled flag
 * plus a password, and sends only the edited ones to the system. On resume the fragment requests
 * the current settings and at once fills the view from the CioffiStatus cache; the later
 * GetRestrictionSettingsResponseEvent refreshes both the cache and the view, but skips any
 * restriction the user has already edited. Tapping a row opens a password dialog whose OK button
 * writes into the working fields and sets that restriction's modified flag. The done action builds
 * a SetRestrictionSettingsRequest from the flagged restrictions and shows progress; its response
 * then leads to a SettingsTransactionEvent or an error dialog. EventBus handlers run only between
 * onStart and onStop.
 */
package garradex.cioffi.settings.admin;

import beam.cioffiapilib.api.APIResult;
import garradex.cioffi.settings.enums.SettingsTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetRestrictionSettingsResponse;
import beam.cioffiapilib.api.SetRestrictionSettingsRequest;
import beam.cioffiapilib.events.GetRestrictionSettingsResponseEvent;
import beam.cioffiapilib.events.SetRestrictionSettingsResponseEvent;
import beam.cioffiapilib.events.SettingsBackPressedEvent;

import com.google.android.material.textfield.TextInputLayout;
import com.jaouan.revealator.Revealator;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.AdminRestrictionSettingDialogEvent;
import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.R;
import garradex.cioffi.utils.APITextHelper;
import garradex.cioffi.utils.AlertUtils;

public class AdminSettingsRestrictionsFragment extends Fragment {

    private static final String TAG = AdminSettingsRestrictionsFragment.class.getSimpleName();

    // Restriction types
    private static final int RESTRICTION_INVALID_PASSWORD = -1;
    /**
     * These codes are passed to showRestrictionDialog and compared with
     * AdminRestrictionSettingDialogEvent.restriction; the value -1 marks a rejected password, not
     * a restriction, so the event handler shows an error instead of opening a dialog.
     */
    private static final int RESTRICTION_CALL = 0;
    private static final int RESTRICTION_SMS = 1;
    private static final int RESTRICTION_ADMIN = 3;

    /**
     * Both stay null until onCreateOptionsMenu runs, which is why showProgress checks for null
     * before touching them.
     */
    private MenuItem menuActionDone;
    private MenuItem menuActionProgress;
    /**
     * Only call and messaging have on/off labels here; the admin row shows no value.
     */
    private TextView tvCallRestrictionValue;
    private TextView tvMessagingRestrictionValue;

    /**
     * Points at the most recently created dialog, so an AdminRestrictionSettingDialogEvent with
     * show false dismisses only that one.
     */
    private AlertDialog alertRestrictionSettings;
    /**
     * Reassigned by each showRestrictionDialog call; the switch and text listeners and the
     * invalid-password event all read this field rather than a local.
     */
    private TextInputLayout tiRestrictionPassword;

    /**
     * Working copies of each restriction. Enabled flags are seeded from server responses, while
     * passwords come only from dialog input, so a password stays null until the user enters one.
     */
    private boolean callRestrictionSettingEnabled;
    private String callRestrictionSettingPassword;
    private boolean messagingRestrictionSettingEnabled;
    private String messagingRestrictionSettingPassword;
    private boolean adminRestrictionSettingEnabled;
    private String adminRestrictionSettingPassword;

    /**
     * Set when the user confirms a change in a dialog and never cleared in this class. While a
     * flag is set, updateRestrictionSettings keeps the local enabled value, and the done action
     * includes that restriction in the request.
     */
    private boolean smsSettingsModified;
    private boolean adminSettingsModified;
    private boolean callSettingsModified;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the view returned from
        // onCreateView.
        final View fragmentSettingsView = inflater.inflate(R.layout.fragment_settings_restrictions, container, false);

        // Menus
        setHasOptionsMenu(true);

        // Rows
        final RelativeLayout rlAdminRestriction = fragmentSettingsView.findViewById(R.id.rlAdminRestriction);
        // Each row opens the password dialog for its own restriction code.
        final RelativeLayout rlCallRestriction = fragmentSettingsView.findViewById(R.id.rlCallRestriction);
        final RelativeLayout rlMessagingRestriction = fragmentSettingsView.findViewById(R.id.rlMessagingRestriction);
        // Click listeners
        rlAdminRestriction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showRestrictionDialog(RESTRICTION_ADMIN);
            }
        });

        rlCallRestriction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showRestrictionDialog(RESTRICTION_CALL);
            }
        });

        rlMessagingRestriction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestrictionDialog(RESTRICTION_SMS);
            }
        });

        // Value text fields
        tvCallRestrictionValue = fragmentSettingsView.findViewById(R.id.tvCallRestrictionValue);
        // Kept as fields because updateRestrictionSettings and the dialog's OK and off paths
        // rewrite their text.
        tvMessagingRestrictionValue = fragmentSettingsView.findViewById(R.id.tvMessagingRestrictionValue);

        return fragmentSettingsView;
    }

    /**
     * Called when the menu for this fragment is created
     *
     * @param menu     Menu to be populated by this fragment
     * @param inflater MenuInflater to be used to inflate the menu
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only the menu_settings items in the menu before they are looked
        // up.
        menu.clear();
        inflater.inflate(R.menu.menu_settings, menu);
        menuActionDone = menu.findItem(R.id.action_done);
        menuActionProgress = menu.findItem(R.id.action_progress);

        // Check if update should be done
        menuActionDone.getActionView().setOnClickListener(new View.OnClickListener() {
            // The done item uses an action view, which takes the click itself, so the click is
            // forwarded here to share one handler with normal menu selection.
            @Override
            public void onClick(final View v) {
                onOptionsItemSelected(menuActionDone);
            }
        });
    }

    /**
     * Called when an item in the menu of this fragment is clicked
     *
     * @param item MenuItem clicked
     * @return True if the event was consumed
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_done:
                // Only flagged restrictions get an object; the others are passed as null. Example:
                // the user only turned calls off, so callSettings is {enabled false, password =
                // whatever was last stored or null} and admin and sms are null. With no flags set,
                // nothing is sent and a SETTINGS_TAG_ADMIN transaction event is posted to leave.
                if (smsSettingsModified || adminSettingsModified || callSettingsModified) {
                    // To build the request
                    SetRestrictionSettingsRequest.admin adminSettings = null;
                    SetRestrictionSettingsRequest.call callSettings = null;
                    SetRestrictionSettingsRequest.sms smsSettings = null;

                    // Add admin settings
                    if (adminSettingsModified) {
                        adminSettings = new SetRestrictionSettingsRequest.admin();
                        adminSettings.enabled = adminRestrictionSettingEnabled;
                        adminSettings.password = adminRestrictionSettingPassword;
                    }

                    // Add call settings
                    if (callSettingsModified) {
                        callSettings = new SetRestrictionSettingsRequest.call();
                        callSettings.enabled = callRestrictionSettingEnabled;
                        callSettings.password = callRestrictionSettingPassword;
                    }

                    // Add sms settings
                    if (smsSettingsModified) {
                        smsSettings = new SetRestrictionSettingsRequest.sms();
                        smsSettings.enabled = messagingRestrictionSettingEnabled;
                        smsSettings.password = messagingRestrictionSettingPassword;
                    }

                    final APIRequest setRestrictionSettingsRequest = new SetRestrictionSettingsRequest(
                            new APIRequest.header(API.SETRESTRICTIONSETTINGS_REQUEST, 1),
                            adminSettings, callSettings, smsSettings
                    );
                    // The result comes back later as a SetRestrictionSettingsResponseEvent, whose
                    // handler hides the progress again.
                    APIManager.request(setRestrictionSettingsRequest);
                    // Hiding the done item while progress shows keeps it from being tapped again
                    // while the request is pending.
                    showProgress(true);
                } else {
                    // There is nothing to be saved
                    EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
                }
                // Returns true on both paths so the done click counts as consumed.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows or hide the progress icon
     *
     * @param show True to enable, False to disable the progress icon
     */
    private void showProgress(final boolean show) {
        // Does nothing until the menu exists; done and progress are always toggled opposite to
        // each other.
        if (menuActionProgress != null) {
            if (show) {
                menuActionDone.setVisible(false);
                menuActionProgress.setVisible(true);
            } else {
                menuActionDone.setVisible(true);
                menuActionProgress.setVisible(false);
            }
        }
    }

    /**
     * Called when the fragment is starting
     */
    @Override
    public void onStart() {
        // Registering here and unregistering in onStop limits event delivery to the started state.
        super.onStart();
        // Write in the logs
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStart");

        // EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Called when the Fragment is no longer started.
     */
    @Override
    public void onStop() {
        // Unregisters before super.onStop, mirroring registration after super.onStart.
        EventBus.getDefault().unregister(this);

        // Write in the logs
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStop");
        super.onStop();
    }

    /**
     * Called when the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Request information from the system
        final APIRequest getRestrictionSettingsRequest = new APIRequest(
                new APIRequest.header(API.GETRESTRICTIONSETTINGS_REQUEST, 1)
        );
        // The request goes out first, but its reply is handled later by
        // onGetRestrictionSettingsResponseEvent, so the view is filled from the cache right away.
        APIManager.request(getRestrictionSettingsRequest);

        // Update the information we have in cache
        final GetRestrictionSettingsResponse restrictionSettingsResponse = CioffiStatus.getRestrictionSettings();
        // updateRestrictionSettings reads the response's fields directly, so it expects a non-null
        // cached response here.
        updateRestrictionSettings(restrictionSettingsResponse);
    }

    /**
     * Updates the view with the given restriction settings
     * @param restrictionSettingsResponse Response to be used to update the view
     */
    private void updateRestrictionSettings(final GetRestrictionSettingsResponse restrictionSettingsResponse) {
        // Get the restriction information
        if (restrictionSettingsResponse.admin != null && !adminSettingsModified) {
            // Server values overwrite a local flag only while that restriction is unedited, so a
            // refresh does not undo a pending change. Example: the user turned calls off
            // (callSettingsModified true) and a response with call.enabled true arrives;
            // callRestrictionSettingEnabled stays false and the label still shows off.
            adminRestrictionSettingEnabled = restrictionSettingsResponse.admin.enabled;
        }

        if (restrictionSettingsResponse.call != null && !callSettingsModified) {
            callRestrictionSettingEnabled = restrictionSettingsResponse.call.enabled;
        }

        if (restrictionSettingsResponse.sms != null && !smsSettingsModified) {
            messagingRestrictionSettingEnabled = restrictionSettingsResponse.sms.enabled;
        }

        // Labels are null-checked because they are set only in onCreateView; admin has no label to
        // refresh.
        if (tvCallRestrictionValue != null) {
            tvCallRestrictionValue.setText(callRestrictionSettingEnabled ? getText(R.string.settings_general_on) : getText(R.string.settings_general_off));
        }

        if (tvMessagingRestrictionValue != null) {
            tvMessagingRestrictionValue.setText(messagingRestrictionSettingEnabled ? getText(R.string.settings_general_on) : getText(R.string.settings_general_off));
        }
    }

    /**
     * Displays a dialog to modify the restriction password
     *
     * @param restriction Restriction to show
     */
    private void showRestrictionDialog(final int restriction) {
        // Create the dialog and set the view
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // A new dialog and view are built on each call; inflating with a null parent is fine
        // because the AlertDialog supplies the window.
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View dialogContent = inflater.inflate(R.layout.dialog_restrictionsettings_password, null);
        builder.setView(dialogContent);
        final AlertDialog thisDialog = builder.create();

        // The card is animated in when the dialog shows and animated out before each dismiss.
        final CardView revealView = dialogContent.findViewById(R.id.revealView);

        // Password field
        tiRestrictionPassword = dialogContent.findViewById(R.id.tiRestrictionPassword);

        // Registered before the switch is set below, so that setChecked call updates the password
        // field's visibility whenever it changes the switch's state.
        final SwitchCompat swEnableRestriction = dialogContent.findViewById(R.id.swEnableRestriction);
        final Button btnCancel = dialogContent.findViewById(R.id.btnCancel);
        final Button btnOK = dialogContent.findViewById(R.id.btnOK);
        final TextView tvRestrictionSettingDialogTitle = dialogContent.findViewById(R.id.tvRestrictionSettingDialogTitle);

        // Show the password field only when the restriction is enabled
        swEnableRestriction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                tiRestrictionPassword.setVisibility((isChecked) ? View.VISIBLE : View.GONE);
            }
        });

        // Clear the error when the password changes
        if (tiRestrictionPassword.getEditText() != null) {
            // Any edit clears an error left by validatePassword or by the invalid-password event.
            tiRestrictionPassword.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                }

                @Override
                public void afterTextChanged(final Editable s) {
                    tiRestrictionPassword.setError(null);
                }
            });
        }

        // Set the information
        switch (restriction) {
            // Admin forces the switch on and hides it, so OK always takes the password path for
            // admin. Call and SMS start the switch from the current local flag. An unknown code
            // leaves the title and switch as laid out.
            case RESTRICTION_ADMIN:
                tvRestrictionSettingDialogTitle.setText(getText(R.string.restrictionsettings_title_change_admin_password));
                swEnableRestriction.setChecked(true);
                swEnableRestriction.setVisibility(View.GONE);
                break;
            case RESTRICTION_CALL:
                tvRestrictionSettingDialogTitle.setText(getText(R.string.restrictionsettings_title_call_services));
                swEnableRestriction.setChecked(callRestrictionSettingEnabled);
                break;
            case RESTRICTION_SMS:
                tvRestrictionSettingDialogTitle.setText(getText(R.string.restrictionsettings_title_messaging_services));
                swEnableRestriction.setChecked(messagingRestrictionSettingEnabled);
                break;
        }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With the switch on, the password must pass validatePassword; if it fails, the
                // dialog stays open and the error shows on the field. On success the value is
                // stored, the flag is set and the label is updated at once, but nothing is sent
                // until the done action.
                if (swEnableRestriction.isChecked()) {
                    if (validatePassword(tiRestrictionPassword)) {
                        switch (restriction) {
                            case RESTRICTION_ADMIN:
                                adminRestrictionSettingEnabled = true;
                                adminRestrictionSettingPassword = tiRestrictionPassword.getEditText().getText().toString();
                                adminSettingsModified = true;
                                break;
                            case RESTRICTION_CALL:
                                callRestrictionSettingEnabled = true;
                                callRestrictionSettingPassword = tiRestrictionPassword.getEditText().getText().toString();
                                tvCallRestrictionValue.setText(getText(R.string.settings_general_on));
                                callSettingsModified = true;
                                break;
                            case RESTRICTION_SMS:
                                messagingRestrictionSettingEnabled = true;
                                messagingRestrictionSettingPassword = tiRestrictionPassword.getEditText().getText().toString();
                                tvMessagingRestrictionValue.setText(getText(R.string.settings_general_on));
                                smsSettingsModified = true;
                                break;
                        }
                        // Close dialog
                        Revealator.unreveal(revealView).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // Dismisses the dialog this button belongs to, even if a newer
                                // one has since replaced the field.
                                thisDialog.dismiss();
                            }
                        }).start();
                    }
                } else {
                    // The off path needs no password and keeps any stored password. Admin changes
                    // nothing here because its switch is checked and hidden. Call and SMS are
                    // marked modified as disabled.
                    switch (restriction) {
                        case RESTRICTION_ADMIN:
                            break;
                        case RESTRICTION_CALL:
                            tvCallRestrictionValue.setText(getText(R.string.settings_general_off));
                            callRestrictionSettingEnabled = false;
                            callSettingsModified = true;
                            break;
                        case RESTRICTION_SMS:
                            tvMessagingRestrictionValue.setText(getText(R.string.settings_general_off));
                            messagingRestrictionSettingEnabled = false;
                            smsSettingsModified = true;
                            break;
                    }

                    // Close dialog
                    Revealator.unreveal(revealView).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            thisDialog.dismiss();
                        }
                    }).start();
                }
            }
        });

        // Cancel changes no field or flag; it only animates the card out and dismisses.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Cancel and close dialog
                Revealator.unreveal(revealView).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        thisDialog.dismiss();
                    }
                }).start();
            }
        });

        // Stored so the dialog event handler can later dismiss this newest dialog.
        alertRestrictionSettings = thisDialog;

        // Revealator
        alertRestrictionSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // Runs once the dialog window is showing. Any animation exception is logged, so
                // the dialog stays up without the reveal.
                try {
                    Revealator.reveal(revealView).start();
                } catch (final Exception e) {
                    LogManager.getInstance().log(LogLevel.ERROR, TAG, "Revealator error", e);
                }
            }
        });

        // Discard dialog border
        final Window alertDialogWindow = alertRestrictionSettings.getWindow();
        if (alertDialogWindow != null) {
            // A transparent window background leaves only the card visible.
            alertDialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertRestrictionSettings.show();
    }
    /**
     * Validates a password
     *
     * @param textInputLayout Password field to validate
     * @return True if the password is valid, False otherwise
     */
    private boolean validatePassword(final TextInputLayout textInputLayout) {
        // Validate password
        if (textInputLayout.getEditText() != null) {
            // The text must be 8 to 63 characters, each a digit, an ASCII letter or one of the
            // listed symbols; spaces are not allowed. The length is checked first so it gets its
            // own message. Example: "abc12" (5 chars) gets the invalid-password error, and "my
            // pass 99" (10 chars) passes the length check but fails the pattern on its spaces. If
            // there is no edit text, this returns true.
            final Pattern wifiPasswordPattern = Pattern.compile("^[0-9a-zA-Z~`_@#$%^&*()!\\-+=|\\[\\]}{;:?.>,<]{8,63}$");
            if (!(textInputLayout.getEditText().getText().length() >= 8 && textInputLayout.getEditText().getText().length() <= 63)) {
                // Show error
                textInputLayout.setError(getText(R.string.restrictionsettings_error_invalid_password));
                return false;
            } else if (!wifiPasswordPattern.matcher(textInputLayout.getEditText().getText().toString()).find()) {
                // Show error
                textInputLayout.setError(getText(R.string.wifisettings_error_wifi_pass_invalid));
                return false;
            }
        }
        return true;
    }
    /**
     * Called when the system back pressed is called
     */
    private void onBackPressed() {
        // Acts only when this fragment is both visible and marked user-visible, and does nothing
        // otherwise.
        if (getUserVisibleHint() && isVisible()) {
            // Write in the logs
            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - SettingsTransaction in Foreground");
            // With pending edits, the user is prompted first; the Runnable given to
            // showDiscardDialog posts the same transaction event as the no-changes path.
            if (smsSettingsModified || adminSettingsModified || callSettingsModified) {
                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "SettingsTransaction have been modified, prompting to discard");
                AlertUtils.showDiscardDialog(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // Finish the settings transaction
                        EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
                    }
                });
            } else {
                // There is no new changes
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));

            }
        }
    }
    /**
     * This method is invoked when a settings back pressed was simulated
     *
     * @param settingsBackPressedEvent Event associated with the back being pressed
     */
    @Subscribe
    public void onToolbarNavBackPressedEvent(final SettingsBackPressedEvent settingsBackPressedEvent) {
        // The subscriber may be called off the main thread, and onBackPressed works with dialogs,
        // so it runs on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /* UI */
                // Call the onBackPressed method
                onBackPressed();
            }
        });
    }

    /**
     * This method is invoked when a GetRestrictionSettingsResponse response is received
     *
     * @param getRestrictionSettingsResponseEvent GetRestrictionSettingsResponseEvent containing GetRestrictionSettingsResponse
     */
    @Subscribe
    public void onGetRestrictionSettingsResponseEvent(final GetRestrictionSettingsResponseEvent getRestrictionSettingsResponseEvent) {
        // Update the values on the CioffiStatus
        CioffiStatus.setRestrictionSettings(getRestrictionSettingsResponseEvent.getRestrictionSettingsResponse);
        // Set the UI thread
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /* UI Thread */
                updateRestrictionSettings(getRestrictionSettingsResponseEvent.getRestrictionSettingsResponse);
            }
        });
    }

    /**
     * Called when a setRestrictionSettings response is received
     *
     * @param setRestrictionSettingsResponseEvent Event that contains the response
     */
    @Subscribe
    public void onSetRestrictionSettingsResponseEvent(final SetRestrictionSettingsResponseEvent setRestrictionSettingsResponseEvent) {
        // If the SetRestrictionSettingsRequest was successful
        if (setRestrictionSettingsResponseEvent.getRestrictionSettingsResponse.header.result == APIResult.SUCCESS) {
            // Update the cioffi status
            CioffiStatus.setRestrictionSettings(setRestrictionSettingsResponseEvent.getRestrictionSettingsResponse);

            /* UI Thread */
            getActivity().runOnUiThread(new Runnable() {
                // Only the progress toggle needs the UI thread; the transaction events below are
                // posted from the subscriber's thread.
                @Override
                public void run() {
                    /* UI Thread */
                    showProgress(false);
                }
            });

            // Which screen to go to is decided by the response's admin entry, not by
            // adminSettingsModified. If admin is reported enabled, SETTINGS_TAG_PARENT is posted,
            // which the original comment says leads back to login; otherwise SETTINGS_TAG_ADMIN is
            // posted.
            if (setRestrictionSettingsResponseEvent.getRestrictionSettingsResponse.admin != null
                    && setRestrictionSettingsResponseEvent.getRestrictionSettingsResponse.admin.enabled) {
                // We changed the admin password, go back to login
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
            } else {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
            }
        } else {
            // Show error dialog
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /* UI Thread */
                    showProgress(false);
                    // The error text comes from the result code. The modified flags stay set, so
                    // tapping done again resends the same changes.
                    AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), APITextHelper.getAPIErrorDescription(getContext(), setRestrictionSettingsResponseEvent.getRestrictionSettingsResponse.header.result));
                }
            });
        }
    }

    /**
     * Lets other code drive the dialog by event. The -1 code puts an error on the newest password
     * field, if any dialog was opened. When show is true, a dialog opens for the given code;
     * otherwise the newest dialog is dismissed if it is showing.
     */
    @Subscribe
    public void onAdminRestrictionSettingDialogEvent(final AdminRestrictionSettingDialogEvent adminRestrictionSettingDialogEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /* UI Thread */
                if (adminRestrictionSettingDialogEvent.restriction == RESTRICTION_INVALID_PASSWORD) {
                    // Show error on the textInputLayout
                    if (tiRestrictionPassword != null) {
                        tiRestrictionPassword.setError(getText(R.string.restrictionsettings_error_invalid_password));
                    }
                } else if (adminRestrictionSettingDialogEvent.show) {
                    // Show the restrictions dialog for the right view
                    showRestrictionDialog(adminRestrictionSettingDialogEvent.restriction);
                } else {
                    // Both checks matter: no dialog may have been created yet, or the newest one
                    // may already be closed.
                    if (alertRestrictionSettings != null && alertRestrictionSettings.isShowing()) {
                        alertRestrictionSettings.dismiss();
                    }
                }
            }
        });
    }
}
