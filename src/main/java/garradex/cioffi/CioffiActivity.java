/*
 * Hosts the app's main tabbed screen and keeps it in step with the device and messaging back end.
 * A TabLayout is linked to a ViewPager of container fragments, and tab selection both switches
 * pages and sends API refresh requests through APIManager. From onStart to onStop the activity is
 * registered on the default EventBus, keeps CioffiService started and bound, and runs the status
 * bar. Its @Subscribe handlers turn API, SIP, alert and count events into dialogs, tab badges and
 * tab changes, always moving UI work onto the main thread. onResume reads one-shot values left in
 * static fields by other components and, when the TCP connection is up, asks for a full round of
 * status updates.
 */
package garradex.cioffi;

import beam.cioffiapilib.connection.TCPConnectionState;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetMissedCallCountResponse;
import beam.cioffiapilib.api.GetUnreadMessageCountResponse;
import beam.cioffiapilib.connection.ConnectionManager;
import beam.cioffiapilib.events.APIConnectionStateEvent;
import beam.cioffiapilib.events.APIErrorEvent;
import beam.cioffiapilib.events.AlertNotificationEvent;
import beam.cioffiapilib.events.CRCErrorEvent;
import beam.cioffiapilib.events.ClearMissedCallCountResponseEvent;
import beam.cioffiapilib.events.GetMissedCallCountResponseEvent;
import beam.cioffiapilib.events.GetRuntimeResultsResponseEvent;
import beam.cioffiapilib.events.GetUnreadMessageCountResponseEvent;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.BackPressedListener;
import garradex.buslogic.badge.TabLayoutBadgeUtils;
import garradex.buslogic.contact.ContactUtils;
import garradex.buslogic.events.ContactPickerEvent;
import garradex.buslogic.events.DashboardTransactionEvent;
import garradex.buslogic.events.FocusChangedEvent;
import garradex.buslogic.events.MessagingTransactionEvent;
import garradex.buslogic.events.SIPErrorEvent;
import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.events.TabChangedEvent;
import garradex.buslogic.events.TabNavigationEvent;
import garradex.buslogic.events.UserAlertEvent;
import garradex.buslogic.log.LogConfig;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.message.MessageManager;
import garradex.buslogic.permission.PermissionManager;
import garradex.buslogic.sip.SIPProxy;
import garradex.cioffi.call.CallContainerFragment;
import garradex.cioffi.call.CallTabBar;
import garradex.cioffi.dashboard.DashboardContainerFragment;
import garradex.cioffi.messaging.MessagingContainerFragment;
import garradex.cioffi.messaging.MessagingUtils;
import garradex.cioffi.settings.SettingsContainerFragment;
import garradex.cioffi.settings.enums.SettingsTransaction;
import garradex.cioffi.utils.APITextHelper;
import garradex.cioffi.utils.AlertUtils;
import garradex.cioffi.utils.SIPTextHelper;

public class CioffiActivity extends AppCompatActivity {

    private static final String TAG = CioffiActivity.class.getSimpleName();

    private CioffiStatusBar cioffiStatusBar;
    /**
     * Set when the bind in onStart connects and cleared when the service disconnects, so it is
     * null before the first connection and after the service is lost.
     */
    private CioffiService cioffiService;
    /**
     * Set by doBindService and cleared by doUnbindService, so unbindService is called only for a
     * connection this activity has bound.
     */
    private boolean isSIPServiceBound;
    private Restrictions restrictions;
    private TabLayout tabLayout;
    private ViewPager mViewPager;
    /**
     * Back-press handlers in the order they were added; onBackPressed asks them in this order and
     * stops at the first one that returns true.
     */
    private final List<BackPressedListener> backPressedListener = new ArrayList<>();
    private final Handler handler = new Handler();

    /**
     * Shared by bindService and unbindService; Android needs the same ServiceConnection instance
     * on both calls to pair the unbind with its bind.
     */
    private final ServiceConnection boundService = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only while CioffiService returns its LocalBinder from onBind, which
            // makes this an in-process binding.
            cioffiService = ((CioffiService.LocalBinder)service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            cioffiService = null;
        }
    };

    /**
     * Setup runs in a fixed order: database provider, logging and SIP SDK first, then
     * Restrictions, then the status bar, tab listener and pager. setupTabs needs the pager adapter
     * in place before it builds tabs, and setDefaultTab needs the tabs built.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int         smallestWidth;

        smallestWidth = getResources().getConfiguration().smallestScreenWidthDp;
        LogManager.getInstance().log(Log.INFO, TAG, "Smallest screen width: " + smallestWidth);

        setContentView(R.layout.activity_cioffi);
        MessageManager.configureDatabaseProvider(getApplicationContext());
        LogConfig logConfig = new LogConfig(true, true, getApplicationContext().getFilesDir() + "/" + getText(R.string.log_filename), LogLevel.VERBOSE, LogLevel.VERBOSE, true);
        LogManager.getInstance().configure(logConfig);
        SIPProxy.initSIPSDK();

        // Built from the application context and released in onDestroy; updateUnreadMessageCount
        // uses it to decide whether the messaging badge may be shown.
        restrictions = new Restrictions(getApplicationContext());
        LogManager.getInstance().log(Log.VERBOSE, TAG, "savedInstanceState available: " + (savedInstanceState != null));

        // Setup activity
        Toolbar statusBar = findViewById(R.id.toolbar_statusbar);
        cioffiStatusBar = new CioffiStatusBar(statusBar, this);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab triggers a refresh for position 0 (call logs) and position 2
                // (data usage); other positions send no request.
                switch (tab.getPosition()) {
                    case 0 :
                        LogManager.getInstance().log(Log.VERBOSE, TAG, "Call tab selected, requesting call log refresh");
                        APIManager.request(new APIRequest(new APIRequest.header(API.GETCALLLOGS_REQUEST, 1)));
                        break;

                    case 2:
                        LogManager.getInstance().log(Log.VERBOSE, TAG, "Dashboard tab selected, requesting data usage refresh");
                        APIManager.request(new APIRequest(new APIRequest.header(API.GETDATAUSAGE_REQUEST, 1)));
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab that is already shown returns its container to its root
                // screen. This happens only for Messaging, Dashboard and Settings, and only when
                // that container is not already on fragment 0.
                switch (tab.getPosition()) {
                    case 0: // Calls
                        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Call tab reselected");
                        break;
                    case 1: // Messaging
                        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Messaging tab reselected");
                        if (MessagingContainerFragment.getCurrentFragment() != 0) {
                            EventBus.getDefault().post(new MessagingTransactionEvent(0, ""));
                        }
                        break;
                    case 2: // Dashboard
                        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Dashboard tab reselected");
                        if (DashboardContainerFragment.getCurrentFragment() != 0) {
                            EventBus.getDefault().post(new DashboardTransactionEvent(0));
                        }
                        break;
                    case 3: // Contacts
                        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Contacts tab reselected");
                        break;
                    case 4: // Settings
                        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Settings tab reselected");
                        if (SettingsContainerFragment.getCurrentFragment() != 0) {
                            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
                        }
                        break;
                }
            }
        });

        // Setup viewpager
        mViewPager = findViewById(R.id.tabbar_container);
        // The pager lookup may return null, and then no adapter or page listener is set and the
        // tabs have no pager to follow.
        if (mViewPager != null) {
            ((SwipeViewPager)mViewPager).setPagingEnabled(false);
            // Keeps pages up to five positions either side of the current one alive instead of
            // destroying them when they leave the screen.
            mViewPager.setOffscreenPageLimit(5);
            mViewPager.setAdapter(new CioffiTabBarViewPagerAdapter(getSupportFragmentManager(), getApplicationContext()));
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {}

                // Runs when the pager settles on a page, including when a tab is selected, because
                // setupTabs links the TabLayout to this pager.
                @Override
                public void onPageSelected(int position) {
                    LogManager.getInstance().log(Log.VERBOSE, TAG, "Setting tab to position: " + position);
                    // CioffiTabBar.currentTab is static, so other code can read the visible tab
                    // without a reference to this activity.
                    CioffiTabBar.currentTab = position;
                    if (tabLayout != null) {

                        TabLayout.Tab selectedTab = tabLayout.getTabAt(position);
                        if (selectedTab != null) {
                            // The new tab gets its active icon in colorPrimary, and the loop below
                            // gives every other tab its inactive icon in colorTabText, so only one
                            // tab looks selected.
                            TabLayoutBadgeUtils.setTabImageAndText(selectedTab, CioffiTabBar.getTabBarIconByPosition(position, true), CioffiTabBar.getTabBarTitleResourceByPosition(position), ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                        }

                        for (int x = 0; x < tabLayout.getTabCount(); x++) {
                            if (x != position) {
                                TabLayout.Tab tabX = tabLayout.getTabAt(x);
                                if (tabX != null) {
                                    TabLayoutBadgeUtils.setTabImageAndText(tabX, CioffiTabBar.getTabBarIconByPosition(x, false), CioffiTabBar.getTabBarTitleResourceByPosition(x), ContextCompat.getColor(getApplicationContext(), R.color.colorTabText));
                                }
                            }
                        }

                        // User is jumping back to missed calls tab
                        if ((position == CioffiTabBar.TABBAR_CALL_POSITION) && (CallContainerFragment.selectedTab == CallTabBar.TABBAR_CALL_RECENT_POSITION)) {
                            // Going back to the Calls tab while its Recent sub-tab is selected
                            // asks the device to clear the missed-call count;
                            // onClearMissedCallCountResponseEvent then blanks the Calls badge.
                            APIManager.request(new APIRequest(new APIRequest.header(API.CLEARMISSEDCALLCOUNT_REQUEST, 1)));
                        }

                        // The TabChangedEvent is posted only when tabLayout is non-null, since it
                        // sits inside that check.
                        EventBus.getDefault().post(new TabChangedEvent(position));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {}
            });
        }

        // Set activity for Permission Manager to use
        PermissionManager.getInstance().setActivity(this);

        // setupTabs must come before setDefaultTab, because selecting the default tab needs the
        // tabs that setupWithViewPager creates.
        setupTabs();
        setDefaultTab();
    }

    /**
     * Passes window focus changes to other components as a FocusChangedEvent on the EventBus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        String focus = (hasFocus ? "Got focus" : "Lost focus");
        LogManager.getInstance().log(Log.DEBUG, TAG, focus);
        EventBus.getDefault().post(new FocusChangedEvent(hasFocus));
    }

    /**
     * Starting the service, and not only binding to it, keeps it running after onStop unbinds,
     * because a started service lives until it is stopped.
     */
    private void startCioffiService ()
    {
        Intent  intent;

        intent = new Intent(getApplicationContext(), CioffiService.class);
        startService(intent);
    }

    /**
     * The selection goes through the tab, and the tab's link to the pager moves the page, which
     * fires onPageSelected and onTabSelected.
     */
    private void setDefaultTab() {
        if (tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(CioffiTabBar.TABBAR_DEFAULT_POSITION);
            if (tab != null) {
                tab.select();
            }
        }
    }

    /**
     * Does nothing when the tab layout is missing; otherwise it builds one tab per adapter page
     * and gives each the badge-capable custom view.
     */
    private void setupTabs() {
        if (tabLayout != null) {

            // setupWithViewPager rebuilds the tabs from the adapter's pages, so the loop below
            // sees one tab per page.
            tabLayout.setupWithViewPager(mViewPager);

            for (int x = 0; x < tabLayout.getTabCount(); x++) {
                TabLayout.Tab tab = tabLayout.getTabAt(x);
                if (tab != null) {
                    // The custom view must be set before setTabImageAndText and setTabBadgeCount,
                    // which draw into it.
                    tab.setCustomView(TabLayoutBadgeUtils.CUSTOM_TAB_WITH_BADGE); // add custom view
                    TabLayoutBadgeUtils.setTabImageAndText(tab, CioffiTabBar.getTabBarIconByPosition(x, false), CioffiTabBar.getTabBarTitleResourceByPosition(x), ContextCompat.getColor(getApplicationContext(),  R.color.colorPrimary));
                    // The content description uses the same title resource as the visible label,
                    // so screen readers announce the tab name.
                    tab.setContentDescription(getText(CioffiTabBar.getTabBarTitleResourceByPosition(x)));
                }
            }
        }
    }

    /**
     * Registers for events, starts and binds the service, and starts the status bar. onStop undoes
     * each of these, so events reach this activity only while it is started.
     */
    @Override
    public void onStart () {
        super.onStart();
        LogManager.getInstance().log(Log.DEBUG, TAG, "onStart");

        // The isRegistered check matters because EventBus throws when the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            LogManager.getInstance().log(Log.DEBUG, TAG, "Registering EVENTBUS");
            EventBus.getDefault().register(this);
        }

        // The service is started before it is bound, so unbinding in onStop leaves it running.
        startCioffiService();
        doBindService();

        if (cioffiStatusBar != null) {
            cioffiStatusBar.start();
        }

        // Set activity for Permission Manager to use
        PermissionManager.getInstance().setActivity(this);
    }

    @Override
    public void onStop () {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onStop");
        EventBus.getDefault().unregister(this);
        this.doUnbindService();
        if (cioffiStatusBar != null) {
            cioffiStatusBar.stop();
        }
        super.onStop();
    }

    /**
     * PermissionManager is pointed at this activity again here, as it is in onCreate and onStart,
     * before anything on this path might request a permission.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogManager.getInstance().log(Log.DEBUG, TAG, "onResume");

        // Set activity for Permission Manager to use
        PermissionManager.getInstance().setActivity(this);

        cioffiStatusBar.updateStatusBar();

        // The Dashboard badge is blanked on every resume; in this class only
        // onGetRuntimeResultsResponseEvent sets it to a non-empty count again.
        if (tabLayout != null) {
            TabLayoutBadgeUtils.setTabBadgeCount(tabLayout.getTabAt(CioffiTabBar.TABBAR_DASHBOARD_POSITION), "", "");
        }

        // Reapplies the last stored unread count, so the Messaging badge is correct even if count
        // events arrived while the activity was stopped.
        updateUnreadMessageCount(CioffiStatus.getUnreadMessageCount());

        // Another component can leave a phone number in this static field to ask for its
        // conversation to be opened; null and empty both mean no request.
        if ((MessagingUtils.openMessagingPhoneNumber != null) && (!MessagingUtils.openMessagingPhoneNumber.equals(""))) {
            String  openMessagingPhoneNumber = MessagingUtils.openMessagingPhoneNumber;

            LogManager.getInstance().log(Log.INFO, TAG, "Opening message view for number: " + openMessagingPhoneNumber);
            // The field is cleared before acting on it, so a later resume does not open the same
            // conversation again.
            MessagingUtils.openMessagingPhoneNumber = null;
            MessagingContainerFragment.setCurrentFragment(1);
            // Selecting tab 1 through the EventBus goes to onTabNavigationEvent, which is already
            // registered because onStart runs before onResume; the transaction event then opens
            // the conversation for that number.
            EventBus.getDefault().post(new TabNavigationEvent(1));
            EventBus.getDefault().post(new MessagingTransactionEvent(1, openMessagingPhoneNumber));
        }

        // Shows a pending alert text once, then clears it so the dialog does not come back on the
        // next resume.
        if ((AlertUtils.notificationAlertText != null) && (!AlertUtils.notificationAlertText.equals(""))) {
            String  alertMessage = AlertUtils.notificationAlertText;

            LogManager.getInstance().log(Log.INFO, TAG, "Displaying notification alert: " + alertMessage);
            AlertUtils.notificationAlertText = null;
            AlertUtils.showOKDialog(this, getString(R.string.alert_title_warning), alertMessage);
        }

        // Without a TCP connection no status requests are sent; when connected, a full refresh is
        // requested on every resume.
        if (ConnectionManager.getConnectionState() != TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED) {
            // Ensure that the Settings view is not displaying admin menus while disconnected
            if (SettingsTransaction.isAdminTag(SettingsContainerFragment.getCurrentFragment())) {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
            }
        } else {
            getStatusUpdates();
        }
    }

    /**
     * Sends a fixed list of fourteen requests and returns at once; each reply arrives later as an
     * event, and only some of those event types have handlers in this activity.
     */
    private void getStatusUpdates() {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Getting API status updates");
        APIManager.request(new APIRequest(new APIRequest.header(API.GETNETWORKSELECTIONMODE_REQUEST, 1)));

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
     * A null response, a null count field, a zero count or no messaging access all blank the
     * Messaging badge.
     */
    private void updateUnreadMessageCount(GetUnreadMessageCountResponse response) {
        if ((response != null) && (response.unreadmessages != null)) {
            if (restrictions.hasMessagingAccess() && response.unreadmessages.value > 0) {
                // TODO:LANG
                String unreadMessageAccesibilityText = String.valueOf(response.unreadmessages.value) + (response.unreadmessages.value == 1 ? getString(R.string.accessibility_messaging_unread_message) : getString(R.string.accessibility_messaging_unread_messages));

                // The badge number comes from CioffiStatus and the spoken text from the response;
                // both callers store the same response in CioffiStatus, so the two agree. Example:
                // a count of 3 gives the badge "3" and the plural accessibility string after it.
                TabLayoutBadgeUtils.setTabBadgeCount(tabLayout.getTabAt(CioffiTabBar.TABBAR_MESSAGING_POSITION), String.valueOf(CioffiStatus.getUnreadMessageCount().unreadmessages.value), unreadMessageAccesibilityText);
            } else {
                TabLayoutBadgeUtils.setTabBadgeCount(tabLayout.getTabAt(CioffiTabBar.TABBAR_MESSAGING_POSITION), "", "");
            }
        } else {
            TabLayoutBadgeUtils.setTabBadgeCount(tabLayout.getTabAt(CioffiTabBar.TABBAR_MESSAGING_POSITION), "", "");
        }
    }

    /**
     * Binding uses BIND_AUTO_CREATE, so the service is created if it is not already running.
     */
    private void doBindService() {
        Intent  intent;

        intent = new Intent(this.getApplicationContext(), CioffiService.class);
        bindService(intent, boundService,
                Context.BIND_AUTO_CREATE);
        // The flag is set whatever bindService returns, so doUnbindService will attempt the unbind
        // after any bind attempt.
        isSIPServiceBound = true;
    }

    /**
     * Checking the flag avoids unbinding a connection that is not bound, which Android rejects
     * with an exception.
     */
    private void doUnbindService() {
        if (this.isSIPServiceBound) {
            // Detach our existing connection.
            unbindService(boundService);
            isSIPServiceBound = false;
	  }
    }

    /**
     * Releases Restrictions and dismisses every alert managed by AlertUtils, so no dialog stays
     * tied to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onDestroy()");
        if (restrictions != null) {
            restrictions.destroy();
        }
        AlertUtils.cancelAllAlerts();
        super.onDestroy();
    }

    /**
     * Hands the result to PermissionManager, which was given this activity in onCreate, onStart
     * and onResume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogManager.getInstance().log(Log.VERBOSE, TAG, "onRequestPermissionsResult, requestCode: " + requestCode + ", permissions: " + Arrays.toString(permissions) + ", grantResults: " + Arrays.toString(grantResults));
        PermissionManager.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Only results for request code 19560 that come back with RESULT_OK are handled; every other
     * result passes straight to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onActivityResult: requestCode: " + requestCode + ", result: " + result);
        if ((requestCode == 19560) && (result == RESULT_OK)) {
            LogManager.getInstance().log(Log.VERBOSE, TAG, "data: " + data.getData().toString());
            Uri     uri;

            uri = data.getData();
            Cursor  cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                // Only the first row of the returned URI is read; the cursor is closed before the
                // number is used.
                cursor.moveToFirst();

                // Expects the picked URI to point at a row with the phone NUMBER column, as a
                // phone-number contact pick returns.
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                LogManager.getInstance().log(Log.VERBOSE, TAG, "phone number: " + number);

                // Spaces are removed before the number is stored and posted; for example "012 345
                // 678" becomes "012345678". The result goes to a static field and to a
                // ContactPickerEvent, so listeners can read either.
                cursor.close();

                // Remove any spaces from national specific formatted numbers
                ContactUtils.contactPickerPhoneResult = number.replace(" ", "");
                EventBus.getDefault().post(new ContactPickerEvent(number.replace(" ", "")));
            }
        }

        super.onActivityResult(requestCode, result, data);
    }

    /**
     * Listeners stay in the list until removeBackPressedListener is called with the same instance;
     * adding one twice makes it consulted twice.
     */
    public void addBackPressedListener(BackPressedListener listener) {
        backPressedListener.add(listener);
    }

    public void removeBackPressedListener(BackPressedListener listener) {
        backPressedListener.remove(listener);
    }

    /**
     * A back press goes first to the registered listeners. If none handles it, any tab other than
     * position 2 moves to tab 2, and from tab 2 the activity finishes, so Back always leaves
     * through tab 2.
     */
    @Override
    public void onBackPressed() {
        LogManager.getInstance().log(Log.WARN, TAG, "Activity detected back press");

        // Once a View or Fragment has processed the Back Press it should return true so we do not allow other Views/Fragments to bubble the Back Press
        for (BackPressedListener listener : backPressedListener) {
            // The first listener to return true consumes the press, and any later listeners are
            // not asked.
            if (listener.onBackPressed()) {
                return;
            }
        }

        if (tabLayout.getSelectedTabPosition() != 2) {
            EventBus.getDefault().post(new TabNavigationEvent(2));
        } else {
            finish();
        }
    }

    /**
     * A null response changes nothing. A count of 0 blanks the Calls badge, and a count of 1 uses
     * the singular accessibility string. For example, 4 missed calls shows "4" with the plural
     * string.
     */
    private void updateMissedCallCount(GetMissedCallCountResponse response) {
        if (response != null) {
            if (response.missedcalls.value > 0) {
                // TODO:LANG
                String unreadMessageAccesibilityText = String.valueOf(response.missedcalls.value) + (response.missedcalls.value == 1 ? getString(R.string.accessibility_calls_missed_call) : getString(R.string.accessibility_calls_missed_calls));

                TabLayoutBadgeUtils.setTabBadgeCount(tabLayout.getTabAt(CioffiTabBar.TABBAR_CALL_POSITION), String.valueOf(response.missedcalls.value), unreadMessageAccesibilityText);
            } else {
                TabLayoutBadgeUtils.setTabBadgeCount(tabLayout.getTabAt(CioffiTabBar.TABBAR_CALL_POSITION), "", "");
            }
        }
    }

    /**
     * EventBus calls subscribers on the thread that posted the event by default, so every handler
     * here moves its view work onto the UI thread with runOnUiThread.
     */
    @Subscribe
    public void onAPIConnectionStateEvent(APIConnectionStateEvent event) {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Received APIConnectionStateEvent: " + event.connectionState);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cioffiStatusBar.updateStatusBar();

                // Losing the connection blanks the Dashboard badge; the status bar is refreshed
                // for every state.
                if ((event.connectionState != TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED) && (tabLayout != null)) {
                    TabLayoutBadgeUtils.setTabBadgeCount(tabLayout.getTabAt(CioffiTabBar.TABBAR_DASHBOARD_POSITION), "", "");
                }
            }
        });
    }

    /**
     * The dialog shows the title and message carried by the event, on the UI thread.
     */
    @Subscribe
    public void onUserAlertEvent(UserAlertEvent event) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "User Alert Event Received : " + event.message);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertUtils.showOKDialog(CioffiActivity.this, event.title, event.message);
            }
        });
    }

    /**
     * API error dialogs appear only when TestOptionsActivity.runScreenShotScript is 0 or -1; any
     * other value suppresses them.
     */
    @Subscribe
    public void onAPIErrorEvent(APIErrorEvent event) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "API Error Event Received : " + event.errorCode + ", \nisRoot: " + isTaskRoot());

        // Error has been received from SDK
        if ((TestOptionsActivity.runScreenShotScript == 0) || (TestOptionsActivity.runScreenShotScript == -1)) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertUtils.showOKDialog(CioffiActivity.this, getString(R.string.error_alert_title), APITextHelper.getAPIErrorDescription(getApplicationContext(), event.errorCode));
                    // Error code 1001, besides the dialog, sends a broadcast with the action
                    // "notification_action_stop".
                    if (event.errorCode == 1001) {
                        Intent intent = new Intent();
                        intent.setAction("notification_action_stop");
                        sendBroadcast(intent);
                    }
                }
            });
        }
    }

    /**
     * Each listed code is only logged. Any other code gets a dialog, but only when
     * runScreenShotScript is -1, a stricter check than onAPIErrorEvent uses.
     */
    @Subscribe
    public void onSIPErrorEvent(SIPErrorEvent event) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "SIP Error Event Received : " + event.errorCode);

        // Error has been received from SDK
        switch (event.errorCode) {
            case 401:
            case 415:
            case 484:
            case 486:
            case 502:
            case 504:
            case 403:
            case 404:
            case 603:
            case 604:
                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Ignoring SIP error : " + event.errorCode);
                break;

            default:
                if (TestOptionsActivity.runScreenShotScript == -1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Displaying SIP error : " + event.errorCode);
                            AlertUtils.showOKDialog(CioffiActivity.this, getString(R.string.error_alert_title), SIPTextHelper.getErrorDescription(getApplicationContext(), event.errorCode));
                        }
                    });
                }
                break;
        }
    }

    /**
     * Alert type 8 is only logged and shows no dialog. Every other type shows a warning dialog,
     * and types 0, 4, 5 and 6 also stop the connection client.
     */
    @Subscribe
    public void onAlertNotificationEvent(AlertNotificationEvent event) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onAlertNotificationEvent Received : " + event.alertNotification.alert.type);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (event.alertNotification.alert.type == 8) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "AB Powering UP for temperature validation");
                } else {
                    AlertUtils.showOKDialog(CioffiActivity.this, getString(R.string.alert_title_warning), APITextHelper.getAlertDescription(getApplicationContext(), event.alertNotification.alert.type));

                    // Stop the client for these alert types
                    if ((event.alertNotification.alert.type == 0) || (event.alertNotification.alert.type == 4) || (event.alertNotification.alert.type == 5) || (event.alertNotification.alert.type == 6)) {
                        // The client is stopped after the dialog call, so the user still sees the
                        // warning that caused the stop.
                        ConnectionManager.stopClient();
                    }
                }
            }
        });
    }

    /**
     * Selects the tab at the event's position, which also moves the pager; positions with no tab
     * are ignored.
     */
    @Subscribe
    public void onTabNavigationEvent(TabNavigationEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tabLayout != null) {
                    TabLayout.Tab tab = tabLayout.getTabAt(event.position);
                    if (tab != null) {
                        tab.select();
                    }
                }
            }
        });
    }

    /**
     * The badge update runs on the UI thread because updateMissedCallCount changes tab views.
     */
    @Subscribe
    public void onGetMissedCallCountResponseEvent(GetMissedCallCountResponseEvent event) {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Received onGetMissedCallCountResponseEvent: " + event.getMissedCallCountResponse.toString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateMissedCallCount(event.getMissedCallCountResponse);
            }
        });
    }

    /**
     * Any clear-missed-count response blanks the Calls badge; the response itself is only logged.
     */
    @Subscribe
    public void onClearMissedCallCountResponseEvent(ClearMissedCallCountResponseEvent event) {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Received onClearMissedCallCountResponseEvent: " + event.clearMissedCallCountResponse.toString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TabLayoutBadgeUtils.setTabBadgeCount(tabLayout.getTabAt(CioffiTabBar.TABBAR_CALL_POSITION), "", "");
            }
        });
    }

    /**
     * The count is stored in CioffiStatus on the posting thread before the UI update runs, so
     * onResume can reapply it later and updateUnreadMessageCount reads the same value.
     */
    @Subscribe
    public void onGetUnreadMessageCountResponseEvent(GetUnreadMessageCountResponseEvent event) {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Received onGetUnreadMessageCountResponseEvent: " + event.getUnreadMessageCountResponse.toString());
        CioffiStatus.setUnreadMessageCount(event.getUnreadMessageCountResponse);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUnreadMessageCount(event.getUnreadMessageCountResponse);
            }
        });
    }

    /**
     * The connection state is checked on the posting thread when the event arrives; when not
     * connected the Dashboard badge is blanked whatever the report contains.
     */
    @Subscribe
    public void onGetRuntimeResultsResponseEvent(GetRuntimeResultsResponseEvent event) {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Received onGetRuntimeResultsResponseEvent: " + event.getTestReportResponse.toString());
        if (ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each of the ten report fields adds one when it equals 1, and any other value
                    // adds nothing. For example, batteryPresence and wifiInterface at 1 with all
                    // others at 0 gives 2, so the badge shows "2" with the plural string.
                    int errorCount = 0;

                    errorCount += (event.getTestReportResponse.testresult.batteryPresence == 1 ? 1 : 0);
                    errorCount += (event.getTestReportResponse.testresult.batteryTempSensors == 1 ? 1 : 0);
                    errorCount += (event.getTestReportResponse.testresult.cellularModem == 1 ? 1 : 0);
                    errorCount += (event.getTestReportResponse.testresult.chargerFault == 1 ? 1 : 0);
                    errorCount += (event.getTestReportResponse.testresult.GNSSFeed == 1 ? 1 : 0);
                    errorCount += (event.getTestReportResponse.testresult.pcbTempSensors == 1 ? 1 : 0);
                    errorCount += (event.getTestReportResponse.testresult.radommeTempSensors == 1 ? 1 : 0);
                    errorCount += (event.getTestReportResponse.testresult.satelliteTemperature == 1 ? 1 : 0);
                    errorCount += (event.getTestReportResponse.testresult.satelliteModem == 1 ? 1 : 0);
                    errorCount += (event.getTestReportResponse.testresult.wifiInterface == 1 ? 1 : 0);

                    LogManager.getInstance().log(Log.VERBOSE, TAG, "System error count: " + errorCount);
                    if (tabLayout.getTabAt(CioffiTabBar.TABBAR_DASHBOARD_POSITION) != null) {
                        if (errorCount == 0) {
                            TabLayoutBadgeUtils.setTabBadgeCount(tabLayout.getTabAt(CioffiTabBar.TABBAR_DASHBOARD_POSITION), "", "");
                        } else {
                            String unreadMessageAccesibilityText = String.valueOf(errorCount) + (errorCount == 1 ? getString(R.string.dashboard_accessibility_systemalert) : getString(R.string.dashboard_accessibility_systemalerts));
                            TabLayoutBadgeUtils.setTabBadgeCount(tabLayout.getTabAt(CioffiTabBar.TABBAR_DASHBOARD_POSITION), String.valueOf(errorCount), unreadMessageAccesibilityText);
                        }
                    }
                }
            });
        } else {
            // Badge updates in both branches check that the Dashboard tab exists before setting
            // the count.
            LogManager.getInstance().log(Log.VERBOSE, TAG, "Not connected so clearing badge count");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tabLayout.getTabAt(CioffiTabBar.TABBAR_DASHBOARD_POSITION) != null) {
                        TabLayoutBadgeUtils.setTabBadgeCount(tabLayout.getTabAt(CioffiTabBar.TABBAR_DASHBOARD_POSITION), "", "");
                    }
                }
            });
        }
    }

    /**
     * A CRC error shows a warning and then asks ConnectionManager to reconnect; both run on the UI
     * thread in that order.
     */
    @Subscribe
    public void onCRCErrorEvent(CRCErrorEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertUtils.showOKDialog(CioffiActivity.this, getString(R.string.alert_title_warning), getString(R.string.general_api_invalid_crc));
                ConnectionManager.reconnect();
            }
        });
    }
}
