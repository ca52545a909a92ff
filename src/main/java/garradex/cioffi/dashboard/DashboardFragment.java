/*
 * Runs a device dashboard screen that is driven by a TCP API connection. It inflates the layout,
 * wires the card and button clicks, and keeps the cards, the three custom panels and the toolbar
 * title in step with Wi‑Fi state, API connection state and the status cached in CioffiStatus. It
 * is registered on the default EventBus only between onStart and onStop. Most @Subscribe handlers
 * store a response in CioffiStatus and then post view work to the activity's UI thread.
 * updateDashboardStatus rebuilds every view from the cache on resume and on connect, and the SIM
 * PIN, SIM PUK and disconnect dialogs send requests whose results come back as events.
 */
package garradex.cioffi.dashboard;

import beam.cioffiapilib.api.APIResult;
import beam.cioffiapilib.connection.TCPConnectionState;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetDataServiceResponse;
import beam.cioffiapilib.api.GetSIMStatusResponse;
import beam.cioffiapilib.api.GetTestReportResponse;
import beam.cioffiapilib.api.SetDataServiceRequest;
import beam.cioffiapilib.api.UnlockSIMRequest;
import beam.cioffiapilib.connection.ConnectionManager;
import beam.cioffiapilib.enums.ClearRestrictionType;
import beam.cioffiapilib.events.APIConnectionStateEvent;
import beam.cioffiapilib.events.APIErrorEvent;
import beam.cioffiapilib.events.GetAccessRestrictionsResponseEvent;
import beam.cioffiapilib.events.GetBroadbandDataStateResponseEvent;
import beam.cioffiapilib.events.GetCellularDataStateResponseEvent;
import beam.cioffiapilib.events.GetCellularNetworkSelectionModeResponseEvent;
import beam.cioffiapilib.events.GetDataServiceResponseEvent;
import beam.cioffiapilib.events.GetDataUsageResponseEvent;
import beam.cioffiapilib.events.GetGNSSInfoResponseEvent;
import beam.cioffiapilib.events.GetGNSSInfoResponseNotificationEvent;
import beam.cioffiapilib.events.GetManualSAPAStateResponseEvent;
import beam.cioffiapilib.events.GetNetworkRegistrationResponseEvent;
import beam.cioffiapilib.events.GetNetworkSelectionModeResponseEvent;
import beam.cioffiapilib.events.GetNetworkServiceProviderResponseEvent;
import beam.cioffiapilib.events.GetRestrictionSettingsResponseEvent;
import beam.cioffiapilib.events.GetRuntimeResultsResponseEvent;
import beam.cioffiapilib.events.GetSIMStatusResponseEvent;
import beam.cioffiapilib.events.GetSatelliteServiceModeResponseEvent;
import beam.cioffiapilib.events.GetSignalStrengthResponseEvent;
import beam.cioffiapilib.events.ResetModemResponseEvent;
import beam.cioffiapilib.events.RestrictionSettingChangedEvent;
import beam.cioffiapilib.events.SetBroadbandDataStateResponseEvent;
import beam.cioffiapilib.events.SetCellularNetworkSelectionModeResponseEvent;
import beam.cioffiapilib.events.SetDataServiceResponseEvent;
import beam.cioffiapilib.events.SetNetworkSelectionModeResponseEvent;
import beam.cioffiapilib.events.SetSatelliteServiceModeResponseEvent;
import beam.cioffiapilib.events.UnlockRestrictionResponseEvent;
import beam.cioffiapilib.events.UnlockSIMResponseEvent;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.textfield.TextInputLayout;
import com.jaouan.revealator.Revealator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.Preferences;
import garradex.buslogic.events.DashboardScrollEvent;
import garradex.buslogic.events.DashboardTransactionEvent;
import garradex.buslogic.events.FocusChangedEvent;
import garradex.buslogic.events.WifiConnectionStateChangedEvent;
import garradex.buslogic.events.WifiSSIDObtainedEvent;
import garradex.buslogic.events.WifiStateChangedEvent;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.message.Messaging;
import garradex.buslogic.smartswitching.SmartSwitchingUtils;
import garradex.buslogic.utils.WifiUtils;
import garradex.cioffi.CioffiService;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.CioffiTabBar;
import garradex.cioffi.R;
import garradex.cioffi.Restriction;
import garradex.cioffi.dashboard.customView.DataUsagePanel;
import garradex.cioffi.dashboard.customView.NetworkPanel;
import garradex.cioffi.dashboard.customView.RestrictionsPanel;
import garradex.cioffi.utils.APITextHelper;
import garradex.cioffi.utils.AlertUtils;
import garradex.cioffi.utils.CioffiUtils;
import garradex.cioffi.utils.DozeUtils;

public class DashboardFragment extends Fragment {
	private final String TAG = DashboardFragment.class.getSimpleName();
	private final Handler handler = new Handler();

	/**
	 * Views bound in onCreateView. They stay null until the view is created, which is why many
	 * helpers and event handlers test one of them before touching the layout.
	 */
	private CardView cvConnectionTile, cvEnableWifi, cvExit, cvExitWifi, cvSIMPIN, cvSystemAlerts, cvDiagnostics, cvDisconnect;
	private TextView tvAPIError, tvAPIErrorTitle, tvSIMPIN, tvDashboardTitleSystem;
	private ImageView ivMoreSIMPIN;
	private DataUsagePanel customDataUsagePanel;
	private NetworkPanel customNetworkPanel;
	private RestrictionsPanel customRestrictionsPanel;
	/**
	 * The SIM input layouts and OK buttons are assigned again each time a SIM prompt is built, so
	 * they always point at the views of the most recently created dialog.
	 */
	private Button btnEnableWifi, btnConnectAPI, btnOKSIMPIN, btnOKSIMPUK;
	private TextInputLayout tiSIMPIN, tiNewSIMPIN, tiSIMPUK;
	private Toolbar titleToolbar;
	private TextView tvSystemAlertsCount;
	/**
	 * Pending flag for a data toggle. It is read in onUnlockRestrictionResponseEvent: when it is
	 * set and the unlocked restrictions grant data access, it is cleared and the broadband data
	 * prompt is shown. A general-failure unlock response also clears it.
	 */
	private boolean toggleDataAfterRestrictionUnlocked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

		customDataUsagePanel = rootView.findViewById(R.id.customDataUsagePanel);
		customRestrictionsPanel = rootView.findViewById(R.id.customRestrictionsPanel);
		customNetworkPanel = rootView.findViewById(R.id.customNetworkPanel);

		cvDiagnostics = rootView.findViewById(R.id.cvDiagnostics);

		cvSIMPIN = rootView.findViewById(R.id.cvSIMPIN);
		cvSystemAlerts = rootView.findViewById(R.id.cvSystemAlerts);

		// The toolbar belongs to the host activity's layout, not this fragment's. If the fragment
		// has no activity yet, titleToolbar stays null and updateTitle then does nothing.
		if (getActivity() != null) {
			titleToolbar = getActivity().findViewById(R.id.dashboardToolbar);
		}

		btnConnectAPI = rootView.findViewById(R.id.btnConnectAPI);

		tvAPIError = rootView.findViewById(R.id.tvAPIError);
		tvAPIErrorTitle = rootView.findViewById(R.id.tvAPIErrorTitle);

		btnEnableWifi = rootView.findViewById(R.id.btnEnableWifi);
		cvEnableWifi = rootView.findViewById(R.id.cvEnableWifi);

		// cpAPIProgress is declared further down. updateAPIState treats it being non-null as proof
		// that the views have been bound.
		cpAPIProgress = rootView.findViewById(R.id.cpAPIProgress);

		cvConnectionTile = rootView.findViewById(R.id.cvConnectionTile);
		cvDisconnect = rootView.findViewById(R.id.cvDisconnect);

		cvExit = rootView.findViewById(R.id.cvExit);
		cvExitWifi = rootView.findViewById(R.id.cvExitWifi);

		tvSystemAlertsCount = rootView.findViewById(R.id.tvSystemAlertsCount);

		tvSIMPIN = rootView.findViewById(R.id.tvSIMPIN);
		ivMoreSIMPIN = rootView.findViewById(R.id.ivMoreSIMPIN);

		tvDashboardTitleSystem = rootView.findViewById(R.id.tvDashboardTitleSystem);

		// The card reads the cached SIM status rather than the text it shows, so a tap matches the
		// last SIM status response. States other than PIN or PUK locked (missing, unknown,
		// unlocking) do nothing on tap.
		cvSIMPIN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//SIM present (2) and PIN locked (2) or PUK locked (3)
				if (CioffiStatus.getSIMStatus().sim.present.value == 2 && CioffiStatus.getSIMStatus().sim.status.value == 2) {
					showSIMPINPrompt();
				} else if (CioffiStatus.getSIMStatus().sim.present.value == 2 && CioffiStatus.getSIMStatus().sim.status.value == 3) {
					showSIMPUKPrompt();
				}
			}
		});

		cvSystemAlerts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Posts a DashboardTransactionEvent for whatever component handles navigation. The
				// int picks the destination: 1 here, 3 for the diagnostics card.
				EventBus.getDefault().post(new DashboardTransactionEvent(1));
			}
		});

		// Exit broadcasts the stop action, stops the API client and finishes the host activity.
		// The Wi‑Fi-disabled exit card below runs the same three steps.
		cvExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("notification_action_stop");
				if (getContext() != null) {
					getContext().sendBroadcast(intent);
				}
				ConnectionManager.stopClient();
				getActivity().finish();
			}
		});

		cvExitWifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("notification_action_stop");
				if (getContext() != null) {
					getContext().sendBroadcast(intent);
				}
				ConnectionManager.stopClient();
				getActivity().finish();
			}
		});

		// The whole connection tile and its button both start a connection attempt through
		// connectToAPI.
		cvConnectionTile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				connectToAPI();
			}
		});

		btnConnectAPI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				connectToAPI();
			}
		});

		// One listener is shared by the Enable Wifi card and its button. It starts CioffiService,
		// asks WifiUtils to turn Wi‑Fi on and hides the button at once. The cards themselves are
		// hidden later by updateEnableWifiButton, when a WifiStateChangedEvent reports Wi‑Fi as
		// enabled.
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startService(new Intent(getContext(), CioffiService.class));
				WifiUtils.enableWifi(getContext(), true);

				btnEnableWifi.setVisibility(View.INVISIBLE);
			}
		};
		cvEnableWifi.setOnClickListener(ocl);
		btnEnableWifi.setOnClickListener(ocl);

		cvDiagnostics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EventBus.getDefault().post(new DashboardTransactionEvent(3));
			}
		});

		// Disconnect goes through a confirmation dialog. The client is stopped only from that
		// dialog's OK button.
		cvDisconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDisconnectPrompt();
			}
		});
		return rootView;
	}

	/**
	 * A connection is attempted only while Wi‑Fi is connected. The service is started before
	 * CioffiUtils.connectToAPI, and the outcome returns asynchronously as an
	 * APIConnectionStateEvent. Without Wi‑Fi, the user gets an OK dialog and nothing is started.
	 */
	private void connectToAPI() {
		if (WifiUtils.isConnected(getContext())) {

			if (getActivity() != null) {
				getActivity().startService(new Intent(getContext(), CioffiService.class));
			}
			//get details so we can attempt to establish a connection
			CioffiUtils.connectToAPI(getContext());
		} else {
			AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.dashboard_error_no_wifi_connection));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		LogManager.getInstance().log(Log.DEBUG, TAG, "onStart");
		// Registration here is paired with unregistration in onStop, so no handler runs while the
		// fragment is stopped. Events posted meanwhile are missed, and onResume catches up from
		// the cache.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		LogManager.getInstance().log(Log.DEBUG, TAG, "onStop");
		// Unregisters before super.onStop so no event handler can run against a fragment that is
		// partway through stopping.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogManager.getInstance().log(Log.VERBOSE, TAG, "onResume");
		// Redraws from CioffiStatus and the live Wi‑Fi state, because events that arrived while
		// the fragment was stopped were never delivered to it.
		updateDashboardStatus();
		updateEnableWifiButton(WifiUtils.isEnabled(getContext()));
	}

	/**
	 * A null cvEnableWifi means onCreateView has not run, so only the title is refreshed. With
	 * Wi‑Fi enabled, both Wi‑Fi cards are GONE and the button is INVISIBLE, keeping its space.
	 * With Wi‑Fi disabled, all three are shown. The title is recomputed in both cases because it
	 * depends on Wi‑Fi state.
	 */
	private void updateEnableWifiButton(boolean isWifiEnabled) {
		//hide/show other pieces of the screen
		if (cvEnableWifi != null) {
			LogManager.getInstance().log(Log.INFO, TAG, "Toggling Enable Wifi Button, isWifiEnabled " + isWifiEnabled);
			cvEnableWifi.setVisibility((isWifiEnabled ? View.GONE : View.VISIBLE)); //Enabled, hide us. Disabled, show us
			cvExitWifi.setVisibility((isWifiEnabled ? View.GONE : View.VISIBLE)); //Enabled, hide us. Disabled, show us
			btnEnableWifi.setVisibility((isWifiEnabled ? View.INVISIBLE : View.VISIBLE));
		}
		updateTitle();
	}

	@Override
	public void onDestroy() {
		// The network panel is a view and gets no fragment lifecycle callbacks, so destruction is
		// forwarded to it here.
		if (customNetworkPanel != null) {
			customNetworkPanel.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Updates the connection state views and, when connected, refreshes all
	 * dashboard panels from the cached {@link CioffiStatus} values.
	 */
	private void updateDashboardStatus() {
		// updateAPIState runs on every call so the connection views match the current state even
		// when disconnected. The panels are refreshed from the cache only when connected and
		// attached to a context.
		LogManager.getInstance().log(Log.INFO, TAG, "updateDashboardStatus() - Connection state: " + ConnectionManager.getConnectionState());

		updateAPIState(ConnectionManager.getConnectionState());

		if (ConnectionManager.isConnected() && getContext() != null) {
			final SharedPreferences prefs = getContext().getSharedPreferences("CIOFFI_PREFS", Context.MODE_PRIVATE);

			//if doze has not been set before, try set it
			if (!Preferences.getBoolean(prefs, "prefs_doze_key")) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						//still not set doze, try set it
						if (!Preferences.getBoolean(prefs, "prefs_doze_key")) {
							Preferences.saveBoolean(prefs, "prefs_doze_key", true);
							DozeUtils.requestIgnoreBatteryOptimizations(getContext());
						}
					}
				}, 1000);
			}

			customNetworkPanel.updateNetworkRegistrationStatus(CioffiStatus.getNetworkRegistrationStatus());

			if (customDataUsagePanel != null) {
				customDataUsagePanel.updateDataUsage(getContext(), CioffiStatus.getDataUsage());
			}

			if (customNetworkPanel != null) {
				customNetworkPanel.updateNetworkSelectionMode(CioffiStatus.getNetworkSelectionMode());
				customNetworkPanel.updateNetworkRegistrationStatus(CioffiStatus.getNetworkRegistrationStatus());
				customNetworkPanel.updateRegistrationDescription();
				// Updates this fragment's own SIM card first, then the network panel's SIM view.
				// Both read the same cached SIM status response.
				updateSIMStatus(CioffiStatus.getSIMStatus());
				customNetworkPanel.updateSIMStatus();
				// The same satellite and cellular data-service values are given to the network
				// panel here and to the restrictions panel below, so both show the same available
				// options.
				customNetworkPanel.updateAvailableDataOptionsByServiceMode(CioffiStatus.getDataServiceModes().satellite.dataservice, CioffiStatus.getDataServiceModes().cellular.dataservice);
			}

			if (customRestrictionsPanel != null) {
				customRestrictionsPanel.updateRestrictions(getContext(), CioffiStatus.getAccessRestrictionsResponse());
				customRestrictionsPanel.setDataServiceModes(CioffiStatus.getDataServiceModes().satellite.dataservice, CioffiStatus.getDataServiceModes().cellular.dataservice);
				customRestrictionsPanel.updateRestrictionVisibility(CioffiStatus.getRestrictionSettings());
			}

			if (customDataUsagePanel != null) {
				customDataUsagePanel.updateDataUsage(getContext(), CioffiStatus.getDataUsage());
			}

			// Rebuilds the system-alerts badge from the cached runtime report.
			// updateRunTimeResults does its own connection check and UI-thread post.
			updateRunTimeResults(CioffiStatus.getRuntimeReport());
		}
	}

	/**
	 * Shows or hides the progress spinner, connect button, error text, connection tile, exit card
	 * and the network panel's data and SAPA sections for one connection state. It then shows or
	 * hides the main panels only when the connected/not-connected split changes. A null
	 * cpAPIProgress means the views are not bound, and only the title and panel toggle run.
	 */
	private void updateAPIState(int connectionState) {
		LogManager.getInstance().log(Log.INFO, TAG, "updateAPIState: " + connectionState);

		boolean wifi = WifiUtils.isEnabled(getContext());

		updateTitle();

		//update dashboard, show/hide various combinations
		if (cpAPIProgress != null) {
			switch (connectionState) {
				// Failed state: the error text is shown. The tile and exit card appear only with
				// Wi‑Fi enabled, since otherwise the Enable Wifi and Exit Wifi cards take their
				// place.
				case 0: //failed, invalid network
					cpAPIProgress.setVisibility(View.GONE);
					btnConnectAPI.setVisibility(View.VISIBLE);
					showWrongWifiConnectionError();

					cvConnectionTile.setVisibility(wifi ? View.VISIBLE : View.GONE);
					cvExit.setVisibility(wifi ? View.VISIBLE : View.GONE);

					customNetworkPanel.showDataPanel(false);
					customNetworkPanel.showSapaPanel(false);
					break;
				// Java matches switch cases by value, so this default placed before cases 1 and 2
				// still only catches states other than 0, 1 and 2. It also hides the SIM card and
				// leaves the error text as it was.
				default: //not connected
					cpAPIProgress.setVisibility(View.GONE);
					btnConnectAPI.setVisibility(View.VISIBLE);
					cvConnectionTile.setVisibility(wifi ? View.VISIBLE : View.GONE);
					cvExit.setVisibility(wifi ? View.VISIBLE : View.GONE);

					customNetworkPanel.showDataPanel(false);
					customNetworkPanel.showSapaPanel(false);
					cvSIMPIN.setVisibility(View.GONE);
					break;
				// While a connection is being set up, the tile and exit card are shown whatever
				// the Wi‑Fi state, so the spinner stays visible and the user can still leave.
				case 1: //establishing connection
					cpAPIProgress.setVisibility(View.VISIBLE);
					btnConnectAPI.setVisibility(View.GONE);
					tvAPIError.setVisibility(View.GONE);
					tvAPIErrorTitle.setVisibility(View.GONE);

					cvConnectionTile.setVisibility(View.VISIBLE);
					cvExit.setVisibility(View.VISIBLE);

					customNetworkPanel.showDataPanel(false);
					customNetworkPanel.showSapaPanel(false);
					break;
				// Connected: only the connection controls are hidden here. The panels are revealed
				// by the visibility-change check after the switch.
				case 2: //connected
					cpAPIProgress.setVisibility(View.GONE);
					btnConnectAPI.setVisibility(View.GONE);
					tvAPIError.setVisibility(View.GONE);
					tvAPIErrorTitle.setVisibility(View.GONE);

					cvConnectionTile.setVisibility(View.GONE);
					cvExit.setVisibility(View.GONE);
					break;
			}
		}

		//the dashboard_panel is gone by default so check if we need to initially show it
		if (previousDisconnectCVVisibility != ((connectionState == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED) ? View.VISIBLE : View.GONE)) {
			toggleDashboardPanels((connectionState == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED) ? View.VISIBLE : View.GONE);
		}
		previousDisconnectCVVisibility = (connectionState == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED) ? View.VISIBLE : View.GONE;
	}

	/**
	 * Counts the ten test-result fields equal to 1, per the comment below. Example:
	 * batteryPresence 1 and wifiInterface 1, with all others 0, give 2, so the alerts card shows
	 * "2". A count of 0 hides the card. Values other than 1 are not counted. Both branches post
	 * their view changes to the UI thread because EventBus handlers can run off it.
	 */
	private void updateRunTimeResults(final GetTestReportResponse getTestReportResponse) {
		if (ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// A null badge view means the layout is not bound yet, so the report is
						// ignored.
						if (tvSystemAlertsCount != null) {
							//a result of 1 marks a failed test
							int errorCount = 0;

							if (getTestReportResponse.testresult.batteryPresence == 1) {
								errorCount++;
							}

							if (getTestReportResponse.testresult.batteryTempSensors == 1) {
								errorCount++;
							}

							if (getTestReportResponse.testresult.cellularModem == 1) {
								errorCount++;
							}

							if (getTestReportResponse.testresult.chargerFault == 1) {
								errorCount++;
							}

							if (getTestReportResponse.testresult.GNSSFeed == 1) {
								errorCount++;
							}

							if (getTestReportResponse.testresult.pcbTempSensors == 1) {
								errorCount++;
							}

							if (getTestReportResponse.testresult.radommeTempSensors == 1) {
								errorCount++;
							}

							if (getTestReportResponse.testresult.satelliteTemperature == 1) {
								errorCount++;
							}

							if (getTestReportResponse.testresult.satelliteModem == 1) {
								errorCount++;
							}

							if (getTestReportResponse.testresult.wifiInterface == 1) {
								errorCount++;
							}

							LogManager.getInstance().log(Log.VERBOSE, TAG, "Runtime Report error count: " + errorCount);

							if (errorCount == 0) {
								tvSystemAlertsCount.setVisibility(View.GONE);
								cvSystemAlerts.setVisibility(View.GONE);
							} else {
								cvSystemAlerts.setVisibility(View.VISIBLE);
								tvSystemAlertsCount.setText(String.valueOf(errorCount));
								tvSystemAlertsCount.setVisibility(View.VISIBLE);
							}
						}
					}
				});
			}
		} else {
			// When not connected, the badge and card are hidden instead of computing a count.
			LogManager.getInstance().log(Log.VERBOSE, TAG, "Not connected so clearing count");
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (tvSystemAlertsCount != null) {
							tvSystemAlertsCount.setVisibility(View.GONE);
							cvSystemAlerts.setVisibility(View.GONE);
						}
					}
				});
			}
		}
	}

	/**
	 * The restrictions panel being non-null serves as the check that the views are bound. On GONE,
	 * the alerts and SIM cards are hidden as well. On VISIBLE, those two are left alone, because
	 * updateRunTimeResults and updateSIMStatus decide whether they have anything to show.
	 */
	private void toggleDashboardPanels(int visibilityMode) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Toggling dash panels, vis mode: " + visibilityMode);
		if (customRestrictionsPanel != null) {
			customRestrictionsPanel.setVisibility(visibilityMode);
			customNetworkPanel.setVisibility(visibilityMode);
			cvDisconnect.setVisibility(visibilityMode);
			customDataUsagePanel.setVisibility(visibilityMode);
			cvDiagnostics.setVisibility(visibilityMode);
			tvDashboardTitleSystem.setVisibility(visibilityMode);

			if (visibilityMode == View.GONE) {
				cvSystemAlerts.setVisibility(visibilityMode);
				cvSIMPIN.setVisibility(visibilityMode);
			}
		}
	}

	/**
	 * Shows the error title and text. States 1 and 2 of updateAPIState hide them again.
	 */
	private void showWrongWifiConnectionError() {
		if (tvAPIError != null) {
			tvAPIError.setVisibility(View.VISIBLE);
			tvAPIErrorTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Chooses the toolbar title. With Wi‑Fi off, it is the no-Wi‑Fi string. On SDK O (API 26) or
	 * lower, it is the device's SSID. Above that, it is the API's Wi‑Fi SSID when connected,
	 * otherwise the app name. An empty result falls back to the app name. Example: API 28 while
	 * not connected gives the app name.
	 */
	private void updateTitle() {
		try {
			if (titleToolbar != null) {
				String title = "";

				if (WifiUtils.isEnabled(getContext())) {
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
						title = WifiUtils.getSSID(getContext());
						if (title == null) {
							title = "";
						}
					} else {

						if (ConnectionManager.isConnected()) {
							//above Android O, take the SSID from the API
							title = CioffiStatus.getWifiSettings().wifi.ssid;
						} else {
							//Above Android O, and not connected so do just app name
							title = getString(R.string.app_name);
						}
					}
				} else {
					title = getString(R.string.dashboard_title_no_wifi_connection);
				}

				// Covers a null SSID from WifiUtils, which is turned into "" above, and an empty
				// SSID from either source.
				if (title.equals("")) {
					title = getString(R.string.app_name);
				}

				titleToolbar.setTitle(title);
			}
		} catch (IllegalStateException e) {
			//fragment not attached, title is left unchanged
		}
	}

	/**
	 * Only acts while connected. Otherwise the card is hidden. present 1 shows the missing-SIM
	 * text, present 0 shows the verifying text, and any other present value is mapped by status.
	 * The more-arrow appears only for status 2 and 3, the two states whose tap opens a prompt. A
	 * status outside 0 to 4 leaves the card unchanged.
	 */
	private void updateSIMStatus(GetSIMStatusResponse getSIMStatusResponse) {
		LogManager.getInstance().log(Log.DEBUG, TAG, "Updating SIM Status: present: " + getSIMStatusResponse.sim.present + ". status: " + getSIMStatusResponse.sim.status);
		if (ConnectionManager.isConnected()) {
			if (cvSIMPIN != null) {
				switch (getSIMStatusResponse.sim.present.value) {
					case 1: //not present
						cvSIMPIN.setVisibility(View.VISIBLE);
						tvSIMPIN.setText(R.string.dashboard_item_sim_missing);
						ivMoreSIMPIN.setVisibility(View.GONE);
						break;
					case 0: //unknown
						cvSIMPIN.setVisibility(View.VISIBLE);
						tvSIMPIN.setText(R.string.simpin_status_verifying_sim_status);
						ivMoreSIMPIN.setVisibility(View.GONE);
						break;
					default: //present
						switch (getSIMStatusResponse.sim.status.value) {
							// Status 4 is the only present-SIM state that hides the card.
							case 4:
								//hide the card, it's all good!
								cvSIMPIN.setVisibility(View.GONE);
								ivMoreSIMPIN.setVisibility(View.GONE);
								break;
							case 0:
								cvSIMPIN.setVisibility(View.VISIBLE);
								tvSIMPIN.setText(R.string.simpin_status_unknown);
								ivMoreSIMPIN.setVisibility(View.GONE);
								break;
							case 2:
								cvSIMPIN.setVisibility(View.VISIBLE);
								tvSIMPIN.setText(R.string.simpin_status_pin_locked);
								ivMoreSIMPIN.setVisibility(View.VISIBLE);
								break;
							case 3:
								cvSIMPIN.setVisibility(View.VISIBLE);
								tvSIMPIN.setText(R.string.simpin_status_puk_locked);
								ivMoreSIMPIN.setVisibility(View.VISIBLE);
								break;
							case 1:
								cvSIMPIN.setVisibility(View.VISIBLE);
								tvSIMPIN.setText(R.string.simpin_status_unlocking);
								ivMoreSIMPIN.setVisibility(View.GONE);
								break;
						}
						break;
				}
			}
		} else {
			LogManager.getInstance().log(Log.DEBUG, TAG, "Not connected so hiding sim pin card");
			if (cvSIMPIN != null) {
				cvSIMPIN.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Spinner shown while the API connection is being established. Its null check in
	 * updateAPIState stands for "views are bound".
	 */
	private CircularProgressView cpAPIProgress;

	/**
	 * Dialogs are kept in fields so a second tap can see one is already showing, and so
	 * onUnlockSIMResponseEvent can dismiss the SIM prompts when the reply arrives.
	 */
	private AlertDialog alertDisconnect, alertSIMPINPrompt, alertSIMPUKPrompt;

	/**
	 * Builds a non-cancelable dialog from a custom layout, so only its two buttons can close it.
	 * The card is revealed when the dialog shows and unrevealed before it is dismissed. The window
	 * background is made transparent so only the card is visible.
	 */
	private void showDisconnectPrompt() {
		if (alertDisconnect != null && alertDisconnect.isShowing()) {
			LogManager.getInstance().log(Log.VERBOSE, TAG, "Disconnect prompt already showing, ignoring request");
			return;
		}

		Context context = getContext();
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			//custom layout
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// The root is null because the dialog supplies the parent when the view is set on it.
			View customView = inflater.inflate(R.layout.dialog_dashboard_disconnect, null);
			builder.setView(customView);

			builder.setCancelable(false);

			final CardView revealView = customView.findViewById(R.id.revealView);

			Button btnOK = customView.findViewById(R.id.btnOK);
			Button btnCancel = customView.findViewById(R.id.btnCancel);

			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Dismissal happens in the end action so the unreveal animation finishes
					// before the dialog disappears. The disconnect steps run after it.
					Revealator.unreveal(revealView).withEndAction(new Runnable() {
						@Override
						public void run() {
							alertDisconnect.dismiss();

							//reset notification status
							SmartSwitchingUtils.lastNetworkRegAlertType = -1;
							// The last alert types are reset to -1 before stopping, following the
							// notification-status comment above.
							SmartSwitchingUtils.lastAlertType = -1;

							//disconnect
							Intent intent = new Intent();
							intent.setAction("notification_action_stop");
							getContext().sendBroadcast(intent);
							ConnectionManager.stopClient();
						}
					}).start();
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Revealator.unreveal(revealView).withEndAction(new Runnable() {
						@Override
						public void run() {
							alertDisconnect.dismiss();
						}
					}).start();
				}
			});

			// create is used instead of builder.show so the show listener and window background
			// can be set before the dialog first appears.
			alertDisconnect = builder.create();
			alertDisconnect.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					Revealator.reveal(revealView).start();
				}
			});
			if (alertDisconnect.getWindow() != null) {
				alertDisconnect.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			}
			alertDisconnect.show();
		}
	}

	/**
	 * Starts at GONE to match the panels' default hidden state. updateAPIState compares against it
	 * to decide whether toggleDashboardPanels needs to run.
	 */
	private int previousDisconnectCVVisibility = View.GONE;

	/**
	 * Returns without doing anything when the fragment is detached or the prompt is already up. OK
	 * validates the PIN, sends UnlockSIMRequest and swaps the input for a spinner. The dialog then
	 * stays open until onUnlockSIMResponseEvent dismisses it, or until Cancel unreveals and
	 * dismisses it.
	 */
	private void showSIMPINPrompt() {
		if (getContext() == null) {
			return;
		}

		if (alertSIMPINPrompt != null && alertSIMPINPrompt.isShowing()) {
			LogManager.getInstance().log(Log.VERBOSE, TAG, "SIM PIN is already showing, ignoring request");
			return;
		}

		LogManager.getInstance().log(Log.DEBUG, TAG, "showSIMPINPrompt");
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		//custom layout
		LayoutInflater inflater = LayoutInflater.from(getContext());
		final View customView = inflater.inflate(R.layout.dialog_dashboard_simpin, null);
		builder.setView(customView);

		final CircularProgressView simpinProgressBar = customView.findViewById(R.id.simpinProgressBar);
		tiSIMPIN = customView.findViewById(R.id.tiSIMPIN);
		final Button btnCancel = customView.findViewById(R.id.btnCancel);
		btnOKSIMPIN = customView.findViewById(R.id.btnOK);
		final CardView revealView = customView.findViewById(R.id.revealView);

		builder.setCancelable(false);

		tiSIMPIN.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Any edit clears the error, so a stale minimum-length message disappears as soon
				// as the user types.
				tiSIMPIN.setError(null);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Revealator.unreveal(revealView).withEndAction(new Runnable() {
					@Override
					public void run() {
						alertSIMPINPrompt.dismiss();
					}
				}).start();
			}
		});

		btnOKSIMPIN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Example: "123" fails with the invalid-PIN error, while "1234" passes. Only a
				// minimum length of 4 is checked.
				if (validateSIMPIN(tiSIMPIN)) {

					UnlockSIMRequest.sim sim = new UnlockSIMRequest.sim();
					sim.pin = tiSIMPIN.getEditText().getText().toString();
					// A PIN unlock sends the typed PIN with an empty PUK. The PUK flow below fills
					// both.
					sim.puk = "";

					APIManager.request(new UnlockSIMRequest(
							new APIRequest.header(API.UNLOCKSIM_REQUEST, 1),
							sim));

					// Hiding the input and OK button stops a second request while waiting. Cancel
					// stays available.
					simpinProgressBar.setVisibility(View.VISIBLE);
					tiSIMPIN.setVisibility(View.GONE);
					btnOKSIMPIN.setVisibility(View.GONE);
				}
			}

			/**
			 * Returns whether the PIN meets the minimum length, showing an error otherwise.
			 */
			private boolean validateSIMPIN(TextInputLayout sim) {
				// Returns false without showing an error when the layout or its EditText is
				// missing.
				boolean ok = false;

				if (sim != null && sim.getEditText() != null) {

					String tiSIM = sim.getEditText().getText().toString();

					ok = true;

					if (tiSIM.length() < 4) {
						ok = false;
						sim.setError(getText(R.string.simpinsettings_error_invalid_sim_pin));
					}
				}

				return ok;
			}
		});

		alertSIMPINPrompt = builder.create();
		alertSIMPINPrompt.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				try {
					// A reveal failure is only logged, so the listener returns normally.
					Revealator.reveal(revealView).start();
				} catch (Exception e) {
					LogManager.getInstance().log(Log.WARN, TAG, "Reealator error", e);
				}
			}
		});
		if (alertSIMPINPrompt.getWindow() != null) {
			alertSIMPINPrompt.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}
		alertSIMPINPrompt.show();
	}

	/**
	 * Same structure as the PIN prompt, with two fields. The PUK and new PIN are sent together in
	 * one UnlockSIMRequest, and the dialog waits for onUnlockSIMResponseEvent.
	 */
	private void showSIMPUKPrompt() {
		if (getContext() == null) {
			LogManager.getInstance().log(Log.VERBOSE, TAG, "Context is null, skipping");
			return;
		}

		if (alertSIMPUKPrompt != null && alertSIMPUKPrompt.isShowing()) {
			LogManager.getInstance().log(Log.VERBOSE, TAG, "SIM PUK is already showing, ignoring request");
			return;
		}

		LogManager.getInstance().log(Log.DEBUG, TAG, "showSIMPUKPrompt");
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		//custom layout
		LayoutInflater inflater = LayoutInflater.from(getContext());
		final View customView = inflater.inflate(R.layout.dialog_dashboard_simpuk, null);
		builder.setView(customView);

		final CircularProgressView simpukProgressBar = customView.findViewById(R.id.simpukProgressBar);
		tiSIMPUK = customView.findViewById(R.id.tiSIMPUK);
		tiNewSIMPIN = customView.findViewById(R.id.tiNewSIMPIN);
		final Button btnCancel = customView.findViewById(R.id.btnCancel);
		btnOKSIMPUK = customView.findViewById(R.id.btnOK);
		final CardView revealView = customView.findViewById(R.id.revealView);

		builder.setCancelable(false);

		// Each field clears only its own error when edited, so a remaining error on the other
		// field stays visible.
		tiNewSIMPIN.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				tiNewSIMPIN.setError(null);
			}
		});

		tiSIMPUK.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				tiSIMPUK.setError(null);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Revealator.unreveal(revealView).withEndAction(new Runnable() {
					@Override
					public void run() {
						alertSIMPUKPrompt.dismiss();
					}
				}).start();
			}
		});

		btnOKSIMPUK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both length checks always run, so both errors can show at once. Example: PUK
				// "12345678" with PIN "12" marks only the PIN, while PUK "12" with PIN "1" marks
				// both.
				if (validatePUKAndPIN(tiSIMPUK, tiNewSIMPIN)) {

					UnlockSIMRequest.sim sim = new UnlockSIMRequest.sim();
					sim.puk = tiSIMPUK.getEditText().getText().toString();
					sim.pin = tiNewSIMPIN.getEditText().getText().toString();

					APIManager.request(new UnlockSIMRequest(
							new APIRequest.header(API.UNLOCKSIM_REQUEST, 1),
							sim));

					// Both inputs and OK are hidden while the request is outstanding. Cancel
					// remains.
					simpukProgressBar.setVisibility(View.VISIBLE);
					tiSIMPUK.setVisibility(View.GONE);
					tiNewSIMPIN.setVisibility(View.GONE);
					btnOKSIMPUK.setVisibility(View.GONE);
				}
			}

			/**
			 * Returns whether both the PUK and the new PIN meet the minimum length,
			 * showing an error on each field that does not.
			 */
			private boolean validatePUKAndPIN(TextInputLayout tiPUK, TextInputLayout tiPIN) {
				// Returns false with no error shown if either layout or EditText is missing.
				boolean ok = false;

				if (tiPUK != null && tiPIN != null && tiPUK.getEditText() != null && tiPIN.getEditText() != null) {

					String pukText = tiPUK.getEditText().getText().toString();
					String newPinText = tiPIN.getEditText().getText().toString();

					ok = true;

					if (pukText.length() < 4) {
						ok = false;
						tiPUK.setError(getText(R.string.simpinsettings_error_invalid_sim_puk));
					}

					if (newPinText.length() < 4) {
						ok = false;
						tiPIN.setError(getText(R.string.simpinsettings_error_invalid_sim_pin));
					}
				}

				return ok;
			}
		});

		alertSIMPUKPrompt = builder.create();
		alertSIMPUKPrompt.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				try {
					Revealator.reveal(revealView).start();
				} catch (Exception e) {
					LogManager.getInstance().log(Log.WARN, TAG, "Reealator error", e);
				}
			}
		});

		if (alertSIMPUKPrompt.getWindow() != null) {
			alertSIMPUKPrompt.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}
		alertSIMPUKPrompt.show();
	}

	// ----------------
	// Eventing
	// ----------------

	@Subscribe
	public void onWifiStateChangedEvent(final WifiStateChangedEvent event) {
		// Uses the event's enabled flag for the Enable Wifi cards instead of querying WifiUtils,
		// then reruns updateAPIState, which itself reads Wi‑Fi state to pick tile and exit-card
		// visibility.
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received WifiStateChangedEvent Event: enabled: " + event.enabled);
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					updateAPIState(ConnectionManager.getConnectionState());
					updateEnableWifiButton(event.enabled);
				}
			});
		}
	}

	@Subscribe
	public void onWifiConnectionStateChangedEvent(final WifiConnectionStateChangedEvent event) {
		// Only a new Wi‑Fi connection triggers a refresh here. A disconnect event does nothing in
		// this handler.
		if (event.connected) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						updateAPIState(ConnectionManager.getConnectionState());
					}
				});
			}
		}
	}

	/**
	 * A connected event triggers a full refresh from the cache, including panels and badges. Any
	 * other state only updates the connection views, reading the state again from
	 * ConnectionManager rather than from the event.
	 */
	@Subscribe
	public void onAPIConnectionStateEvent(final APIConnectionStateEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received APIConnectionStateEvent Event: " + event.connectionState);
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (event.connectionState == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED) {
						updateDashboardStatus();
					} else {
						updateAPIState(ConnectionManager.getConnectionState());
					}
				}
			});
		}
	}

	/**
	 * Only errors that APITextHelper classes as connection errors are shown, and only as the
	 * wrong-Wi‑Fi error text. All other error codes are just logged.
	 */
	@Subscribe
	public void onAPIErrorEvent(final APIErrorEvent event) {
		LogManager.getInstance().log(Log.INFO, TAG, "Received Error Event: " + event.errorCode);

		if (APITextHelper.isAPIConnectionError(event.errorCode)) {
			if (tvAPIError != null) {
				Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showWrongWifiConnectionError();
						}
					});
				}
			}
		}
	}

	/**
	 * Handles the reply to a restriction unlock. Result 3 aborts everything pending. Otherwise,
	 * the first rejected section is reported in the open dialog, the cached and shown restrictions
	 * are refreshed, and any data toggle or data-service change that was waiting on the unlock is
	 * carried out.
	 */
	@Subscribe
	public void onUnlockRestrictionResponseEvent(final UnlockRestrictionResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received UnlockRestrictionResponseEvent: " + event.unlockRestrictionResponse.toString());

		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {

					//3 is a general failure
					if (event.unlockRestrictionResponse.header.result == 3) {
						//close the dialog, clear the pending flags and show the error
						customRestrictionsPanel.dismissRestrictionDialog();
						toggleDataAfterRestrictionUnlocked = false;
						Restriction.awaitingCellularDataServiceUnlockResponse = false;
						Restriction.awaitingSatelliteDataServiceUnlockResponse = -1;

						if (getContext() != null) {
							AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.api_error_general_failure));
						}
					} else {

						//if dialog showing, check which password was rejected (result 4)
						if (customRestrictionsPanel.isRestrictionDialogShowing()) {

							// Checked in the order call, sms, data, admin, and only the first
							// section with result 4 is reported. Example: call 4 and admin 4 shows
							// one invalid-password message and clears only the saved call
							// password.
							if (event.unlockRestrictionResponse.call != null && event.unlockRestrictionResponse.call.result == 4) {

								//show invalid password
								customRestrictionsPanel.getRestrictions().showRestrictionDialogPasswordInvalid(getString(R.string.restrictions_error_invalid_password));
								//clear saved password for the type that failed
								customRestrictionsPanel.getRestrictions().clearSavedPassword("Dashboard", getContext(), new String[]{ClearRestrictionType.call});

							} else if (event.unlockRestrictionResponse.sms != null && event.unlockRestrictionResponse.sms.result == 4) {

								//show invalid password
								customRestrictionsPanel.getRestrictions().showRestrictionDialogPasswordInvalid(getString(R.string.restrictions_error_invalid_password));
								//clear saved password for the type that failed
								customRestrictionsPanel.getRestrictions().clearSavedPassword("Dashboard", getContext(), new String[]{ClearRestrictionType.sms});
								//message list has to be obtained again
								Messaging.obtainedMessageList = false;

							} else if (event.unlockRestrictionResponse.data != null && event.unlockRestrictionResponse.data.result == 4) {

								//show invalid password
								customRestrictionsPanel.getRestrictions().showRestrictionDialogPasswordInvalid(getString(R.string.restrictions_error_invalid_password));
								//clear saved password for the type that failed
								customRestrictionsPanel.getRestrictions().clearSavedPassword("Dashboard", getContext(), new String[]{ClearRestrictionType.data});

							} else if (event.unlockRestrictionResponse.admin != null && event.unlockRestrictionResponse.admin.result == 4) {

								//show invalid password
								customRestrictionsPanel.getRestrictions().showRestrictionDialogPasswordInvalid(getString(R.string.restrictions_error_invalid_password));
								//clear saved password for the type that failed
								customRestrictionsPanel.getRestrictions().clearSavedPassword("Dashboard", getContext(), new String[]{ClearRestrictionType.admin});

							} else {
								//dismiss, we're successful
								customRestrictionsPanel.getRestrictions().dismissRestrictionDialog("Settings");
							}
						}

						// The cache is updated before the panel refresh, which reads the
						// restrictions back from CioffiStatus. This runs whether or not the dialog
						// was showing.
						CioffiStatus.updateRestrictions(getContext(), event.unlockRestrictionResponse);

						if (customRestrictionsPanel != null) {
							customRestrictionsPanel.updateRestrictions(
									getContext(),
									CioffiStatus.getAccessRestrictionsResponse());
						}

						//toggle data if it was waiting for the data restriction to be unlocked
						if (customRestrictionsPanel != null && customRestrictionsPanel.getRestrictions() != null &&
								customRestrictionsPanel.getRestrictions().hasDataAccess() && toggleDataAfterRestrictionUnlocked) {

							// Cleared before showing the prompt so a second unlock response does
							// not open it again.
							toggleDataAfterRestrictionUnlocked = false;

							if (customNetworkPanel != null) {
								customNetworkPanel.showBroadbandDataPrompt(getContext());
							}
						}

						//-1 means no satellite data service change is pending
						LogManager.getInstance().log(Log.DEBUG, TAG, "waiting sat data service unlock: " + Restriction.awaitingSatelliteDataServiceUnlockResponse);
						LogManager.getInstance().log(Log.DEBUG, TAG, "waiting cel data service unlock: " + Restriction.awaitingCellularDataServiceUnlockResponse);

						// Pending data-service changes are applied only while the dashboard tab is
						// current, so an unlock started from another tab does not change them
						// here.
						if (CioffiTabBar.currentTab == CioffiTabBar.TABBAR_DASHBOARD_POSITION) {
							//Transaction from dashboard, apply the data service mode that was waiting for the unlock
							if (Restriction.awaitingSatelliteDataServiceUnlockResponse != -1) {

								//only when the admin password was accepted
								if (event.unlockRestrictionResponse.admin != null && event.unlockRestrictionResponse.admin.result == 0) {
									GetDataServiceResponse.satellite satellite = new GetDataServiceResponse.satellite();
									satellite.dataservice = Restriction.awaitingSatelliteDataServiceUnlockResponse;
									//reset flag
									Restriction.awaitingSatelliteDataServiceUnlockResponse = -1;

									APIManager.request(new SetDataServiceRequest(
											new APIRequest.header(API.SETDATASERVICE_REQUEST, 1),
											satellite,
											null));
								}
							} else if (/* prevents ordinary admin password changes flow from receiving this callback */ Restriction.awaitingCellularDataServiceUnlockResponse && event.unlockRestrictionResponse.admin != null && event.unlockRestrictionResponse.admin.result == 0) {
								Restriction.awaitingCellularDataServiceUnlockResponse = false;

								GetDataServiceResponse.cellular cellular = new GetDataServiceResponse.cellular();

								//get opposite of current cellular dataservice setting
								if (CioffiStatus.getDataServiceModes().cellular.dataservice == 0) {
									cellular.dataservice = 1;
								} else {
									cellular.dataservice = 0;
								}

								APIManager.request(new SetDataServiceRequest(
										new APIRequest.header(API.SETDATASERVICE_REQUEST, 1),
										null,
										cellular));
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Caches the mode, shows it on the panel and closes the selection dialog, which can still be
	 * open from a set request.
	 */
	@Subscribe
	public void onGetNetworkSelectionModeResponseEvent(final GetNetworkSelectionModeResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received GetNetworkSelectionModeResponseEvent: " + event.getNetworkSelectionModeResponse.toString());

		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					CioffiStatus.setNetworkSelectionMode(event.getNetworkSelectionModeResponse);
					if (customNetworkPanel != null) {
						customNetworkPanel.updateNetworkSelectionMode(event.getNetworkSelectionModeResponse);
						customNetworkPanel.dismissNetworkSelectionModeDialog();
					}
				}
			});
		}
	}

	@Subscribe
	public void onSetNetworkSelectionModeResponseEvent(final SetNetworkSelectionModeResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received SetNetworkSelectionModeResponseEvent: " + event.getNetworkSelectionModeResponse.toString());
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// A failed set shows the API's error text and leaves the cached mode
					// unchanged. The dialog is dismissed in both cases.
					if (event.getNetworkSelectionModeResponse.header.result != APIResult.SUCCESS) {
						AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), APITextHelper.getAPIErrorDescription(getContext(), event.getNetworkSelectionModeResponse.header.result));
					} else {
						CioffiStatus.setNetworkSelectionMode(event.getNetworkSelectionModeResponse);
					}

					if (customNetworkPanel != null) {
						customNetworkPanel.dismissNetworkSelectionModeDialog();
					}
				}
			});
		}
	}

	@Subscribe
	public void onGetAccessRestrictionsResponseEvent(final GetAccessRestrictionsResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received GetAccessRestrictionsResponseEvent: " + event.getAccessRestrictionsResponse.toString());

		// Cached on the posting thread before the UI post, so the cache is updated even when the
		// activity is gone.
		CioffiStatus.setAccessRestrictionsResponse(getContext(), event.getAccessRestrictionsResponse);

		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (customRestrictionsPanel != null) {
						customRestrictionsPanel.updateRestrictions(getContext(), event.getAccessRestrictionsResponse);
					}
				}
			});
		}
	}

	@Subscribe
	public void onGetNetworkRegistrationResponseEvent(final GetNetworkRegistrationResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received GetNetworkRegistrationResponseEvent: " + event.getNetworkRegistrationStatusResponse.toString());
		// The setter takes a context, so the cache is updated only while attached. The panel is
		// still updated from the event if the activity exists.
		if (getContext() != null) {
			CioffiStatus.setNetworkRegistrationStatus(getContext(), event.getNetworkRegistrationStatusResponse);
		}

		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (customNetworkPanel != null) {
						customNetworkPanel.updateNetworkRegistrationStatus(event.getNetworkRegistrationStatusResponse);
					}
				}
			});
		}
	}

	@Subscribe
	public void onGetNetworkServiceProviderResponseEvent(final GetNetworkServiceProviderResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received onGetNetworkServiceProviderResponseEvent: " + event.getNetworkServiceProviderResponse.toString());
		// The panel's description reads from the cache, so the provider is stored first and the
		// refresh takes no argument.
		CioffiStatus.setNetworkServiceProvider(event.getNetworkServiceProviderResponse);

		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (customNetworkPanel != null) {
						customNetworkPanel.updateRegistrationDescription();
					}
				}
			});
		}
	}

	@Subscribe
	public void onSetSatelliteServiceModeResponseEvent(final SetSatelliteServiceModeResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received onSetSatelliteServiceModeResponseEvent: " + event.setSatelliteServiceModeResponse.toString());

		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (customNetworkPanel != null) {
						// The prompt is closed before the result is checked. Success changes only
						// the panel view and does not write CioffiStatus. Result 6 gets the busy
						// message, and other failures get the API's error text.
						customNetworkPanel.dismissSatelliteServicePrompt();
					}

					if (event.setSatelliteServiceModeResponse.header.result == APIResult.SUCCESS) {
						if (customNetworkPanel != null) {
							customNetworkPanel.updateSatelliteServiceModeUIOnly(event.setSatelliteServiceModeResponse);
						}
					} else if (event.setSatelliteServiceModeResponse.header.result == 6) {
						AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.error_api_busy));
					} else {
						AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), APITextHelper.getAPIErrorDescription(getContext(), event.setSatelliteServiceModeResponse.header.result));
					}
				}
			});
		}
	}

	@Subscribe
	public void onGetSatelliteServiceModeResponseEvent(final GetSatelliteServiceModeResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received onGetSatelliteServiceModeResponseEvent: " + event.getSatelliteServiceModeResponse.toString());

		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (customNetworkPanel != null) {
						customNetworkPanel.dismissSatelliteServicePrompt();
					}

					// Unlike the set handler, a successful get is cached before the panel is
					// updated.
					if (event.getSatelliteServiceModeResponse.header.result == APIResult.SUCCESS) {
						CioffiStatus.setSatelliteServiceMode(event.getSatelliteServiceModeResponse);
						if (customNetworkPanel != null) {
							customNetworkPanel.updateSatelliteServiceMode(event.getSatelliteServiceModeResponse);
						}
					} else if (event.getSatelliteServiceModeResponse.header.result == 6) {
						AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.error_api_busy));
					} else {
						AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), APITextHelper.getAPIErrorDescription(getContext(), event.getSatelliteServiceModeResponse.header.result));
					}
				}
			});
		}
	}

	@Subscribe
	public void onSetBroadbandDataStateResponseEvent(final SetBroadbandDataStateResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received SetBroadbandDataStateResponseEvent: " + event.setBroadbandDataStateResponse.toString());

		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// The toggle dialog closes first. Results 3, 4 and 5 reset the panel's data
					// state to -1 and show a matching message. Result 6 shows the busy message and
					// leaves the state alone. Any other result, success included, changes nothing
					// further here.
					if (customNetworkPanel != null) {
						customNetworkPanel.dismissDataToggleDialog();
					}

					if (event.setBroadbandDataStateResponse.header.result == 3) {
						customNetworkPanel.setDataPanelState(-1);
						AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.api_error_general_failure));
					} else if (event.setBroadbandDataStateResponse.header.result == 4) {
						customNetworkPanel.setDataPanelState(-1);
						AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.api_error_access_restricted));
					} else if (event.setBroadbandDataStateResponse.header.result == 5) {
						customNetworkPanel.setDataPanelState(-1);
						AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.api_error_already_in_requested_mode));
					} else if (event.setBroadbandDataStateResponse.header.result == 6) {
						AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.error_api_busy));
					}
				}
			});
		}
	}

	@Subscribe
	public void onGetDataStateResponseEvent(final GetBroadbandDataStateResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received GetBroadbandDataStateResponseEvent: " + event.getBroadbandDataStateResponse.toString());

		//4 means access is restricted
		if (event.getBroadbandDataStateResponse.header.result == 4) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						customNetworkPanel.setDataPanelState(0);
						AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.api_error_access_restricted));
					}
				});
			}
		} else {
			CioffiStatus.setSatelliteDataState(event.getBroadbandDataStateResponse);

			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (customNetworkPanel != null) {
							customNetworkPanel.updateSatelliteDataStatusCurrentValues(getContext());
						}
					}
				});
			}
		}
	}

	@Subscribe
	public void onWifiSSIDObtainedEvent(final WifiSSIDObtainedEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "received WifiSSIDObtainedEvent: " + event.ssid);

		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// The SSID in the event is only logged. updateTitle works out the title again
					// from WifiUtils or the cache.
					updateTitle();
				}
			});
		}
	}

	@Subscribe
	public void onGetManualSAPAStateResponseEvent(final GetManualSAPAStateResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received GetManualSAPAStateResponseEvent: " + event.getManualSAPAStateResponse.toString());

		// A failed SAPA read sets the panel's SAPA state to -1 and shows the API error text
		// without caching. Success is cached and then shown.
		if (event.getManualSAPAStateResponse.header.result != APIResult.SUCCESS) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (customNetworkPanel != null) {
							customNetworkPanel.setSapaPanelState(-1);
						}
						AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), APITextHelper.getAPIErrorDescription(getContext(), event.getManualSAPAStateResponse.header.result));
					}
				});
			}
		} else {
			CioffiStatus.setManualSAPAState(event.getManualSAPAStateResponse);

			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (customNetworkPanel != null) {
							customNetworkPanel.updateManualSAPAState(event.getManualSAPAStateResponse);
						}
					}
				});
			}
		}
	}

	@Subscribe
	public void onGetDataUsageResponseEvent(final GetDataUsageResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received onGetDataUsageResponseEvent: " + event.getDataUsageResponse.toString());
		// Cached before the UI post, so updateDashboardStatus can redraw usage later from
		// CioffiStatus.
		CioffiStatus.setDataUsage(event.getDataUsageResponse);

		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (customDataUsagePanel != null) {
						customDataUsagePanel.updateDataUsage(getContext(), event.getDataUsageResponse);
					}
				}
			});
		}
	}

	@Subscribe
	public void onGetCellularDataStateResponseEvent(final GetCellularDataStateResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received onGetCellularDataStateResponseEvent: " + event.getCellularDataStateResponse.toString());

		// Responses that arrive while not connected are dropped, so they neither overwrite the
		// cache nor touch the panel.
		if (ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED) {
			CioffiStatus.setCellularDataState(event.getCellularDataStateResponse);

			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						customNetworkPanel.updateRegistrationDescription();
					}
				});
			}
		}
	}

	@Subscribe
	public void onGetRuntimeResultsResponseEvent(final GetRuntimeResultsResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received onGetRuntimeResultsResponseEvent: " + event.getTestReportResponse.toString());

		// No thread post here: updateRunTimeResults checks the connection and posts to the UI
		// thread itself. The report is not cached by this handler.
		updateRunTimeResults(event.getTestReportResponse);
	}

	@Subscribe
	public void onGetSIMStatusResponseEvent(final GetSIMStatusResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received onGetSIMStatusResponseEvent: " + event.getSIMStatusResponse.toString());

		// Ignored while not connected. Otherwise it is cached, and then both this fragment's SIM
		// card and the panel's SIM view are redrawn from the cache.
		if (ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED) {
			CioffiStatus.setSIMStatus(event.getSIMStatusResponse);

			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						updateSIMStatus(CioffiStatus.getSIMStatus());
						customNetworkPanel.updateSIMStatus();
					}
				});
			}
		}
	}

	@Subscribe
	public void onUnlockSIMResponseEvent(final UnlockSIMResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received onUnlockSIMResponseEvent: " + event.unlockSIMResponse.toString());
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {

					// A failed unlock shows the API's error text. In both cases any open PIN or
					// PUK prompt is then dismissed, ending the spinner state set when the request
					// was sent.
					if (event.unlockSIMResponse.header.result != APIResult.SUCCESS) {
						AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), APITextHelper.getAPIErrorDescription(getContext(), event.unlockSIMResponse.header.result));
					}

					if (alertSIMPINPrompt != null && alertSIMPINPrompt.isShowing()) {
						alertSIMPINPrompt.dismiss();
					}

					if (alertSIMPUKPrompt != null && alertSIMPUKPrompt.isShowing()) {
						alertSIMPUKPrompt.dismiss();
					}
				}
			});
		}
	}

	@Subscribe
	public void onGetDataServiceResponseEvent(final GetDataServiceResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received onGetDataServiceResponseEvent: " + event.getDataServiceResponse.toString());
		// Cached first, then both panels get the same satellite and cellular values so their
		// options match.
		CioffiStatus.setDataServiceMode(event.getDataServiceResponse);

		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					customRestrictionsPanel.setDataServiceModes(event.getDataServiceResponse.satellite.dataservice, event.getDataServiceResponse.cellular.dataservice);
					customNetworkPanel.updateAvailableDataOptionsByServiceMode(event.getDataServiceResponse.satellite.dataservice, event.getDataServiceResponse.cellular.dataservice);
				}
			});
		}
	}

	@Subscribe
	public void onSetDataServiceResponseEvent(final SetDataServiceResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received onSetDataServiceResponseEvent: " + event.setDataServiceResponse.toString());
		// Only failures produce output, as an error dialog. A successful set is not acted on here.
		if (event.setDataServiceResponse != null && event.setDataServiceResponse.header.result != APIResult.SUCCESS) {
			AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), APITextHelper.getAPIErrorDescription(getContext(), event.setDataServiceResponse.header.result));
		}
	}

	@Subscribe
	public void onGetCellularNetworkSelectionModeResponse(final GetCellularNetworkSelectionModeResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received onGetCellularNetworkSelectionModeResponse: " + event.getCellularNetworkSelectionModeResponse.toString());

		// Result 6 keeps the selection dialog in a searching state. Any other failure shows a
		// general-failure message. Success fills the dialog from the response.
		if (event.getCellularNetworkSelectionModeResponse.header.result != APIResult.SUCCESS) {

			//6 means the API is busy
			if (event.getCellularNetworkSelectionModeResponse.header.result != 6) {
				AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.api_error_general_failure));
			} else {
				Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (customNetworkPanel != null) {
								//alert update UI button to indicate still searching
								customNetworkPanel.updateCellularNetworkSelectionDialogSearching();
							}
						}
					});
				}
			}
		} else {
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (customNetworkPanel != null) {
							customNetworkPanel.updateCellularNetworkSelectionDialog(event.getCellularNetworkSelectionModeResponse);
						}
					}
				});
			}
		}
	}

	@Subscribe
	public void onGetSignalStrengthResponseEvent(final GetSignalStrengthResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received onGetSignalStrengthResponseEvent: " + event.getSignalStrengthResponse.toString());

		Activity activity = getActivity();
		// Signal strength only feeds the panel's SAPA RSSI display and is not cached.
		if (activity != null && customNetworkPanel != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					customNetworkPanel.updateSAPARSSI(event.getSignalStrengthResponse);
				}
			});
		}
	}

	@Subscribe
	public void onSetCellularNetworkSelectionModeResponse(final SetCellularNetworkSelectionModeResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received onSetCellularNetworkSelectionModeResponse: " + event.setCellularNetworkSelectionModeResponse.toString());

		// A failure shows the API's error text in its own post. The cellular network dialog is
		// closed in every case by the second post.
		if (event.setCellularNetworkSelectionModeResponse.header.result != APIResult.SUCCESS) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title),
								APITextHelper.getAPIErrorDescription(getContext(), event.setCellularNetworkSelectionModeResponse.header.result));
					}
				});
			}
		}

		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (customNetworkPanel != null) {
						customNetworkPanel.dismissCellularNetworkDialog();
					}
				}
			});
		}
	}

	@Subscribe
	public void onRestrictionSettingChangedEvent(final RestrictionSettingChangedEvent event) {
		// Handled the same way as GetRestrictionSettingsResponseEvent below: only the restrictions
		// panel's visibility is updated, and nothing is cached.
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received RestrictionSettingChangedEvent: " + event.getRestrictionSettingsResponse.toString());

		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (customRestrictionsPanel != null) {
						customRestrictionsPanel.updateRestrictionVisibility(event.getRestrictionSettingsResponse);
					}
				}
			});
		}
	}

	@Subscribe
	public void onGetRestrictionSettingsResponseEvent(final GetRestrictionSettingsResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received GetRestrictionSettingsResponseEvent: " + event.getRestrictionSettingsResponse.toString());

		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (customRestrictionsPanel != null) {
						customRestrictionsPanel.updateRestrictionVisibility(event.getRestrictionSettingsResponse);
					}
				}
			});
		}
	}

	@Subscribe
	public void onResetModemResponseEvent(final ResetModemResponseEvent event) {
		// Only logged. No view changes on a modem reset response.
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received ResetModemResponseEvent: " + event.resetModemResponse.toString());
	}

	/**
	 * The notification and the direct response below take the same path: they are cached only
	 * while connected, and then the registration description is rebuilt from the cache.
	 */
	@Subscribe
	public void onGetGNSSInfoResponseNotificationEvent(final GetGNSSInfoResponseNotificationEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received GetGNSSInfoResponseNotificationEvent: " +
				event.getGNSSInfoResponse.toString());

		if (ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED) {
			CioffiStatus.setGNSSInfo(event.getGNSSInfoResponse);

			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						customNetworkPanel.updateRegistrationDescription();
					}
				});
			}
		}
	}

	@Subscribe
	public void onGetGNSSInfoResponseEvent(final GetGNSSInfoResponseEvent event) {
		LogManager.getInstance().log(Log.VERBOSE, TAG, "Received GetGNSSInfoResponseEvent: " +
				event.getGNSSInfoResponse.toString());

		if (ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED) {
			CioffiStatus.setGNSSInfo(event.getGNSSInfoResponse);

			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						customNetworkPanel.updateRegistrationDescription();
					}
				});
			}
		}
	}

	/**
	 * Passes the window-focus flag to the network panel.
	 */
	@Subscribe
	public void onFocusChangedEvent(final FocusChangedEvent event) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (customNetworkPanel != null) {
						customNetworkPanel.focusChanged(event.hasFocus);
					}
				}
			});
		}
	}

	/**
	 * The ScrollView lives in the host activity's layout and is looked up by id. The event's
	 * direction goes straight to fullScroll.
	 */
	@Subscribe
	public void onDashboardScrollEvent(final DashboardScrollEvent event) {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					((ScrollView) activity.findViewById(R.id.svDashboard)).fullScroll(event.direction);
				}
			});
		}
	}
}
