/*
 * Builds the top-level settings menu, where each row posts a SettingsTransactionEvent with its
 * tag; SettingsContainerFragment receives it and changes the screen. The admin row first checks
 * the admin restriction in CioffiStatus. While restricted, it opens a password dialog through
 * Restrictions instead. The unlock answer comes back as UnlockRestrictionResponseEvent, which
 * clears the restriction and posts the admin transaction. The device-settings group is visible
 * only while ConnectionManager reports a connected TCP state, checked on resume and on each
 * connection-state event.
 */
package garradex.cioffi.settings;

import beam.cioffiapilib.api.APIResult;
import garradex.cioffi.settings.enums.SettingsTransaction;
import beam.cioffiapilib.connection.TCPConnectionState;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import beam.cioffiapilib.connection.ConnectionManager;
import beam.cioffiapilib.events.APIConnectionStateEvent;
import beam.cioffiapilib.events.UnlockRestrictionResponseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.SettingsParentScrollEvent;
import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.CioffiTabBar;
import garradex.cioffi.R;
import garradex.cioffi.Restrictions;
import garradex.cioffi.utils.AlertUtils;

public class SettingsFragment extends Fragment {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    final private Handler handler = new Handler();
    /**
     * Group of rows shown only with a live connection. It is null until onCreateView runs, which
     * is why updateAccessibleSettings checks it.
     */
    private LinearLayout llDeviceSettings;
    /**
     * Created anew for each view in onCreateView. It owns the password dialog that the unlock
     * handler later dismisses or marks invalid, so both sides use this same instance.
     */
    private Restrictions restrictions;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_parent, container, false);

        restrictions = new Restrictions(getContext());

        LinearLayout llSettingAdmin = rootView.findViewById(R.id.llSettingAdmin);
        llSettingAdmin.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the shared admin restriction flag. The unlock handler sets it to false on
                // success, so later clicks go straight to the admin menu without a dialog.
                if (CioffiStatus.getAccessRestrictionsResponse().admin.restricted) {
                    LogManager.getInstance().log(LogLevel.INFO, TAG, "Admin restriction is enabled and not unlocked");
                    restrictions.showPasswordEntryDialog(getContext(), 3,
                            getString(R.string.restrictions_title_admin_unlock),
                            getString(R.string.restrictions_description_admin_unlock));

                } else {
                    // The menu does not navigate itself: SettingsContainerFragment receives this
                    // event and calls setSettingView with the tag.
                    EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
                }
            }
        });

        LinearLayout llSettingSmartDialing = rootView.findViewById(R.id.llSettingSmartDialing);
        llSettingSmartDialing.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_SMARTDIALING));
            }
        });

        LinearLayout llSettingPower = rootView.findViewById(R.id.llSettingPower);
        llSettingPower.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_POWER));
            }
        });

        LinearLayout llSettingClearPasswords = rootView.findViewById(R.id.llSettingClearPasswords);
        llSettingClearPasswords.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_CLEARPASSWORDS));
            }
        });

        LinearLayout llSettingHelp = rootView.findViewById(R.id.llSettingHelp);
        llSettingHelp.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_HELP));
            }
        });

        LinearLayout llSettingAbout = rootView.findViewById(R.id.llSettingAbout);
        llSettingAbout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ABOUT));
            }
        });

        LinearLayout llSettingSAPA = rootView.findViewById(R.id.llSettingSAPA);
        llSettingSAPA.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_SAPA));
            }
        });

        LinearLayout llSettingGPS = rootView.findViewById(R.id.llSettingGPS);
        llSettingGPS.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_GNSS));
            }
        });

        LinearLayout llSettingAudibleAlerts = rootView.findViewById(R.id.llSettingAudibleAlerts);
        llSettingAudibleAlerts.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_AUDIBLEALERTS));
            }
        });

        LinearLayout llSettingNetworkLostAlerts = rootView.findViewById(R.id.llSettingNetworkLostAlerts);
        llSettingNetworkLostAlerts.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_NETWORKLOSTALERT));
            }
        });

        LinearLayout llSettingSmartSwitchingTimeout = rootView.findViewById(R.id.llSettingSmartSwitchingTimeout);
        llSettingSmartSwitchingTimeout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_SMARTSWITCHINGTIMEOUT));
            }
        });

        // Kept in a field so connection changes after creation can toggle its visibility.
        llDeviceSettings = rootView.findViewById(R.id.llDeviceSettings);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "onStart");
        // Events are received only between onStart and onStop. Unlock and connection events posted
        // while stopped are missed, and onResume catches up on the connection state.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "onStop");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "onResume");

        // Reapplies the connection check, because connection events posted while stopped were not
        // received.
        updateAccessibleSettings();
    }

    /**
     * Shows the group when the state equals TCP_CONNECTION_STATE_CONNECTED and hides it (GONE) for
     * every other state. Before onCreateView it does nothing.
     */
    private void updateAccessibleSettings() {
        if (llDeviceSettings != null) {
            if (ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED) {
                llDeviceSettings.setVisibility(View.VISIBLE);
            } else {
                llDeviceSettings.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public void onUnlockRestrictionResponse(final UnlockRestrictionResponseEvent event) {

        // The response is handled here only while CioffiTabBar.currentTab is the settings tab. Otherwise this
        // fragment ignores it.
        if(CioffiTabBar.currentTab == CioffiTabBar.TABBAR_SETTINGS_POSITION) {

            LogManager.getInstance().log(LogLevel.DEBUG, TAG,
                    "received UnlockRestrictionResponseEvent: " + event.toString());

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Three outcomes act here. Header SUCCESS with admin result 0 unlocks; SUCCESS
                    // with admin result 4 keeps the restriction and shows the invalid password
                    // error. Header result 3 closes the dialog with a general failure alert. Any
                    // other combination, including SUCCESS without an admin part, leaves the
                    // dialog as it is.
                    if(event.unlockRestrictionResponse.header.result == APIResult.SUCCESS){
                        if(event.unlockRestrictionResponse.admin != null) {
                            if (event.unlockRestrictionResponse.admin.result == 0) {
                                // The shared flag is cleared before the transaction is posted, so
                                // the admin row will not ask for the password again.
                                CioffiStatus.getAccessRestrictionsResponse().admin.restricted = false;

                                if(restrictions != null){
                                    restrictions.dismissRestrictionDialog("Settings");
                                }

                                // The same event the admin row posts when unrestricted, so the
                                // container opens the admin menu.
                                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));

                            }  else if(event.unlockRestrictionResponse.admin.result == 4){
                                CioffiStatus.getAccessRestrictionsResponse().admin.restricted = true;

                                if(restrictions != null) {
                                    restrictions.showRestrictionDialogPasswordInvalid(getContext().getString(R.string.restrictions_error_invalid_password));
                                }

                            }
                        }

                    } else if(event.unlockRestrictionResponse.header.result == 3){

                        if(restrictions != null){
                            restrictions.dismissRestrictionDialog("Settings");
                        }

                        AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title),
                                getString(R.string.api_error_general_failure));
                    }
                }
            });
        }
    }

    @Subscribe
    public void onAPIConnectionStateEvent(final APIConnectionStateEvent event) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "received onAPIConnectionStateEvent: " + event.toString());

        // Delivered on the posting thread, so the visibility change is moved to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAccessibleSettings();
            }
        });
    }

    /**
     * Looks the ScrollView up through the activity rather than this fragment's view, and does
     * nothing when detached. Only FOCUS_DOWN and FOCUS_UP are handled; other directions are
     * ignored.
     */
    @Subscribe
    public void onSettingsParentScrollEvent(final SettingsParentScrollEvent event) {
        final Activity activity = getActivity();

        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ScrollView svSettings = activity.findViewById(R.id.svParentSettings);
                    switch (event.direction) {
                        case View.FOCUS_DOWN:
                            // The scroll offset used is the ScrollView's own bottom edge position
                            // within its parent; FOCUS_UP likewise uses its top edge.
                            svSettings.scrollTo(0, svSettings.getBottom());
                            break;
                        case View.FOCUS_UP:
                            svSettings.scrollTo(0, svSettings.getTop());
                            break;
                    }
                }
            });
        }
    }

}
