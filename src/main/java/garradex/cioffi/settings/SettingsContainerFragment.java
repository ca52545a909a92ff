/*
 * Hosts the settings screens in one frame: it owns the toolbar, swaps the child fragment in
 * flSettingsDetail and remembers the open screen in a static id. Requests to change screen arrive
 * as SettingsTransactionEvent on EventBus (SettingsFragment posts them for its rows), or as back
 * presses from the activity or the toolbar arrow. Both paths end in setSettingView, which records
 * the id, sets the title and back arrow, and commits a replace. Back handling moves menu levels up
 * itself, but for leaf screens it posts SettingsBackPressedEvent and lets the open child return on
 * its own. Connection, error and admin-password events reset the view when the open screen depends
 * on the device or on admin access, and all listeners are attached only between onStart and
 * onStop.
 */
package garradex.cioffi.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import beam.cioffiapilib.connection.TCPClient;
import beam.cioffiapilib.events.APIConnectionStateEvent;
import beam.cioffiapilib.events.APIErrorEvent;
import beam.cioffiapilib.events.AdminPasswordChangedNotificationEvent;
import beam.cioffiapilib.events.SettingsBackPressedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.BackPressedListener;
import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.CioffiActivity;
import garradex.cioffi.R;
import garradex.cioffi.settings.admin.AdminSettingsCellularAPNFragment;
import garradex.cioffi.settings.admin.AdminSettingsEmergencyFragment;
import garradex.cioffi.settings.admin.AdminSettingsFragment;
import garradex.cioffi.settings.admin.AdminSettingsIPSpeedFragment;
import garradex.cioffi.settings.admin.AdminSettingsNetworkFragment;
import garradex.cioffi.settings.admin.AdminSettingsRestrictionsFragment;
import garradex.cioffi.settings.admin.AdminSettingsSatelliteAPNFragment;
import garradex.cioffi.settings.admin.AdminSettingsSimPinChangeFragment;
import garradex.cioffi.settings.admin.AdminSettingsSimPinEnableFragment;
import garradex.cioffi.settings.admin.AdminSettingsSimPinFragment;
import garradex.cioffi.settings.admin.AdminSettingsWifiFragment;
import garradex.cioffi.settings.admin.router.AdminSettingsRouterDMZFragment;
import garradex.cioffi.settings.admin.router.AdminSettingsRouterIPConfigurationFragment;
import garradex.cioffi.settings.admin.router.AdminSettingsRouterInboundFirewallFragment;
import garradex.cioffi.settings.admin.router.AdminSettingsRouterMACFilteringFragment;
import garradex.cioffi.settings.admin.router.AdminSettingsRouterOutboundFirewallFragment;
import garradex.cioffi.settings.admin.router.AdminSettingsRouterParentFragment;
import garradex.cioffi.settings.admin.router.AdminSettingsRouterPortForwardingFragment;
import garradex.cioffi.settings.admin.router.AdminSettingsRouterQoSFragment;
import garradex.cioffi.settings.enums.SettingsTransaction;

public class SettingsContainerFragment extends Fragment implements BackPressedListener {

    private static final String TAG = SettingsContainerFragment.class.getSimpleName();

    // Member Variables
    private Toolbar settingsToolbar;
    /**
     * Id of the open settings screen, one of the SettingsTransaction tags. It is static, so it
     * outlives this fragment's instances, and onCreateView reopens the same screen after the view
     * is rebuilt. In this class it is written only by setSettingView. The back handlers read it
     * directly; the event handlers read it through the synchronized getter.
     */
    private static int currentFragment = 0;

    /**
     * Synchronized on the class, so a write here is visible to getCurrentFragment readers on
     * EventBus posting threads. Being public, it also lets outside callers preset the screen that
     * the next onCreateView opens.
     */
    public synchronized static void setCurrentFragment(int currentFragment) {
        SettingsContainerFragment.currentFragment = currentFragment;
    }

    public synchronized static int getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Plain factory with no arguments. The screen shown is taken from the static currentFragment,
     * not passed in.
     */
    public static SettingsContainerFragment newInstance() {
        return new SettingsContainerFragment();
    }

    /**
     * Inflates the container and makes its toolbar the activity's support action bar. The toolbar
     * navigation arrow is routed to onToolbarBackPressed. settingsToolbar must be assigned before
     * the final setSettingView call, since every branch there sets the title on it. That call
     * reopens whichever id currentFragment last held; on first use the field is 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "onCreateView");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_settings_container, container, false);

        settingsToolbar = rootView.findViewById(R.id.settingsToolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(settingsToolbar);
        settingsToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolbarBackPressed();
            }
        });

        // set initial fragment
        setSettingView(currentFragment);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStart");
        // Every register here is undone in onStop, so navigation events posted while stopped are
        // not received. Registering twice without that unregister would make EventBus throw.
        EventBus.getDefault().register(this);

        ((CioffiActivity) getActivity()).addBackPressedListener(this);
    }

    @Override
    public void onStop() {
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStop");
        // Detaches in the reverse order of onStart; after this, no new events or back presses
        // reach this fragment.
        EventBus.getDefault().unregister(this);
        ((CioffiActivity) getActivity()).removeBackPressedListener(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "onDestroy");
        super.onDestroy();
    }


    /**
     * Handles the toolbar arrow. Leaf screens, which own their return step, get a
     * SettingsBackPressedEvent; every other id falls through to onBackPressed, so menu levels step
     * up exactly as with the hardware back key. Both case lists hold the same 23 tags. A tag added
     * here but not in onBackPressed would make the back key go to the settings home while the
     * arrow posts the event.
     */
    private void onToolbarBackPressed() {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "onToolbarBackPressed");

        switch (currentFragment) {
            case SettingsTransaction.SETTINGS_TAG_SMARTDIALING:
            case SettingsTransaction.SETTINGS_TAG_AUDIBLEALERTS:
            case SettingsTransaction.SETTINGS_TAG_NETWORKLOSTALERT:
            case SettingsTransaction.SETTINGS_TAG_SMARTSWITCHINGTIMEOUT:
            case SettingsTransaction.SETTINGS_TAG_HELP:
            case SettingsTransaction.SETTINGS_TAG_GNSS:
            case SettingsTransaction.SETTINGS_TAG_SAPA:
            case SettingsTransaction.SETTINGS_TAG_ADMINNETWORK:
            case SettingsTransaction.SETTINGS_TAG_WIFI:
            case SettingsTransaction.SETTINGS_TAG_STREAMINGIPSPEED:
            case SettingsTransaction.SETTINGS_TAG_RESTRICTIONS:
            case SettingsTransaction.SETTINGS_TAG_CELLULARAPN:
            case SettingsTransaction.SETTINGS_TAG_SIMPINENABLE:
            case SettingsTransaction.SETTINGS_TAG_SIMPINCHANGE:
            case SettingsTransaction.SETTINGS_TAG_ADMINEMERGENCY:
            case SettingsTransaction.SETTINGS_TAG_SATELLITEAPN:
            case SettingsTransaction.SETTINGS_TAG_ROUTER_IPCONFIGURATION:
            case SettingsTransaction.SETTINGS_TAG_ROUTER_QOS:
            case SettingsTransaction.SETTINGS_TAG_ROUTER_DMZ:
            case SettingsTransaction.SETTINGS_TAG_ROUTER_PORTFORWARDING:
            case SettingsTransaction.SETTINGS_TAG_ROUTER_MACFILTERING:
            case SettingsTransaction.SETTINGS_TAG_ROUTER_FIREWALL_INBOUND:
            case SettingsTransaction.SETTINGS_TAG_ROUTER_FIREWALL_OUTBOUND:
                // let the open sub fragment handle the return itself
                EventBus.getDefault().post(new SettingsBackPressedEvent());
                break;

            // The boolean result is dropped. On SETTINGS_TAG_PARENT, onBackPressed returns false
            // without changing the view, so the arrow does nothing there.
            default:
                // the toolbar return button otherwise behaves like the back key
                onBackPressed();
        }
    }

    /**
     * Called through the listener registered with CioffiActivity in onStart. Returns true when it
     * consumed the press, and false when it is not on screen or already on the settings home,
     * leaving the press to the caller. It acts only while visible and while its user-visible hint
     * is set, so a container that is not shown does not act on the key.
     */
    @Override
    public boolean onBackPressed() {
        if (this.getUserVisibleHint() && this.isVisible()) {
            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - " +
                    "SettingsTransaction Container In Foreground");
            switch (currentFragment) {
                case SettingsTransaction.SETTINGS_TAG_PARENT:
                    return false;

                // Menu levels step up one at a time: admin returns to the settings home, and
                // router or SIM PIN return to admin. Each step is a fresh setSettingView, not a
                // back-stack pop, so each one commits a new transaction.
                case SettingsTransaction.SETTINGS_TAG_ADMIN:
                    setSettingView(SettingsTransaction.SETTINGS_TAG_PARENT);
                    return true;

                case SettingsTransaction.SETTINGS_TAG_ROUTER:
                case SettingsTransaction.SETTINGS_TAG_SIMPIN:
                    setSettingView(SettingsTransaction.SETTINGS_TAG_ADMIN);
                    return true;

                // let the open sub fragment handle the return itself
                case SettingsTransaction.SETTINGS_TAG_NETWORKLOSTALERT:
                case SettingsTransaction.SETTINGS_TAG_SMARTSWITCHINGTIMEOUT:
                case SettingsTransaction.SETTINGS_TAG_AUDIBLEALERTS:
                case SettingsTransaction.SETTINGS_TAG_SMARTDIALING:
                case SettingsTransaction.SETTINGS_TAG_HELP:
                case SettingsTransaction.SETTINGS_TAG_GNSS:
                case SettingsTransaction.SETTINGS_TAG_SAPA:
                case SettingsTransaction.SETTINGS_TAG_ADMINNETWORK:
                case SettingsTransaction.SETTINGS_TAG_WIFI:
                case SettingsTransaction.SETTINGS_TAG_STREAMINGIPSPEED:
                case SettingsTransaction.SETTINGS_TAG_RESTRICTIONS:
                case SettingsTransaction.SETTINGS_TAG_CELLULARAPN:
                case SettingsTransaction.SETTINGS_TAG_SIMPINENABLE:
                case SettingsTransaction.SETTINGS_TAG_SIMPINCHANGE:
                case SettingsTransaction.SETTINGS_TAG_ADMINEMERGENCY:
                case SettingsTransaction.SETTINGS_TAG_SATELLITEAPN:
                case SettingsTransaction.SETTINGS_TAG_ROUTER_IPCONFIGURATION:
                case SettingsTransaction.SETTINGS_TAG_ROUTER_QOS:
                case SettingsTransaction.SETTINGS_TAG_ROUTER_DMZ:
                case SettingsTransaction.SETTINGS_TAG_ROUTER_PORTFORWARDING:
                case SettingsTransaction.SETTINGS_TAG_ROUTER_MACFILTERING:
                case SettingsTransaction.SETTINGS_TAG_ROUTER_FIREWALL_INBOUND:
                case SettingsTransaction.SETTINGS_TAG_ROUTER_FIREWALL_OUTBOUND:
                    // Leaf screens receive the press as SettingsBackPressedEvent and handle the
                    // return themselves. The press counts as consumed even if no screen is
                    // subscribed to the event.
                    EventBus.getDefault().post(new SettingsBackPressedEvent());
                    return true;

                // Any other id, namely power, clear passwords, about or an unknown value, goes
                // straight to the settings home.
                default:
                    setSettingView(SettingsTransaction.SETTINGS_TAG_PARENT);
                    return true;
            }
        } else {
            return false;
        }
    }

    /**
     * The single place that changes the shown settings screen. It records settingId as current,
     * picks the fragment and toolbar title, and sets the navigation icon. It then replaces the
     * content of flSettingsDetail. It touches views, so it must run on the UI thread, which is why
     * the EventBus handlers wrap it in runOnUiThread.
     */
    private void setSettingView(int settingId) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "setSettingView: " + settingId);

        Fragment f1;
        // Stored before the switch, so an id with no case is still kept as current even though the
        // settings home fragment is shown for it. Later back presses then take the default
        // branches.
        setCurrentFragment(settingId);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        switch (settingId){
            case SettingsTransaction.SETTINGS_TAG_PARENT:
                f1 = new SettingsFragment();
                settingsToolbar.setTitle(R.string.tab_title_settings);
                break;

            // Settings Admin Fragments
            case SettingsTransaction.SETTINGS_TAG_ADMINNETWORK:
                f1 = new AdminSettingsNetworkFragment();
                settingsToolbar.setTitle(R.string.settings_item_network);
                break;
            case SettingsTransaction.SETTINGS_TAG_WIFI:
                f1 = new AdminSettingsWifiFragment();
                settingsToolbar.setTitle(R.string.settings_item_wifi);
                break;
            //Menu - Router
            case SettingsTransaction.SETTINGS_TAG_ROUTER:
                f1 = new AdminSettingsRouterParentFragment();
                settingsToolbar.setTitle(R.string.settings_title_router);
                break;
            case SettingsTransaction.SETTINGS_TAG_STREAMINGIPSPEED:
                f1 = new AdminSettingsIPSpeedFragment();
                settingsToolbar.setTitle(R.string.settings_item_streaming_ip_speed);
                break;
            case SettingsTransaction.SETTINGS_TAG_SIMPIN:
                f1 = new AdminSettingsSimPinFragment();
                settingsToolbar.setTitle(R.string.settings_item_sim_pin);
                break;

            case SettingsTransaction.SETTINGS_TAG_RESTRICTIONS:
                f1 = new AdminSettingsRestrictionsFragment();
                settingsToolbar.setTitle(R.string.settings_item_restrictions);
                break;

            case SettingsTransaction.SETTINGS_TAG_POWER:
                f1 = new SettingsPowerFragment();
                settingsToolbar.setTitle(R.string.settings_item_power);
                break;
            case SettingsTransaction.SETTINGS_TAG_CLEARPASSWORDS:
                f1 = new SettingsClearPasswordsFragment();
                settingsToolbar.setTitle(R.string.settings_item_clear_passwords);
                break;
            case SettingsTransaction.SETTINGS_TAG_HELP:
                f1 = new SettingsHelpFragment();
                settingsToolbar.setTitle(R.string.settings_item_help);
                break;
            case SettingsTransaction.SETTINGS_TAG_ABOUT:
                f1 = new SettingsAboutFragment();
                settingsToolbar.setTitle(R.string.settings_item_about);
                break;

            case SettingsTransaction.SETTINGS_TAG_SAPA:
                f1 = new SettingsSAPAFragment();
                settingsToolbar.setTitle(R.string.sapa_settings_item_automatic_sapa);
                break;
            case SettingsTransaction.SETTINGS_TAG_GNSS:
                f1 = new SettingsGNSSFragment();
                settingsToolbar.setTitle(R.string.settings_item_gnss);
                break;
            case SettingsTransaction.SETTINGS_TAG_AUDIBLEALERTS:
                f1 = new SettingsAudibleAlertsFragment();
                settingsToolbar.setTitle(R.string.settings_item_audible_alerts);
                break;
            case SettingsTransaction.SETTINGS_TAG_SMARTDIALING:
                f1 = new SettingsSmartDialingFragment();
                settingsToolbar.setTitle(R.string.settings_item_smart_dialing);
                break;

            case SettingsTransaction.SETTINGS_TAG_CELLULARAPN:
                f1 = new AdminSettingsCellularAPNFragment();
                settingsToolbar.setTitle(R.string.apn_settings_title_cellular_apn);
                break;

            // Router Fragments
            case SettingsTransaction.SETTINGS_TAG_ROUTER_IPCONFIGURATION:
                f1 = new AdminSettingsRouterIPConfigurationFragment();
                settingsToolbar.setTitle(R.string.routersettings_section_ip_congfiguration);
                break;
            case SettingsTransaction.SETTINGS_TAG_ROUTER_QOS:
                f1 = new AdminSettingsRouterQoSFragment();
                settingsToolbar.setTitle(R.string.routersettings_section_qos);
                break;
            case SettingsTransaction.SETTINGS_TAG_ROUTER_MACFILTERING:
                f1 = new AdminSettingsRouterMACFilteringFragment();
                settingsToolbar.setTitle(R.string.routersettings_section_mac_filtering);
                break;
            case SettingsTransaction.SETTINGS_TAG_ROUTER_DMZ:
                f1 = new AdminSettingsRouterDMZFragment();
                settingsToolbar.setTitle(R.string.routersettings_section_dmz);
                break;
            case SettingsTransaction.SETTINGS_TAG_ROUTER_FIREWALL_INBOUND:
                f1 = new AdminSettingsRouterInboundFirewallFragment();
                settingsToolbar.setTitle(R.string.router_title_inbound_firewall);
                break;
            case SettingsTransaction.SETTINGS_TAG_ROUTER_FIREWALL_OUTBOUND:
                f1 = new AdminSettingsRouterOutboundFirewallFragment();
                settingsToolbar.setTitle(R.string.router_title_outbound_firewall);
                break;
            case SettingsTransaction.SETTINGS_TAG_ROUTER_PORTFORWARDING:
                f1 = new AdminSettingsRouterPortForwardingFragment();
                settingsToolbar.setTitle(R.string.settings_title_portforwarding);
                break;

            case SettingsTransaction.SETTINGS_TAG_SIMPINENABLE:
                f1 = new AdminSettingsSimPinEnableFragment();
                settingsToolbar.setTitle(R.string.settings_item_sim_pin);
                break;
            case SettingsTransaction.SETTINGS_TAG_SIMPINCHANGE:
                f1 = new AdminSettingsSimPinChangeFragment();
                settingsToolbar.setTitle(R.string.simpinsettings_item_change_pin);
                break;
            case SettingsTransaction.SETTINGS_TAG_ADMINEMERGENCY:
                f1 = new AdminSettingsEmergencyFragment();
                settingsToolbar.setTitle(R.string.networksettings_item_emergency_number);
                break;

            case SettingsTransaction.SETTINGS_TAG_ADMIN:
                f1 = new AdminSettingsFragment();
                settingsToolbar.setTitle(R.string.settings_item_admin);
                break;
            case SettingsTransaction.SETTINGS_TAG_SATELLITEAPN:
                f1 = new AdminSettingsSatelliteAPNFragment();
                settingsToolbar.setTitle(R.string.apn_settings_title_satellite_apn);
                break;

            case SettingsTransaction.SETTINGS_TAG_NETWORKLOSTALERT:
                f1 = new SettingsNetworkLostAlertsFragment();
                settingsToolbar.setTitle(R.string.settings_item_network_lost_alert);
                break;
            case SettingsTransaction.SETTINGS_TAG_SMARTSWITCHINGTIMEOUT:
                f1 = new SettingsSmartSwitchingTimeoutFragment();
                settingsToolbar.setTitle(R.string.settings_item_smart_switching_timeout);
                break;
            // Unknown ids fall back to the settings home fragment and title, so f1 is never null
            // at the log and replace below.
            default:
                f1 = new SettingsFragment();
                settingsToolbar.setTitle(R.string.tab_title_settings);
        }

        LogManager.getInstance().log(LogLevel.INFO, TAG, "setSettingView, f1 = " + f1.getClass().getSimpleName());

        // the settings home screen has no back arrow
        if (settingId != 0) {
            // Only the literal 0 clears the icon. Any other id, including an unknown one, shows
            // the back arrow, which the navigation listener set in onCreateView answers.
            settingsToolbar.setNavigationIcon(ContextCompat.getDrawable(getContext(),
                    R.drawable.ic_arrow_back_white_24dp));
        } else {
            settingsToolbar.setNavigationIcon(null);
        }

        LogManager.getInstance().log(LogLevel.INFO, TAG, "setSettingView.replace");
        // Whatever fragment sits in flSettingsDetail is replaced by f1, with the standard open
        // transition.
        ft.replace(R.id.flSettingsDetail, f1);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        LogManager.getInstance().log(LogLevel.INFO, TAG, "setSettingView.addToBackStack(null)");
        // Each screen change pushes an unnamed back-stack entry. The back handlers in this class
        // never pop it; they commit a new replace instead.
        ft.addToBackStack(null);
        LogManager.getInstance().log(LogLevel.INFO, TAG, "setSettingView.commitAllowingStateLoss");
        // Lets the change go through even when it is triggered after the activity has saved its
        // state, for instance from a late EventBus callback. The cost is that such a change may be
        // lost if the activity is later restored from that state.
        ft.commitAllowingStateLoss();
    }

    /**
     * Opens the screen named in the event. EventBus's default delivery runs the subscriber on the
     * posting thread, so the switch is moved to the UI thread.
     */
    @Subscribe
    public void onSettingsItemSelected(final SettingsTransactionEvent event) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received onSettingsItemSelected: " + event.toString());

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSettingView(event.settingId);
            }
        });
    }

    /**
     * Acts only on TCP_ERROR_UNABLETOCONNECTAFTERRETRY. If SettingsTransaction.isDeviceSetting
     * holds for the open screen, the view returns to the settings home. Other errors are only
     * logged, and screens for which isDeviceSetting is false stay open.
     */
    @Subscribe
    public void onAPIErrorEvent(final APIErrorEvent event) {
        LogManager.getInstance().log(LogLevel.WARNING, TAG, "Received Error Event: " + event.errorCode);

        if(event.errorCode == TCPClient.TCP_ERROR_UNABLETOCONNECTAFTERRETRY) {
            if (SettingsTransaction.isDeviceSetting(getCurrentFragment())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSettingView(SettingsTransaction.SETTINGS_TAG_PARENT);
                    }
                });
            }
        }
    }

    /**
     * Reacts to every connection state change, whatever state the event carries, the same way as
     * the error handler above: a device-setting screen is closed back to the settings home. The
     * event's contents are only logged.
     */
    @Subscribe
    public void onAPIConnectionStateEvent(final APIConnectionStateEvent event) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "received onAPIConnectionStateEvent: " + event.toString());

        if (SettingsTransaction.isDeviceSetting(getCurrentFragment())) {
            // if any of the device setting fragment opens up, go back to home screen of settings
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setSettingView(SettingsTransaction.SETTINGS_TAG_PARENT);
                }
            });
        }
    }

    /**
     * After an admin password change, any screen for which isAdminTag holds is closed to id 0,
     * which shows no back arrow. Other screens remain open.
     */
    @Subscribe
    public void onAdminPasswordChangedNotificationEvent(final AdminPasswordChangedNotificationEvent event) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "received onAdminPasswordChangedNotificationEvent: " + event.toString());

        if (SettingsTransaction.isAdminTag(getCurrentFragment())) {
            // if any of the ADMIN setting fragment opens up, go back to home screen of settings
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setSettingView(0);
                }
            });
        }
    }

}
