/*
 * A dashboard panel that mirrors modem state into icons, switches and sub-panels, and turns user
 * taps into confirmation dialogs that send APIManager requests. The cached state comes from
 * CioffiStatus: registration, network selection mode, satellite service mode, broadband data and
 * SAPA state. Outside code feeds results back through the public update methods, and most of those
 * re-read CioffiStatus at call time rather than relying only on the response passed in. Each
 * dialog is kept in a field so a repeated tap cannot stack a second copy. A Handler-driven
 * runnable re-requests cellular network selection data every three seconds while a search is
 * reported as ongoing, and onDestroy stops animations and that poller and dismisses the showing
 * dialogs.
 */
package garradex.cioffi.dashboard.customView;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetBroadbandDataStateResponse;
import beam.cioffiapilib.api.GetCellularNetworkSelectionModeResponse;
import beam.cioffiapilib.api.GetManualSAPAStateResponse;
import beam.cioffiapilib.api.GetNetworkRegistrationStatusResponse;
import beam.cioffiapilib.api.GetNetworkSelectionModeResponse;
import beam.cioffiapilib.api.GetNetworkServiceProviderResponse;
import beam.cioffiapilib.api.GetSatelliteServiceModeResponse;
import beam.cioffiapilib.api.GetSignalStrengthResponse;
import beam.cioffiapilib.api.SetBroadbandDataStateRequest;
import beam.cioffiapilib.api.SetCellularNetworkSelectionModeRequest;
import beam.cioffiapilib.api.SetManualSAPAStateRequest;
import beam.cioffiapilib.api.SetNetworkModeRequest;
import beam.cioffiapilib.api.SetSatelliteServiceModeRequest;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.jaouan.revealator.Revealator;

import info.hoang8f.android.segmented.SegmentedGroup;

import garradex.buslogic.log.LogManager;
import garradex.buslogic.sip.SIPProxy;
import garradex.buslogic.smartswitching.SmartSwitchingUtils;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.R;
import garradex.cioffi.utils.AlertUtils;
import garradex.cioffi.utils.CioffiUtils;

/**
 * The network panel within the dashboard. It intercepts the user requests to change the network settings and asks for confirmation
 */
public class NetworkPanel extends LinearLayout {

    private static final String TAG = NetworkPanel.class.getSimpleName();

    /**
     * Seconds (7 * 60 = 420) that the modem may stay unregistered before
     * updateRegistrationDescription offers the restart-network-search row; it is compared with
     * registration.value, which is parsed as seconds.
     */
    private static final long SHOW_RESTART_TIME = 7 * 60;

    // RSSI boundaries
    private static final double RSSI_SIGNAL_WORST = -130;
    /**
     * Together with RSSI_SIGNAL_WORST this spans the 80 dB range that updateSAPARSSI maps linearly
     * onto the 0..100 progress scale: -50 dBm gives 100 and -130 dBm gives 0.
     */
    private static final double RSSI_SIGNAL_BEST = -50;

    // Registration boundaries (0..100)
    private static final int MAX_RSSI_REGISTRATION = 25;
    /**
     * Colour bands on the 0..100 SAPA progress scale as used in updateSAPARSSI: 25 or less is bad,
     * 26 to 36 is medium, and 37 or more is good.
     */
    private static final int MIN_RSSI_REGISTRATION = 37;

    private final RelativeLayout rlNetworkInfo;
    private final ImageView ivNetworkInfoMore;
    private final View vDataServiceHorizontalLine;
    private final RadioButton rbSatelliteServiceVoice;
    private final RadioButton rbSatelliteServiceStandardIP;
    private final TextView tvSatelliteServiceSwitching;
    private final TextView tvBroadbandDataLabel;
    private final LinearLayout llSatelliteServiceSwitching;
    private final SwitchCompat swBroadbandData;
    private final CircularProgressView dataSwitchProgress;
    private final CircularProgressView serviceSwitchingProgressBar;
    private final LinearLayout llDataPanel;
    private final LinearLayout llSapaPanel;
    private final SwitchCompat swSAPA;
    private final RelativeLayout rlSAPABar;
    private final ProgressBar sapaRSSIProgress;
    private final TextView tvSAPARSSIValue;
    private final SegmentedGroup segmentedSatelliteServiceMode;
    private final RelativeLayout rlRestartNetworkSearch;
    private final ImageView ivNetworkSelectionAuto;
    private final ImageView ivNetworkSelectionCellular;
    private final ImageView ivNetworkSelectionSatellite;
    private final ImageView ivRegistrationStatus;
    private final ImageView ivRegistrationRoaming;
    private final TextView tvRegistrationStatus;
    private final RelativeLayout rlNetworkRegFailureInfo;
    private final RelativeLayout rlWaitingForGNSS;
    private final TextView tvRegistrationInfo;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that built
     * the panel; only the cellular network selection poller uses it.
     */
    private final Handler handler = new Handler();
    private LinearLayout llCellularNetworkProvider;
    /**
     * Poller body: sends one cellular network selection request, then reposts itself after the
     * recheck delay for as long as the running flag stays set. Clearing the flag therefore ends
     * the loop, even if a run is already executing.
     */
    private Runnable runnableCellularNetworkSelectionCheck = new Runnable() {
        @Override
        public void run() {
            LogManager.getInstance().log(Log.DEBUG, TAG, "Runner requesting cellular network selection info");

            APIManager.request(new APIRequest(new APIRequest.header(API.GETCELLULARNETWORKSELECTIONMODE_REQUEST, 1)));

            if (cellularNetworkSelectionCheckerRunning) {
                handler.postDelayed(runnableCellularNetworkSelectionCheck, CELLULAR_NETWORK_SELECTION_RECHECK_DELAY);
            }
        }
    };
    /**
     * Set only by startCellularNetworkSelectionChecker and cleared by
     * stopCellularNetworkSelectionChecker; it keeps a second start from posting a second copy of
     * the runnable.
     */
    private boolean cellularNetworkSelectionCheckerRunning = false;
    /**
     * Backs the network list in the cellular selection dialog; it is created empty together with
     * that dialog and refilled by updateCellularNetworkSelectionDialog.
     */
    private CellularNetworkLazyAdapter networksLazyAdapter;
    private RadioGroup rgCellularNetworkSelectionMode;
    private ListView lvCellularNetworks;
    /**
     * Each field holds the last dialog built for its prompt; the show methods test isShowing() on
     * it so that only one copy of each prompt is on screen at a time.
     */
    private AlertDialog alertToggleData, alertServiceOption, alertNetworkSelection, alertCellularNetworkSelectionMode;
    /**
     * These buttons are kept as fields because click handlers and later update calls change their
     * visibility after the dialog has been built.
     */
    private Button btnOKNetworkSelection, btnOKToggleData, btnOKServiceOption, btnCancelCellularSelection, btnOKCellularSelection;
    private CircularProgressView cellularNetworkSelectionModeProgressBar;
    /**
     * Value sent in the cellular selection request: the radio listener sets 1 for automatic and 0
     * for manual. The default of 1 applies until a radio change or a reported mode sets it.
     */
    private int cellularNetworkSelectionMode = 1;
    /**
     * Name of the last network tapped in the manual list; it stays empty until a selectable row is
     * chosen, and it is sent as is in the set request in both modes.
     */
    private String cellularNetworkSelectionProvider = "";


    /**
     * Arguments for setDataPanelState and setSapaPanelState. DATA_CANCEL and SAPA_REVERT share the
     * value -1, but each is only switched on inside its own method.
     */
    public static final int DATA_CANCEL = -1;
    public static final int DATA_REVERT = 0;
    public static final int SAPA_REVERT = -1;

    /**
     * Milliseconds between cellular network selection polls, and also the delay before the first
     * poll after a start.
     */
    private static final int CELLULAR_NETWORK_SELECTION_RECHECK_DELAY = 3000;

    /**
     * Custom view to display network information (provider, data connection etc..)
     *
     * @param context the context
     * @param attrs   the custom attributes
     */
    public NetworkPanel(Context context, AttributeSet attrs) {
        // Builds the panel: inflates the layout, looks up every child view, and wires the
        // listeners that open confirmation dialogs or send requests directly.
        super(context, attrs);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot set to true, inflate returns this panel itself, so every findViewById
        // below searches the children just added to it.
        View customView = inflater.inflate(R.layout.customview_network, this, true);

        rlNetworkInfo = customView.findViewById(R.id.rlNetworkInfo);
        ivNetworkInfoMore = customView.findViewById(R.id.ivNetworkInfoMore);
        vDataServiceHorizontalLine = customView.findViewById(R.id.vDataServiceHorizontalLine);
        rbSatelliteServiceVoice = customView.findViewById(R.id.rbSatelliteServiceVoice);
        rbSatelliteServiceStandardIP = customView.findViewById(R.id.rbSatelliteServiceStandardIP);
        tvSatelliteServiceSwitching = customView.findViewById(R.id.tvSatelliteServiceSwitching);
        tvBroadbandDataLabel = customView.findViewById(R.id.tvBroadbandDataLabel);
        llSatelliteServiceSwitching = customView.findViewById(R.id.llSatelliteServiceSwitching);
        swBroadbandData = customView.findViewById(R.id.swBroadbandData);
        dataSwitchProgress = customView.findViewById(R.id.dataSwitchProgress);
        serviceSwitchingProgressBar = customView.findViewById(R.id.serviceSwitchingProgressBar);
        llDataPanel = customView.findViewById(R.id.llDataPanel);
        llSapaPanel = customView.findViewById(R.id.llSapaPanel);
        swSAPA = customView.findViewById(R.id.swSAPA);
        rlSAPABar = customView.findViewById(R.id.rlSAPABar);
        sapaRSSIProgress = customView.findViewById(R.id.sapaRSSIProgress);
        tvSAPARSSIValue = customView.findViewById(R.id.tvSAPARSSIValue);
        segmentedSatelliteServiceMode = customView.findViewById(R.id.segmentedSatelliteServiceMode);
        rlRestartNetworkSearch = customView.findViewById(R.id.rlRestartNetworkSearch);
        Button btnRestartNetworkSearch = customView.findViewById(R.id.btnRestartNetworkSearch);

        // Handling for restart view:
        View.OnClickListener restartListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertUtils.showOKTaskDialog(getContext(), getContext().getString(R.string.alert_title_warning), getContext().getString(R.string.networkconnection_restart_network_search_confirm), new Runnable() {
                    @Override
                    public void run() {
                        APIManager.request(new APIRequest(new APIRequest.header(API.RESETMODEM_REQUEST, 1)));
                    }
                });
            }
        };

        // Restart listeners:
        rlRestartNetworkSearch.setOnClickListener(restartListener);
        btnRestartNetworkSearch.setOnClickListener(restartListener);

        // show network settings for cellular:
        rlNetworkInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCellularNetworkSelectionAllowed()) {
                    showCellularNetworkSelectionModeOptions();
                }
            }
        });
        ivNetworkSelectionAuto = customView.findViewById(R.id.ivNetworkSelectionAuto);
        ivNetworkSelectionCellular = customView.findViewById(R.id.ivNetworkSelectionCellular);
        ivNetworkSelectionSatellite = customView.findViewById(R.id.ivNetworkSelectionSatellite);
        ivRegistrationStatus = customView.findViewById(R.id.ivRegistrationStatus);
        ivRegistrationRoaming = customView.findViewById(R.id.ivRegistrationRoaming);
        tvRegistrationStatus = customView.findViewById(R.id.tvRegistrationStatus);
        rlNetworkRegFailureInfo = customView.findViewById(R.id.rlNetworkRegFailureInfo);
        rlWaitingForGNSS = customView.findViewById(R.id.rlWaitingForGNSS);
        tvRegistrationInfo = customView.findViewById(R.id.tvRegistrationInfo);

        // Network selection modes as drawn by updateNetworkSelectionMode are 2 auto, 1 cellular
        // and 0 satellite. Tapping the icon of the mode already cached in CioffiStatus opens no
        // prompt.
        ivNetworkSelectionAuto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CioffiStatus.getNetworkSelectionMode().network.mode != 2) {
                    showNetworkSelectionConfirmationPrompt(2);
                }
            }
        });

        ivNetworkSelectionCellular.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CioffiStatus.getNetworkSelectionMode().network.mode != 1) {
                    showNetworkSelectionConfirmationPrompt(1);
                }
            }
        });

        ivNetworkSelectionSatellite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CioffiStatus.getNetworkSelectionMode().network.mode != 0) {
                    showNetworkSelectionConfirmationPrompt(0);
                }
            }
        });

        // Returning true consumes every touch, so the radio button never checks itself. The
        // segment only moves when updateSatelliteServiceUI applies a reported mode. The prompt
        // opens on ACTION_UP, and only when the cached service mode differs from voice (0).
        rbSatelliteServiceVoice.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (CioffiStatus.getSatelliteServiceMode().service.mode != 0 && event.getAction() == MotionEvent.ACTION_UP) {
                    showSatellitesServiceConfirmationPrompt(0);
                }
                return true;
            }
        });

        // Same handling as the voice button, for standard IP (service mode 1). A tap on the
        // already active mode is swallowed without any prompt.
        rbSatelliteServiceStandardIP.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (CioffiStatus.getSatelliteServiceMode().service.mode != 1 && event.getAction() == MotionEvent.ACTION_UP) {
                    showSatellitesServiceConfirmationPrompt(1);
                }
                return true;
            }
        });

        // Sends the inverse of the current SAPA switch state and then flips the switch at once,
        // before any reply arrives. setSapaPanelState(SAPA_REVERT) is the way to undo that flip,
        // and the flip itself fires the checked listener that shows or hides the RSSI bar.
        llSapaPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                APIManager.request(new SetManualSAPAStateRequest(new APIRequest.header(API.SETMANUALSAPASTATE_REQUEST, 1), !swSAPA.isChecked()));
                swSAPA.setChecked(!swSAPA.isChecked());
            }
        });
        swSAPA.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Only ACTION_UP acts, so a whole press gesture sends exactly one SAPA
                    // request, just as a tap on the surrounding panel does.
                    case MotionEvent.ACTION_UP:
                        APIManager.request(new SetManualSAPAStateRequest(new APIRequest.header(API.SETMANUALSAPASTATE_REQUEST, 1), !swSAPA.isChecked()));
                        swSAPA.setChecked(!swSAPA.isChecked());
                        break;
                }
                // Returns true and consumes the touch, so the switch does not toggle itself again
                // after the flip above.
                return true;
            }
        });
        // Keeps the SAPA RSSI bar visible exactly while the switch is checked, whether the switch
        // changed through a tap, updateManualSAPAState or a revert.
        swSAPA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rlSAPABar != null) {
                    if (isChecked) {
                        rlSAPABar.setVisibility(VISIBLE);
                    } else {
                        rlSAPABar.setVisibility(GONE);
                    }
                }
            }
        });
        // The switch's enabled flag, set by enableDataToggle, decides whether a tap on the data
        // panel can open the broadband data prompt.
        llDataPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swBroadbandData.isEnabled()) {
                    showBroadbandDataPrompt(getContext());
                }

            }
        });
    }

    /**
     * The first poll happens one delay after the start, not at once. The flag check makes repeated
     * calls from each "searching" update harmless, since they cannot queue more than one runnable.
     */
    private void startCellularNetworkSelectionChecker() {
        LogManager.getInstance().log(Log.DEBUG, TAG, "Starting Runner for cellular network selection info");

        if (!cellularNetworkSelectionCheckerRunning) {
            cellularNetworkSelectionCheckerRunning = true;
            handler.postDelayed(runnableCellularNetworkSelectionCheck, CELLULAR_NETWORK_SELECTION_RECHECK_DELAY);
        }
    }

    /**
     * Clearing the flag before removing callbacks means a run that is executing at that moment
     * will not post itself again.
     */
    private void stopCellularNetworkSelectionChecker() {
        LogManager.getInstance().log(Log.DEBUG, TAG, "Stopping Runner for cellular network selection info");

        cellularNetworkSelectionCheckerRunning = false;
        handler.removeCallbacks(runnableCellularNetworkSelectionCheck);
    }

    /**
     * Can the user see the cellular network selection option prompt
     *
     * @return true allowed, false not allowed
     */
    private boolean isCellularNetworkSelectionAllowed() {

        // Cellular selection is offered only while all of these hold: the cellular modem is in use
        // (module 1), the SIM present value is 2, the SIM status value is 4, and registration is
        // not in status 9. Status 9 is the one updateRegistrationDescription shows as switching.
        return (CioffiStatus.getNetworkRegistrationStatus().connection.module == 1 &&
                CioffiStatus.getSIMStatus().sim.present.value == 2 &&
                CioffiStatus.getSIMStatus().sim.status.value == 4 &&
                CioffiStatus.getNetworkRegistrationStatus().registration.status != 9);
    }

    /**
     * Updates the network selection UI only
     *
     * @param resp the new network selection response
     */
    public void updateNetworkSelectionMode(GetNetworkSelectionModeResponse resp) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "Updating Network Selection mode to: " + resp.network.mode);

        // Highlights the icon matching the reported mode and un-highlights the other two; any mode
        // other than 0, 1 or 2 leaves all three icons as they were.
        switch (resp.network.mode) {
            case 0:
                ivNetworkSelectionCellular.setImageResource(R.drawable.network_cellular);
                ivNetworkSelectionSatellite.setImageResource(R.drawable.network_satellite_highlighted);
                ivNetworkSelectionAuto.setImageResource(R.drawable.auto_icon);
                break;
            case 1:
                ivNetworkSelectionCellular.setImageResource(R.drawable.network_cellular_highlighted);
                ivNetworkSelectionSatellite.setImageResource(R.drawable.network_satellite);
                ivNetworkSelectionAuto.setImageResource(R.drawable.auto_icon);
                break;
            case 2:
                ivNetworkSelectionCellular.setImageResource(R.drawable.network_cellular);
                ivNetworkSelectionSatellite.setImageResource(R.drawable.network_satellite);
                ivNetworkSelectionAuto.setImageResource(R.drawable.auto_icon_highlighted);
                break;
        }
    }

    /**
     * Updates the network registration status UI
     *
     * @param resp the network registration status response
     */
    public void updateNetworkRegistrationStatus(GetNetworkRegistrationStatusResponse resp) {

        LogManager.getInstance().log(Log.DEBUG, TAG, "Updating Network Registration to: " + resp.registration.status);

        // Branches on the modem in the response. Module 1 takes the cellular path, which shows the
        // data panel and hides the service segment and SAPA panel. Module 0 takes the satellite
        // path, which shows the segment and SAPA panel. Other module values change nothing.
        if (resp.connection.module == 1) {

            switch (resp.registration.status) {
                // Java matches the listed cases first wherever default is written, so this branch
                // only runs for statuses other than 5 to 10.
                default:
                    llSatelliteServiceSwitching.setVisibility(GONE);
                    if (isCellularNetworkSelectionAllowed()) {
                        if (ivNetworkInfoMore != null) {
                            ivNetworkInfoMore.setVisibility(VISIBLE);
                        }
                    }

                    updateRegistrationDescription();
                    if (segmentedSatelliteServiceMode != null) {
                        segmentedSatelliteServiceMode.setVisibility(GONE);
                        vDataServiceHorizontalLine.setVisibility(GONE);
                    }
                    if (llSapaPanel != null) {
                        showSapaPanel(false);
                    }
                    showDataPanel(true);

                    // Refreshes the toggle from the cached data service modes, then asks for fresh
                    // cellular data and broadband states; their replies update the network type
                    // icon and the switch later.
                    updateAvailableDataOptionsByServiceMode(
                            CioffiStatus.getDataServiceModes().satellite.dataservice,
                            CioffiStatus.getDataServiceModes().cellular.dataservice //get it so that it updates broadband data toggle
                    );
                    APIManager.request(new APIRequest(new APIRequest.header(API.GETCELLULARDATASTATE_REQUEST, 1)));
                    APIManager.request(new APIRequest(new APIRequest.header(API.GETBROADBANDDATASTATE_REQUEST, 1)));

                    break;

                // Statuses 5, 6, 7, 8 and 10 leave the panel as it is;
                // updateRegistrationDescription likewise returns early for them.
                case 5:
                case 6:
                case 7:
                case 8:
                case 10:
                    break;
                // During status 9, the state shown as switching, the cellular path hides the info
                // arrow, the service segment, the SAPA panel and the data panel.
                case 9:
                    llSatelliteServiceSwitching.setVisibility(GONE);
                    updateRegistrationDescription();
                    if (ivNetworkInfoMore != null) {
                        ivNetworkInfoMore.setVisibility(GONE);
                    }
                    if (segmentedSatelliteServiceMode != null) {
                        segmentedSatelliteServiceMode.setVisibility(GONE);
                        vDataServiceHorizontalLine.setVisibility(GONE);
                    }
                    if (llSapaPanel != null) {
                        showSapaPanel(false);
                    }
                    showDataPanel(false);
                    break;
            }
        } else if (resp.connection.module == 0) {

            // Satellite default: the cached SAPA state is applied at once so the switch is right
            // straight away, then fresh SAPA and service mode states are requested.
            switch (resp.registration.status) {
                default:
                    updateRegistrationDescription();
                    if (ivNetworkInfoMore != null) {
                        ivNetworkInfoMore.setVisibility(GONE);
                    }
                    if (segmentedSatelliteServiceMode != null) {
                        segmentedSatelliteServiceMode.setVisibility(VISIBLE);
                        vDataServiceHorizontalLine.setVisibility(VISIBLE);
                    }
                    if (llSapaPanel != null) {
                        showSapaPanel(true);
                    }
                    updateManualSAPAState(CioffiStatus.getManualSAPAState());
                    APIManager.request(new APIRequest(new APIRequest.header(API.GETMANUALSAPASTATE_REQUEST, 1)));
                    APIManager.request(new APIRequest(new APIRequest.header(API.GETSATELLITESERVICEMODE_REQUEST, 1)));
                    break;

                case 5:
                case 6:
                case 7:
                case 8:
                case 10:
                    break;
                case 9:
                    updateRegistrationDescription();
                    if (ivNetworkInfoMore != null) {
                        ivNetworkInfoMore.setVisibility(GONE);
                    }
                    if (segmentedSatelliteServiceMode != null) {
                        segmentedSatelliteServiceMode.setVisibility(GONE);
                        vDataServiceHorizontalLine.setVisibility(GONE);
                    }
                    if (llSapaPanel != null) {
                        showSapaPanel(false);
                    }
                    // Unlike the cellular case, this branch hides the data panel directly instead
                    // of calling showDataPanel, so the data toggle is not re-evaluated here.
                    if (llDataPanel != null) {
                        llDataPanel.setVisibility(GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Updates the registration status descriptions only
     */
    public void updateRegistrationDescription() {

        // Modem and status come from CioffiStatus, not from any response, so the description
        // reflects whatever is cached when this runs.
        int currentModem = CioffiStatus.getNetworkRegistrationStatus().connection.module;
        int regStatus = CioffiStatus.getNetworkRegistrationStatus().registration.status;
        int networkIcon;
        // Stays empty for status 14, for status 0 while the last alert type is 14, and for
        // unlisted statuses, so the text view is cleared in those cases.
        String networkProviderName = "";


        LogManager.getInstance().log(Log.DEBUG, TAG, "updating registration description, modem: " + currentModem + ", status: " + regStatus);

        switch (regStatus) {
            case 2:
                rlNetworkInfo.setVisibility(View.VISIBLE);
                rlNetworkRegFailureInfo.setVisibility(View.GONE);
                rlRestartNetworkSearch.setVisibility(View.GONE);
                rlWaitingForGNSS.setVisibility(View.GONE);
                // setAnimation(null) removes the rotation that status 9 starts, and
                // stopRegistrationAnimation stops the frame animation of the registering icons;
                // both are needed because either one may be running.
                ivRegistrationStatus.setAnimation(null);
                stopRegistrationAnimation();

                networkProviderName = getNetworkProviderName();
                if (currentModem == 0) {
                    networkIcon = R.drawable.status_bar_modem_satellite_network_grey;
                } else {
                    // getCellularNetworkTypeIcon sets its own content description and may return 0
                    // for an unknown data mode or a non-cellular modem.
                    networkIcon = getCellularNetworkTypeIcon();
                }

                // This overwrites the content description that getCellularNetworkTypeIcon just
                // set, so a registered icon is always described as registered (home).
                ivRegistrationStatus.setContentDescription(getContext().getText(R.string.networkconnection_status_registered_home));

                updateAvailableDataOptionsByServiceMode(
                        CioffiStatus.getDataServiceModes().satellite.dataservice,
                        CioffiStatus.getDataServiceModes().cellular.dataservice
                );
                ivRegistrationStatus.setImageResource(networkIcon);
                break;

            case 3:
                rlNetworkInfo.setVisibility(View.VISIBLE);
                rlNetworkRegFailureInfo.setVisibility(View.GONE);
                rlRestartNetworkSearch.setVisibility(View.GONE);
                rlWaitingForGNSS.setVisibility(View.GONE);
                ivRegistrationStatus.setAnimation(null);
                stopRegistrationAnimation();

                networkProviderName = getNetworkProviderName();
                if (currentModem == 0) {
                    networkIcon = R.drawable.status_bar_modem_satellite_network_grey;
                } else {
                    networkIcon = getCellularNetworkTypeIcon();
                }
                ivRegistrationStatus.setContentDescription(getContext().getText(R.string.networkconnection_status_registered_roaming));
                updateAvailableDataOptionsByServiceMode(
                        CioffiStatus.getDataServiceModes().satellite.dataservice,
                        CioffiStatus.getDataServiceModes().cellular.dataservice
                );
                ivRegistrationStatus.setImageResource(networkIcon);
                break;
            case 0:
                // When the last smart switching alert is type 14, an unregistered state shows the
                // repowering message instead of "unknown".
                if (SmartSwitchingUtils.lastAlertType == 14) {
                    showRepoweringStatusOnly();
                    break;
                }
                rlRestartNetworkSearch.setVisibility(View.GONE);
                ivRegistrationStatus.setAnimation(null);
                stopRegistrationAnimation();
                rlNetworkRegFailureInfo.setVisibility(View.GONE);
                rlWaitingForGNSS.setVisibility(View.GONE);
                rlNetworkInfo.setVisibility(View.VISIBLE);
                networkProviderName = getContext().getText(R.string.networkconnection_status_unknown).toString();
                if (currentModem == 0) {
                    networkIcon = R.drawable.status_bar_modem_satellite_network_unavailable_grey;
                } else {
                    networkIcon = R.drawable.status_bar_cellular_icon_unregistered_grey;
                }
                ivRegistrationStatus.setContentDescription(getContext().getText(R.string.networkconnection_status_unknown));
                enableDataToggle(false);
                ivRegistrationStatus.setImageResource(networkIcon);
                break;

            case 1:
            case 11:
            case 13:
                rlNetworkInfo.setVisibility(View.VISIBLE);

                // An empty, blank or null value counts as 0 seconds; any other text must parse as
                // a long. For example "450" gives 450, which is at least 420, so the restart row
                // is shown.
                long timeUnregistered = CioffiStatus.getNetworkRegistrationStatus().registration.value == null || CioffiStatus.getNetworkRegistrationStatus().registration.value.trim().equals("") ? 0 : Long.parseLong(CioffiStatus.getNetworkRegistrationStatus().registration.value); //in seconds
                ivRegistrationStatus.setAnimation(null);

                // searching for too long: offer a restart of the network search
                if (timeUnregistered >= SHOW_RESTART_TIME) {
                    rlRestartNetworkSearch.setVisibility(View.VISIBLE);
                    rlNetworkRegFailureInfo.setVisibility(View.GONE);
                    rlWaitingForGNSS.setVisibility(View.GONE);
                    enableDataToggle(false);
                    networkProviderName = getContext().getText(R.string.networkconnection_status_registering).toString();
                    ivRegistrationStatus.setContentDescription(getContext().getText(R.string.networkconnection_status_registering));
                    if (currentModem == 0) {
                        networkIcon = R.drawable.satellite_registering;
                    } else {
                        networkIcon = R.drawable.cellular_registering;
                    }
                    ivRegistrationStatus.setImageResource(networkIcon);
                    startRegistrationAnimation();
                } else {
                    rlRestartNetworkSearch.setVisibility(View.GONE);
                    networkProviderName = getContext().getText(R.string.networkconnection_status_registering).toString();
                    ivRegistrationStatus.setContentDescription(getContext().getText(R.string.networkconnection_status_registering));
                    // While searching, the toggle is left alone if the cached broadband mode is 0
                    // or 1; any other mode disables it.
                    if (CioffiStatus.getBroadbandDataState().broadband.mode != 0 && CioffiStatus.getBroadbandDataState().broadband.mode != 1) {
                        enableDataToggle(false);
                    }

                    // show the notice of the last smart switching alert
                    if (SmartSwitchingUtils.lastAlertType == 13) {
                        tvRegistrationInfo.setText(getContext().getText(R.string.smartswitching_alert_failed_no_coverage));
                        rlNetworkRegFailureInfo.setVisibility(View.VISIBLE);
                    } else if (SmartSwitchingUtils.lastAlertType == 11) {
                        if (currentModem == 0) {
                            if (CioffiStatus.getGNSSInfoResponse().gnss.fix == 3) {
                                tvRegistrationInfo.setText(getContext().getText(R.string.smartswitching_alert_prolonged_registration_satellite));
                                rlNetworkRegFailureInfo.setVisibility(View.VISIBLE);
                            } else {
                                rlNetworkRegFailureInfo.setVisibility(View.GONE);
                            }

                        } else {
                            tvRegistrationInfo.setText(getContext().getText(R.string.smartswitching_alert_prolonged_registration_cellular));
                            rlNetworkRegFailureInfo.setVisibility(View.VISIBLE);
                        }
                    }

                    // no GNSS area
                    if (currentModem == 0 && CioffiStatus.getGNSSInfoResponse().gnss.fix != 3) {
                        LogManager.getInstance().log(Log.WARN, TAG, "Reg; " + regStatus + ", GNSS: " + CioffiStatus.getGNSSInfoResponse().gnss.fix + ", SHOWING GNSS AREA");

                        rlWaitingForGNSS.setVisibility(View.VISIBLE);
                        rlNetworkRegFailureInfo.setVisibility(View.GONE);
                    } else {
                        LogManager.getInstance().log(Log.WARN, TAG, "Reg; " + regStatus + ", GNSS: " + CioffiStatus.getGNSSInfoResponse().gnss.fix + ", HIDING GNSS AREA");

                        rlWaitingForGNSS.setVisibility(View.GONE);
                    }

                    // The registering image must be set before startRegistrationAnimation, because
                    // that method casts the current drawable to AnimationDrawable.
                    if (currentModem == 0) {
                        networkIcon = R.drawable.satellite_registering;
                    } else {
                        networkIcon = R.drawable.cellular_registering;
                    }
                    ivRegistrationStatus.setImageResource(networkIcon);
                    startRegistrationAnimation();
                }
                break;
            case 4:
                rlNetworkInfo.setVisibility(View.VISIBLE);
                rlNetworkRegFailureInfo.setVisibility(View.GONE);
                rlRestartNetworkSearch.setVisibility(View.GONE);
                rlWaitingForGNSS.setVisibility(View.GONE);
                ivRegistrationStatus.setAnimation(null);
                stopRegistrationAnimation();
                networkProviderName = getContext().getText(R.string.networkconnection_status_registration_denied).toString();
                if (currentModem == 0) {
                    networkIcon = R.drawable.status_bar_modem_satellite_network_error_grey;
                } else {
                    networkIcon = R.drawable.status_bar_cellular_icon_error_grey;
                }
                ivRegistrationStatus.setContentDescription(getContext().getText(R.string.networkconnection_status_registration_denied));
                enableDataToggle(false); // if denied, no mode is possible
                ivRegistrationStatus.setImageResource(networkIcon);
                break;

            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
                // Returning here also skips the provider text and roaming icon updates at the end
                // of the method.
                return;

            // Status 14 shows only the repowering notice and hides the network info row.
            case 14:
                showRepoweringStatusOnly();
                break;

            case 9:
                rlNetworkInfo.setVisibility(View.VISIBLE);
                rlNetworkRegFailureInfo.setVisibility(View.GONE);
                rlRestartNetworkSearch.setVisibility(View.GONE);
                rlWaitingForGNSS.setVisibility(View.GONE);
                stopRegistrationAnimation();
                networkProviderName = getContext().getText(R.string.networkconnection_status_switching).toString();
                ivRegistrationStatus.setContentDescription(getContext().getText(R.string.networkconnection_status_switching));

                // start rotation:
                RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                anim.setDuration(2000);
                ivRegistrationStatus.startAnimation(anim);
                enableDataToggle(false); // while switching modems, no mode is possible
                networkIcon = R.drawable.dashboard_when_switching_between_satellite_cellular_modems_grey;
                ivRegistrationStatus.setImageResource(networkIcon);


                break;

            // Status 12 pairs the "registration failed" label with the roaming-disabled notice and
            // disables the data toggle.
            case 12:
                rlNetworkInfo.setVisibility(View.VISIBLE);
                rlNetworkRegFailureInfo.setVisibility(View.VISIBLE);
                rlRestartNetworkSearch.setVisibility(View.GONE);
                rlWaitingForGNSS.setVisibility(View.GONE);
                tvRegistrationInfo.setText(getContext().getText(R.string.smartswitching_alert_failed_roaming_disabled));
                ivRegistrationStatus.setAnimation(null);
                stopRegistrationAnimation();
                networkProviderName = getContext().getText(R.string.networkconnection_status_registration_failed).toString();
                if (currentModem == 0) {
                    networkIcon = R.drawable.status_bar_modem_satellite_network_error_grey;
                } else {
                    networkIcon = R.drawable.status_bar_cellular_icon_error_grey;
                }
                ivRegistrationStatus.setContentDescription(getContext().getText(R.string.networkconnection_status_registration_failed));
                enableDataToggle(false);
                ivRegistrationStatus.setImageResource(networkIcon);
                break;
            // Unlisted statuses change no views here, but they still clear the provider text and
            // hide the roaming icon below.
            default:
                break;
        }

        tvRegistrationStatus.setText(networkProviderName);
        // The roaming marker is tied to status 3 alone, the case described as registered
        // (roaming).
        ivRegistrationRoaming.setVisibility(regStatus == 3 ? VISIBLE : GONE);
    }

    /**
     * Shows repowering related messages
     */
    private void showRepoweringStatusOnly() {
        // Hides the whole network info row and shows only the repowering notice; the data toggle
        // is disabled, and the icon's rotation and frame animations are stopped.
        tvRegistrationInfo.setText(getContext().getText(R.string.networkconnection_status_modem_repowering));
        rlRestartNetworkSearch.setVisibility(View.GONE);
        rlWaitingForGNSS.setVisibility(View.GONE);
        rlNetworkRegFailureInfo.setVisibility(View.VISIBLE);
        ivRegistrationStatus.setAnimation(null);
        stopRegistrationAnimation();
        enableDataToggle(false);
        rlNetworkInfo.setVisibility(View.GONE);
    }

    private void startRegistrationAnimation() {
        // The cast needs the image set just before it to be a frame animation; every caller sets a
        // registering drawable first.
        AnimationDrawable frameAnimation = (AnimationDrawable) ivRegistrationStatus.getDrawable();
        frameAnimation.start();
    }

    private void stopRegistrationAnimation() {
        // The type check lets this be called whatever drawable is currently shown, including
        // static icons and an empty image.
        if (ivRegistrationStatus.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable frameAnimation = (AnimationDrawable) ivRegistrationStatus.getDrawable();
            frameAnimation.stop();
        }
    }

    /**
     * Chooses the cellular icon from the cached cellular data mode: 0 unregistered, 1 3G, 2 4G. It
     * also sets the matching content description, and returns 0 for other modes or when the
     * satellite modem is in use.
     */
    private int getCellularNetworkTypeIcon() {
        int networkIcon;
        if (CioffiStatus.getNetworkRegistrationStatus().connection.module == 1) {
            switch (CioffiStatus.getCellularDataState().broadband.mode) {
                case 0:
                    networkIcon = R.drawable.status_bar_cellular_icon_unregistered_grey;
                    ivRegistrationStatus.setContentDescription(getContext().getString(R.string.settings_general_unknown));
                    break;

                case 1:
                    networkIcon = R.drawable.status_bar_cellular_3g_data_grey;
                    ivRegistrationStatus.setContentDescription(getContext().getString(R.string.dashboard_data_mode_3g));
                    break;
                case 2:
                    networkIcon = R.drawable.status_bar_cellular_4g_data_grey;
                    ivRegistrationStatus.setContentDescription(getContext().getString(R.string.dashboard_data_mode_4g));
                    break;
                default:
                    networkIcon = 0;
                    break;
            }
        } else {
            networkIcon = 0;
        }


        return networkIcon;
    }

    private String getNetworkProviderName() {
        String networkProviderName;

        // Starts as "unknown", and that result stays only when the cellular provider entry is
        // null. A null provider name inside an entry gives an empty string instead.
        networkProviderName = getContext().getString(R.string.settings_general_unknown);
        if (CioffiStatus.getNetworkRegistrationStatus().connection.module == 1) {
            GetNetworkServiceProviderResponse cellularNetworkServiceProvider = CioffiStatus.getGetNetworkServiceProvider();

            if (cellularNetworkServiceProvider.cellular != null) {
                networkProviderName = cellularNetworkServiceProvider.cellular.provider == null ? "" : cellularNetworkServiceProvider.cellular.provider;
            }
        } else {
            // The satellite modem always shows the same fixed provider string resource.
            networkProviderName = getContext().getText(R.string.network_provider_garradex).toString();
        }
        return networkProviderName;
    }

    /**
     * Update the streaming vs data in GUI only
     *
     * @param resp the GetSatelliteServiceModeResponse response
     */
    public void updateSatelliteServiceModeUIOnly(GetSatelliteServiceModeResponse resp) {

        LogManager.getInstance().log(Log.VERBOSE, TAG, "Updating Satellite Service Mode UI: " + resp.service.mode);

        // Applies the service mode to the UI only while the satellite modem (module 0) is in use.
        // Unlike updateSatelliteServiceMode, it never starts or stops SIP.
        if (CioffiStatus.getNetworkRegistrationStatus().connection.module == 0) {
            updateSatelliteServiceUI(resp);
        }
    }

    private void updateSatelliteServiceUI(GetSatelliteServiceModeResponse resp) {
        // Modes: 0 voice and 1 standard IP check their radio button; 2 and 3 are switching states
        // that show a switching text instead of the segment; 4 leaves the radio selection as it
        // is. Unlisted modes change nothing.
        switch (resp.service.mode) {
            case 0:
                updateAvailableDataOptionsByServiceMode(
                        CioffiStatus.getDataServiceModes().satellite.dataservice,
                        CioffiStatus.getDataServiceModes().cellular.dataservice
                );
                LogManager.getInstance().log(Log.VERBOSE, TAG, "Setting sat service segment to mode: 0");
                // check() runs only when the wanted button is not already selected. Mode 0 does
                // not call showSapaPanel, so the SAPA panel keeps its previous visibility.
                if (segmentedSatelliteServiceMode.getCheckedRadioButtonId() != R.id.rbSatelliteServiceVoice) {
                    segmentedSatelliteServiceMode.check(R.id.rbSatelliteServiceVoice);
                }
                llSatelliteServiceSwitching.setVisibility(GONE);
                segmentedSatelliteServiceMode.setVisibility(VISIBLE);
                vDataServiceHorizontalLine.setVisibility(VISIBLE);
                showDataPanel(true);
                break;
            case 1:
                updateAvailableDataOptionsByServiceMode(
                        CioffiStatus.getDataServiceModes().satellite.dataservice,
                        CioffiStatus.getDataServiceModes().cellular.dataservice
                );
                LogManager.getInstance().log(Log.VERBOSE, TAG, "Setting sat service segment to mode: 1");
                if (segmentedSatelliteServiceMode.getCheckedRadioButtonId() != R.id.rbSatelliteServiceStandardIP) {
                    segmentedSatelliteServiceMode.check(R.id.rbSatelliteServiceStandardIP);
                }
                // IP modes (1 and 4) also request the broadband state, so the data switch can be
                // refreshed by updateSatelliteDataStatusCurrentValues once the reply arrives.
                APIManager.request(new APIRequest(new APIRequest.header(API.GETBROADBANDDATASTATE_REQUEST, 1)));
                llSatelliteServiceSwitching.setVisibility(GONE);
                segmentedSatelliteServiceMode.setVisibility(VISIBLE);
                vDataServiceHorizontalLine.setVisibility(VISIBLE);
                showDataPanel(true);
                showSapaPanel(true);
                break;
            case 2:
                // While switching, the data and SAPA panels are hidden until a settled mode (0, 1
                // or 4) arrives.
                tvSatelliteServiceSwitching.setText(getContext().getText(R.string.networksettings_satellite_services_switching_voice));
                llSatelliteServiceSwitching.setVisibility(VISIBLE);
                segmentedSatelliteServiceMode.setVisibility(GONE);
                vDataServiceHorizontalLine.setVisibility(GONE);
                updateAvailableDataOptionsByServiceMode(
                        CioffiStatus.getDataServiceModes().satellite.dataservice,
                        CioffiStatus.getDataServiceModes().cellular.dataservice
                );
                showDataPanel(false);
                showSapaPanel(false);
                break;
            case 3:
                tvSatelliteServiceSwitching.setText(getContext().getText(R.string.networksettings_satellite_services_switching_data));
                llSatelliteServiceSwitching.setVisibility(VISIBLE);
                segmentedSatelliteServiceMode.setVisibility(GONE);
                vDataServiceHorizontalLine.setVisibility(GONE);
                updateAvailableDataOptionsByServiceMode(
                        CioffiStatus.getDataServiceModes().satellite.dataservice,
                        CioffiStatus.getDataServiceModes().cellular.dataservice
                );
                showDataPanel(false);
                showSapaPanel(false);
                break;
            case 4:
                updateAvailableDataOptionsByServiceMode(
                        CioffiStatus.getDataServiceModes().satellite.dataservice,
                        CioffiStatus.getDataServiceModes().cellular.dataservice
                );
                LogManager.getInstance().log(Log.VERBOSE, TAG, "Setting sat service segment to mode: 4");
                APIManager.request(new APIRequest(new APIRequest.header(API.GETBROADBANDDATASTATE_REQUEST, 1)));
                llSatelliteServiceSwitching.setVisibility(GONE);
                segmentedSatelliteServiceMode.setVisibility(VISIBLE);
                vDataServiceHorizontalLine.setVisibility(VISIBLE);
                showDataPanel(true);
                showSapaPanel(true);
                break;
        }
    }

    /**
     * Updates the satellite service mode in the GUI and starts or stops the SIP client accordingly
     *
     * @param resp the GetSatelliteServiceModeResponse response
     */
    public void updateSatelliteServiceMode(GetSatelliteServiceModeResponse resp) {

        LogManager.getInstance().log(Log.VERBOSE, TAG, "Updating Satellite Service Mode: " + resp.service.mode);

        // On the satellite modem, voice mode (0) brings up the SIP connection. Every other mode,
        // including the switching modes 2 and 3, terminates SIP. Nothing happens while the
        // cellular modem is in use.
        if (CioffiStatus.getNetworkRegistrationStatus().connection.module == 0) {
            updateSatelliteServiceUI(resp);

            if (resp.service.mode == 0) {
                LogManager.getInstance().log(Log.DEBUG, TAG, "Starting SIP client from network panel - voice mode detected");

                CioffiUtils.updateSIPConnection(getContext());
            } else {
                LogManager.getInstance().log(Log.DEBUG, TAG, "Killing SIP since no longer satellite voice mode");
                SIPProxy.terminate(false, "NetworkPanel Not Satellite voice");
            }
        }
    }

    /**
     * Updates the data toggle from the current broadband data state
     *
     * @param ctx the context used for error dialogs
     */
    public void updateSatelliteDataStatusCurrentValues(Context ctx) {

        // The context is only needed for the error dialogs, but a null one aborts the whole
        // update, so the switch is left untouched too.
        if (ctx == null) {
            LogManager.getInstance().log(Log.WARN, TAG, "updateSatelliteDataStatusCurrentValues - Context is null, aborting");
            return;
        }

        GetBroadbandDataStateResponse resp = CioffiStatus.getBroadbandDataState();
        // The state comes from CioffiStatus, not from an argument. Modes 0 and 1 show the switch
        // on; 2 and 3 show progress with the switch on; 9 and 10 show progress with the switch
        // off; 8 shows the switch off.
        switch (resp.broadband.mode) {
            case 0:
                dataSwitchProgress.setVisibility(GONE);
                swBroadbandData.setVisibility(VISIBLE);
                swBroadbandData.setChecked(true);
                break;
            case 1:
                dataSwitchProgress.setVisibility(GONE);
                swBroadbandData.setVisibility(VISIBLE);
                swBroadbandData.setChecked(true);
                break;
            case 2:
                swBroadbandData.setVisibility(GONE);
                dataSwitchProgress.setVisibility(VISIBLE);
                swBroadbandData.setChecked(true);
                break;
            case 3:
                swBroadbandData.setVisibility(GONE);
                dataSwitchProgress.setVisibility(VISIBLE);
                swBroadbandData.setChecked(true);
                break;
            // Mode 4 is the failed-activation state: the switch is shown off and an error dialog
            // appears. Mode 6 is the opposite, failed deactivation, where the switch stays on.
            case 4:
                dataSwitchProgress.setVisibility(GONE);
                swBroadbandData.setVisibility(VISIBLE);
                swBroadbandData.setChecked(false);
                AlertUtils.showOKDialog(ctx, ctx.getString(R.string.error_alert_title), ctx.getString(R.string.dashboard_error_failed_to_activate_standard_ip));
                break;
            case 8:
                dataSwitchProgress.setVisibility(GONE);
                swBroadbandData.setVisibility(VISIBLE);
                swBroadbandData.setChecked(false);
                // Mode 8 disables the toggle only while registration status is 1; otherwise its
                // enabled state is left as it was.
                if (CioffiStatus.getNetworkRegistrationStatus().registration.status == 1) {
                    enableDataToggle(false);
                }
                break;
            case 9:
                swBroadbandData.setVisibility(GONE);
                swBroadbandData.setChecked(false);
                dataSwitchProgress.setVisibility(VISIBLE);
                break;
            case 10:
                swBroadbandData.setVisibility(GONE);
                swBroadbandData.setChecked(false);
                dataSwitchProgress.setVisibility(VISIBLE);
                break;
            case 6:
                dataSwitchProgress.setVisibility(GONE);
                swBroadbandData.setVisibility(VISIBLE);
                swBroadbandData.setChecked(true);
                AlertUtils.showOKDialog(ctx, ctx.getString(R.string.error_alert_title), ctx.getString(R.string.dashboard_error_failed_to_deactivate_standard_ip));
                break;
            // Unknown modes only hide the progress spinner and show the switch, keeping its
            // checked state.
            default:
                dataSwitchProgress.setVisibility(GONE);
                swBroadbandData.setVisibility(VISIBLE);
                break;
        }

        LogManager.getInstance().log(Log.INFO, TAG, "Setting data mode to: " + resp.broadband.mode);
    }

    /**
     * The method that sets the toggle status
     *
     * @param resp the data response
     */
    public void updateManualSAPAState(GetManualSAPAStateResponse resp) {
        if (swSAPA != null) {
            // setChecked also fires the checked listener, so the RSSI bar follows the reported
            // SAPA state.
            swSAPA.setChecked(resp.sapa.active);
        }
    }

    /**
     * Displays the dialog that asks the user about the service option change
     *
     * @param serviceMode the service mode
     */
    public void showSatellitesServiceConfirmationPrompt(final int serviceMode) {
        // A tap while the prompt is already up is ignored, so only one satellite service dialog
        // exists at a time.
        if (alertServiceOption != null && alertServiceOption.isShowing()) {
            LogManager.getInstance().log(Log.VERBOSE, TAG, "Satellite service confirmation prompt is already showing, ignoring request");
            return;
        }

        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_network_satellite_service_mode_confirmation, null);
        builder.setView(view);
        builder.setCancelable(false);

        // get the layout object:
        final LinearLayout revealView = view.findViewById(R.id.revealView);
        final TextView tvSatelliteServiceModeConfirmDescription = view.findViewById(R.id.tvSatelliteServiceModeConfirmDescription);
        final TextView tvSatelliteServiceModeConfirmNote = view.findViewById(R.id.tvSatelliteServiceModeConfirmNote);
        btnOKServiceOption = view.findViewById(R.id.btnOK);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        final CircularProgressView satelliteServiceModeProgressBar = view.findViewById(R.id.satelliteServiceModeProgressBar);

        // find strings
        switch (serviceMode) {
            case 1:
                tvSatelliteServiceModeConfirmDescription.setText(getContext().getText(R.string.network_dialog_confirm_switch_standard_ip_mode));
                break;
            case 4:
                tvSatelliteServiceModeConfirmDescription.setText(getContext().getText(R.string.network_dialog_confirm_switch_streaming_ip_mode));
                break;
            case 0:
                tvSatelliteServiceModeConfirmDescription.setText(getContext().getText(R.string.network_dialog_confirm_switch_voice_mode));
                tvSatelliteServiceModeConfirmNote.setVisibility(View.GONE);
                break;
        }

        // OK sends the request and turns the dialog into a progress view without closing it; the
        // dialog stays until Cancel or dismissSatelliteServicePrompt.
        btnOKServiceOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                APIManager.request(new SetSatelliteServiceModeRequest(new APIRequest.header(API.SETSATELLITESERVICEMODE_REQUEST, 1), serviceMode));
                satelliteServiceModeProgressBar.setVisibility(View.VISIBLE);
                tvSatelliteServiceModeConfirmDescription.setVisibility(View.GONE);
                tvSatelliteServiceModeConfirmNote.setVisibility(View.GONE);
                btnOKServiceOption.setVisibility(View.GONE);
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed in the end action, so it closes only after the unreveal
                // animation finishes.
                Revealator.unreveal(revealView).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        alertServiceOption.dismiss();
                    }
                }).start();
            }
        });

        alertServiceOption = builder.create();
        // The reveal starts once the dialog is shown. Any exception it throws is logged so the
        // dialog still appears.
        alertServiceOption.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                try {
                    Revealator.reveal(revealView).start();
                } catch (Exception e) {
                    LogManager.getInstance().log(Log.WARN, TAG, "Reealator error", e);
                }

            }
        });
        // A transparent window background means only the revealed layout is drawn, not the default
        // dialog frame.
        Window window = alertServiceOption.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertServiceOption.show();
    }

    /**
     * Displays the dialog that allows the user to confirm the network selection mode
     *
     * @param networkMode the intended network mode to switch to
     */
    public void showNetworkSelectionConfirmationPrompt(final int networkMode) {
        // Any IllegalStateException raised while building or showing the dialog is logged, and no
        // prompt appears.
        try {

            if (alertNetworkSelection != null && alertNetworkSelection.isShowing()) {
                LogManager.getInstance().log(Log.VERBOSE, TAG, "Network selection is already showing, ignoring request");
                return;
            }

            final AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(getContext());
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_network_network_selection_mode_confirmation, null);
            builder.setView(view);
            builder.setCancelable(false);

            // get the layout object:
            final LinearLayout revealView = view.findViewById(R.id.revealView);
            final TextView tvNetworkModeConfirmDescription = view.findViewById(R.id.tvNetworkModeConfirmDescription);
            final TextView tvNetworkModeConfirmNote = view.findViewById(R.id.tvNetworkModeConfirmNote);
            btnOKNetworkSelection = view.findViewById(R.id.btnOK);
            Button btnCancel = view.findViewById(R.id.btnCancel);
            final CircularProgressView networkSelectionModeProgressBar = view.findViewById(R.id.networkSelectionModeProgressBar);

            // find strings
            switch (networkMode) {
                case 1:
                    tvNetworkModeConfirmDescription.setText(getContext().getText(R.string.network_dialog_confirm_switch_cellular_mode));
                    // The note appears when leaving the satellite modem in voice mode (0) for
                    // cellular or auto; the satellite target never shows it.
                    if (CioffiStatus.getNetworkRegistrationStatus().connection.module == 0 &&
                            CioffiStatus.getSatelliteServiceMode().service.mode == 0) {
                        tvNetworkModeConfirmNote.setVisibility(View.VISIBLE);
                    } else {
                        tvNetworkModeConfirmNote.setVisibility(View.GONE);
                    }
                    break;
                case 0:
                    tvNetworkModeConfirmDescription.setText(getContext().getText(R.string.network_dialog_confirm_switch_satellite_mode));
                    tvNetworkModeConfirmNote.setVisibility(View.GONE);
                    break;
                case 2:
                    tvNetworkModeConfirmDescription.setText(getContext().getText(R.string.network_dialog_confirm_switch_smart_mode));
                    if (CioffiStatus.getNetworkRegistrationStatus().connection.module == 0 &&
                            CioffiStatus.getSatelliteServiceMode().service.mode == 0) {
                        tvNetworkModeConfirmNote.setVisibility(View.VISIBLE);
                    } else {
                        tvNetworkModeConfirmNote.setVisibility(View.GONE);
                    }
                    break;
            }

            btnOKNetworkSelection.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the selected mode (0 satellite, 1 cellular, 2 auto) and swaps the
                    // texts and OK button for a progress spinner; the dialog remains open.
                    APIManager.request(new SetNetworkModeRequest(new APIRequest.header(API.SETNETWORKSELECTIONMODE_REQUEST, 1), networkMode));
                    networkSelectionModeProgressBar.setVisibility(View.VISIBLE);
                    tvNetworkModeConfirmDescription.setVisibility(View.GONE);
                    tvNetworkModeConfirmNote.setVisibility(View.GONE);
                    btnOKNetworkSelection.setVisibility(View.GONE);
                }
            });
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Revealator.unreveal(revealView).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            alertNetworkSelection.dismiss();
                        }
                    }).start();
                }
            });

            alertNetworkSelection = builder.create();
            alertNetworkSelection.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    try {
                        Revealator.reveal(revealView).start();
                    } catch (Exception e) {
                        LogManager.getInstance().log(Log.WARN, TAG, "Reealator error", e);
                    }

                }
            });
            Window window = alertNetworkSelection.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            alertNetworkSelection.show();

        } catch (IllegalStateException e) {
            LogManager.getInstance().log(Log.WARN, TAG, "Error playing reveal animation", e);
        }


    }

    /**
     * Handles the request to show the cellular network selection option
     */
    public void showCellularNetworkSelectionModeOptions() {
        if (alertCellularNetworkSelectionMode != null && alertCellularNetworkSelectionMode.isShowing()) {
            LogManager.getInstance().log(Log.VERBOSE, TAG, "Network selection is already showing, ignoring request");
            return;
        }

        LogManager.getInstance().log(Log.DEBUG, TAG, "showCellularNetworkSelectionModeOptions");

        // The dialog is built once and reused while the field stays set. Cancel and
        // dismissCellularNetworkDialog null it, so the next open builds a fresh one and requests
        // the data again.
        if (alertCellularNetworkSelectionMode == null) {

            final AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(getContext());
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_dashboard_cellularnetworkselectionmode, null);
            builder.setView(view);

            // get the layout object:
            cellularNetworkSelectionModeProgressBar = view.findViewById(R.id.cellularNetworkSelectionModeProgressBar);
            rgCellularNetworkSelectionMode = view.findViewById(R.id.rgCellularNetworkSelectionMode);
            llCellularNetworkProvider = view.findViewById(R.id.llCellularNetworkProvider);
            final LinearLayout revealView = view.findViewById(R.id.revealView);
            btnCancelCellularSelection = view.findViewById(R.id.btnCancel);
            btnOKCellularSelection = view.findViewById(R.id.btnOK);
            lvCellularNetworks = view.findViewById(R.id.lvCellularNetworks);

            // request network parameters:
            APIManager.request(new APIRequest(new APIRequest.header(API.GETCELLULARNETWORKSELECTIONMODE_REQUEST, 1)));

            builder.setCancelable(false);

            // The list starts empty and is filled from updateCellularNetworkSelectionDialog via
            // updateDataSet.
            networksLazyAdapter = new CellularNetworkLazyAdapter(getContext(), new GetCellularNetworkSelectionModeResponse.network[0]);
            lvCellularNetworks.setAdapter(networksLazyAdapter);
            lvCellularNetworks.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            lvCellularNetworks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GetCellularNetworkSelectionModeResponse.network net = (GetCellularNetworkSelectionModeResponse.network) lvCellularNetworks.getAdapter().getItem(position);

                    LogManager.getInstance().log(Log.DEBUG, TAG, "Selecting: [" + position + "] " + net.name);
                    // Networks with status 2 are logged as forbidden and cannot be selected; the
                    // previous selection and provider name stay as they were.
                    if (net.status == 2) {
                        LogManager.getInstance().log(Log.DEBUG, TAG, "Item " + position + " is Forbidden, not selecting; " + net.name);
                    } else {
                        networksLazyAdapter.setSelection(position);
                        cellularNetworkSelectionProvider = ((GetCellularNetworkSelectionModeResponse.network) networksLazyAdapter.getItem(position)).name;
                    }
                }
            });

            rgCellularNetworkSelectionMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // The listener also runs when updateCellularNetworkSelectionDialog calls
                    // check(), so the mode to send follows the reported mode until the user
                    // changes it. Manual mode reveals the provider list.
                    switch (i) {
                        case R.id.rbCellularNetworkSelectionAutomatic:
                            llCellularNetworkProvider.setVisibility(View.GONE);
                            cellularNetworkSelectionMode = 1;
                            break;
                        case R.id.rbCellularNetworkSelectionManual:
                            llCellularNetworkProvider.setVisibility(View.VISIBLE);
                            cellularNetworkSelectionMode = 0;
                            break;
                    }
                }
            });

            btnOKCellularSelection.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK hides the choices and shows the spinner but does not dismiss the dialog.
                    // The provider sent is the last name tapped, or empty if none was chosen.
                    cellularNetworkSelectionModeProgressBar.setVisibility(View.VISIBLE);
                    rgCellularNetworkSelectionMode.setVisibility(View.GONE);
                    llCellularNetworkProvider.setVisibility(View.GONE);
                    btnOKCellularSelection.setVisibility(View.GONE);

                    APIManager.request(new SetCellularNetworkSelectionModeRequest(new APIRequest.header(API.SETCELLULARNETWORKSELECTIONMODE_REQUEST, 1), cellularNetworkSelectionMode, cellularNetworkSelectionProvider));
                }
            });
            btnCancelCellularSelection.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Polling stops before the unreveal starts, so no further selection requests
                    // are queued once the user backs out.
                    stopCellularNetworkSelectionChecker();

                    Revealator.unreveal(revealView).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            alertCellularNetworkSelectionMode.dismiss();
                            // Nulling the field makes the next open build a new dialog and send a
                            // fresh selection request.
                            alertCellularNetworkSelectionMode = null;
                        }
                    }).start();
                }
            });

            alertCellularNetworkSelectionMode = builder.create();
            alertCellularNetworkSelectionMode.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    try {
                        Revealator.reveal(revealView).start();
                    } catch (Exception e) {
                        LogManager.getInstance().log(Log.WARN, TAG, "Reealator error", e);
                    }
                }
            });

            Window window = alertCellularNetworkSelectionMode.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        // Reached only when the dialog is not already showing (the check at the top returned
        // otherwise), so show() is called once per open.
        if (!alertCellularNetworkSelectionMode.isShowing()) {
            alertCellularNetworkSelectionMode.show();
        }
    }

    /**
     * Displays the dialog that toggles the broadband data
     *
     * @param ctx which context to show this dialog in
     */
    public void showBroadbandDataPrompt(Context ctx) {
        if (alertToggleData != null && alertToggleData.isShowing()) {
            LogManager.getInstance().log(Log.VERBOSE, TAG, "Toggle data is already showing, ignoring request");
            return;
        }

        // The target state is fixed when the prompt opens, as the opposite of the switch: an
        // unchecked switch asks to turn data on, a checked one asks to turn it off.
        final boolean active = !swBroadbandData.isChecked();

        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_dashboard_toggle_data, null);
        builder.setView(view);

        // get the layout object:
        final CircularProgressView dataToggleProgressBar = view.findViewById(R.id.dataToggleProgressBar);
        final TextView tvDataToggleMessage = view.findViewById(R.id.tvDataToggleMessage);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnOKToggleData = view.findViewById(R.id.btnOK);

        final LinearLayout revealView = view.findViewById(R.id.revealView);

        if (active) {
            tvDataToggleMessage.setText(ctx.getText(R.string.dashboard_toggle_data_message_on));
        } else {
            tvDataToggleMessage.setText(ctx.getText(R.string.dashboard_toggle_data_message_off));
        }

        btnOKToggleData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK sends the request and shows the spinners in both the dialog and the panel.
                // The panel switch is hidden until setDataPanelState or
                // updateSatelliteDataStatusCurrentValues shows it again.
                APIManager.request(new SetBroadbandDataStateRequest(new APIRequest.header(API.SETBROADBANDDATASTATE_REQUEST, 1), active));
                dataToggleProgressBar.setVisibility(View.VISIBLE);
                dataSwitchProgress.setVisibility(View.VISIBLE);
                swBroadbandData.setVisibility(View.GONE);
                tvDataToggleMessage.setVisibility(View.GONE);
                btnOKToggleData.setVisibility(View.GONE);
            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Revealator.unreveal(revealView).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        alertToggleData.dismiss();
                    }
                }).start();
            }
        });

        alertToggleData = builder.create();
        alertToggleData.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                try {
                    Revealator.reveal(revealView).start();
                } catch (Exception e) {
                    LogManager.getInstance().log(Log.WARN, TAG, "Reealator error", e);
                }

            }
        });

        Window window = alertToggleData.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        alertToggleData.show();
    }

    /**
     * Teardown: stops the icon's rotation and frame animations, stops the selection poller, and
     * dismisses any of the four dialogs that is showing.
     */
    public void onDestroy() {
        if (ivRegistrationStatus != null) {
            ivRegistrationStatus.setAnimation(null);
            stopRegistrationAnimation();
        }

        stopCellularNetworkSelectionChecker();
        dismissDataToggleDialog();
        dismissNetworkSelectionModeDialog();
        dismissSatelliteServicePrompt();
        dismissCellularNetworkDialog();
    }

    /**
     * Controls the visibility of the data panel
     *
     * @param shouldShow the data panel's visibility
     */
    public void showDataPanel(boolean shouldShow) {
        if (llDataPanel != null) {
            // Besides visibility, every call re-evaluates the data toggle from the cached data
            // service modes.
            llDataPanel.setVisibility(shouldShow ? VISIBLE : GONE);
        }
        updateAvailableDataOptionsByServiceMode(
                CioffiStatus.getDataServiceModes().satellite.dataservice,
                CioffiStatus.getDataServiceModes().cellular.dataservice //get it so that it updates broadband data toggle
        );
    }

    /**
     * Controls the visibility of the SAPA panel
     *
     * @param shouldShow the SAPA panel's visibility
     */
    public void showSapaPanel(boolean shouldShow) {
        if (llSapaPanel != null) {
            llSapaPanel.setVisibility(shouldShow ? VISIBLE : GONE);
        }
    }

    /**
     * Hides and dismisses the satellite service dialog
     */
    public void dismissSatelliteServicePrompt() {
        // The dismiss helpers act only on a showing dialog. This one, the network selection one
        // and the cellular one also null their field; dismissDataToggleDialog keeps its reference.
        if (alertServiceOption != null && alertServiceOption.isShowing()) {
            alertServiceOption.dismiss();
            alertServiceOption = null;
        }
    }

    /**
     * Hides and dismisses the network selection dialog
     */
    public void dismissNetworkSelectionModeDialog() {
        if (alertNetworkSelection != null && alertNetworkSelection.isShowing()) {
            alertNetworkSelection.dismiss();
            alertNetworkSelection = null;
        }
    }

    /**
     * Hides and dismisses the cellular network prompt dialog
     */
    public void dismissCellularNetworkDialog() {
        if (alertCellularNetworkSelectionMode != null && alertCellularNetworkSelectionMode.isShowing()) {
            alertCellularNetworkSelectionMode.dismiss();
            alertCellularNetworkSelectionMode = null;
        }
    }

    /**
     * Hides and dismisses the data toggle dialog
     */
    public void dismissDataToggleDialog() {
        if (alertToggleData != null && alertToggleData.isShowing()) {
            alertToggleData.dismiss();
        }
    }

    /**
     * Resets the data panel (broadband data) after a data toggle request
     *
     * @param dataMode DATA_REVERT | DATA_CANCEL
     */
    public void setDataPanelState(int dataMode) {
        // DATA_REVERT hides the spinner and inverts whatever the switch currently shows.
        // DATA_CANCEL only hides the spinner and shows the switch unchanged. Other values do
        // nothing.
        switch (dataMode) {
            case DATA_REVERT:
                dataSwitchProgress.setVisibility(GONE);
                swBroadbandData.setVisibility(View.VISIBLE);
                swBroadbandData.setChecked(!swBroadbandData.isChecked()); //toggle it to what it was before
                break;
            // reset the progress
            case DATA_CANCEL:
                dataSwitchProgress.setVisibility(GONE);
                swBroadbandData.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Resets the SAPA switch (Satellite Antenna Positioning Aid) after a SAPA request
     *
     * @param sapaMode SAPA_REVERT reverts the switch
     */
    public void setSapaPanelState(int sapaMode) {
        switch (sapaMode) {
            // SAPA_REVERT inverts the switch, undoing the immediate flip made by the SAPA click
            // and touch handlers; the checked listener then updates the RSSI bar. Other values are
            // ignored.
            case SAPA_REVERT:
                if (swSAPA != null) {
                    swSAPA.setChecked(!swSAPA.isChecked());
                }
                break;
        }
    }

    /**
     * Updates the available data options by Service Mode in the network panel
     *
     * @param sat the satellite services
     * @param cel the cellular services
     */
    public void updateAvailableDataOptionsByServiceMode(int sat, int cel) {

        // On the cellular modem, a cel value of 1 enables the toggle and 0 disables it. On the
        // satellite modem, a sat value of 0 disables both the toggle and the standard IP button.
        // Values 1 and 2 enable that button, and enable the toggle only in service mode 1 or 4.
        // For example, with sat 2 in voice mode (0), the button is enabled and the toggle is
        // disabled.
        LogManager.getInstance().log(Log.DEBUG, TAG, "Updating data toggle: satService:" + sat + ", celService:" + cel);

        // if cellular
        if (CioffiStatus.getNetworkRegistrationStatus().connection.module == 1) {
            switch (cel) {
                case 1:
                    enableDataToggle(true);
                    break;
                case 0:
                    enableDataToggle(false);
                    break;
            }
        }
        // if satellite
        else {
            switch (sat) {
                case 0:
                    enableDataToggle(false);
                    rbSatelliteServiceStandardIP.setEnabled(false);
                    // Refreshes the segmented group's background after the standard IP button's
                    // enabled state changes.
                    segmentedSatelliteServiceMode.updateBackground();
                    break;
                case 1:
                    if (CioffiStatus.getSatelliteServiceMode().service.mode == 1
                            || CioffiStatus.getSatelliteServiceMode().service.mode == 4) {
                        enableDataToggle(true);
                    } else {
                        enableDataToggle(false);
                    }
                    rbSatelliteServiceStandardIP.setEnabled(true);
                    segmentedSatelliteServiceMode.updateBackground();
                    break;
                case 2:
                    if (CioffiStatus.getSatelliteServiceMode().service.mode == 1
                            || CioffiStatus.getSatelliteServiceMode().service.mode == 4) {
                        enableDataToggle(true);
                    } else {
                        enableDataToggle(false);
                    }
                    rbSatelliteServiceStandardIP.setEnabled(true);
                    segmentedSatelliteServiceMode.updateBackground();
                    break;
            }
        }

        // Forces a redraw and relayout so the enabled and visibility changes above take effect on
        // screen.
        invalidate();
        requestLayout();
    }

    /**
     * Enables disables toggle
     *
     * @param enabled enabled enabled or disabled
     */
    private void enableDataToggle(boolean enabled) {
        // Enabling is conditional: the switch and label are only activated while registered
        // (status 2 or 3), and any other status leaves them as they are. Disabling always greys
        // the label and disables the switch.
        LogManager.getInstance().log(Log.DEBUG, TAG, "Enabling data toggle: " + enabled);

        if (enabled) {

            // check reg status:
            int regStatus = CioffiStatus.getNetworkRegistrationStatus().registration.status;
            LogManager.getInstance().log(Log.DEBUG, TAG, "Reg status: " + regStatus);

            if (regStatus == 2 || regStatus == 3) {
                if (swBroadbandData != null) {
                    swBroadbandData.setEnabled(true);
                }

                if (tvBroadbandDataLabel != null) {
                    tvBroadbandDataLabel.setTextColor(Color.BLACK);
                }
            } else {
                LogManager.getInstance().log(Log.DEBUG, TAG, "Not registered, so leaving as is");
            }
        } else {
            if (swBroadbandData != null) {
                swBroadbandData.setEnabled(false);
            }

            if (tvBroadbandDataLabel != null) {
                tvBroadbandDataLabel.setTextColor(Color.GRAY);
            }
        }
    }

    /**
     * Updates the cellular network selection prompt with the received networks and mode
     */
    public void updateCellularNetworkSelectionDialog(GetCellularNetworkSelectionModeResponse resp) {

        // first stop the checker:
        stopCellularNetworkSelectionChecker();

        // then update:
        if (cellularNetworkSelectionModeProgressBar != null) {
            // The spinner is hidden even when the dialog is not showing. The poller was stopped
            // just before, because a full result ends the search.
            cellularNetworkSelectionModeProgressBar.setVisibility(View.GONE);
        }
        // The radio, buttons and list are only touched while the dialog is on screen; otherwise
        // the reply is dropped apart from stopping the poller.
        if (alertCellularNetworkSelectionMode != null && alertCellularNetworkSelectionMode.isShowing()) {

            rgCellularNetworkSelectionMode.setVisibility(View.VISIBLE);
            btnOKCellularSelection.setVisibility(View.VISIBLE);

            LogManager.getInstance().log(Log.VERBOSE, TAG, "Checking cellular radio mode to: " + resp.cellularnetworks.mode);
            // A reported mode of 1 checks automatic; any other value checks manual. The radio
            // listener then sets the mode to send and the provider list visibility.
            rgCellularNetworkSelectionMode.check(resp.cellularnetworks.mode == 1 ? R.id.rbCellularNetworkSelectionAutomatic : R.id.rbCellularNetworkSelectionManual);

            btnCancelCellularSelection.setVisibility(View.VISIBLE);

            cellularNetworkSelectionModeProgressBar.setVisibility(View.GONE);

            // update the network list:
            if (networksLazyAdapter != null) {
                networksLazyAdapter.updateDataSet(resp.cellularnetworks.network);
            }
        }
    }

    /**
     * Updates the progress bar that goes around the cellular network selection prompt to "Searching.. " while it is still doing the network search
     */
    public void updateCellularNetworkSelectionDialogSearching() {

        // The progress views change only after the dialog has been built once. Polling starts in
        // either case, and repeated "searching" replies cannot add extra runnables because the
        // start method ignores a second call.
        if (cellularNetworkSelectionModeProgressBar != null) {
            cellularNetworkSelectionModeProgressBar.setVisibility(View.VISIBLE);
            rgCellularNetworkSelectionMode.setVisibility(View.GONE);
            btnOKCellularSelection.setVisibility(View.GONE);
        }

        // now that we know the recheck is alive, start it here:
        startCellularNetworkSelectionChecker();

    }

    /**
     * Updates the SAPA progress bar
     *
     * @param siginfo the signal information
     */
    public void updateSAPARSSI(GetSignalStrengthResponse siginfo) {

        // no need to update unless SAPA is active
        if (CioffiStatus.getManualSAPAState().sapa.active) {

            // Only runs while the cached SAPA state is active, and a null signal response is
            // ignored.
            if (siginfo != null) {
                // A missing satellite entry or an RSSI of 0 is drawn as the worst signal: progress
                // 0 and a "-130dBm" label. The bar colour is left unchanged in that case.
                if (siginfo.satellite == null || siginfo.satellite.rssi == 0) {
                    LogManager.getInstance().log(Log.VERBOSE, TAG, "Updating RSSI signal progress to: " + 0);
                    // worst signals
                    sapaRSSIProgress.setProgress(0);
                    tvSAPARSSIValue.setText((int) (RSSI_SIGNAL_WORST) + "dBm");

                } else {
                    // Linear map from dBm to progress, with the cast truncating toward zero. For
                    // -89 dBm, (-89 + 50) / ((-130 + 50) / 100) = -39 / -0.8 = 48.75, and 100 -
                    // 48.75 = 51.25, which gives 51. Readings above -50 or below -130 fall outside
                    // 0..100.
                    int newProgress = (int) (100 - (siginfo.satellite.rssi - RSSI_SIGNAL_BEST) / ((RSSI_SIGNAL_WORST - RSSI_SIGNAL_BEST) / 100));
                    LogManager.getInstance().log(Log.VERBOSE, TAG, "Updating RSSI signal progress to: " + newProgress);
                    sapaRSSIProgress.setProgress(newProgress);

                    // Using the 51 from the example above: 51 is above 25 and not below 37, so the
                    // bar is coloured good.
                    if (newProgress <= MAX_RSSI_REGISTRATION) {
                        setProgressColor(sapaRSSIProgress, R.color.sapa_progress_bad);
                    } else if (newProgress < MIN_RSSI_REGISTRATION) {
                        setProgressColor(sapaRSSIProgress, R.color.sapa_progress_medium);
                    } else {
                        setProgressColor(sapaRSSIProgress, R.color.sapa_progress_good);
                    }

                    // set the text to the signal strength
                    String rssiText = siginfo.satellite.rssi + "dBm";
                    // The label shows the raw RSSI reading rather than the computed progress.
                    tvSAPARSSIValue.setText(rssiText);
                }
            }
        }
    }

    /**
     * Tints layer 1 of the progress drawable with SRC_IN. Any exception from looking up or tinting
     * that layer is ignored, but the cast to LayerDrawable happens before the try block.
     */
    private void setProgressColor(ProgressBar pr, int c) {
        LayerDrawable ld = (LayerDrawable) pr.getProgressDrawable();
        try {

            Drawable progress = ld.getDrawable(1);
            progress.setColorFilter(ContextCompat.getColor(getContext(), c), PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
            // don't bother
        }
    }

    /**
     * Updates the network panel animation smoothly
     *
     * @param hasFocus the focus
     */
    public void focusChanged(boolean hasFocus) {

        if (ivRegistrationStatus != null) {
            // Losing focus stops the rotation, both spinners and the frame animation. Regaining it
            // restarts the rotation for status 9, restarts the registering frames only for status
            // 1, and then restarts both spinners.
            if (!hasFocus) {
                ivRegistrationStatus.setAnimation(null);
                dataSwitchProgress.stopAnimation();
                serviceSwitchingProgressBar.stopAnimation();
                stopRegistrationAnimation();
            } else {
                if (CioffiStatus.getNetworkRegistrationStatus().registration.status == 9) {
                    // start rotation:
                    RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setDuration(2000);
                    ivRegistrationStatus.startAnimation(anim);
                } else if (CioffiStatus.getNetworkRegistrationStatus().registration.status == 1) {
                    int networkIcon;
                    if (CioffiStatus.getNetworkRegistrationStatus().connection.module == 0) {
                        networkIcon = R.drawable.satellite_registering;
                    } else {
                        networkIcon = R.drawable.cellular_registering;
                    }
                    ivRegistrationStatus.setImageResource(networkIcon);
                    startRegistrationAnimation();
                }
            }
            if (hasFocus) {
                dataSwitchProgress.startAnimation();
                serviceSwitchingProgressBar.startAnimation();
            }
        }
    }

    public void updateSIMStatus() {
        // Shows the network info arrow only while isCellularNetworkSelectionAllowed holds, so SIM
        // changes can show or hide the way into cellular selection.
        if (isCellularNetworkSelectionAllowed()) {
            ivNetworkInfoMore.setVisibility(VISIBLE);
        } else {
            ivNetworkInfoMore.setVisibility(GONE);
        }
    }
}
