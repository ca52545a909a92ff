package garradex.cioffi.call;

import beam.cioffiapilib.api.APIResult;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import beam.cioffiapilib.events.APIConnectionStateEvent;
import beam.cioffiapilib.events.GetSatelliteServiceModeResponseEvent;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.Preferences;
import garradex.buslogic.events.CallRestrictionStateChangedEvent;
import garradex.buslogic.events.SIPConnectionStateEvent;
import garradex.buslogic.events.SmartDialingPrefixChangedEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.permission.PermissionManager;
import garradex.buslogic.sip.DTMF;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.R;
import garradex.cioffi.Restrictions;
import garradex.cioffi.settings.SmartDialingOptionDialog;
import garradex.cioffi.utils.AlertUtils;
import garradex.cioffi.utils.CioffiUtils;

/**
 * Use this class to setup the UI components and the logic associated with the call dialpad
 */
public class CallDialpadFragment extends Fragment
        implements SmartDialingOptionDialog.SmartDialingListener {
    // Global class TAG
    private final static String TAG = CallDialpadFragment.class.getSimpleName();

    // Call restrictions
    private Restrictions restrictions;

    // Dial pad UI components
    private EditText etPhoneNo;
    private ImageButton ibSmartDialing;
    private TextView tvSmartDialingPrefix;
    private TextView tvEmergencyOnly;
    private LinearLayout llDialPadUnavailable;
    private RelativeLayout rlCallDialPad;

    private FloatingActionButton fabCall;
    /**
     * One DTMF instance is handed to the dial pad listeners. It is resumed and paused together
     * with this fragment.
     */
    private final DTMF dtmf = new DTMF();

    private SmartDialingOptionDialog smartDialingOptionDialog;
    /**
     * Index of the chosen smart dialing prefix. At 0, the call button adds no prefix.
     */
    private int prefixPosition;

    /**
     * @return instance of CallDialpadFragment
     */
    public static CallDialpadFragment newInstance() {
        return new CallDialpadFragment();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_calldialpad, container, false);

        restrictions = new Restrictions(getContext());

        etPhoneNo = view.findViewById(R.id.etPhoneNo);
        ibSmartDialing = view.findViewById(R.id.ibSmartDialing);
        tvSmartDialingPrefix = view.findViewById(R.id.tvSmartDialingPrefix);
        tvEmergencyOnly = view.findViewById(R.id.tvEmergencyOnly);
        llDialPadUnavailable = view.findViewById(R.id.llDialPadUnavailable);
        rlCallDialPad = view.findViewById(R.id.rlCallDialPad);
        rlCallDialPad = view.findViewById(R.id.rlCallDialPad);

        // Must exist before updatePrefixValue runs at the end of this method, which asks it for
        // the prefix text.
        smartDialingOptionDialog = new SmartDialingOptionDialog(getContext(), this);

        // Setup call button
        fabCall = view.findViewById(R.id.fabCall);
        fabCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNo = etPhoneNo.getText().toString();
                // Validation sees the raw typed text. The prefix is read from the
                // tvSmartDialingPrefix label, not from prefixPosition, and that label is empty for
                // numbers starting with 00 or + and for emergency numbers. With label P: 0123
                // becomes P123, 123 becomes P123, and 00123 stays 00123.
                if (validatePhoneNumber(phoneNo)) {
                    // Without microphone permission no call is attempted and the FAB stays
                    // visible. After a successful start the FAB stays hidden until onResume.
                    if (PermissionManager.getInstance()
                            .hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {

                        // Hide the call FAB (to prevent multiple clicks on the icon)
                        fabCall.hide();

                        // Prepare call
                        String callNumber = etPhoneNo.getText().toString();

                        // Check if we need to add the smart dialing prefix
                        if (prefixPosition != 0) {

                            // Only remove the first character when the prefix of the number is not
                            // 00 or start with 0
                            if (!callNumber.startsWith("00")
                                    && !DialpadUtils.isEmergencyNumber(callNumber)
                                    && callNumber.startsWith("0")) {
                                // Remove the first character (which is a zero)
                                callNumber = callNumber.substring(1);
                            }
                            // Add the smart dialing prefix to the original calling number
                            callNumber = tvSmartDialingPrefix.getText() + callNumber;
                        }

                        // Start a new call
                        if (!CioffiUtils.initiateCall(getContext(), callNumber)) {
                            // Unable to start the call, show the call fab again
                            fabCall.show();
                        }
                    } else {
                        AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title),
                                getString(R.string.call_accecssrequest_microphonepermissionrationale));
                    }
                } else {
                    AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title),
                            getString(R.string.dialpad_error_invalid_number));
                }

            }
        });

        // Link the dial pad buttons
        DialpadUtils.setDialpadListeners(getContext(), dtmf, view, etPhoneNo, true);

        // Link delete button
        ImageButton ibDialpadBackspace = view.findViewById(R.id.ibDialpadBackspace);
        ibDialpadBackspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etPhoneNo != null) {
                    if (etPhoneNo.getText().toString().length() > 0) {
                        // A DEL key event is used instead of trimming the string, so the EditText
                        // deletes at the cursor or the current selection.
                        KeyEvent msgKeyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        etPhoneNo.onKeyDown(KeyEvent.KEYCODE_DEL, msgKeyDown);
                    }
                }
            }
        });

        // Link the onLongClick for delete button
        ibDialpadBackspace.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (etPhoneNo != null) {
                    // A long press clears the whole number, and the text watcher then recomputes
                    // the prefix state.
                    etPhoneNo.setText("");
                    return true;
                }
                return false;
            }
        });

        // Smart dialing icon
        ibSmartDialing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smartDialingOptionDialog
                        .showInternationalPrefixSelection(getActivity(), prefixPosition);
            }
        });

        // Smart dialing txt
        tvSmartDialingPrefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smartDialingOptionDialog
                        .showInternationalPrefixSelection(getActivity(), prefixPosition);
            }
        });

        //Add listener for phone no text fields
        etPhoneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change to the field, so the prefix state always follows the
                // current text.
                updateSmartDialingView(s.toString(), false);
            }
        });

        SharedPreferences preferences = getContext()
                .getSharedPreferences("CIOFFI_PREFS", Context.MODE_PRIVATE);
        // Restores the stored prefix choice. updatePrefixValue also writes it back into
        // prefixPosition.
        prefixPosition = Preferences.getInt(preferences, "prefs_smartdialingprefix_key");
        updatePrefixValue(prefixPosition);

        return view;
    }

    /**
     * Update the smart dialing view components
     *
     * @param phoneNo Calling phone number String
     */
    private void updateSmartDialingView(String phoneNo, boolean updateResource) {
        // Numbers that are already international (00 or +) and emergency numbers get no prefix.
        // Emptying the label is what makes the call button send them unchanged.
        if (phoneNo.startsWith("00") || phoneNo.startsWith("+")
                || DialpadUtils.isEmergencyNumber(phoneNo)) {

            tvSmartDialingPrefix.setText("");

            ibSmartDialing.setEnabled(false);
            ibSmartDialing.setColorFilter(
                    ContextCompat.getColor(getContext(), android.R.color.darker_gray), PorterDuff.Mode.SRC_ATOP);

            tvSmartDialingPrefix.setEnabled(false);

        } else {

            // Refreshes only when returning from the disabled state or when updateResource forces
            // it after a prefix change. Ordinary typing therefore does not rewrite the label on
            // every keystroke.
            if (!ibSmartDialing.isEnabled() || updateResource) {

                ibSmartDialing.setEnabled(true);
                tvSmartDialingPrefix.setEnabled(true);
                ibSmartDialing.setColorFilter(null);

                updatePrefixValue(prefixPosition);
            }
        }
    }

    /**
     * Validate the given phone number. Check if the phone number contains at least 1 digit (number)
     *
     * @param phoneNo phone number
     * @return true is the given phone number contains at least 1 number
     */
    private boolean validatePhoneNumber(String phoneNo) {
        // Requires at least one digit anywhere. "+1" passes. "*#", empty and null fail.
        return phoneNo != null && phoneNo.length() > 0 && phoneNo.matches(".*\\d+.*");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        // Move the cursor to the end of the input text string
        if (etPhoneNo != null) {
            etPhoneNo.setSelection(etPhoneNo.getText().length());
        }

        // Paired with dtmf.onPause in onPause.
        dtmf.onResume(getContext());

        // Update both the dialpad unavailable view and rlCallDialPad
        updateCallRestrictionView();

        // Reset if hide/showing the FAB failed
        if (fabCall != null) {
            // Also brings back the FAB hidden by a successful call start, since nothing else here
            // shows it again.
            fabCall.show();
        }
    }

    /**
     * Use this method to show/hide the dial pad unavailable view and rlCallDialPad
     */
    private void updateCallRestrictionView() {
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "updateCallRestrictionView");

        // Availability decides first. When calls are unavailable, the whole pad is hidden and the
        // emergency-only label keeps its last state.
        boolean isCallAvailable = CioffiStatus.isCallsAvailable();

        // Show/hide the dial pad unavailable component
        if (isCallAvailable) {
            llDialPadUnavailable.setVisibility(View.GONE);
            rlCallDialPad.setVisibility(View.VISIBLE);

            // Show/hide the call restrictions
            if (tvEmergencyOnly != null) {
                // Show emergency only when there is no call access
                if (!restrictions.hasCallAccess()) {
                    tvEmergencyOnly.setVisibility(View.VISIBLE);
                } else {
                    tvEmergencyOnly.setVisibility(View.GONE);
                }
            }

        } else {
            llDialPadUnavailable.setVisibility(View.VISIBLE);
            rlCallDialPad.setVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onPause");

        dtmf.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStart");

        // Registered only while started, so state changes made while stopped are picked up by
        // updateCallRestrictionView in onResume.
        EventBus.getDefault().register(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStop");
        // Must mirror the register in onStart. Registering again without unregistering makes
        // EventBus throw.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onDestroy");

        super.onDestroy();
    }

    /**
     * Stores the position even before the views exist. The label is set only once both the label
     * and the dialog are present.
     */
    @Override
    public void updatePrefixValue(int prefixPosition) {
        this.prefixPosition = prefixPosition;

        if (tvSmartDialingPrefix != null && smartDialingOptionDialog != null) {
            String prefixText = smartDialingOptionDialog.getPrefix(prefixPosition);
            tvSmartDialingPrefix.setText(prefixText);
        }
    }

    /**
     * Use this method to handle CallRestrictionStateChangedEvent
     * @param event CallRestrictionStateChangedEvent
     */
    @Subscribe()
    public void onCallRestrictionStateChangedEvent(CallRestrictionStateChangedEvent event) {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Received CallRestrictionStateChangedEvent");
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Check if the call unavailable UI can be hidden
                    updateCallRestrictionView();
                }
            });
        }
    }

    /**
     * Use this method to handle GetSatelliteServiceModeResponseEvent
     * @param event GetSatelliteServiceModeResponseEvent
     */
    @Subscribe()
    public void onGetSatelliteServiceModeResponse(GetSatelliteServiceModeResponseEvent event) {
        // Verify that we received the getSatelliteServiceModeResponse successful
        if (event.getSatelliteServiceModeResponse.header.result == APIResult.SUCCESS) {
            // Store the response in the CioffiStatus
            CioffiStatus.setSatelliteServiceMode(event.getSatelliteServiceModeResponse);

            // Update the view
            Activity activity = getActivity();
            // Reached only when the response result is 0. Other results leave CioffiStatus and the
            // view untouched. The mode is stored before this refresh so updateCallRestrictionView
            // can read it.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCallRestrictionView();
                    }
                });
            }
        }
    }

    /**
     * Use this method to handle APIConnectionStateEvent
     * @param event APIConnectionStateEvent
     */
    @Subscribe()
    public void onAPIConnectionStateEvent(APIConnectionStateEvent event) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Check if the call unavailable UI can be hidden
                    updateCallRestrictionView();
                }
            });
        }
    }

    /**
     * Use this method to handle SIPConnectionStateEvent
     * @param event SIPConnectionStateEvent
     */
    @Subscribe()
    public void onSIPConnectionStateEvent(SIPConnectionStateEvent event) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Check if the call unavailable UI can be hidden
                    updateCallRestrictionView();
                }
            });
        }
    }

    /**
     * Use this method to handle SmartDialingPrefixChangedEvent
     * @param event SmartDialingPrefixChangedEvent
     */
    @Subscribe()
    public void onSmartDialingPrefixChangedEvent(final SmartDialingPrefixChangedEvent event) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Set before the refresh because updateSmartDialingView reads prefixPosition.
                    // Passing true forces the label update even while smart dialing is already
                    // enabled.
                    prefixPosition = event.prefixPosition;
                    updateSmartDialingView(etPhoneNo.getText().toString(), true);
                }
            });
        }
    }
}
