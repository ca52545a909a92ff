/*
 * Keeps the app's link to the device API and the SIP layer alive, turning their events into stored
 * status, notifications and follow-up requests. onStartCommand registers on the default EventBus,
 * registers three broadcast receivers once and shows an ongoing notification. From there events
 * drive the flow: Wi-Fi connected starts the API connect, API connected requests the version, and
 * a supported version triggers auto-unlock, GNSS registration and status requests whose responses
 * land in CioffiStatus. Error, alert and many response events are handled in onNoSubscriberEvent,
 * and only when nothing else subscribed to them. cleanup, reached from the stop action, onDestroy
 * and onTaskRemoved, unregisters, stops the API client and SIP, then stops the service.
 */
package garradex.cioffi;

import beam.cioffiapilib.api.APIResult;
import beam.cioffiapilib.connection.TCPConnectionState;
import garradex.buslogic.sip.SIPConnectionState;
import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GNSSRegisterForUpdatesRequest;
import beam.cioffiapilib.api.GetAccessRestrictionsResponse;
import beam.cioffiapilib.api.GetMessageResponse;
import beam.cioffiapilib.api.GetMessageStatusResponse;
import beam.cioffiapilib.api.UnlockRestrictionRequest;
import beam.cioffiapilib.connection.ConnectionManager;
import beam.cioffiapilib.enums.ClearRestrictionType;
import beam.cioffiapilib.events.APIConnectionStateEvent;
import beam.cioffiapilib.events.APIErrorEvent;
import beam.cioffiapilib.events.AdminPasswordChangedNotificationEvent;
import beam.cioffiapilib.events.AlertNotificationEvent;
import beam.cioffiapilib.events.DeleteAllCallLogsResponseEvent;
import beam.cioffiapilib.events.GNSSRegisterForUpdatesResponseEvent;
import beam.cioffiapilib.events.GetAccessRestrictionsResponseEvent;
import beam.cioffiapilib.events.GetBatteryStatusResponseEvent;
import beam.cioffiapilib.events.GetBroadbandDataStateResponseEvent;
import beam.cioffiapilib.events.GetCallStatusResponseEvent;
import beam.cioffiapilib.events.GetCellularDataStateResponseEvent;
import beam.cioffiapilib.events.GetDataServiceResponseEvent;
import beam.cioffiapilib.events.GetDataUsageResponseEvent;
import beam.cioffiapilib.events.GetGNSSInfoResponseNotificationEvent;
import beam.cioffiapilib.events.GetManualSAPAStateResponseEvent;
import beam.cioffiapilib.events.GetMessageResponseEvent;
import beam.cioffiapilib.events.GetMessageStatusResponseEvent;
import beam.cioffiapilib.events.GetNetworkRegistrationResponseEvent;
import beam.cioffiapilib.events.GetNetworkSelectionModeResponseEvent;
import beam.cioffiapilib.events.GetPOSTResultsResponseEvent;
import beam.cioffiapilib.events.GetRestrictionSettingsResponseEvent;
import beam.cioffiapilib.events.GetRuntimeResultsResponseEvent;
import beam.cioffiapilib.events.GetSIMStatusResponseEvent;
import beam.cioffiapilib.events.GetSatelliteDataModeSettingResponseEvent;
import beam.cioffiapilib.events.GetSatelliteServiceModeResponseEvent;
import beam.cioffiapilib.events.GetSatelliteStreamingIPSpeedResponseEvent;
import beam.cioffiapilib.events.GetSignalStrengthResponseEvent;
import beam.cioffiapilib.events.GetSystemTemperaturesResponseEvent;
import beam.cioffiapilib.events.GetUnreadMessageCountResponseEvent;
import beam.cioffiapilib.events.GetVersionResponseEvent;
import beam.cioffiapilib.events.GetWifiSettingsResponseEvent;
import beam.cioffiapilib.events.MarkMessageReadByNumberNotificationEvent;
import beam.cioffiapilib.events.MissedCallNotificationEvent;
import beam.cioffiapilib.events.RestrictionSettingChangedEvent;
import beam.cioffiapilib.events.UnlockRestrictionResponseEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.callLog.CallLogManager;
import garradex.buslogic.contact.ContactContentObserver;
import garradex.buslogic.events.CallActionEvent;
import garradex.buslogic.events.ContactPermissionEvent;
import garradex.buslogic.events.SIPConnectionStateEvent;
import garradex.buslogic.events.SIPErrorEvent;
import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.events.UserAlertEvent;
import garradex.buslogic.events.WifiConnectionStateChangedEvent;
import garradex.buslogic.events.WifiSSIDObtainedEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.message.MessageDataAccess;
import garradex.buslogic.message.MessageManager;
import garradex.buslogic.message.MessageModel;
import garradex.buslogic.message.Messaging;
import garradex.buslogic.notification.NotificationHandler;
import garradex.buslogic.permission.PermissionManager;
import garradex.buslogic.sip.SIPProxy;
import garradex.buslogic.utils.StringUtils;
import garradex.buslogic.utils.WifiUtils;
import garradex.cioffi.call.CallActivity;
import garradex.cioffi.messaging.MessagingUtils;
import garradex.cioffi.settings.SettingsContainerFragment;
import garradex.cioffi.settings.enums.SettingsTransaction;
import garradex.cioffi.utils.APITextHelper;
import garradex.cioffi.utils.AlertUtils;
import garradex.cioffi.utils.BTStateChangeReceiver;
import garradex.cioffi.utils.CioffiUtils;
import garradex.cioffi.utils.SIPTextHelper;
import garradex.cioffi.utils.WifiStateChangeReceiver;

/**
 * Works both as a started service, kept alive by START_STICKY, and as a bound one through
 * LocalBinder. The event handlers below run only while the instance is registered on EventBus,
 * which happens in onStartCommand, so binding alone does not activate them.
 */
public class CioffiService extends Service
{
    /**
     * Used as the log tag in the LogManager calls here and passed as the caller name to
     * Restrictions.clearSavedPassword.
     */
    private static final String TAG = CioffiService.class.getSimpleName();

    /**
     * A single binder instance is returned from every onBind call, and its getService hands
     * in-process clients this service object itself.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Final, so the exact instance registered in onStartCommand for Wi-Fi state and connectivity
     * broadcasts is the one cleanup unregisters. Android throws IllegalArgumentException when
     * asked to unregister a receiver instance it never registered, and cleanup only logs that.
     */
    private final WifiStateChangeReceiver connectivityStateChangeBroadcastReceiver = new WifiStateChangeReceiver();
    /**
     * Likewise final, so the Bluetooth receiver registered for adapter and ACL connection
     * broadcasts is the same object cleanup unregisters.
     */
    private final BTStateChangeReceiver btStateChangeReceiver = new BTStateChangeReceiver();
    /**
     * Stays null until READ_CONTACTS is granted. It is created either in onCreate, when the
     * permission is already held, or later in onContactPermissionEvent, and a non-null value
     * blocks a second registration. onDestroy unregisters it.
     */
    private ContactContentObserver contactContentObserver;
    /**
     * onStartCommand runs on every start request, so this flag keeps the three receivers from
     * being registered twice. cleanup resets it to false so that a later start registers them
     * again.
     */
    private boolean receiversRegistered = false;

    /**
     * Returned by onBind and usable only by clients in the same process, since getService hands
     * back the service object itself.
     */
    public class LocalBinder extends Binder
    {
        public CioffiService getService()
        {
            return CioffiService.this;
        }
    }

    /**
     * Handles the app's own notification actions and is registered with RECEIVER_NOT_EXPORTED, so
     * broadcasts from other apps do not reach it. Call answer only posts an event, while reject
     * and hangup also act on SIPProxy directly. The alert and message actions put their extra into
     * a static field before bringing CioffiActivity forward.
     */
    private final BroadcastReceiver notificationActionBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Intents without an action are ignored, and unknown actions fall into the empty
            // default case.
            String action = intent.getAction();

            if (action != null)
            {
                switch (action)
                {
                    // Passes false, unlike onDestroy and onTaskRemoved, and ends in stopSelf. When
                    // the service is then destroyed, onDestroy runs cleanup(true) a second time,
                    // and its unregisterReceiver calls throw IllegalArgumentException, which
                    // cleanup catches and logs.
                    case "notification_action_stop":
                        LogManager.getInstance().log(LogLevel.INFO, TAG, "Notification Action Stop received");

                        cleanup(false);
                        break;
                    // Only posts the event. The answer itself happens in onNoSubscriberEvent, and
                    // only if no other subscriber receives this CallActionEvent; otherwise this
                    // service does nothing further for it.
                    case "notification_action_callanswer":
                        LogManager.getInstance().log(LogLevel.INFO, TAG, "Notification Action Answer received");

                        EventBus.getDefault().post(new CallActionEvent("notification_action_callanswer"));
                        break;
                    case "notification_action_callreject":
                        LogManager.getInstance().log(LogLevel.INFO, TAG, "Notification Action Reject received");

                        EventBus.getDefault().post(new CallActionEvent("notification_action_callreject"));

                        // The event has already been posted; the call is then rejected here
                        // whether or not anything subscribed, and the full-screen intent
                        // notification is cancelled.
                        SIPProxy.rejectCall();
                        NotificationHandler.getInstance(getApplicationContext()).cancelFullScreenIntentNotification();
                        break;
                    case "notification_action_callhangup":
                        LogManager.getInstance().log(LogLevel.INFO, TAG, "Notification Action Hangup received");

                        EventBus.getDefault().post(new CallActionEvent("notification_action_callhangup"));

                        // Cancels notification 13467 before hanging up; onAPIConnectionStateEvent
                        // cancels the same id when the API connection is lost.
                        NotificationHandler.getInstance(getApplicationContext()).cancelNotification(13467);

                        SIPProxy.hangup();
                        break;
                    case "notification_action_showalert":
                    {
                        LogManager.getInstance().log(LogLevel.WARNING, TAG, "Notification Action SHOW ALERT received");

                        // The text is null when the extra is missing, and it is stored as it is.
                        String text = intent.getStringExtra("extra_alert_text");

                        LogManager.getInstance().log(LogLevel.WARNING, TAG, "ACTION SHOW ALERT -> text: " + text);

                        // The launch intent below carries no extras, so this static field is the
                        // only place this action puts the alert text.
                        AlertUtils.notificationAlertText = text;

                        // MAIN plus LAUNCHER builds a launcher-style intent.
                        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from
                        // a service context, and FLAG_ACTIVITY_CLEAR_TOP removes activities above
                        // an existing CioffiActivity in its task.
                        Intent i = new Intent(context, CioffiActivity.class);
                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                        i.setAction(Intent.ACTION_MAIN);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                    break;
                    case "notification_action_readmessage":
                    {
                        LogManager.getInstance().log(LogLevel.WARNING, TAG, "Notification Action READ MESSAGE received");

                        // Same hand-over as the alert action: the phone number, possibly null,
                        // goes into MessagingUtils.openMessagingPhoneNumber, and the activity is
                        // launched with identical flags.
                        String phoneNumber = intent.getStringExtra("extra_phone_number");

                        LogManager.getInstance().log(LogLevel.WARNING, TAG, "ACTION READ MESSAGE -> phoneNumber: " + phoneNumber);

                        MessagingUtils.openMessagingPhoneNumber = phoneNumber;

                        Intent i = new Intent(context, CioffiActivity.class);
                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                        i.setAction(Intent.ACTION_MAIN);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Registers the contacts observer only when READ_CONTACTS is already granted. Otherwise
     * registration waits for a ContactPermissionEvent, which this service receives only after
     * onStartCommand has registered it on EventBus.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        // Initialize Contact Content Observer
        if (contactContentObserver == null)
        {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            {
                contactContentObserver = new ContactContentObserver();
                // With notifyForDescendants set to false, the observer hears about changes to the
                // contacts URI itself and its ancestors, not URIs below it. It is registered on
                // the application context's resolver, the same one onDestroy unregisters from.
                this.getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, contactContentObserver);
            }
        }
    }

    /**
     * Android calls this for every start request, and with START_STICKY also after recreating a
     * killed service, possibly with a null intent, which is only logged here. The isRegistered
     * check and the receiversRegistered flag keep repeated calls from registering anything twice,
     * while setNotification runs on each call.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received startEventBusSubscription id " + startId + ": " + intent);

        // greenrobot's EventBus throws if the same subscriber registers twice, so a repeated start
        // has to skip this.
        if (!EventBus.getDefault().isRegistered(this))
        {
            LogManager.getInstance().log(LogLevel.INFO, TAG, "Registering EventBus");

            EventBus.getDefault().register(this);
        }

        LogManager.getInstance().log(LogLevel.INFO, TAG, "Registering broadcast receiver");

        if (!receiversRegistered)
        {
            // These six action strings must match the case labels in
            // notificationActionBroadcastReceiver; an action missing from the filter never reaches
            // the receiver.
            IntentFilter notificationIntentFilter = new IntentFilter();
            notificationIntentFilter.addAction("notification_action_stop");
            notificationIntentFilter.addAction("notification_action_callanswer");
            notificationIntentFilter.addAction("notification_action_callreject");
            notificationIntentFilter.addAction("notification_action_callhangup");
            notificationIntentFilter.addAction("notification_action_showalert");
            notificationIntentFilter.addAction("notification_action_readmessage");
            // RECEIVER_NOT_EXPORTED limits senders to this app; the two system broadcast receivers
            // below use the plain registerReceiver call.
            ContextCompat.registerReceiver(this, notificationActionBroadcastReceiver, notificationIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

            IntentFilter connectionStateIntentFilter = new IntentFilter();
            // Both Wi-Fi state and connectivity broadcasts feed the same WifiStateChangeReceiver
            // instance.
            connectionStateIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            connectionStateIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityStateChangeBroadcastReceiver, connectionStateIntentFilter);

            IntentFilter btStateIntentFilter = new IntentFilter();
            // Adapter connection and power state changes, plus ACL connect and disconnect of
            // single devices, all go to the one Bluetooth receiver.
            btStateIntentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            btStateIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            btStateIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            btStateIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            registerReceiver(btStateChangeReceiver, btStateIntentFilter);

            receiversRegistered = true;
        }

        // Refreshed on every start so the ongoing notification shows the current connection
        // description.
        setNotification();

        // START_STICKY asks Android to recreate the service after it is killed, which brings this
        // method back without the original intent.
        return START_STICKY;
    }

    /**
     * The connection state description from APITextHelper is passed in two argument positions,
     * with the app name as the other text. onAPIConnectionStateEvent calls this again after each
     * API state change, so the text follows the connection.
     */
    private void setNotification()
    {
        String description = APITextHelper.getConnectionStateDescription(getApplicationContext());

        NotificationHandler.getInstance(getApplicationContext()).createOngoingServiceNotification(
                getApplicationContext(),
                CioffiActivity.class,
                description,
                getString(R.string.app_name),
                description,
                R.drawable.ic_statusbar_ongoing_notification,
                R.drawable.ic_close_white_24dp,
                getString(R.string.notification_action_disconnect));
    }

    /**
     * cleanup runs first, passing true on to SIPProxy.terminate; the contacts observer is
     * unregistered next, and super.onDestroy comes last.
     */
    @Override
    public void onDestroy()
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Cioffi Service onDestroy");

        cleanup(true);

        // Remove Contact Content Observer
        if (contactContentObserver != null)
        {
            this.getApplicationContext().getContentResolver().unregisterContentObserver(contactContentObserver);
        }

        super.onDestroy();
    }

    /**
     * Shared teardown for the stop action, onDestroy and onTaskRemoved; serviceKilled is only
     * forwarded to SIPProxy.terminate. It can run more than once for one service, so each step
     * tolerates an earlier run: EventBus unregistering is guarded by isRegistered, and each
     * receiver unregistration catches IllegalArgumentException.
     */
    private void cleanup(boolean serviceKilled)
    {
        // Leaving EventBus before the API client and SIP are stopped means that events posted
        // during the shutdown no longer reach this service. For example, onAPIConnectionStateEvent
        // would otherwise terminate SIP again and rebuild the ongoing notification.
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }

        stopSIPAndAPIServices(serviceKilled);

        // remove notifications
        LogManager.getInstance().log(LogLevel.WARNING, TAG, "Clearing ALL notifications");
        // Runs after SIP and the API client are stopped, so notifications left from the live
        // connection are removed as the service goes away.
        NotificationHandler.getInstance(getApplicationContext()).cancelAll();

        try
        {
            // Throws IllegalArgumentException when the receiver is not registered, as after an
            // earlier cleanup or when onStartCommand never ran. The exception is only logged, so
            // the remaining receivers still get unregistered.
            unregisterReceiver(notificationActionBroadcastReceiver);
        }
        catch (IllegalArgumentException e)
        {
            LogManager.getInstance().log(LogLevel.ERROR, TAG, "Tried to unregister notificationActionBroadcastReceiver receiver that wasn't registered");
        }

        try
        {
            unregisterReceiver(connectivityStateChangeBroadcastReceiver);
        }
        catch (IllegalArgumentException e)
        {
            LogManager.getInstance().log(LogLevel.ERROR, TAG, "Tried to unregister connectivityStateChangeBroadcastReceiver receiver that wasn't registered");
        }

        try
        {
            unregisterReceiver(btStateChangeReceiver);
        }
        catch (IllegalArgumentException e)
        {
            LogManager.getInstance().log(LogLevel.ERROR, TAG, "Tried to unregister btStateChangeReceiver receiver that wasn't registered");
        }
        // Reset even if an unregistration threw, so the next onStartCommand registers all three
        // receivers afresh.
        receiversRegistered = false;

        // stop this service
        LogManager.getInstance().log(LogLevel.WARNING, TAG, "Stopping Service");
        // Stops the started service. Android destroys it once no client is bound, and onDestroy
        // then runs this method again with true.
        stopSelf();
    }

    /**
     * Stops the API client before terminating SIP and passes a reason string naming this service.
     * Besides cleanup, onNoSubscriberEvent calls it for API error 1001; there the service keeps
     * running and stays registered, so a later Wi-Fi connected event can start the API connect
     * again.
     */
    private void stopSIPAndAPIServices(boolean serviceKilled)
    {
        LogManager.getInstance().log(LogLevel.WARNING, TAG, "Terminating SIP and API");

        ConnectionManager.stopClient();

        LogManager.getInstance().log(LogLevel.WARNING, TAG, "Stopping API");

        SIPProxy.terminate(serviceKilled, "Cioffi Service " + "stopSIPAndAPIServices");

        LogManager.getInstance().log(LogLevel.WARNING, TAG, "Stopping SIP");
    }

    /**
     * Called when the user removes the app's task, for example by swiping it out of recents. The
     * service then runs the same full teardown as onDestroy so it does not outlive the task.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "--- Cioffi Service onTaskRemoved ---");

        cleanup(true);

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    /**
     * Acts only on a connection: the SIP SDK configured flag is cleared before CioffiUtils starts
     * the API connect. A disconnect produces only the log line above.
     */
    @Subscribe
    public void onWifiConnectionStateChangedEvent(WifiConnectionStateChangedEvent wifiConnectionStateChangedEvent)
    {
        LogManager.getInstance().log(LogLevel.WARNING, TAG, "Received WifiConnectionStateChangedEvent: connected->" + wifiConnectionStateChangedEvent.connected);

        if (wifiConnectionStateChangedEvent.connected)
        {
            SIPProxy.setSdkConfigured(false);

            CioffiUtils.connectToAPI(getApplicationContext());
        }
    }

    /**
     * Handles each change of the API link. On connect it assumes calls and messaging are both
     * restricted, cancels the connection error notification and asks for the version, whose reply
     * continues the setup in onGetVersionResponseEvent. On any other state it tears SIP down,
     * cancels call-related notifications, leaves admin settings screens and resets cached status.
     * The ongoing notification is rebuilt in both cases.
     */
    @Subscribe
    public void onAPIConnectionStateEvent(APIConnectionStateEvent apiConnectionStateEvent)
    {
        LogManager.getInstance().log(LogLevel.WARNING, TAG, "API Connection State Changed: " + apiConnectionStateEvent.connectionState);

        Messaging.obtainedMessageList = false;

        if (apiConnectionStateEvent.connectionState == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED)
        {
            LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Checking version compatibility");

            LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Resetting local messaging restrictions to restricted");
            // Until the GETACCESSRESTRICTIONS reply requested by getStatusUpdates arrives, sms and
            // call are both stored as restricted. In that window onRestrictionSettingChangedEvent
            // posts no messaging-enabled alert, because it alerts only when sms is not restricted.
            GetAccessRestrictionsResponse getAccessRestrictionsResponse = new GetAccessRestrictionsResponse();
            getAccessRestrictionsResponse.sms = new GetAccessRestrictionsResponse.sms();
            getAccessRestrictionsResponse.sms.restricted = true;
            getAccessRestrictionsResponse.call = new GetAccessRestrictionsResponse.call();
            getAccessRestrictionsResponse.call.restricted = true;
            CioffiStatus.setAccessRestrictionsResponse(getApplicationContext(), getAccessRestrictionsResponse);

            // 13470 is the id that createConnectionErrorNotification uses in onNoSubscriberEvent,
            // so a reconnect removes an earlier API error notification.
            NotificationHandler.getInstance(getApplicationContext()).cancelNotification(13470);

            // The only request sent on connect; the status requests wait for a successful,
            // supported version reply.
            APIManager.request(new APIRequest(new APIRequest.header(API.GETVERSION_REQUEST, 1)));

            // Resolve the SIP IP from the API host
            ConnectionInfo.CIOFFI_SIP_IP = WifiUtils.getIPAddressFromURL("http://" + ConnectionInfo.CIOFFI_API_IP);
            LogManager.getInstance().log(LogLevel.WARNING, TAG, "WE IP =====> " + ConnectionInfo.CIOFFI_SIP_IP);
        }
        else
        {
            // if we lost connection to the API then we definitely lost it with the SIP, so terminate SIP
            LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Killing SIP because API died");
            // Passes false here, unlike the teardown paths that pass true.
            SIPProxy.terminate(false, "Cioffi Service " + "API Connection state changed");

            // 13471 matches the SIP error notification created in onNoSubscriberEvent, and 13467
            // is the id cancelled on hangup; the full-screen intent notification is cleared as
            // well.
            NotificationHandler.getInstance(getApplicationContext()).cancelNotification(13471);
            NotificationHandler.getInstance(getApplicationContext()).cancelFullScreenIntentNotification();
            NotificationHandler.getInstance(getApplicationContext()).cancelNotification(13467);

            // When the current settings fragment has an admin tag, a transaction to the parent tag
            // is posted to move away from it.
            if (SettingsTransaction.isAdminTag(SettingsContainerFragment.getCurrentFragment()))
            {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
            }

            // Reset connection dependant values
            CioffiStatus.resetCachedValues();
        }

        // Runs for both branches so the ongoing notification text reflects the new state.
        setNotification();
    }

    @Subscribe
    public void onGetVersionResponseEvent(GetVersionResponseEvent getVersionResponseEvent)
    {
        // A failed version request posts APIErrorEvent(1, 2). If no screen subscribes,
        // onNoSubscriberEvent shows a connection error notification but does not stop SIP or the
        // API, since the code is not 1001.
        if (getVersionResponseEvent.getVersionResponse.header.result != APIResult.SUCCESS)
        {
            EventBus.getDefault().post(new APIErrorEvent(1, 2));
        }
        else
        {
            // The three firmware fields are joined with dots before comparison; for example major
            // 2, minor 5 and patch 1 give "2.5.1". For a firmware older than the minimum supported
            // one, only the version info is stored and APIErrorEvent 1001 is posted. If nothing
            // subscribes to that event, onNoSubscriberEvent stops SIP and the API. The other branch goes on with
            // the auto-unlock, GNSS registration and status requests.
            if (StringUtils.versionCompare(getVersionResponseEvent.getVersionResponse.firmware.majorVersion + "." + getVersionResponseEvent.getVersionResponse.firmware.minorVersion + "." + getVersionResponseEvent.getVersionResponse.firmware.patchVersion, getString(R.string.version_min_fw_supported)) < 0)
            {
                CioffiStatus.setVersionInfo(getVersionResponseEvent.getVersionResponse);
                EventBus.getDefault().post(new APIErrorEvent(1001, -1));
            }
            else
            {
                // Stored here just as in the unsupported branch; the earlier version error
                // notification 13468 is cleared next.
                CioffiStatus.setVersionInfo(getVersionResponseEvent.getVersionResponse);

                // Cancel version error notification if it was posted
                NotificationHandler.getInstance(getApplicationContext()).cancelNotification(13468);

                // Index 0 feeds the call slot of the unlock request and index 1 the messaging
                // slot, the same pairing used in onRestrictionSettingChangedEvent.
                Restrictions restrictions = new Restrictions(getApplicationContext());

                // A slot stays null when no password is cached or the stored string reads back as
                // null. For example, a cached call password with no messaging one gives a request
                // with the call slot filled and a null messaging slot.
                UnlockRestrictionRequest.restriction callPass = null;
                UnlockRestrictionRequest.restriction messagingPass = null;

                if (restrictions.hasCachedPassword(0))
                {
                    String callPassword = restrictions.getSecureString(0);
                    if (callPassword != null)
                    {
                        callPass = new UnlockRestrictionRequest.restriction();
                        callPass.password = callPassword;
                    }
                }
                if (restrictions.hasCachedPassword(1))
                {
                    String smsPassword = restrictions.getSecureString(1);
                    if (smsPassword != null)
                    {
                        messagingPass = new UnlockRestrictionRequest.restriction();
                        messagingPass.password = smsPassword;
                    }
                }

                // Automatically try to unlock restrictions with available cached passwords
                if (callPass != null || messagingPass != null)
                {
                    // Set before sending so that onUnlockRestrictionResponseEvent treats the reply
                    // as an automatic attempt and clears passwords whose result is 4. With no
                    // cached password at all, no request is sent and the flag is left alone.
                    Restriction.awaitingAutoUnlockResponse = true;
                    APIManager.request(new UnlockRestrictionRequest(new APIRequest.header(API.UNLOCKRESTRICTION_REQUEST, 1), null, null, callPass, messagingPass));
                }

                // Registers for GNSS updates with the flag true; the reply is only logged in
                // onGNSSRegisterForUpdatesResponseEvent.
                APIManager.request(new GNSSRegisterForUpdatesRequest(new APIRequest.header(API.REGISTERGNSSINFO_REQUEST, 1), true));

                getStatusUpdates();
            }
        }
    }

    /**
     * Sends fifteen requests back to back without waiting for replies; each reply comes back as an
     * event handled either by a subscriber in this class or by onNoSubscriberEvent. Its only
     * caller is the supported-version branch of onGetVersionResponseEvent.
     */
    private void getStatusUpdates()
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Getting API status updates");

        APIManager.request(new APIRequest(new APIRequest.header(API.GETWIFISETTINGS_REQUEST, 1)));
        APIManager.request(new APIRequest(new APIRequest.header(API.GETNETWORKSELECTIONMODE_REQUEST, 1)));
        // This reply replaces the all-restricted defaults stored when the API connected.
        APIManager.request(new APIRequest(new APIRequest.header(API.GETACCESSRESTRICTIONS_REQUEST, 1)));
        APIManager.request(new APIRequest(new APIRequest.header(API.GETNETWORKREGISTRATIONSTATUS_REQUEST, 1)));
        APIManager.request(new APIRequest(new APIRequest.header(API.GETNETWORKSIGNALSTRENGTH_REQUEST, 1)));
        APIManager.request(new APIRequest(new APIRequest.header(API.GETBATTERYSTATUS_REQUEST, 1)));
        APIManager.request(new APIRequest(new APIRequest.header(API.GETSATELLITESERVICEMODE_REQUEST, 1)));
        APIManager.request(new APIRequest(new APIRequest.header(API.GETSERVICEPROVIDERNAME_REQUEST, 1)));
        APIManager.request(new APIRequest(new APIRequest.header(API.GETDATAUSAGE_REQUEST, 1)));
        APIManager.request(new APIRequest(new APIRequest.header(API.GETRUNTIMETESTREPORT_REQUEST, 1)));
        APIManager.request(new APIRequest(new APIRequest.header(API.GETCALLSTATUS_REQUEST, 1)));
        APIManager.request(new APIRequest(new APIRequest.header(API.GETSIMSTATUS_REQUEST, 1)));
        APIManager.request(new APIRequest(new APIRequest.header(API.GETDATASERVICE_REQUEST, 1)));
        APIManager.request(new APIRequest(new APIRequest.header(API.GETRESTRICTIONSETTINGS_REQUEST, 1)));
        APIManager.request(new APIRequest(new APIRequest.header(API.GETCALLLOGS_REQUEST, 1)));
    }

    /**
     * Failed or missing GNSS replies are dropped, so CioffiStatus keeps whatever it already holds.
     */
    @Subscribe
    public void onGetGNSSInfoResponseNotificationEvent(GetGNSSInfoResponseNotificationEvent getGNSSInfoResponseNotificationEvent)
    {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "received onGetGNSSInfoResponseNotificationEvent: " + getGNSSInfoResponseNotificationEvent.toString());

        if (getGNSSInfoResponseNotificationEvent.getGNSSInfoResponse != null && getGNSSInfoResponseNotificationEvent.getGNSSInfoResponse.header.result == APIResult.SUCCESS)
        {
            CioffiStatus.setGNSSInfo(getGNSSInfoResponseNotificationEvent.getGNSSInfoResponse);
        }
    }

    /**
     * On success the new restriction state goes to CioffiStatus. When the reply answers an
     * automatic unlock, each restriction whose result is 4 has its cached password cleared and is
     * listed in a user alert. For example, call result 4 with sms result 0 gives reasons [call]
     * and a message made of the no-longer-valid text, two line separators, then the call
     * restriction title and one separator.
     */
    @Subscribe
    public void onUnlockRestrictionResponseEvent(UnlockRestrictionResponseEvent unlockRestrictionResponseEvent)
    {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "received UnlockRestrictionResponseEvent: " + unlockRestrictionResponseEvent.toString());

        // A non-success header skips everything except the flag reset at the end.
        if (unlockRestrictionResponseEvent.unlockRestrictionResponse.header.result == APIResult.SUCCESS)
        {
            CioffiStatus.updateRestrictions(getApplicationContext(), unlockRestrictionResponseEvent.unlockRestrictionResponse);

            if (Restriction.awaitingAutoUnlockResponse)
            {
                String restrictionsChanged = "";

                Restrictions restrictions = new Restrictions(getApplicationContext());
                boolean callChanged = false, messageChanged = false;

                // Collects the ClearRestrictionType names handed to clearSavedPassword, while
                // restrictionsChanged holds the matching titles for the log and the alert.
                List<String> reasons = new ArrayList<>();

                if (unlockRestrictionResponseEvent.unlockRestrictionResponse.call != null)
                {
                    if (unlockRestrictionResponseEvent.unlockRestrictionResponse.call.result == 4)
                    {
                        reasons.add(ClearRestrictionType.call);
                        restrictionsChanged += getString(R.string.restrictionsettings_title_call_restriction) + System.getProperty("line.separator");
                        callChanged = true;
                    }
                }

                if (unlockRestrictionResponseEvent.unlockRestrictionResponse.sms != null)
                {
                    if (unlockRestrictionResponseEvent.unlockRestrictionResponse.sms.result == 4)
                    {
                        reasons.add(ClearRestrictionType.sms);
                        restrictionsChanged += getString(R.string.restrictionsettings_title_messaging_restriction) + System.getProperty("line.separator");
                        messageChanged = true;
                    }
                }

                // True exactly when reasons is non-empty, so clearSavedPassword is never called
                // with an empty array.
                if (callChanged || messageChanged)
                {
                    LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Clearing cached passwords: " + restrictionsChanged);

                    restrictions.clearSavedPassword(TAG, getApplicationContext(), reasons.toArray(new String[0]));

                    String logUserMessage = getString(R.string.restrictions_general_password_no_longer_valid) + System.getProperty("line.separator") + System.getProperty("line.separator") + restrictionsChanged;
                    // If nothing subscribes to UserAlertEvent, onNoSubscriberEvent turns this into
                    // a simple notification.
                    EventBus.getDefault().post(new UserAlertEvent(getString(R.string.alert_title_warning), logUserMessage));
                }
            }
        }

        // Cleared after every reply, successful or not, so a later manual unlock reply is not
        // taken for an automatic one.
        Restriction.awaitingAutoUnlockResponse = false;
    }

    /**
     * Handles restriction settings changed on the device. For messaging: enabled with a cached
     * password retries the unlock; enabled without one alerts and refreshes access only if
     * messaging is currently unrestricted; disabled alerts and refreshes only when no password is
     * cached. For calls: enabled retries with a cached password or else alerts and refreshes;
     * disabled alerts, drops the cached call password preference and refreshes.
     */
    @Subscribe
    public void onRestrictionSettingChangedEvent(RestrictionSettingChangedEvent restrictionSettingChangedEvent)
    {
        // The log line handles a null response by appending an empty string.
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "received RestrictionSettingChangedEvent: " + ((restrictionSettingChangedEvent.getRestrictionSettingsResponse != null) ? restrictionSettingChangedEvent.getRestrictionSettingsResponse.toString() : ""));

        Restrictions restrictions = new Restrictions(getApplicationContext());

        if (restrictionSettingChangedEvent != null && restrictionSettingChangedEvent.getRestrictionSettingsResponse != null)
        {
            if (restrictionSettingChangedEvent.getRestrictionSettingsResponse.sms != null)
            {
                if (restrictionSettingChangedEvent.getRestrictionSettingsResponse.sms.enabled)
                {
                    if (restrictions.hasCachedPassword(1))
                    {
                        // Only the messaging slot is filled, so this request leaves the call
                        // restriction out.
                        UnlockRestrictionRequest.restriction messagingPass = null;

                        if (restrictions.hasCachedPassword(1))
                        {
                            String messagingPassword = restrictions.getSecureString(1);
                            if (messagingPassword != null)
                            {
                                messagingPass = new UnlockRestrictionRequest.restriction();
                                messagingPass.password = messagingPassword;
                            }
                        }

                        if (messagingPass != null)
                        {
                            Restriction.awaitingAutoUnlockResponse = true;
                            APIManager.request(new UnlockRestrictionRequest(new APIRequest.header(API.UNLOCKRESTRICTION_REQUEST, 1), null, null, null, messagingPass));
                        }
                    }
                    else
                    {
                        // Reads the access state stored on connect or taken from the last
                        // GETACCESSRESTRICTIONS reply; right after a connect it is the
                        // all-restricted default, so no alert is posted.
                        GetAccessRestrictionsResponse getAccessRestrictionsResponse = CioffiStatus.getAccessRestrictionsResponse();

                        if (!getAccessRestrictionsResponse.sms.restricted)
                        {
                            EventBus.getDefault().post(new UserAlertEvent(getString(R.string.alert_title_warning), getString(R.string.restriction_enabled_messaging)));
                            APIManager.request(new APIRequest(new APIRequest.header(API.GETACCESSRESTRICTIONS_REQUEST, 1)));
                        }
                    }
                }
                else if (restrictionSettingChangedEvent.getRestrictionSettingsResponse.sms != null)
                {
                    // Reached only when sms is present and disabled; with a cached messaging
                    // password nothing happens in this branch.
                    if (!restrictions.hasCachedPassword(1))
                    {
                        EventBus.getDefault().post(new UserAlertEvent(getString(R.string.alert_title_warning), getString(R.string.restriction_removed_messaging)));
                        APIManager.request(new APIRequest(new APIRequest.header(API.GETACCESSRESTRICTIONS_REQUEST, 1)));
                    }
                }
            }

            if (restrictionSettingChangedEvent.getRestrictionSettingsResponse.call != null)
            {
                if (restrictionSettingChangedEvent.getRestrictionSettingsResponse.call.enabled)
                {
                    LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Call restriction enabled");

                    // with a cached call password, try to unlock the call restriction again
                    if (restrictions.hasCachedPassword(0))
                    {
                        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "has cached call password, attempting to unlock again");

                        UnlockRestrictionRequest.restriction callPass = null;
                        if (restrictions.hasCachedPassword(0))
                        {
                            String callPassword = restrictions.getSecureString(0);
                            if (callPassword != null)
                            {
                                callPass = new UnlockRestrictionRequest.restriction();
                                callPass.password = callPassword;
                            }
                        }

                        // Set whenever a call password is cached, with only the call slot of the
                        // request used.
                        Restriction.awaitingAutoUnlockResponse = true;
                        APIManager.request(new UnlockRestrictionRequest(new APIRequest.header(API.UNLOCKRESTRICTION_REQUEST, 1), null, null, callPass, null));
                    }
                    else
                    {
                        // Unlike the messaging branch, the call alert does not check the current
                        // access state first.
                        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "no cached call pass, displaying alert - call restriction enabled");
                        EventBus.getDefault().post(new UserAlertEvent(getString(R.string.alert_title_warning), getString(R.string.restriction_enabled_call)));
                        APIManager.request(new APIRequest(new APIRequest.header(API.GETACCESSRESTRICTIONS_REQUEST, 1)));
                    }
                }
                else if (restrictionSettingChangedEvent.getRestrictionSettingsResponse.call != null)
                {
                    LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Call restriction disabled");

                    EventBus.getDefault().post(new UserAlertEvent(getString(R.string.alert_title_warning), getString(R.string.restriction_removed_call)));
                    // Only the preference for Restriction.CALL_PASSWORD_KEY is cleared, through
                    // clearCachedPasswordPreferenceOnly rather than the clearSavedPassword used
                    // for rejected passwords.
                    restrictions.clearCachedPasswordPreferenceOnly(Restriction.CALL_PASSWORD_KEY);
                    APIManager.request(new APIRequest(new APIRequest.header(API.GETACCESSRESTRICTIONS_REQUEST, 1)));
                }
            }

            // Stored after the branches, whichever of them ran.
            CioffiStatus.setRestrictionSettings(restrictionSettingChangedEvent.getRestrictionSettingsResponse);
        }
    }

    /**
     * The saved admin password is cleared, with a warning posted as a UserAlertEvent, only when
     * this app holds admin access; otherwise the event is only logged.
     */
    @Subscribe
    public void onAdminPasswordChangedNotificationEvent(AdminPasswordChangedNotificationEvent adminPasswordChangedNotificationEvent)
    {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "received onAdminPasswordChangedNotificationEvent: " + adminPasswordChangedNotificationEvent.toString());

        Restrictions restrictions = new Restrictions(getApplicationContext());

        if (restrictions.hasAdminAccess())
        {
            EventBus.getDefault().post(new UserAlertEvent(getString(R.string.alert_title_warning), getString(R.string.restriction_changed_admin_password)));
            restrictions.clearSavedPassword(TAG, getApplicationContext(), new String[]{ClearRestrictionType.admin});
        }
    }

    @Subscribe
    public void onGetRuntimeResultsResponseEvent(GetRuntimeResultsResponseEvent getRuntimeResultsResponseEvent)
    {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "received GetRuntimeResultsResponseEvent: " + getRuntimeResultsResponseEvent.toString());

        // Stored as received, without checking the response result, as are the call status, data
        // service and battery replies below.
        CioffiStatus.setRuntimeResults(getRuntimeResultsResponseEvent.getTestReportResponse);
    }

    @Subscribe
    public void onGetCallStatusResponseEvent(GetCallStatusResponseEvent getCallStatusResponseEvent)
    {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "received onGetCallStatusResponseEvent: " + getCallStatusResponseEvent.toString());

        CioffiStatus.setCallStatus(getCallStatusResponseEvent.getCallStatusResponse);
    }

    /**
     * Only logged; this service stores no temperatures.
     */
    @Subscribe
    public void onGetSystemTemperaturesResponseEvent(GetSystemTemperaturesResponseEvent getSystemTemperaturesResponseEvent)
    {
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "GetSystemTemperaturesResponseEvent received, " + getSystemTemperaturesResponseEvent.getSystemTemperaturesResponse.toString());
    }

    /**
     * A SIP connection clears SIP error notification 13471, which onNoSubscriberEvent may have
     * shown; other SIP states change nothing here.
     */
    @Subscribe
    public void onSIPConnectionStateEvent(SIPConnectionStateEvent sipConnectionStateEvent)
    {
        if (sipConnectionStateEvent.connectionState == SIPConnectionState.SIP_CONNECTION_STATE_CONNECTED)
        {
            NotificationHandler.getInstance(getApplicationContext()).cancelNotification(13471);
        }
    }

    @Subscribe
    public void onGetDataServiceResponseEvent(GetDataServiceResponseEvent getDataServiceResponseEvent)
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received onGetDataServiceResponseEvent: " + getDataServiceResponseEvent.getDataServiceResponse.toString());

        CioffiStatus.setDataServiceMode(getDataServiceResponseEvent.getDataServiceResponse);
    }

    @Subscribe
    public void onGetBatteryStatusResponseEvent(GetBatteryStatusResponseEvent getBatteryStatusResponseEvent)
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetBatteryStatusResponseEvent: " + getBatteryStatusResponseEvent.getBatteryStatusResponse.toString());

        CioffiStatus.setBatteryStatus(getBatteryStatusResponseEvent.getBatteryStatusResponse);
    }

    /**
     * Same store as at the end of onRestrictionSettingChangedEvent, but without the unlock and
     * alert handling.
     */
    @Subscribe
    public void onGetRestrictionSettingsResponseEvent(GetRestrictionSettingsResponseEvent getRestrictionSettingsResponseEvent)
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetRestrictionSettingsResponseEvent: " + getRestrictionSettingsResponseEvent.getRestrictionSettingsResponse.toString());

        CioffiStatus.setRestrictionSettings(getRestrictionSettingsResponseEvent.getRestrictionSettingsResponse);
    }

    /**
     * Subscribed directly, so missed call notification 13472 appears even when other subscribers
     * also get the event. An empty number is shown as the unknown-caller text, and SIPProxy's call
     * active state is passed along.
     */
    @Subscribe
    public void onMissedCallNotificationEvent(MissedCallNotificationEvent callNotificationEvent)
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received MissedCallNotificationEvent: " + callNotificationEvent.missedCallNotification.toString());

        NotificationHandler.getInstance(getApplicationContext()).createMissedCallNotification(getApplicationContext(), CioffiActivity.class, R.drawable.status_bar_logo_inverted, getText(R.string.call_item_missed_call_title), callNotificationEvent.missedCallNotification.missedcall.number.equals("") ? getString(R.string.call_display_name_unknown) : callNotificationEvent.missedCallNotification.missedcall.number, 13472, SIPProxy.getCallActiveState());
    }

    @Subscribe
    public void onGNSSRegisterForUpdatesResponseEvent(GNSSRegisterForUpdatesResponseEvent gnssRegisterForUpdatesResponseEvent)
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received onGNSSRegisterForUpdatesResponseEvent: " + gnssRegisterForUpdatesResponseEvent.gnssRegisterForUpdatesResponse.toString());
    }

    /**
     * Does not check READ_CONTACTS again; together with onCreate this covers the permission being
     * granted before or after the service starts.
     */
    @Subscribe
    public void onContactPermissionEvent(ContactPermissionEvent contactPermissionEvent)
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received ContactPermissionEvent");

        // Make sure it's only registered once
        if (contactContentObserver == null)
        {
            contactContentObserver = new ContactContentObserver();
            this.getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, contactContentObserver);
        }
    }

    /**
     * Stores the settings, then re-posts just the SSID as WifiSSIDObtainedEvent. If nothing
     * subscribes to that, onNoSubscriberEvent only logs it, since no branch matches its class.
     */
    @Subscribe
    public void onGetWifiSettingsResponseEvent(GetWifiSettingsResponseEvent getWifiSettingsResponseEvent)
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "received GetWifiSettingsResponseEvent");

        CioffiStatus.setWifiSettings(getWifiSettingsResponseEvent.getWifiSettingsResponse);

        EventBus.getDefault().post(new WifiSSIDObtainedEvent(getWifiSettingsResponseEvent.getWifiSettingsResponse.wifi.ssid));
    }

    /**
     * EventBus wraps an event that found no subscriber in a NoSubscriberEvent, so each branch here
     * is a fallback that runs only when no other object subscribed to the original event class.
     * Classes are matched with getClass().equals, so subclasses of the listed events do not match,
     * and unlisted events are only logged. Once cleanup has unregistered the service, these
     * fallbacks stop too.
     */
    @Subscribe
    public void onNoSubscriberEvent(NoSubscriberEvent noSubscriberEvent)
    {
        if (noSubscriberEvent != null)
        {
            LogManager.getInstance().log(LogLevel.ERROR, TAG, "NO SUBSCRIBERS for Event: " + noSubscriberEvent.originalEvent.getClass());

            if (noSubscriberEvent.originalEvent.getClass().equals(APIErrorEvent.class))
            {
                // This error notification, 13470, is cleared again when the API connects.
                LogManager.getInstance().log(LogLevel.DEBUG, TAG, "API Error Event Received : " + ((APIErrorEvent) noSubscriberEvent.originalEvent).errorCode);

                // Notify user of API Connection Error
                NotificationHandler.getInstance(getApplicationContext()).createConnectionErrorNotification(getApplicationContext(), R.drawable.status_bar_logo_inverted, getString(R.string.error_alert_title), APITextHelper.getAPIErrorDescription(getApplicationContext(), ((APIErrorEvent) noSubscriberEvent.originalEvent).errorCode), 13470, SIPProxy.getCallActiveState());

                // Only 1001, posted for unsupported firmware in onGetVersionResponseEvent, also
                // stops SIP and the API client; the service and its receivers keep running.
                if (((APIErrorEvent) noSubscriberEvent.originalEvent).errorCode == 1001)
                {
                    // on error code 1001, stop the SIP and API managers
                    stopSIPAndAPIServices(false);
                }
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(SIPErrorEvent.class))
            {
                LogManager.getInstance().log(LogLevel.DEBUG, TAG, "SIP Error Event Received : " + ((SIPErrorEvent) noSubscriberEvent.originalEvent).errorCode);

                // Code 401 gets only an authentication log line. Any other code shows notification
                // 13471, which a SIP connection clears.
                if (((SIPErrorEvent) noSubscriberEvent.originalEvent).errorCode != 401)
                {
                    // Notify user of SIP Connection Error
                    NotificationHandler.getInstance(getApplicationContext()).createSIPErrorNotification(getApplicationContext(), R.drawable.status_bar_logo_inverted, getString(R.string.error_alert_title), SIPTextHelper.getErrorDescription(getApplicationContext(), ((SIPErrorEvent) noSubscriberEvent.originalEvent).errorCode), 13471, SIPProxy.getCallActiveState());
                }
                else
                {
                    LogManager.getInstance().log(LogLevel.ERROR, TAG, "SIP Authentication failed");
                }
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(UserAlertEvent.class))
            {
                LogManager.getInstance().log(LogLevel.DEBUG, TAG, "User Alert Event Received : " + ((UserAlertEvent) noSubscriberEvent.originalEvent).message);

                // Fallback for UserAlertEvent when nothing else shows the alert; it uses id 13461,
                // the same id as the device alert notifications below.
                NotificationHandler.getInstance(getApplicationContext()).createSimpleNotification(getApplicationContext(), R.drawable.status_bar_logo_inverted, ((UserAlertEvent) noSubscriberEvent.originalEvent).title, ((UserAlertEvent) noSubscriberEvent.originalEvent).message, 13461, SIPProxy.getCallActiveState());
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(AlertNotificationEvent.class))
            {
                LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Alert Event Received - type: " + ((AlertNotificationEvent) noSubscriberEvent.originalEvent).alertNotification);

                // Type 8 only produces a log line. Any other type posts a warning notification
                // with id 13461, and types 0, 4, 5 and 6 also stop the API client, leaving SIP
                // alone in this branch.
                int alertType = ((AlertNotificationEvent) noSubscriberEvent.originalEvent).alertNotification.alert.type;

                if (alertType != 8)
                {
                    NotificationHandler.getInstance(getApplicationContext()).createSimpleNotification(getApplicationContext(), R.drawable.status_bar_logo_inverted, getText(R.string.alert_title_warning), APITextHelper.getAlertDescription(getApplicationContext(), ((AlertNotificationEvent) noSubscriberEvent.originalEvent).alertNotification.alert.type), 13461, SIPProxy.getCallActiveState());

                    if (alertType == 0 || alertType == 4 || alertType == 5 || alertType == 6)
                    {
                        // these alert types stop the API client
                        ConnectionManager.stopClient();
                    }
                }
                else
                {
                    LogManager.getInstance().log(LogLevel.DEBUG, TAG, "AB Power UP for temperature validation");
                }
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(CallActionEvent.class))
            {
                // Only the answer action is handled here; reject and hangup were already carried
                // out in the broadcast receiver.
                if ((((CallActionEvent) noSubscriberEvent.originalEvent).action.equals("notification_action_callanswer")))
                {
                    // dismiss notification
                    NotificationHandler.getInstance(getApplicationContext()).cancelFullScreenIntentNotification();

                    // Without RECORD_AUDIO the call is not answered, but CallActivity is still
                    // opened.
                    if (PermissionManager.getInstance().hasPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO))
                    {
                        SIPProxy.answerSessionCall();
                    }

                    Intent newintent = new Intent(getApplicationContext(), CallActivity.class);

                    // NEW_TASK is needed to start an activity from a service context, and
                    // NO_HISTORY keeps CallActivity out of the back stack once the user leaves it.
                    newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);

                    startActivity(newintent);
                }
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(GetNetworkSelectionModeResponseEvent.class))
            {
                LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetNetworkSelectionModeResponseEvent: " + ((GetNetworkSelectionModeResponseEvent) noSubscriberEvent.originalEvent).getNetworkSelectionModeResponse.toString());

                // Stored only on success; after a failed reply CioffiStatus keeps the previous
                // mode.
                if (((GetNetworkSelectionModeResponseEvent) noSubscriberEvent.originalEvent).getNetworkSelectionModeResponse.header.result == APIResult.SUCCESS)
                {
                    CioffiStatus.setNetworkSelectionMode(((GetNetworkSelectionModeResponseEvent) noSubscriberEvent.originalEvent).getNetworkSelectionModeResponse);
                }
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(GetAccessRestrictionsResponseEvent.class))
            {
                LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetAccessRestrictionsResponseEvent: " + ((GetAccessRestrictionsResponseEvent) noSubscriberEvent.originalEvent).getAccessRestrictionsResponse.toString());

                // Replaces the all-restricted defaults stored on API connect, without checking the
                // result.
                CioffiStatus.setAccessRestrictionsResponse(getApplicationContext(), ((GetAccessRestrictionsResponseEvent) noSubscriberEvent.originalEvent).getAccessRestrictionsResponse);
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(GetSatelliteServiceModeResponseEvent.class))
            {
                LogManager.getInstance().log(LogLevel.INFO, TAG, "Received onGetSatelliteServiceModeResponseEvent: " + ((GetSatelliteServiceModeResponseEvent) noSubscriberEvent.originalEvent).getSatelliteServiceModeResponse.toString());

                if (((GetSatelliteServiceModeResponseEvent) noSubscriberEvent.originalEvent).getSatelliteServiceModeResponse.header.result == APIResult.SUCCESS)
                {
                    // Stored first, then CioffiUtils.updateSIPConnection is called; it is the only
                    // status reply here that also touches SIP.
                    CioffiStatus.setSatelliteServiceMode(((GetSatelliteServiceModeResponseEvent) noSubscriberEvent.originalEvent).getSatelliteServiceModeResponse);
                    CioffiUtils.updateSIPConnection(getApplicationContext());
                }
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(GetSignalStrengthResponseEvent.class))
            {
                // The signal strength, registration, data state, data mode, streaming speed and
                // SAPA replies that follow are stored as received, without a result check.
                LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetSignalStrengthResponseEvent: " + ((GetSignalStrengthResponseEvent) noSubscriberEvent.originalEvent).getSignalStrengthResponse.toString());

                CioffiStatus.setSignalStrength(((GetSignalStrengthResponseEvent) noSubscriberEvent.originalEvent).getSignalStrengthResponse);
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(GetNetworkRegistrationResponseEvent.class))
            {
                LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetNetworkRegistrationResponseEvent: " + ((GetNetworkRegistrationResponseEvent) noSubscriberEvent.originalEvent).getNetworkRegistrationStatusResponse.toString());

                CioffiStatus.setNetworkRegistrationStatus(getApplicationContext(), ((GetNetworkRegistrationResponseEvent) noSubscriberEvent.originalEvent).getNetworkRegistrationStatusResponse);
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(GetBroadbandDataStateResponseEvent.class))
            {
                CioffiStatus.setSatelliteDataState(((GetBroadbandDataStateResponseEvent) noSubscriberEvent.originalEvent).getBroadbandDataStateResponse);
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(GetSatelliteDataModeSettingResponseEvent.class))
            {
                CioffiStatus.setSatelliteDataModeSettings(((GetSatelliteDataModeSettingResponseEvent) noSubscriberEvent.originalEvent).getSatelliteDataModeSettingResponse);
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(GetSatelliteStreamingIPSpeedResponseEvent.class))
            {
                CioffiStatus.setSatelliteStreamingIPSpeedSettings(((GetSatelliteStreamingIPSpeedResponseEvent) noSubscriberEvent.originalEvent).getSatelliteStreamingIPSpeedSettingResponse);
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(GetCellularDataStateResponseEvent.class))
            {
                CioffiStatus.setCellularDataState(((GetCellularDataStateResponseEvent) noSubscriberEvent.originalEvent).getCellularDataStateResponse);
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(GetManualSAPAStateResponseEvent.class))
            {
                CioffiStatus.setManualSAPAState(((GetManualSAPAStateResponseEvent) noSubscriberEvent.originalEvent).getManualSAPAStateResponse);
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(GetMessageResponseEvent.class))
            {
                LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetMessageResponseEvent: " + ((GetMessageResponseEvent) noSubscriberEvent.originalEvent).getMessageResponse.toString());

                GetMessageResponse messageResponse = ((GetMessageResponseEvent) noSubscriberEvent.originalEvent).getMessageResponse;

                // The reply's message fields are copied one by one into a new MessageModel for
                // MessageManager.
                MessageManager.addMessage(new MessageModel(messageResponse.message.id, messageResponse.message.number, messageResponse.message.time, messageResponse.message.getText(), messageResponse.message.direction, messageResponse.message.status, messageResponse.message.read));

                // Direction 1 also raises a new-message alert; other directions are only stored.
                if (((GetMessageResponseEvent) noSubscriberEvent.originalEvent).getMessageResponse.message.direction == 1)
                {
                    MessagingUtils.createNewMessageAlert(getApplicationContext(), ((GetMessageResponseEvent) noSubscriberEvent.originalEvent).getMessageResponse);
                }
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(GetDataUsageResponseEvent.class))
            {
                LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetDataUsageResponseEvent: " + ((GetDataUsageResponseEvent) noSubscriberEvent.originalEvent).getDataUsageResponse.toString());

                CioffiStatus.setDataUsage(((GetDataUsageResponseEvent) noSubscriberEvent.originalEvent).getDataUsageResponse);
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(GetPOSTResultsResponseEvent.class))
            {
                LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetPOSTResultsResponseEvent: " + ((GetPOSTResultsResponseEvent) noSubscriberEvent.originalEvent).getTestReportResponse.toString());

                CioffiStatus.setPOSTResults(((GetPOSTResultsResponseEvent) noSubscriberEvent.originalEvent).getTestReportResponse);
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(GetMessageStatusResponseEvent.class))
            {
                LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetMessageStatusResponseEvent: " + ((GetMessageStatusResponseEvent) noSubscriberEvent.originalEvent).getMessageStatusResponse.toString());

                GetMessageStatusResponse messageStatusResponse = ((GetMessageStatusResponseEvent) noSubscriberEvent.originalEvent).getMessageStatusResponse;

                // Status 5 removes the message by id; any other status updates the stored status
                // and read flag.
                if (messageStatusResponse.update.status == 5)
                {
                    MessageManager.removeMessage(((GetMessageStatusResponseEvent) noSubscriberEvent.originalEvent).getMessageStatusResponse.update.msgid);
                }
                else
                {
                    MessageManager.updateMessageStatus(messageStatusResponse.update.msgid, messageStatusResponse.update.status, messageStatusResponse.update.read);
                }
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(DeleteAllCallLogsResponseEvent.class))
            {
                LogManager.getInstance().log(LogLevel.INFO, TAG, "Received DeleteAllCallLogsResponseEvent: " + ((DeleteAllCallLogsResponseEvent) noSubscriberEvent.originalEvent).deleteAllCallLogsResponse.toString());

                // Clears the local call log database on this reply without checking its result.
                CallLogManager.clearDatabase();
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(GetUnreadMessageCountResponseEvent.class))
            {
                LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetUnreadMessageCountResponseEvent: " + ((GetUnreadMessageCountResponseEvent) noSubscriberEvent.originalEvent).getUnreadMessageCountResponse.toString());

                CioffiStatus.setUnreadMessageCount(((GetUnreadMessageCountResponseEvent) noSubscriberEvent.originalEvent).getUnreadMessageCountResponse);
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(GetSIMStatusResponseEvent.class))
            {
                LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetSIMStatusResponseEvent: " + ((GetSIMStatusResponseEvent) noSubscriberEvent.originalEvent).getSIMStatusResponse.toString());

                CioffiStatus.setSIMStatus(((GetSIMStatusResponseEvent) noSubscriberEvent.originalEvent).getSIMStatusResponse);

                // Each level is null-checked, so a reply without SIM presence is still stored
                // above but changes no notification.
                if (((GetSIMStatusResponseEvent) noSubscriberEvent.originalEvent).getSIMStatusResponse != null && ((GetSIMStatusResponseEvent) noSubscriberEvent.originalEvent).getSIMStatusResponse.sim != null && ((GetSIMStatusResponseEvent) noSubscriberEvent.originalEvent).getSIMStatusResponse.sim.present != null)
                {
                    // Value 1 shows notification 13473 with the missing-SIM text, values 2 and 0
                    // cancel it, and any other value leaves it as it is.
                    if (((GetSIMStatusResponseEvent) noSubscriberEvent.originalEvent).getSIMStatusResponse.sim.present.value == 1)
                    {
                        NotificationHandler.getInstance(getApplicationContext()).createSimpleNotification(getApplicationContext(), R.drawable.status_bar_logo_inverted, getText(R.string.alert_title_warning), getText(R.string.dashboard_item_sim_missing), 13473, SIPProxy.getCallActiveState());
                    }
                    else if (((GetSIMStatusResponseEvent) noSubscriberEvent.originalEvent).getSIMStatusResponse.sim.present.value == 2 || ((GetSIMStatusResponseEvent) noSubscriberEvent.originalEvent).getSIMStatusResponse.sim.present.value == 0)
                    {
                        NotificationHandler.getInstance(getApplicationContext()).cancelNotification(13473);
                    }
                }
            }
            else if (noSubscriberEvent.originalEvent.getClass().equals(MarkMessageReadByNumberNotificationEvent.class))
            {
                LogManager.getInstance().log(LogLevel.INFO, TAG, "Received MarkMessageReadByNumberNotificationEvent Event: " + noSubscriberEvent.originalEvent.toString());

                // Marks the whole conversation for that number with the read value carried in the
                // notification.
                MessageDataAccess.getInstance().markConversationRead(((MarkMessageReadByNumberNotificationEvent) noSubscriberEvent.originalEvent).markReadMessageByNumberResponse.marked.number, ((MarkMessageReadByNumberNotificationEvent) noSubscriberEvent.originalEvent).markReadMessageByNumberResponse.marked.read);
            }
        }
    }
}
