/*
 * Builds a dashboard panel that shows the call and messaging lock state and the cellular and
 * satellite data-service modes as segmented radio groups, and turns taps on those radios into
 * password prompts or data-service change requests. The constructor reads starting flags and modes
 * from XML attributes, inflates the layout and attaches a touch listener to each of the eight
 * radios. A tap never flips a radio directly, because every listener consumes the event. The
 * checked state only changes when outside code pushes new state through setDataServiceModes, the
 * single-mode setters or updateRestrictions. The two mode fields are shared by those setters and
 * the listeners, which compare against them to ignore a tap on the mode already in force.
 */
package garradex.cioffi.dashboard.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetAccessRestrictionsResponse;
import beam.cioffiapilib.api.GetDataServiceResponse;
import beam.cioffiapilib.api.GetRestrictionSettingsResponse;
import beam.cioffiapilib.api.SetDataServiceRequest;

import info.hoang8f.android.segmented.SegmentedGroup;

import garradex.buslogic.log.LogManager;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.R;
import garradex.cioffi.Restriction;
import garradex.cioffi.Restrictions;
import garradex.cioffi.utils.AlertUtils;

/**
 * Compound view that owns one Restrictions helper for its whole lifetime. Callers reach the
 * password-dialog state through dismissRestrictionDialog, isRestrictionDialogShowing and
 * getRestrictions.
 */
public class RestrictionsPanel extends LinearLayout {
    private static final String TAG = RestrictionsPanel.class.getSimpleName();

    /**
     * Created once in the constructor from the panel's context and never reassigned. Every
     * listener uses it for access checks and dialogs.
     */
    private final Restrictions restrictions;

    /**
     * Set from XML attributes and the setters below. Only the getters read them back, so changing
     * them does not by itself alter which call or messaging radio is checked.
     */
    private boolean callRestricted;
    private boolean messageRestricted;

    /**
     * Mode 0 checks the Disabled radio and mode 1 checks the Enabled or Standard radio. The
     * listeners compare against these fields to skip a tap on the active mode, so the fields must
     * be kept in step with the device through the setters.
     */
    private int satelliteDataServiceMode;
    private int cellularDataServiceMode;

    private SegmentedGroup segmentedCallService;
    private SegmentedGroup segmentedMessagingService;
    private SegmentedGroup segmentedCellularDataService;
    private SegmentedGroup segmentedSatelliteDataService;

    private TextView tvLocalRestrictionsTitle;
    private CardView cvLocalRestrictions;
    private LinearLayout llCallService;
    private LinearLayout llMessagingService;

    private RadioButton rbCallServiceUnlocked;
    private RadioButton rbCallServiceLocked;

    private RadioButton rbMessagingServiceUnlocked;
    private RadioButton rbMessagingServiceLocked;

    private RadioButton rbCellularDataServiceDisabled;
    private RadioButton rbCellularDataServiceEnabled;

    private RadioButton rbSatelliteDataServiceDisabled;
    private RadioButton rbSatelliteDataServiceStandard;


    public RestrictionsPanel(final Context context, AttributeSet attrs) {
        super(context, attrs);
        restrictions = new Restrictions(context);

        // The indices are positions in the RestrictionsPanel styleable array, not attribute ids.
        // Index 0 is read as the call flag, 1 as the cellular mode, 2 as the message flag and 3 as
        // the satellite mode, so reordering the attributes in that declaration changes which value
        // lands where. A missing attribute defaults to false or 0.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RestrictionsPanel, 0, 0);

        try {
            callRestricted = a.getBoolean(0, false);
            messageRestricted = a.getBoolean(2, false);

            satelliteDataServiceMode = a.getInteger(3, 0);
            cellularDataServiceMode = a.getInteger(1, 0);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws, and the array
            // must not be used after this point.
            a.recycle();
        }

        // Inflating with this panel as root attaches the layout's children to it and returns the
        // panel itself, so every lookup below searches the panel's children.
        View view = inflate(context, R.layout.customview_restrictions, this);

        segmentedCallService = view.findViewById(R.id.segmentedCallService);
        segmentedMessagingService = view.findViewById(R.id.segmentedMessagingService);
        segmentedCellularDataService = view.findViewById(R.id.segmentedCellularDataService);
        segmentedSatelliteDataService = view.findViewById(R.id.segmentedSatelliteDataService);

        tvLocalRestrictionsTitle = view.findViewById(R.id.tvLocalRestrictionsTitle);
        cvLocalRestrictions = view.findViewById(R.id.cvLocalRestrictions);

        llCallService = view.findViewById(R.id.llCallService);
        llMessagingService = view.findViewById(R.id.llMessagingService);

        rbCallServiceUnlocked = view.findViewById(R.id.rbCallServiceUnlocked);
        // Every radio listener returns true for each event, consuming it, so the radio's own click
        // handling never runs and the group keeps whatever was last checked in code. Only
        // ACTION_UP does work. Here a tap on Unlocked opens the call password dialog, type 0, when
        // call access is not already held; otherwise the tap does nothing.
        rbCallServiceUnlocked.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "rbCallServiceUnlocked - action up");
                    if (!restrictions.hasCallAccess()) {
                        LogManager.getInstance().log(Log.VERBOSE, TAG, "Call restriction is enabled and not unlocked");
                        restrictions.showPasswordEntryDialog(getContext(), 0, context.getString(R.string.restrictions_title_call_unlock), context.getString(R.string.restrictions_description_call_unlock));
                    }
                }

                return true;
            }
        });
        rbCallServiceLocked = view.findViewById(R.id.rbCallServiceLocked);
        rbCallServiceLocked.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "rbCallServiceLocked - action up");
                    // The clear-password confirmation is offered only when call access is held and
                    // the call restriction setting is absent or enabled. If call access is held
                    // but the call setting is present and disabled, the tap is ignored.
                    if (restrictions.hasCallAccess() && (CioffiStatus.getRestrictionSettings().call == null || CioffiStatus.getRestrictionSettings().call.enabled)) {
                        restrictions.showClearPasswordConfirmation(restrictions, getContext(), 0);
                    }
                }

                return true;
            }
        });

        rbMessagingServiceUnlocked = view.findViewById(R.id.rbMessagingServiceUnlocked);
        // Same flow as the call Unlocked handler, but it checks messaging access and opens dialog
        // type 1 with the messaging title and description.
        rbMessagingServiceUnlocked.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "rbMessagingServiceUnlocked - action up");
                    if (!restrictions.hasMessagingAccess()) {
                        LogManager.getInstance().log(Log.VERBOSE, TAG, "Messaging restriction is enabled and not unlocked");
                        restrictions.showPasswordEntryDialog(getContext(), 1, context.getString(R.string.restrictions_title_messaging_unlock), context.getString(R.string.restrictions_description_messaging_unlock));
                    }
                }
                return true;
            }
        });
        rbMessagingServiceLocked = view.findViewById(R.id.rbMessagingServiceLocked);
        rbMessagingServiceLocked.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "rbMessagingServiceLocked - action up");
                    // Mirrors the call Locked check, using the sms section of the restriction
                    // settings and dialog type 1.
                    if (restrictions.hasMessagingAccess() && (CioffiStatus.getRestrictionSettings().sms == null || CioffiStatus.getRestrictionSettings().sms.enabled)) {
                        restrictions.showClearPasswordConfirmation(restrictions, getContext(), 1);
                    }
                }
                return true;
            }
        });

        rbCellularDataServiceDisabled = view.findViewById(R.id.rbCellularDataServiceDisabled);
        rbCellularDataServiceDisabled.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "rbCellularDataServiceDisabled - action up");
                    // A tap on the mode already in force does nothing. Otherwise, without admin
                    // access, the two static pending fields are set before admin dialog type 3
                    // opens. They mark that the prompt came from a cellular change, and -1 in the
                    // satellite field marks no pending satellite mode. No request is sent from
                    // this branch.
                    if (cellularDataServiceMode != 0) {
                        if (!restrictions.hasAdminAccess()) {
                            Restriction.awaitingCellularDataServiceUnlockResponse = true;
                            Restriction.awaitingSatelliteDataServiceUnlockResponse = -1;

                            restrictions.showPasswordEntryDialog(getContext(), 3, context.getString(R.string.restrictions_title_admin_unlock), context.getString(R.string.restrictions_description_admin_unlock));
                        } else {
                            // With admin access a warning must be confirmed first. Only the
                            // Runnable, run after OK, builds a cellular section with dataservice 0
                            // and sends it, passing null in the request's satellite slot.
                            AlertUtils.showOKTaskDialog(getContext(), context.getString(R.string.alert_title_warning), context.getString(R.string.dashboard_data_service_disable_cellular_confirm), new Runnable() {
                                public void run() {
                                    GetDataServiceResponse.cellular cellular = new GetDataServiceResponse.cellular();
                                    cellular.dataservice = 0;
                                    APIManager.request(new SetDataServiceRequest(new APIRequest.header(API.SETDATASERVICE_REQUEST, 1), null, cellular));
                                }
                            });
                        }
                    }
                }
                return true;
            }
        });
        rbCellularDataServiceEnabled = view.findViewById(R.id.rbCellularDataServiceEnabled);
        rbCellularDataServiceEnabled.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "rbCellularDataServiceEnabled - action up");
                    // Same flow as the cellular Disabled handler. It skips the tap when the mode
                    // is already 1 and requests dataservice 1 after confirmation.
                    if (cellularDataServiceMode != 1) {
                        if (!restrictions.hasAdminAccess()) {
                            Restriction.awaitingCellularDataServiceUnlockResponse = true;
                            Restriction.awaitingSatelliteDataServiceUnlockResponse = -1;

                            restrictions.showPasswordEntryDialog(getContext(), 3, context.getString(R.string.restrictions_title_admin_unlock), context.getString(R.string.restrictions_description_admin_unlock));
                        } else {
                            AlertUtils.showOKTaskDialog(getContext(), context.getString(R.string.alert_title_warning), context.getString(R.string.dashboard_data_service_enable_cellular_confirm), new Runnable() {
                                public void run() {
                                    GetDataServiceResponse.cellular cellular = new GetDataServiceResponse.cellular();
                                    cellular.dataservice = 1;

                                    APIManager.request(new SetDataServiceRequest(new APIRequest.header(API.SETDATASERVICE_REQUEST, 1), null, cellular));
                                }
                            });
                        }
                    }
                }
                return true;
            }
        });

        rbSatelliteDataServiceDisabled = view.findViewById(R.id.rbSatelliteDataServiceDisabled);
        rbSatelliteDataServiceStandard = view.findViewById(R.id.rbSatelliteDataServiceStandard);

        rbSatelliteDataServiceDisabled.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "rbSatelliteDataServiceDisabled - action up");
                    // For satellite the cellular pending flag is cleared, and the satellite field
                    // holds the requested mode, 0 here, before the admin prompt opens.
                    if (satelliteDataServiceMode != 0) {
                        if (!restrictions.hasAdminAccess()) {
                            Restriction.awaitingCellularDataServiceUnlockResponse = false;
                            Restriction.awaitingSatelliteDataServiceUnlockResponse = 0;

                            // When the network registration reports connection module 0, the
                            // two-line format string joins the admin description and the
                            // disable-satellite item text. Any other module value shows the plain
                            // description.
                            if (CioffiStatus.getNetworkRegistrationStatus().connection.module == 0) {
                                restrictions.showPasswordEntryDialog(getContext(), 3, context.getString(R.string.restrictions_title_admin_unlock), context.getString(R.string.general_text_two_lines, context.getString(R.string.restrictions_description_admin_unlock), context.getString(R.string.dashboard_item_disable_satellite_data_service)));
                            } else {
                                restrictions.showPasswordEntryDialog(getContext(), 3, context.getString(R.string.restrictions_title_admin_unlock), context.getString(R.string.restrictions_description_admin_unlock));
                            }
                        } else {
                            String disableSatelliteWarning = context.getString(R.string.dashboard_data_service_disable_satellite_confirm);

                            // The confirmation adds the same extra line only when the module is 0
                            // and the satellite service mode is 1 or 4. For example, module 0 with
                            // mode 2 shows just the plain disable warning. CioffiStatus must
                            // already hold registration and satellite-mode data, since their
                            // nested fields are read directly.
                            if (CioffiStatus.getNetworkRegistrationStatus().connection.module == 0 && (CioffiStatus.getSatelliteServiceMode().service.mode == 1 || CioffiStatus.getSatelliteServiceMode().service.mode == 4)) {
                                disableSatelliteWarning = context.getString(R.string.general_text_two_lines, disableSatelliteWarning, context.getString(R.string.dashboard_item_disable_satellite_data_service));
                            }

                            AlertUtils.showOKTaskDialog(getContext(), context.getString(R.string.alert_title_warning), disableSatelliteWarning, new Runnable() {
                                public void run() {
                                    GetDataServiceResponse.satellite satellite = new GetDataServiceResponse.satellite();
                                    satellite.dataservice = 0;

                                    // The satellite section goes in the first slot and null in the
                                    // cellular slot, the reverse of the cellular handlers.
                                    APIManager.request(new SetDataServiceRequest(new APIRequest.header(API.SETDATASERVICE_REQUEST, 1), satellite, null));
                                }
                            });
                        }
                    }
                }
                return true;
            }
        });

        rbSatelliteDataServiceStandard.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "rbSatelliteDataServiceStandard - action up");
                    // Enabling satellite stores 1 in the pending satellite field. Unlike
                    // disabling, it shows only the plain admin description whatever the module
                    // value.
                    if (satelliteDataServiceMode != 1) {
                        if (!restrictions.hasAdminAccess()) {
                            Restriction.awaitingCellularDataServiceUnlockResponse = false;
                            Restriction.awaitingSatelliteDataServiceUnlockResponse = 1;

                            restrictions.showPasswordEntryDialog(getContext(), 3, context.getString(R.string.restrictions_title_admin_unlock), context.getString(R.string.restrictions_description_admin_unlock));
                        } else {
                            AlertUtils.showOKTaskDialog(getContext(), context.getString(R.string.alert_title_warning), context.getString(R.string.dashboard_data_service_enable_satellite_confirm), new Runnable() {
                                public void run() {
                                    GetDataServiceResponse.satellite satellite = new GetDataServiceResponse.satellite();
                                    satellite.dataservice = 1;

                                    APIManager.request(new SetDataServiceRequest(new APIRequest.header(API.SETDATASERVICE_REQUEST, 1), satellite, null));
                                }
                            });
                        }
                    }
                }
                return true;
            }
        });
    }

    public boolean isCallRestricted() {
        return callRestricted;
    }

    /**
     * Stores the flag and schedules a redraw and relayout. It does not touch the call radios,
     * which only updateRestrictions sets.
     */
    public void setCallRestricted(boolean callRestricted) {
        this.callRestricted = callRestricted;

        invalidate();
        requestLayout();
    }

    public boolean isMessageRestricted() {
        return messageRestricted;
    }

    public void setMessageRestricted(boolean messageRestricted) {
        this.messageRestricted = messageRestricted;

        invalidate();
        requestLayout();
    }

    public int getCellularDataServiceMode() {
        return cellularDataServiceMode;
    }

    /**
     * Stores the mode, checks the matching radio and relabels both radios. The checked one shows
     * the current state and the other shows the action that would switch to it. A value other than
     * 0 or 1 is stored but leaves the radios and labels unchanged, and the listeners then treat a
     * tap on either radio as a change.
     */
    public void setCellularDataServiceMode(int cellularDataServiceMode) {
        this.cellularDataServiceMode = cellularDataServiceMode;

        switch (cellularDataServiceMode) {
            case 0:
                segmentedCellularDataService.check(R.id.rbCellularDataServiceDisabled);
                rbCellularDataServiceDisabled.setText(getContext().getText(R.string.dashboard_service_restrictions_disabled));
                rbCellularDataServiceEnabled.setText(getContext().getText(R.string.dashboard_service_restrictions_enable));
                break;
            case 1:
                segmentedCellularDataService.check(R.id.rbCellularDataServiceEnabled);
                rbCellularDataServiceDisabled.setText(getContext().getText(R.string.dashboard_service_restrictions_disable));
                rbCellularDataServiceEnabled.setText(getContext().getText(R.string.dashboard_service_restrictions_enabled));
                break;
        }

        invalidate();
        requestLayout();
    }

    public int getSatelliteDataServiceMode() {
        return satelliteDataServiceMode;
    }

    /**
     * Same scheme as the cellular setter, applied to the satellite group, where mode 1 checks the
     * Standard radio.
     */
    public void setSatelliteDataServiceMode(int satelliteDataServiceMode) {
        this.satelliteDataServiceMode = satelliteDataServiceMode;

        switch (satelliteDataServiceMode) {
            case 0:
                segmentedSatelliteDataService.check(R.id.rbSatelliteDataServiceDisabled);
                rbSatelliteDataServiceDisabled.setText(getContext().getText(R.string.dashboard_service_restrictions_disabled));
                rbSatelliteDataServiceStandard.setText(getContext().getText(R.string.dashboard_service_restrictions_enable));
                break;
            case 1:
                segmentedSatelliteDataService.check(R.id.rbSatelliteDataServiceStandard);
                rbSatelliteDataServiceDisabled.setText(getContext().getText(R.string.dashboard_service_restrictions_disable));
                rbSatelliteDataServiceStandard.setText(getContext().getText(R.string.dashboard_service_restrictions_enabled));
                break;
        }

        invalidate();
        requestLayout();
    }

    /**
     * Assigns both fields, then calls the two setters, cellular first. The setters assign the
     * fields again and update the radios and labels, so the field values and the checked radios
     * end up matching.
     */
    public void setDataServiceModes(int satelliteDataServiceMode, int cellularDataServiceMode) {
        this.satelliteDataServiceMode = satelliteDataServiceMode;
        this.cellularDataServiceMode = cellularDataServiceMode;

        LogManager.getInstance().log(Log.DEBUG, TAG, "Updating service modes: sat: " + satelliteDataServiceMode + ", cel: " + cellularDataServiceMode);

        setCellularDataServiceMode(cellularDataServiceMode);
        setSatelliteDataServiceMode(satelliteDataServiceMode);

        invalidate();
        requestLayout();
    }

    /**
     * The call block runs only with a non-null response and context. A null call section and
     * restricted set to false both check Unlocked. The labels follow the same state-versus-action
     * pattern as the data-service setters.
     */
    public void updateRestrictions(Context context, GetAccessRestrictionsResponse response) {
        if (response != null && segmentedCallService != null && context != null) {
            if (response.call != null && response.call.restricted) {
                segmentedCallService.check(R.id.rbCallServiceLocked);
                rbCallServiceUnlocked.setText(context.getText(R.string.restrictions_state_unlock));
                rbCallServiceLocked.setText(context.getText(R.string.restrictions_state_locked));
            } else {
                segmentedCallService.check(R.id.rbCallServiceUnlocked);
                rbCallServiceUnlocked.setText(context.getText(R.string.restrictions_state_unlocked));
                rbCallServiceLocked.setText(context.getText(R.string.restrictions_state_lock));
            }
        }

        // The messaging block applies the same rule to the sms section, so a response with a null
        // sms section shows messaging as unlocked.
        if (response != null && segmentedCellularDataService != null && context != null) {
            if (response.sms != null && response.sms.restricted) {
                segmentedMessagingService.check(R.id.rbMessagingServiceLocked);
                rbMessagingServiceUnlocked.setText(context.getText(R.string.restrictions_state_unlock));
                rbMessagingServiceLocked.setText(context.getText(R.string.restrictions_state_locked));
            } else {
                segmentedMessagingService.check(R.id.rbMessagingServiceUnlocked);
                rbMessagingServiceUnlocked.setText(context.getText(R.string.restrictions_state_unlocked));
                rbMessagingServiceLocked.setText(context.getText(R.string.restrictions_state_lock));
            }
        }
    }

    /**
     * Delegates to the helper, passing a label that names this panel as the caller.
     */
    public void dismissRestrictionDialog() {
        if (restrictions != null)
            restrictions.dismissRestrictionDialog("Restriction panel");
    }

    /**
     * False whenever the helper reports no open dialog.
     */
    public boolean isRestrictionDialogShowing() {
        return restrictions != null && restrictions.isRestrictionDialogShowing();
    }

    public Restrictions getRestrictions() {
        return restrictions;
    }

    /**
     * The response must not be null, since its sections are read directly. A null call or sms
     * section leaves that row's current visibility unchanged. An enabled section shows its row and
     * a disabled one sets it to GONE.
     */
    public void updateRestrictionVisibility(GetRestrictionSettingsResponse response) {
        if (response.call != null) {
            LogManager.getInstance().log(Log.DEBUG, TAG, "Call service restricted?: " + response.call.enabled);
            llCallService.setVisibility(response.call.enabled ? View.VISIBLE : View.GONE);
        }

        if (response.sms != null) {
            LogManager.getInstance().log(Log.DEBUG, TAG, "Messaging service restricted?: " + response.sms.enabled);
            llMessagingService.setVisibility(response.sms.enabled ? View.VISIBLE : View.GONE);
        }

        // The title and card depend on the rows' resulting visibility, including any row left
        // untouched above, and are hidden only when both rows are GONE. For example, call enabled
        // with sms disabled keeps the section visible.
        if (llCallService.getVisibility() == GONE && llMessagingService.getVisibility() == GONE) {
            LogManager.getInstance().log(Log.DEBUG, TAG, "Hiding restrictions as both disabled");
            tvLocalRestrictionsTitle.setVisibility(GONE);
            cvLocalRestrictions.setVisibility(GONE);
        } else {
            LogManager.getInstance().log(Log.DEBUG, TAG, "Showing restrictions section since one is active");

            tvLocalRestrictionsTitle.setVisibility(View.VISIBLE);
            cvLocalRestrictions.setVisibility(View.VISIBLE);
        }
    }
}
