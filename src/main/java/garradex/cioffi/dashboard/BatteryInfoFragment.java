/*
 * Shows the battery's charge level, voltage, charging state, presence icon and temperature on one
 * diagnostics screen. onCreateView binds the views, and the fragment listens on the default
 * EventBus from onStart to onStop. onResume sends two independent API requests, one for battery
 * status and one for system temperatures. Each reply arrives as its own event, which is logged and
 * then handed to the UI thread. There the overload of updateBatteryStats that matches the response
 * type fills in its share of the views.
 */
package garradex.cioffi.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetBatteryStatusResponse;
import beam.cioffiapilib.api.GetSystemTemperaturesResponse;
import beam.cioffiapilib.events.GetBatteryStatusResponseEvent;
import beam.cioffiapilib.events.GetSystemTemperaturesResponseEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;
import garradex.cioffi.utils.APITextHelper;

public class BatteryInfoFragment extends Fragment {

    private static final String TAG = BatteryInfoFragment.class.getSimpleName();
    /**
     * Bound in onCreateView; both updateBatteryStats overloads write to these without null checks,
     * so replies are expected only while the view exists.
     */
    private TextView tvBatteryChargeLevel, tvBatteryVoltage, tvBatteryTemperature, tvBatteryChargingState;
    private ImageView ivBatteryPresent;

    public BatteryInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_diagnostics_batteryinfo, container, false);

        tvBatteryChargeLevel = rootView.findViewById(R.id.tvBatteryChargeLevel);
        tvBatteryVoltage = rootView.findViewById(R.id.tvBatteryVoltage);
        tvBatteryTemperature = rootView.findViewById(R.id.tvBatteryTemperature);
        tvBatteryChargingState = rootView.findViewById(R.id.tvBatteryChargingState);
        ivBatteryPresent = rootView.findViewById(R.id.ivBatteryPresent);

        return rootView;
    }

    // Event Bus
    @Override
    public void onStart() {
        super.onStart();
        // Registration happens in onStart, which runs before onResume sends the requests, so their
        // reply events reach this subscriber; onStop unregisters before calling super.
        EventBus.getDefault().register(this);
    }

    // Event Bus
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Request battery status (23) and system temperatures (60)
        APIManager.request(new APIRequest(new APIRequest.header(API.GETBATTERYSTATUS_REQUEST, 1)));
        // The two replies come back as separate events in no fixed order, and each one updates a
        // disjoint set of views, so neither depends on the other.
        APIManager.request(new APIRequest(new APIRequest.header(API.GETSYSTEMTEMPERATURES_REQUEST, 1)));
    }

    /**
     * Appends unit suffixes by string concatenation, so a charge of 85 and a voltage of 12.4 show
     * as "85%" and "12.4V"; status and presence are turned into localized text and an icon
     * resource by APITextHelper.
     */
    private void updateBatteryStats(GetBatteryStatusResponse response) {
        String chargeLevel = response.battery.charge + "%";
        String voltage = response.battery.voltage + "V";

        tvBatteryChargeLevel.setText(chargeLevel);
        tvBatteryVoltage.setText(voltage);
        tvBatteryChargingState.setText(APITextHelper.getBatteryStatusDescription(getContext(), response.battery.status));
        ivBatteryPresent.setImageResource(APITextHelper.getResourceByBool(response.battery.present));
        ivBatteryPresent.setContentDescription(APITextHelper.getBatteryPresentDescription(getContext(), response.battery.present));
    }

    private void updateBatteryStats(GetSystemTemperaturesResponse response) {
        // Battery Temperature
        String batteryTemperature = "";
        // An empty temperature string shows "-". Any other value is parsed as a double and printed
        // with one decimal under Locale.US so the separator is always a dot, for example "36.47"
        // becomes "36.5°C". A non-numeric value makes parseDouble throw NumberFormatException.
        if (response.temperature.battery.equals("")) {
            batteryTemperature = "-";
        } else {
            batteryTemperature = String.format(Locale.US, "%.1f°C", Double.parseDouble(response.temperature.battery));
        }

        tvBatteryTemperature.setText(batteryTemperature);
    }

    @Subscribe
    public void onGetBatteryStatusResponseEvent(GetBatteryStatusResponseEvent event) {
        // The response is logged on the thread that delivered the event, and the view update is
        // posted to the UI thread because views may only be changed there.
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetBatteryStatusResponseEvent: " + event.getBatteryStatusResponse.toString());

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Overload resolution on the static type GetBatteryStatusResponse selects the
                // status version of updateBatteryStats.
                updateBatteryStats(event.getBatteryStatusResponse);
            }
        });
    }

    @Subscribe
    public void onGetSystemTemperaturesResponseEvent(GetSystemTemperaturesResponseEvent event) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetSystemTemperaturesResponseEvent: " + event.getSystemTemperaturesResponse.toString());

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Here the GetSystemTemperaturesResponse type selects the overload that sets only
                // the temperature field.
                updateBatteryStats(event.getSystemTemperaturesResponse);
            }
        });
    }
}
