/*
 * Translates between the modem's JSON protocol and the app's event bus. Incoming messages are
 * parsed with org.json only to read the numeric header type and result. The whole string is then
 * decoded by one shared Moshi instance into the response class for that type, wrapped in a
 * matching event and posted on the default EventBus; a failed result may become an APIErrorEvent,
 * and parse failures are logged. For outgoing traffic, request serialises an APIRequest, frames it
 * with a length, flags and CRC header through generateTCPMessage, and passes it to
 * ConnectionManager.send. validateMessageCRC rebuilds the checksum input the same way
 * generateTCPMessage does, so the two must change together.
 */
package beam.cioffiapilib.api;

import beam.cioffiapilib.connection.ConnectionManager;
import beam.cioffiapilib.events.APIErrorEvent;
import beam.cioffiapilib.events.AdminPasswordChangedNotificationEvent;
import beam.cioffiapilib.events.AlertNotificationEvent;
import beam.cioffiapilib.events.ClearMissedCallCountResponseEvent;
import beam.cioffiapilib.events.DeleteAllCallLogsResponseEvent;
import beam.cioffiapilib.events.DeleteCallLogsResponseEvent;
import beam.cioffiapilib.events.DeleteMessageByNumberNotificationEvent;
import beam.cioffiapilib.events.DeleteMessageResponseEvent;
import beam.cioffiapilib.events.GNSSRegisterForUpdatesResponseEvent;
import beam.cioffiapilib.events.GetAccessRestrictionsResponseEvent;
import beam.cioffiapilib.events.GetAudibleAlertSettingResponseEvent;
import beam.cioffiapilib.events.GetAutomaticSAPAActivationResponseEvent;
import beam.cioffiapilib.events.GetBatteryStatusResponseEvent;
import beam.cioffiapilib.events.GetBroadbandDataStateResponseEvent;
import beam.cioffiapilib.events.GetCallLogsResponseEvent;
import beam.cioffiapilib.events.GetCallStatusResponseEvent;
import beam.cioffiapilib.events.GetCellularAPNSettingResponseEvent;
import beam.cioffiapilib.events.GetCellularDataStateResponseEvent;
import beam.cioffiapilib.events.GetCellularNetworkSelectionModeResponseEvent;
import beam.cioffiapilib.events.GetCellularRoamingSettingResponseEvent;
import beam.cioffiapilib.events.GetDMZSettingsResponseEvent;
import beam.cioffiapilib.events.GetDataServiceResponseEvent;
import beam.cioffiapilib.events.GetDataUsageResponseEvent;
import beam.cioffiapilib.events.GetEmergencyNumberSettingResponseEvent;
import beam.cioffiapilib.events.GetGNSSInfoResponseEvent;
import beam.cioffiapilib.events.GetGNSSInfoResponseNotificationEvent;
import beam.cioffiapilib.events.GetGPSPreferredSettingsResponseEvent;
import beam.cioffiapilib.events.GetHardwareInfoResponseEvent;
import beam.cioffiapilib.events.GetIPConfigSettingsResponseEvent;
import beam.cioffiapilib.events.GetInboundFirewallSettingsResponseEvent;
import beam.cioffiapilib.events.GetLogLevelResponseEvent;
import beam.cioffiapilib.events.GetLogResponseEvent;
import beam.cioffiapilib.events.GetMacFilterSettingsResponseEvent;
import beam.cioffiapilib.events.GetManualSAPAStateResponseEvent;
import beam.cioffiapilib.events.GetMessageListResponseEvent;
import beam.cioffiapilib.events.GetMessageResponseEvent;
import beam.cioffiapilib.events.GetMessageStatusResponseEvent;
import beam.cioffiapilib.events.GetMissedCallCountResponseEvent;
import beam.cioffiapilib.events.GetNetworkLostAlertSettingResponseEvent;
import beam.cioffiapilib.events.GetNetworkRegistrationResponseEvent;
import beam.cioffiapilib.events.GetNetworkSelectionModeResponseEvent;
import beam.cioffiapilib.events.GetNetworkServiceProviderResponseEvent;
import beam.cioffiapilib.events.GetOutboundFirewallSettingsResponseEvent;
import beam.cioffiapilib.events.GetPOSTResultsResponseEvent;
import beam.cioffiapilib.events.GetPortForwardingSettingsResponseEvent;
import beam.cioffiapilib.events.GetQOSSettingsResponseEvent;
import beam.cioffiapilib.events.GetRestrictionSettingsResponseEvent;
import beam.cioffiapilib.events.GetRuntimeResultsResponseEvent;
import beam.cioffiapilib.events.GetSIMStatusResponseEvent;
import beam.cioffiapilib.events.GetSatelliteAPNSettingResponseEvent;
import beam.cioffiapilib.events.GetSatelliteServiceModeResponseEvent;
import beam.cioffiapilib.events.GetSatelliteStreamingIPSpeedResponseEvent;
import beam.cioffiapilib.events.GetSignalStrengthResponseEvent;
import beam.cioffiapilib.events.GetSmartSwitchingTimeoutSettingsResponseEvent;
import beam.cioffiapilib.events.GetSystemTemperaturesResponseEvent;
import beam.cioffiapilib.events.GetUnreadMessageCountResponseEvent;
import beam.cioffiapilib.events.GetVersionResponseEvent;
import beam.cioffiapilib.events.GetWifiSettingsResponseEvent;
import beam.cioffiapilib.events.MarkMessageReadByNumberNotificationEvent;
import beam.cioffiapilib.events.MarkMessageReadResponseEvent;
import beam.cioffiapilib.events.MissedCallNotificationEvent;
import beam.cioffiapilib.events.ModifySIMPINResponseEvent;
import beam.cioffiapilib.events.ResetModemResponseEvent;
import beam.cioffiapilib.events.RestrictionSettingChangedEvent;
import beam.cioffiapilib.events.SendMessageResponseEvent;
import beam.cioffiapilib.events.SetAudibleAlertSettingResponseEvent;
import beam.cioffiapilib.events.SetAutomaticSAPAActivationResponseEvent;
import beam.cioffiapilib.events.SetBroadbandDataStateResponseEvent;
import beam.cioffiapilib.events.SetCellularAPNSettingResponseEvent;
import beam.cioffiapilib.events.SetCellularNetworkSelectionModeResponseEvent;
import beam.cioffiapilib.events.SetCellularRoamingSettingResponseEvent;
import beam.cioffiapilib.events.SetDMZSettingsResponseEvent;
import beam.cioffiapilib.events.SetDataServiceResponseEvent;
import beam.cioffiapilib.events.SetEmergencyNetworkSettingResponseEvent;
import beam.cioffiapilib.events.SetGPSPreferredSettingsResponseEvent;
import beam.cioffiapilib.events.SetIPConfigSettingsResponseEvent;
import beam.cioffiapilib.events.SetInboundFirewallSettingsResponseEvent;
import beam.cioffiapilib.events.SetLogLevelResponseEvent;
import beam.cioffiapilib.events.SetMacFilterSettingsResponseEvent;
import beam.cioffiapilib.events.SetNetworkLostAlertSettingResponseEvent;
import beam.cioffiapilib.events.SetNetworkSelectionModeResponseEvent;
import beam.cioffiapilib.events.SetOutboundFirewallSettingsResponseEvent;
import beam.cioffiapilib.events.SetPortForwardingSettingsResponseEvent;
import beam.cioffiapilib.events.SetQOSSettingsResponseEvent;
import beam.cioffiapilib.events.SetRestrictionSettingsResponseEvent;
import beam.cioffiapilib.events.SetSatelliteAPNSettingResponseEvent;
import beam.cioffiapilib.events.SetSatelliteServiceModeResponseEvent;
import beam.cioffiapilib.events.SetSatelliteStreamingIPSpeedSettingResponseEvent;
import beam.cioffiapilib.events.SetSmartSwitchingTimeoutSettingResponseEvent;
import beam.cioffiapilib.events.SetWifiSettingsResponseEvent;
import beam.cioffiapilib.events.UnlockRestrictionResponseEvent;
import beam.cioffiapilib.events.UnlockSIMResponseEvent;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.utils.CryptoUtils;
import garradex.buslogic.utils.StringUtils;

/**
 * This class manages the use of the Cioffi API and the distribution of responses and errors to the Event bus system
 */
public class APIManager {

    /**
     * Log tag set to the simple class name. Every LogManager call in this class passes it.
     */
    private static final String TAG = APIManager.class.getSimpleName();

    /*
    JSON message parsing constants
     */
    private static final String HEADER = "header";
    /**
     * Keys inside the header object. Both values are read with getInt, so each must be a JSON
     * number or a numeric string; anything else throws JSONException, which the outer handler
     * catches.
     */
    private static final String HEADER_TYPE = "type";
    private static final String HEADER_RESULT = "result";

    /*
    Moshi JSON object converter, used to convert objects to JSON messages and vice versa
     */
    private static final Moshi moshi = new Moshi.Builder().build();

    /**
     * Handle new incoming message from Cioffi Modem.
     *
     * @param json   JSON encoded API response/error message.
     */
    public static void processIncomingMessage(String json) {
        // Only JSONException is caught at this level. It covers malformed JSON, a header that is
        // not an object, and a missing or non-numeric result or type. Each of these is logged at
        // FATAL and ends processing without posting any event.
        try {
            // The raw string is parsed here only to read the header. Each case below hands the
            // same original string, not this JSONObject, to Moshi for a second, typed decode.
            JSONObject response = new JSONObject(json);
            // A message with no header key is logged and dropped. No APIErrorEvent is posted for
            // it, because there is no type to report.
            if (response.has(HEADER)) {
                // result is read before type and for every message. Even the cases that never look
                // at result therefore need a numeric result field, or the JSONException handler
                // rejects the whole message.
                int result = response.getJSONObject(HEADER).getInt(HEADER_RESULT);
                // type picks the case below. A value that matches no API constant falls to the
                // default branch, where it is logged and nothing is posted.
                int type = response.getJSONObject(HEADER).getInt(HEADER_TYPE);

                // Dispatch on the message type id taken from the header
                switch (type) {

                    // Checked pattern, used by most cases. When result differs from
                    // APIResult.SUCCESS, only APIErrorEvent(result, type) is posted and the body
                    // is never decoded. On success, Moshi maps the JSON into GetVersionResponse
                    // and a GetVersionResponseEvent carries it to subscribers.
                    case API.GETVERSION_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            // The error event carries both the result and the header type, so one
                            // APIErrorEvent subscriber can tell which request or notification
                            // failed. Which thread a subscriber runs on depends on its own
                            // EventBus thread mode.
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                // moshi.adapter is looked up on each message, and Moshi caches
                                // adapters per type. fromJson throws IOException for malformed
                                // input. A field whose JSON type does not fit the class raises
                                // Moshi's unchecked JsonDataException, which neither this catch
                                // nor the outer JSONException catch handles, so it reaches the
                                // caller.
                                GetVersionResponse getVersionResponse = moshi.adapter(GetVersionResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetVersionResponseEvent(getVersionResponse));
                            } catch (IOException e) {
                                // A decode failure is logged and the case ends. No APIErrorEvent
                                // is posted, so a subscriber waiting for this response gets no
                                // event at all.
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Alert notifications use the checked pattern. An alert whose header result is
                    // not SUCCESS reaches subscribers only as an APIErrorEvent whose type is
                    // ALERT_NOTIFICATION, never as an AlertNotificationEvent.
                    case API.ALERT_NOTIFICATION:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                AlertNotification alertNotification = moshi.adapter(AlertNotification.class).fromJson(json);
                                EventBus.getDefault().post(new AlertNotificationEvent(alertNotification));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked pattern, shared by every SET response case in this switch. result
                    // is never compared, so the body is decoded and posted whatever the modem
                    // reports, and no APIErrorEvent is ever produced. The reply is decoded with
                    // the get class GetNetworkSelectionModeResponse.
                    case API.SETNETWORKSELECTIONMODE_RESPONSE:
                        try {
                            GetNetworkSelectionModeResponse updatedNetworkSelectionModeResponse = moshi.adapter(GetNetworkSelectionModeResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetNetworkSelectionModeResponseEvent(updatedNetworkSelectionModeResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // The get reply and the change notification fall through to one body. A
                    // requested reply and an unsolicited change therefore both arrive as
                    // GetNetworkSelectionModeResponseEvent, while the SET reply above uses the
                    // same class under a different event.
                    case API.GETNETWORKSELECTIONMODE_RESPONSE:
                    case API.NETWORKSELECTIONMODECHANGED_NOTIFICATION:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetNetworkSelectionModeResponse networkSelectionModeResponse = moshi.adapter(GetNetworkSelectionModeResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetNetworkSelectionModeResponseEvent(networkSelectionModeResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Checked pattern. CLEARRESTRICTIONPASSWORD_RESPONSE below posts this same
                    // GetAccessRestrictionsResponseEvent, so a subscriber to this event also
                    // receives the outcome of password clears.
                    case API.GETACCESSRESTRICTIONS_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetAccessRestrictionsResponse getAccessRestrictionsResponse = moshi.adapter(GetAccessRestrictionsResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetAccessRestrictionsResponseEvent(getAccessRestrictionsResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked. The unlock reply is decoded and posted as
                    // UnlockRestrictionResponseEvent even when result is not SUCCESS, so a refused
                    // unlock never shows up as an APIErrorEvent.
                    case API.UNLOCKRESTRICTION_RESPONSE:
                        try {
                            UnlockRestrictionResponse unlockRestrictionResponse = moshi.adapter(UnlockRestrictionResponse.class).fromJson(json);
                            EventBus.getDefault().post(new UnlockRestrictionResponseEvent(unlockRestrictionResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Reuses the access-restrictions class and event. On SUCCESS the body is
                    // decoded as GetAccessRestrictionsResponse; on any other result, an
                    // APIErrorEvent whose type is CLEARRESTRICTIONPASSWORD_RESPONSE is posted
                    // instead.
                    case API.CLEARRESTRICTIONPASSWORD_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetAccessRestrictionsResponse getAccessRestrictionsResponse = moshi.adapter(GetAccessRestrictionsResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetAccessRestrictionsResponseEvent(getAccessRestrictionsResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // The requested status and each unsolicited status notification both decode
                    // into GetNetworkRegistrationStatusResponse and post
                    // GetNetworkRegistrationResponseEvent. Subscribers see one stream of updates,
                    // whichever side started it.
                    case API.GETNETWORKREGISTRATIONSTATUS_RESPONSE:
                    case API.NETWORKREGISTRATIONSTATUS_NOTIFICATION:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetNetworkRegistrationStatusResponse getNetworkRegistrationStatusResponse = moshi.adapter(GetNetworkRegistrationStatusResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetNetworkRegistrationResponseEvent(getNetworkRegistrationStatusResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }

                        break;

                    // The signal strength reply and notification share the checked pattern. A
                    // failed notification posts an APIErrorEvent whose type is
                    // NETWORKSIGNALSTRENGTH_NOTIFICATION, so it can be told apart from a failed
                    // request.
                    case API.GETNETWORKSIGNALSTRENGTH_RESPONSE:
                    case API.NETWORKSIGNALSTRENGTH_NOTIFICATION:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetSignalStrengthResponse signalStrengthResponse = moshi.adapter(GetSignalStrengthResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetSignalStrengthResponseEvent(signalStrengthResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // The provider-name reply and notification fall through together. On SUCCESS
                    // they post GetNetworkServiceProviderResponseEvent; otherwise they post an
                    // APIErrorEvent carrying whichever of the two types arrived.
                    case API.GETSERVICEPROVIDERNAME_RESPONSE:
                    case API.GETSERVICEPROVIDERNAME_NOTIFICATION:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetNetworkServiceProviderResponse networkServiceProviderResponse = moshi.adapter(GetNetworkServiceProviderResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetNetworkServiceProviderResponseEvent(networkServiceProviderResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // The battery reply and BATTERYSTATUSCHANGED_NOTIFICATION both produce
                    // GetBatteryStatusResponseEvent. A non-SUCCESS result on either skips decoding
                    // entirely.
                    case API.GETBATTERYSTATUS_RESPONSE:
                    case API.BATTERYSTATUSCHANGED_NOTIFICATION:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetBatteryStatusResponse batteryStatusResponse = moshi.adapter(GetBatteryStatusResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetBatteryStatusResponseEvent(batteryStatusResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked SET reply. It is decoded as GetSatelliteServiceModeResponse but
                    // posted as SetSatelliteServiceModeResponseEvent, which keeps it apart from
                    // the get and notification event in the next case.
                    case API.SETSATELLITESERVICEMODE_RESPONSE:
                        try {
                            GetSatelliteServiceModeResponse satelliteServiceModeResponse = moshi.adapter(GetSatelliteServiceModeResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetSatelliteServiceModeResponseEvent(satelliteServiceModeResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;


                    // Unlike most get replies, the satellite service mode get and its notification
                    // skip the result check. They are decoded and posted even when result is not
                    // SUCCESS, and they never raise an APIErrorEvent.
                    case API.GETSATELLITESERVICEMODE_RESPONSE:
                    case API.SATELLITESERVICEMODE_NOTIFICATION:
                        try {
                            GetSatelliteServiceModeResponse satelliteServiceModeResponse = moshi.adapter(GetSatelliteServiceModeResponse.class).fromJson(json);
                            EventBus.getDefault().post(new GetSatelliteServiceModeResponseEvent(satelliteServiceModeResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Unchecked SET reply. It shares GetSatelliteStreamingIPSpeedSettingResponse
                    // with the get case further down, which does check result.
                    case API.SETSATELLITESTREAMINGIPSPEEDSETTING_RESPONSE:
                        try {
                            GetSatelliteStreamingIPSpeedSettingResponse satelliteStreamingIPSpeedSettingResponse = moshi.adapter(GetSatelliteStreamingIPSpeedSettingResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetSatelliteStreamingIPSpeedSettingResponseEvent(satelliteStreamingIPSpeedSettingResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Unchecked. The reply is decoded into its own SetBroadbandDataStateResponse
                    // class rather than the get class used in the next case.
                    case API.SETBROADBANDDATASTATE_RESPONSE:
                        try {
                            SetBroadbandDataStateResponse setBroadbandDataStateResponse = moshi.adapter(SetBroadbandDataStateResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetBroadbandDataStateResponseEvent(setBroadbandDataStateResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // The broadband data state reply and notification share one body, but its
                    // guard differs from every other checked case.
                    case API.GETBROADBANDDATASTATE_RESPONSE:
                    case API.GETBROADBANDDATASTATE_NOTIFICATION:
                        // Only a result of exactly 3 becomes an APIErrorEvent. Any other value,
                        // including other non-SUCCESS results, is decoded and posted as
                        // GetBroadbandDataStateResponseEvent. For example, a result of 3 posts
                        // APIErrorEvent(3, type), while a result of 4 is decoded and posted as
                        // usual.
                        if (result == 3) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetBroadbandDataStateResponse getBroadbandDataStateResponse = moshi.adapter(GetBroadbandDataStateResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetBroadbandDataStateResponseEvent(getBroadbandDataStateResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Checked get for the streaming IP speed. On success it posts
                    // GetSatelliteStreamingIPSpeedResponseEvent; the unchecked SET case above
                    // posts SetSatelliteStreamingIPSpeedSettingResponseEvent with the same
                    // response class.
                    case API.GETSATELLITESTREAMINGIPSPEEDSETTING_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetSatelliteStreamingIPSpeedSettingResponse streamingIPSpeedSettingResponse = moshi.adapter(GetSatelliteStreamingIPSpeedSettingResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetSatelliteStreamingIPSpeedResponseEvent(streamingIPSpeedSettingResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // The cellular data state reply and notification share the checked pattern and
                    // one event, so subscribers get both the requested and the pushed state
                    // through GetCellularDataStateResponseEvent.
                    case API.GETCELLULARDATASTATE_RESPONSE:
                    case API.GETCELLULARDATASTATE_NOTIFICATION:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetCellularDataStateResponse cellularDataStateResponse = moshi.adapter(GetCellularDataStateResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetCellularDataStateResponseEvent(cellularDataStateResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked SET reply. It is decoded with the get class
                    // GetAutomaticSAPAActivationResponse and posted under its own Set event.
                    case API.SETAUTOMATICSAPAACTIVATION_RESPONSE:
                        try {
                            GetAutomaticSAPAActivationResponse setAutomaticSAPAActivationResponse = moshi.adapter(GetAutomaticSAPAActivationResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetAutomaticSAPAActivationResponseEvent(setAutomaticSAPAActivationResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Checked get counterpart of the case above. A failure here produces an
                    // APIErrorEvent, whereas the SET reply never does.
                    case API.GETAUTOMATICSAPAACTIVATION_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetAutomaticSAPAActivationResponse automaticSAPAActivationResponse = moshi.adapter(GetAutomaticSAPAActivationResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetAutomaticSAPAActivationResponseEvent(automaticSAPAActivationResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Three types share one unchecked body: the SET reply, the get reply and the
                    // notification. All of them post GetManualSAPAStateResponseEvent, so the event
                    // class alone does not say which arrived, and none of them ever yields an
                    // APIErrorEvent.
                    case API.SETMANUALSAPASTATE_RESPONSE:
                    case API.GETMANUALSAPASTATE_RESPONSE:
                    case API.GETMANUALSAPASTATE_NOTIFICATION:
                        try {
                            GetManualSAPAStateResponse getManualSAPAStateResponse = moshi.adapter(GetManualSAPAStateResponse.class).fromJson(json);
                            EventBus.getDefault().post(new GetManualSAPAStateResponseEvent(getManualSAPAStateResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Unchecked. The SET reply is decoded into GetWifiSettingsResponse and posted
                    // as SetWifiSettingsResponseEvent regardless of result.
                    case API.SETWIFISETTINGS_RESPONSE:
                        try {
                            GetWifiSettingsResponse getWifiSettingsResponse = moshi.adapter(GetWifiSettingsResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetWifiSettingsResponseEvent(getWifiSettingsResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Checked get for Wi-Fi settings. Only SUCCESS replies reach
                    // GetWifiSettingsResponseEvent subscribers; failures go to APIErrorEvent
                    // subscribers instead.
                    case API.GETWIFISETTINGS_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetWifiSettingsResponse getWifiSettingsResponse = moshi.adapter(GetWifiSettingsResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetWifiSettingsResponseEvent(getWifiSettingsResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // The temperature reply and notification share the checked pattern and
                    // GetSystemTemperaturesResponseEvent.
                    case API.GETSYSTEMTEMPERATURES_RESPONSE:
                    case API.GETSYSTEMTEMPERATURES_NOTIFICATION:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetSystemTemperaturesResponse systemTemperaturesResponse = moshi.adapter(GetSystemTemperaturesResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetSystemTemperaturesResponseEvent(systemTemperaturesResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked. The send reply is always decoded and posted as
                    // SendMessageResponseEvent, so a failed send never produces an APIErrorEvent.
                    case API.SENDMESSAGE_RESPONSE:
                        try {
                            SendMessageResponse sendMessageResponse = moshi.adapter(SendMessageResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SendMessageResponseEvent(sendMessageResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // A fetched message and a new-message notification both decode as
                    // GetMessageResponse and post GetMessageResponseEvent. One subscriber
                    // therefore handles both pulled and pushed messages.
                    case API.GETMESSAGE_RESPONSE:
                    case API.NEWMESSAGE_NOTIFICATION:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetMessageResponse getMessageResponse = moshi.adapter(GetMessageResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetMessageResponseEvent(getMessageResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked. The full message list is decoded and posted even when result is
                    // not SUCCESS.
                    case API.GETFULLMESSAGELIST_RESPONSE:
                        try {
                            GetMessageListResponse messageListResponse = moshi.adapter(GetMessageListResponse.class).fromJson(json);
                            EventBus.getDefault().post(new GetMessageListResponseEvent(messageListResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Deleting by id and deleting by number fall through to one unchecked body and
                    // one DeleteMessageResponseEvent. DELETEMESSAGEBYNUMBER_NOTIFICATION, near the
                    // end of the switch, uses a different class and event.
                    case API.DELETEMESSAGE_RESPONSE:
                    case API.DELETEMESSAGEBYNUMBER_RESPONSE:
                        try {
                            DeleteMessageResponse deleteMessageResponse = moshi.adapter(DeleteMessageResponse.class).fromJson(json);
                            EventBus.getDefault().post(new DeleteMessageResponseEvent(deleteMessageResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Marking read by id or by number shares an unchecked body and
                    // MarkMessageReadResponseEvent. MARKREADMESSAGEBYNUMBER_NOTIFICATION is routed
                    // separately further down.
                    case API.MARKMESSAGEREAD_RESPONSE:
                    case API.MARKREADMESSAGEBYNUMBER_RESPONSE:
                        try {
                            MarkMessageReadResponse markMessageReadResponse = moshi.adapter(MarkMessageReadResponse.class).fromJson(json);
                            EventBus.getDefault().post(new MarkMessageReadResponseEvent(markMessageReadResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Checked notification of a message status change. On SUCCESS it is decoded as
                    // GetMessageStatusResponse and posted as GetMessageStatusResponseEvent.
                    case API.MESSAGESTATUSCHANGED_NOTIFICATION:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetMessageStatusResponse getMessageStatusResponse = moshi.adapter(GetMessageStatusResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetMessageStatusResponseEvent(getMessageStatusResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked SET reply, decoded into its own SetLogLevelResponse class rather
                    // than the get class.
                    case API.SETLOGLEVEL_RESPONSE:
                        try {
                            SetLogLevelResponse setLogLevelResponse = moshi.adapter(SetLogLevelResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetLogLevelResponseEvent(setLogLevelResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Checked get for the log level. Only SUCCESS replies are decoded.
                    case API.GETLOGLEVEL_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetLogLevelResponse getLogLevelResponse = moshi.adapter(GetLogLevelResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetLogLevelResponseEvent(getLogLevelResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // POST results decode into GetTestReportResponse, the same class used by the
                    // runtime test report case below. Only the event class,
                    // GetPOSTResultsResponseEvent, keeps the two apart.
                    case API.GETPOSTRESULTS_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetTestReportResponse getTestReportResponse = moshi.adapter(GetTestReportResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetPOSTResultsResponseEvent(getTestReportResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // The runtime report reply and its change notification share the checked body
                    // and post GetRuntimeResultsResponseEvent.
                    case API.GETRUNTIMETESTREPORT_RESPONSE:
                    case API.RUNTIMETESTREPORTCHANGED_NOTIFICATION:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetTestReportResponse getTestReportResponse = moshi.adapter(GetTestReportResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetRuntimeResultsResponseEvent(getTestReportResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked SET reply, decoded with GetRestrictionSettingsResponse. The two
                    // following cases use the same class.
                    case API.SETRESTRICTIONSETTINGS_RESPONSE:
                        try {
                            GetRestrictionSettingsResponse getRestrictionSettingsResponse = moshi.adapter(GetRestrictionSettingsResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetRestrictionSettingsResponseEvent(getRestrictionSettingsResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Checked notification that posts RestrictionSettingChangedEvent. This event
                    // differs from the get reply's event, even though both carry a
                    // GetRestrictionSettingsResponse.
                    case API.RESTRICTIONCHANGED_NOTIFICATION:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetRestrictionSettingsResponse getRestrictionSettingsResponse = moshi.adapter(GetRestrictionSettingsResponse.class).fromJson(json);
                                EventBus.getDefault().post(new RestrictionSettingChangedEvent(getRestrictionSettingsResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Checked get for restriction settings, posted as
                    // GetRestrictionSettingsResponseEvent on SUCCESS.
                    case API.GETRESTRICTIONSETTINGS_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetRestrictionSettingsResponse getRestrictionSettingsResponse = moshi.adapter(GetRestrictionSettingsResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetRestrictionSettingsResponseEvent(getRestrictionSettingsResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked SET reply. The posted event is
                    // SetEmergencyNetworkSettingResponseEvent, and it carries a
                    // GetEmergencyNumberSettingResponse.
                    case API.SETEMERGENCYNUMBERSETTING_RESPONSE:
                        try {
                            GetEmergencyNumberSettingResponse getEmergencyNumberSettingResponse = moshi.adapter(GetEmergencyNumberSettingResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetEmergencyNetworkSettingResponseEvent(getEmergencyNumberSettingResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // The change notification is listed before the get reply, but both fall
                    // through to the same checked body and event. Order within a fall-through
                    // group has no effect.
                    case API.EMERGENCYNUMBERSETTINGCHANGED_NOTIFICATION:
                    case API.GETEMERGENCYNUMBERSETTING_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetEmergencyNumberSettingResponse getEmergencyNumberSettingResponse = moshi.adapter(GetEmergencyNumberSettingResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetEmergencyNumberSettingResponseEvent(getEmergencyNumberSettingResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Checked get. Call logs are decoded only when result is SUCCESS.
                    case API.GETCALLLOGS_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetCallLogsResponse getCallLogsResponse = moshi.adapter(GetCallLogsResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetCallLogsResponseEvent(getCallLogsResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked. A delete of selected call logs is decoded and posted whatever the
                    // result.
                    case API.DELETECALLLOGS_RESPONSE:
                        try {
                            DeleteCallLogsResponse deleteCallLogsResponse = moshi.adapter(DeleteCallLogsResponse.class).fromJson(json);
                            EventBus.getDefault().post(new DeleteCallLogsResponseEvent(deleteCallLogsResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Deleting all call logs is checked, unlike deleting selected ones above. Its
                    // failure surfaces as an APIErrorEvent rather than a
                    // DeleteAllCallLogsResponseEvent.
                    case API.DELETEALLCALLLOGS_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                DeleteAllCallLogsResponse deleteAllCallLogsResponse = moshi.adapter(DeleteAllCallLogsResponse.class).fromJson(json);
                                EventBus.getDefault().post(new DeleteAllCallLogsResponseEvent(deleteAllCallLogsResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // The missed call count reply and notification share the checked body and
                    // GetMissedCallCountResponseEvent.
                    case API.GETMISSEDCALLCOUNT_RESPONSE:
                    case API.MISSEDCALLCOUNT_NOTIFICATION:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetMissedCallCountResponse getMissedCallCountResponse = moshi.adapter(GetMissedCallCountResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetMissedCallCountResponseEvent(getMissedCallCountResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Checked. Clearing the missed call count posts
                    // ClearMissedCallCountResponseEvent only on SUCCESS.
                    case API.CLEARMISSEDCALLCOUNT_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                ClearMissedCallCountResponse clearMissedCallCountResponse = moshi.adapter(ClearMissedCallCountResponse.class).fromJson(json);
                                EventBus.getDefault().post(new ClearMissedCallCountResponseEvent(clearMissedCallCountResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // All inbound and outbound firewall cases decode into
                    // GetFirewallSettingsResponse, so only the event class shows direction and set
                    // versus get. This outbound SET reply is unchecked.
                    case API.SETOUTBOUNDFIREWALLSETTINGS_RESPONSE:
                        try {
                            GetFirewallSettingsResponse setFirewallSettingsResponse = moshi.adapter(GetFirewallSettingsResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetOutboundFirewallSettingsResponseEvent(setFirewallSettingsResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Checked outbound firewall get, posted as
                    // GetOutboundFirewallSettingsResponseEvent.
                    case API.GETOUTBOUNDFIREWALLSETTINGS_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetFirewallSettingsResponse getFirewallSettingsResponse = moshi.adapter(GetFirewallSettingsResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetOutboundFirewallSettingsResponseEvent(getFirewallSettingsResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked IP config SET reply, decoded with the get class
                    // GetIPConfigSettingsResponse.
                    case API.SETIPCONFIGSETTINGS_RESPONSE:
                        try {
                            GetIPConfigSettingsResponse setIPConfigSettingsResponse = moshi.adapter(GetIPConfigSettingsResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetIPConfigSettingsResponseEvent(setIPConfigSettingsResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Checked IP config get. A non-SUCCESS result posts APIErrorEvent with type
                    // GETIPCONFIGSETTINGS_RESPONSE.
                    case API.GETIPCONFIGSETTINGS_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetIPConfigSettingsResponse getIPConfigSettingsResponse = moshi.adapter(GetIPConfigSettingsResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetIPConfigSettingsResponseEvent(getIPConfigSettingsResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked inbound firewall SET reply. It uses the same response class as the
                    // outbound cases above.
                    case API.SETINBOUNDFIREWALLSETTINGS_RESPONSE:
                        try {
                            GetFirewallSettingsResponse getInboundFirewallSettingsResponse = moshi.adapter(GetFirewallSettingsResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetInboundFirewallSettingsResponseEvent(getInboundFirewallSettingsResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Checked inbound firewall get, posted as
                    // GetInboundFirewallSettingsResponseEvent.
                    case API.GETINBOUNDFIREWALLSETTINGS_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetFirewallSettingsResponse getInboundFirewallSettingsResponse = moshi.adapter(GetFirewallSettingsResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetInboundFirewallSettingsResponseEvent(getInboundFirewallSettingsResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked MAC filter SET reply, decoded with the get class and posted under
                    // the Set event.
                    case API.SETMACFILTERSSETTINGS_RESPONSE:
                        try {
                            GetMacFilterSettingsResponse getMacFilterSettingsResponse = moshi.adapter(GetMacFilterSettingsResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetMacFilterSettingsResponseEvent(getMacFilterSettingsResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Checked MAC filter get.
                    case API.GETMACFILTERSSETTINGS_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetMacFilterSettingsResponse getMacFilterSettingsResponse = moshi.adapter(GetMacFilterSettingsResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetMacFilterSettingsResponseEvent(getMacFilterSettingsResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked QoS SET reply, decoded with GetQOSSettingsResponse.
                    case API.SETQOSSETTINGS_RESPONSE:
                        try {
                            GetQOSSettingsResponse getQOSSettingsResponse = moshi.adapter(GetQOSSettingsResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetQOSSettingsResponseEvent(getQOSSettingsResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Checked QoS get.
                    case API.GETQOSSETTINGS_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetQOSSettingsResponse getQOSSettingsResponse = moshi.adapter(GetQOSSettingsResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetQOSSettingsResponseEvent(getQOSSettingsResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked port forwarding SET reply.
                    case API.SETPORTFORWARDINGSETTINGS_RESPONSE:
                        try {
                            GetPortForwardingSettingsResponse getPortForwardingSettingsResponse = moshi.adapter(GetPortForwardingSettingsResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetPortForwardingSettingsResponseEvent(getPortForwardingSettingsResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Checked port forwarding get.
                    case API.GETPORTFORWARDINGSETTINGS_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetPortForwardingSettingsResponse getPortForwardingSettingsResponse = moshi.adapter(GetPortForwardingSettingsResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetPortForwardingSettingsResponseEvent(getPortForwardingSettingsResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked DMZ SET reply. Its constant is SETDMZSETTINGS_RESPONSE, while the
                    // get below uses GETDMZSSETTINGS_RESPONSE, both as defined in API.
                    case API.SETDMZSETTINGS_RESPONSE:
                        try {
                            GetDMZSettingsResponse getDMZSettingsResponse = moshi.adapter(GetDMZSettingsResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetDMZSettingsResponseEvent(getDMZSettingsResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Checked DMZ get, sharing GetDMZSettingsResponse with the SET reply above.
                    case API.GETDMZSSETTINGS_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetDMZSettingsResponse getDMZSettingsResponse = moshi.adapter(GetDMZSettingsResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetDMZSettingsResponseEvent(getDMZSettingsResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Checked hardware info get.
                    case API.GETHARDWAREINFO_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetHardwareInfoResponse getHardwareInfoResponse = moshi.adapter(GetHardwareInfoResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetHardwareInfoResponseEvent(getHardwareInfoResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // The call status reply and CALLSTATUSCHANGED_NOTIFICATION share the checked
                    // body and GetCallStatusResponseEvent.
                    case API.GETCALLSTATUS_RESPONSE:
                    case API.CALLSTATUSCHANGED_NOTIFICATION:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetCallStatusResponse getCallStatusResponse = moshi.adapter(GetCallStatusResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetCallStatusResponseEvent(getCallStatusResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Checked one-off GNSS get, posted as GetGNSSInfoResponseEvent.
                    // GNSSINFO_NOTIFICATION decodes the same class under a different event.
                    case API.GETGNSSINFO_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetGNSSInfoResponse getGNSSInfoResponse = moshi.adapter(GetGNSSInfoResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetGNSSInfoResponseEvent(getGNSSInfoResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Checked reply to the GNSS update registration. On SUCCESS it posts
                    // GNSSRegisterForUpdatesResponseEvent.
                    case API.REGISTERGNSSINFO_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GNSSRegisterForUpdatesResponse getGNSSRegisterForUpdatesResponse = moshi.adapter(GNSSRegisterForUpdatesResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GNSSRegisterForUpdatesResponseEvent(getGNSSRegisterForUpdatesResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked GNSS notification. It reuses GetGNSSInfoResponse but posts
                    // GetGNSSInfoResponseNotificationEvent, so subscribers can separate pushed
                    // updates from the get reply.
                    case API.GNSSINFO_NOTIFICATION:
                        try {
                            GetGNSSInfoResponse getGNSSInfoResponse = moshi.adapter(GetGNSSInfoResponse.class).fromJson(json);
                            EventBus.getDefault().post(new GetGNSSInfoResponseNotificationEvent(getGNSSInfoResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // The SIM status reply and change notification share the checked body and
                    // GetSIMStatusResponseEvent.
                    case API.GETSIMSTATUS_RESPONSE:
                    case API.SIMSTATUSCHANGED_NOTIFICATION:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetSIMStatusResponse getSIMStatusResponse = moshi.adapter(GetSIMStatusResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetSIMStatusResponseEvent(getSIMStatusResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked. A PIN change reply is decoded and posted even when result is not
                    // SUCCESS.
                    case API.MODIFYSIMPIN_RESPONSE:
                        try {
                            ModifySIMPINResponse modifySIMPINResponse = moshi.adapter(ModifySIMPINResponse.class).fromJson(json);
                            EventBus.getDefault().post(new ModifySIMPINResponseEvent(modifySIMPINResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Unchecked. The SIM unlock reply is always decoded and posted, and it never
                    // yields an APIErrorEvent.
                    case API.UNLOCKSIM_RESPONSE:
                        try {
                            UnlockSIMResponse unlockSIMResponse = moshi.adapter(UnlockSIMResponse.class).fromJson(json);
                            EventBus.getDefault().post(new UnlockSIMResponseEvent(unlockSIMResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Unchecked SET reply, decoded with GetDataServiceResponse.
                    case API.SETDATASERVICE_RESPONSE:
                        try {
                            GetDataServiceResponse dataServiceResponse = moshi.adapter(GetDataServiceResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetDataServiceResponseEvent(dataServiceResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // The data service get and change notification share the checked body and
                    // GetDataServiceResponseEvent.
                    case API.GETDATASERVICE_RESPONSE:
                    case API.DATASERVICECHANGED_NOTIFICATION:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetDataServiceResponse getDataServiceResponse = moshi.adapter(GetDataServiceResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetDataServiceResponseEvent(getDataServiceResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked SET reply. GetAudibleAlertSettingResponse is also used by the
                    // network-lost alert cases near the end of the switch.
                    case API.SETAUDIBLEALERTSETTING_RESPONSE:
                        try {
                            GetAudibleAlertSettingResponse setAudibleAlertSettingResponse = moshi.adapter(GetAudibleAlertSettingResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetAudibleAlertSettingResponseEvent(setAudibleAlertSettingResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Checked audible alert get.
                    case API.GETAUDIBLEALERTSETTING_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetAudibleAlertSettingResponse getAudibleAlertSettingResponse = moshi.adapter(GetAudibleAlertSettingResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetAudibleAlertSettingResponseEvent(getAudibleAlertSettingResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked roaming SET reply.
                    case API.SETCELLULARROAMINGSETTING_RESPONSE:
                        try {
                            GetCellularRoamingSettingResponse setCellularRoamingSettingResponse = moshi.adapter(GetCellularRoamingSettingResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetCellularRoamingSettingResponseEvent(setCellularRoamingSettingResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Checked roaming get.
                    case API.GETCELLULARROAMINGSETTING_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetCellularRoamingSettingResponse getCellularRoamingSettingResponse = moshi.adapter(GetCellularRoamingSettingResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetCellularRoamingSettingResponseEvent(getCellularRoamingSettingResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked cellular APN SET reply. GetAPNSettingResponse is shared with the
                    // satellite APN cases later on.
                    case API.SETCELLULARAPNSETTING_RESPONSE:
                        try {
                            GetAPNSettingResponse getAPNSettingResponse = moshi.adapter(GetAPNSettingResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetCellularAPNSettingResponseEvent(getAPNSettingResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Checked cellular APN get, posted as GetCellularAPNSettingResponseEvent.
                    case API.GETCELLULARAPNSETTING_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetAPNSettingResponse getAPNSettingResponse = moshi.adapter(GetAPNSettingResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetCellularAPNSettingResponseEvent(getAPNSettingResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;


                    // Result-only case. A failure posts APIErrorEvent, but a successful restart
                    // reply is neither decoded nor posted, so subscribers learn only about
                    // failures.
                    case API.RESTART_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        }
                        break;

                    // Same result-only handling as RESTART_RESPONSE: success produces no event.
                    case API.POWERDOWN_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        }
                        break;

                    // Checked data usage get.
                    case API.GETDATAUSAGE_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetDataUsageResponse getDataUsageResponse = moshi.adapter(GetDataUsageResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetDataUsageResponseEvent(getDataUsageResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // The unread count reply and change notification share the checked body and
                    // GetUnreadMessageCountResponseEvent.
                    case API.GETUNREADMESSAGECOUNT_RESPONSE:
                    case API.UNREADMESSAGECOUNTCHANGED_NOTIFICATION:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetUnreadMessageCountResponse getUnreadMessageCountResponse = moshi.adapter(GetUnreadMessageCountResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetUnreadMessageCountResponseEvent(getUnreadMessageCountResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked get, unlike most gets. The cellular network selection mode reply
                    // is posted whatever the result.
                    case API.GETCELLULARNETWORKSELECTIONMODE_RESPONSE:
                        try {
                            GetCellularNetworkSelectionModeResponse getCellularNetworkSelectionModeResponse = moshi.adapter(GetCellularNetworkSelectionModeResponse.class).fromJson(json);
                            EventBus.getDefault().post(new GetCellularNetworkSelectionModeResponseEvent(getCellularNetworkSelectionModeResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Unchecked SET reply, decoded into its own
                    // SetCellularNetworkSelectionModeResponse class.
                    case API.SETCELLULARNETWORKSELECTIONMODE_RESPONSE:
                        try {
                            SetCellularNetworkSelectionModeResponse setCellularNetworkSelectionModeResponse = moshi.adapter(SetCellularNetworkSelectionModeResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetCellularNetworkSelectionModeResponseEvent(setCellularNetworkSelectionModeResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Unchecked GPS preferred SET reply, decoded with the get class.
                    case API.SETGPSPREFERREDSETTINGS_RESPONSE:
                        try {
                            GetGPSPreferredSettingsResponse setGPSPreferredSettingsResponse = moshi.adapter(GetGPSPreferredSettingsResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetGPSPreferredSettingsResponseEvent(setGPSPreferredSettingsResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Checked GPS preferred get.
                    case API.GETGPSPREFERREDSETTINGS_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetGPSPreferredSettingsResponse getGPSPreferredSettingsResponse = moshi.adapter(GetGPSPreferredSettingsResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetGPSPreferredSettingsResponseEvent(getGPSPreferredSettingsResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;
                    // Checked log fetch. The log is decoded from this single message in one
                    // fromJson call.
                    case API.GETLOG_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetLogResponse getLogResponse = moshi.adapter(GetLogResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetLogResponseEvent(getLogResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;
                    // Checked missed call notification, decoded as MissedCallNotification and
                    // posted as MissedCallNotificationEvent.
                    case API.MISSEDCALL_NOTIFICATION:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                MissedCallNotification notification = moshi.adapter(MissedCallNotification.class).fromJson(json);
                                EventBus.getDefault().post(new MissedCallNotificationEvent(notification));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Checked notification, decoded as AdminPasswordChangedNotification.
                    case API.ADMINPASSWORDCHANGED_NOTIFICATION:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                AdminPasswordChangedNotification notification = moshi.adapter(AdminPasswordChangedNotification.class).fromJson(json);
                                EventBus.getDefault().post(new AdminPasswordChangedNotificationEvent(notification));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked satellite APN SET reply. It uses the same response class as the
                    // cellular APN cases.
                    case API.SETSATELLITEAPNSETTING_RESPONSE:
                        try {
                            GetAPNSettingResponse apnSettingResponse = moshi.adapter(GetAPNSettingResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetSatelliteAPNSettingResponseEvent(apnSettingResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Checked satellite APN get.
                    case API.GETSATELLITEAPNSETTING_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetAPNSettingResponse apnSettingResponse = moshi.adapter(GetAPNSettingResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetSatelliteAPNSettingResponseEvent(apnSettingResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Checked smart switching timeout get. The SET reply in the next case reuses
                    // GetSmartSwitchingTimeoutSettingsResponse.
                    case API.GETSMARTSWITCHINGTIMEOUT_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetSmartSwitchingTimeoutSettingsResponse smartSwitchingTimeoutSettingsResponse = moshi.adapter(GetSmartSwitchingTimeoutSettingsResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetSmartSwitchingTimeoutSettingsResponseEvent(smartSwitchingTimeoutSettingsResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Unchecked SET reply for the smart switching timeout, posted as
                    // SetSmartSwitchingTimeoutSettingResponseEvent.
                    case API.SETSMARTSWITCHINGTIMEOUT_RESPONSE:
                        try {
                            GetSmartSwitchingTimeoutSettingsResponse smartSwitchingTimeoutSettingsResponse = moshi.adapter(GetSmartSwitchingTimeoutSettingsResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetSmartSwitchingTimeoutSettingResponseEvent(smartSwitchingTimeoutSettingsResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Unchecked. Network-lost alert replies are decoded with
                    // GetAudibleAlertSettingResponse, the class used by the audible alert cases,
                    // and posted under their own Set event.
                    case API.SETNETWORKLOSTALERT_RESPONSE:
                        try {
                            GetAudibleAlertSettingResponse networkLostAlertSettingResponse = moshi.adapter(GetAudibleAlertSettingResponse.class).fromJson(json);
                            EventBus.getDefault().post(new SetNetworkLostAlertSettingResponseEvent(networkLostAlertSettingResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Checked get, using the same response class and posted as
                    // GetNetworkLostAlertSettingResponseEvent.
                    case API.GETNETWORKLOSTALERT_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                GetAudibleAlertSettingResponse networkLostAlertSettingResponse = moshi.adapter(GetAudibleAlertSettingResponse.class).fromJson(json);
                                EventBus.getDefault().post(new GetNetworkLostAlertSettingResponseEvent(networkLostAlertSettingResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;
                    // Unchecked notification decoded into DeleteMessageByNumberResponse. Unlike
                    // the DELETEMESSAGEBYNUMBER_RESPONSE case earlier, it posts
                    // DeleteMessageByNumberNotificationEvent.
                    case API.DELETEMESSAGEBYNUMBER_NOTIFICATION:
                        try {
                            DeleteMessageByNumberResponse deleteMessageByNumberResponse = moshi.adapter(DeleteMessageByNumberResponse.class).fromJson(json);
                            EventBus.getDefault().post(new DeleteMessageByNumberNotificationEvent(deleteMessageByNumberResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;

                    // Unchecked notification counterpart to MARKREADMESSAGEBYNUMBER_RESPONSE. It
                    // posts MarkMessageReadByNumberNotificationEvent.
                    case API.MARKREADMESSAGEBYNUMBER_NOTIFICATION:
                        try {
                            MarkReadMessageByNumberResponse markReadMessageByNumberResponse = moshi.adapter(MarkReadMessageByNumberResponse.class).fromJson(json);
                            EventBus.getDefault().post(new MarkMessageReadByNumberNotificationEvent(markReadMessageByNumberResponse));
                        } catch (IOException e) {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                        }
                        break;
                    // Checked. Unlike RESTART_RESPONSE and POWERDOWN_RESPONSE, a successful modem
                    // reset reply is decoded and posted.
                    case API.RESETMODEM_RESPONSE:
                        if (result != APIResult.SUCCESS) {
                            EventBus.getDefault().post(new APIErrorEvent(result, type));
                        } else {
                            try {
                                ResetModemResponse resetModemResponse = moshi.adapter(ResetModemResponse.class).fromJson(json);
                                EventBus.getDefault().post(new ResetModemResponseEvent(resetModemResponse));
                            } catch (IOException e) {
                                LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                            }
                        }
                        break;

                    // Any type without a case lands here. Adding a new message type therefore
                    // needs both an API constant and a case; Java rejects two case labels with the
                    // same value at compile time.
                    default:
                        // The type is read from the header again and equals the value already held
                        // in type. The message is logged and otherwise dropped.
                        LogManager.getInstance().log(LogLevel.ERROR, TAG, "Unknown response type: " + response.getJSONObject(HEADER).getInt(HEADER_TYPE));
                        break;
                }

            } else {
                // Reached when the top-level object has no header key. No event is posted.
                LogManager.getInstance().log(LogLevel.ERROR, TAG, "JSON object does not contain header_token type variable");
            }
        } catch (JSONException e) {
            // Any JSONException, including a missing result or type, is logged at FATAL. The
            // method then returns normally, so the caller can go on feeding later messages.
            LogManager.getInstance().log(LogLevel.FATAL, TAG, "Failed to parse JSON object", e);
        }
    }

    /**
     * Send an API Request message to the Modem. Converts the message object to a JSON string
     * and calls {@link #generateTCPMessage(String)} and then calls {@link ConnectionManager#send(String)}
     *
     * @param request   - Request object.
     */
    public static void request(APIRequest request) {
        // Uses the runtime class rather than APIRequest, so Moshi serialises the fields of the
        // concrete request subclass. A null request throws NullPointerException here.
        Class c = request.getClass();
        LogManager.getInstance().log(LogLevel.WARNING, TAG, "API Request class: " + c);
        // The adapter is built for the concrete class and used as a raw type, so toJson accepts
        // the APIRequest without a cast.
        JsonAdapter jsonAdapter = moshi.adapter(c);
        // Serialising must come first, because the framing header needs the body's length and CRC.
        String jsonMessage = generateTCPMessage(jsonAdapter.toJson(request));
        // The framed string goes to ConnectionManager.send. This method returns nothing and does
        // not wait for a reply.
        ConnectionManager.send(jsonMessage);
    }

    /**
     * Generate a message header and attach this onto the message being sent to the Modem
     *
     * @param message - Message to be sent to the Modem.
     * @return Message to be sent to the modem with the calculated header.
     */
    public static String generateTCPMessage(String message) {
        // Header prefix: the ident characters, then the body length encoded by
        // StringUtils.intToASCII with width 2, then the default flags. message.length() counts
        // chars, and the body is later encoded as ISO-8859-1 at one byte per char, so it equals
        // the encoded byte count; a 42-char JSON body gives a length argument of 42.
        String tcpMessage = API.HEADER_IDENT_CHARS + StringUtils.intToASCII(2, message.length()) + API.HEADER_FLAGS_DEFAULT;
        int crc;
        try {
            // The CRC16CCITT input is the header built so far, then the API.getDefaultCRCHeader()
            // bytes, then the body. validateMessageCRC rebuilds this same sequence from a received
            // header and body, so any change to the order or contents here must be made there too.
            crc = CryptoUtils.CRC16CCITT(StringUtils.concatenateByteArrays(tcpMessage.getBytes("ISO-8859-1"), API.getDefaultCRCHeader(), message.getBytes("ISO-8859-1")));
            // Appended after the flags, so the CRC field follows the length and flags fields and
            // comes before the body.
            tcpMessage += StringUtils.intToASCII(2, crc);
        } catch (UnsupportedEncodingException e) {
            // ISO-8859-1 is a charset every Java platform must support, so this branch is not
            // expected to run. If it did, the CRC field would be missing and the body would follow
            // the flags directly.
            LogManager.getInstance().log(LogLevel.FATAL, TAG, "Unable to encode with ISO-8859-1", e);
        }
        // The body goes last, after the CRC field, exactly as the serialised JSON.
        tcpMessage += message;
        return tcpMessage;
    }

    /**
     * Check if the message received from Cioffi modem is valid by calculating it's CRC
     * and comparing it to the CRC contained in the message header.
     *
     * @param crc  - Expected message CRC (taken from header field in response).
     * @param hdr  - Received message header.
     * @param body - Received message body.
     * @return Boolean to indicate if the calculated CRC is equal to the expected CRC
     */
    public static boolean validateMessageCRC(int crc, String hdr, String body) {

        // Starts as false, so an encoding failure reports the message as invalid.
        boolean validCRC = false;
        int messageCRC;
        byte[] messageContents;
        // hdr must have at least six characters; a shorter one makes substring throw
        // StringIndexOutOfBoundsException, which is not caught here. For a header "ABCDEFGH", only
        // "ABCDEF" enters the calculation and everything after the sixth character is left out.
        try {
            // Need to exclude CRC field from pattern when calculating CRC. Also need
            // to replace the CRC header field utilised by CRC algorithm
            messageContents = StringUtils.concatenateByteArrays(hdr.substring(0, 6).getBytes("ISO-8859-1"), API.getDefaultCRCHeader(), body.getBytes("ISO-8859-1"));
            // Same CRC16CCITT routine as generateTCPMessage, applied to the first six header
            // characters, the default CRC header bytes and the body, in that order.
            messageCRC = CryptoUtils.CRC16CCITT(messageContents);
            // Validity rests on exact equality with the crc the caller passes in.
            if (crc == messageCRC) {
                validCRC = true;
            }

        } catch (UnsupportedEncodingException e) {
            // Logged at ERROR here, whereas generateTCPMessage logs the same failure at FATAL.
            // validCRC stays false.
            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
        }
        // True only when the recomputed checksum equals crc.
        return validCRC;
    }
}
