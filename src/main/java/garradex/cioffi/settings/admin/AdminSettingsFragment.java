package garradex.cioffi.settings.admin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;
import garradex.cioffi.settings.enums.SettingsTransaction;

/**
 * Admin menu (settings screen 17), reached from the settings home once the admin restriction is
 * unlocked. Each row posts a SettingsTransactionEvent whose id SettingsContainerFragment maps to an
 * admin screen. Back from here, and the return from the router and SIM PIN menus to here, are
 * handled by the container.
 */
public class AdminSettingsFragment extends Fragment {

    private static final String TAG = AdminSettingsFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_admin_settings, container, false);

        setSettingsTransactionOnClick(rootView, R.id.llAdminSettingNetwork, SettingsTransaction.SETTINGS_TAG_ADMINNETWORK);
        setSettingsTransactionOnClick(rootView, R.id.llAdminSettingEmergencyNumber, SettingsTransaction.SETTINGS_TAG_ADMINEMERGENCY);
        setSettingsTransactionOnClick(rootView, R.id.llAdminSettingCellularAPN, SettingsTransaction.SETTINGS_TAG_CELLULARAPN);
        setSettingsTransactionOnClick(rootView, R.id.llAdminSettingSatelliteAPN, SettingsTransaction.SETTINGS_TAG_SATELLITEAPN);
        setSettingsTransactionOnClick(rootView, R.id.llAdminSettingStreamingIPSpeed, SettingsTransaction.SETTINGS_TAG_STREAMINGIPSPEED);
        setSettingsTransactionOnClick(rootView, R.id.llAdminSettingWifi, SettingsTransaction.SETTINGS_TAG_WIFI);
        setSettingsTransactionOnClick(rootView, R.id.llAdminSettingRouter, SettingsTransaction.SETTINGS_TAG_ROUTER);
        setSettingsTransactionOnClick(rootView, R.id.llAdminSettingSimPin, SettingsTransaction.SETTINGS_TAG_SIMPIN);
        setSettingsTransactionOnClick(rootView, R.id.llAdminSettingRestrictions, SettingsTransaction.SETTINGS_TAG_RESTRICTIONS);

        return rootView;
    }

    /**
     * Makes a tap on the row open the given settings screen.
     */
    private void setSettingsTransactionOnClick(View rootView, int rowId, final int settingId) {
        View row = rootView.findViewById(rowId);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SettingsTransactionEvent(settingId));
            }
        });
    }

}
