/*
 * Lists runtime self-test alerts: each test whose result is exactly 1 gets its alert row shown
 * inside a card, and when none does, the card gives way to a "no alerts" text. On resume the
 * screen enters a loading state and a runtime test report is requested through APIManager. The
 * answer arrives as a GetRuntimeResultsResponseEvent on the default EventBus, subscribed only
 * between onStart and onStop. The handler switches to the UI thread, where updateList removes the
 * spinner, hides all rows via resetErrors and reveals the flagged ones.
 */
package garradex.cioffi.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetTestReportResponse;
import beam.cioffiapilib.events.GetRuntimeResultsResponseEvent;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;

public class SystemAlertsFragment extends Fragment {

    private static final String TAG = SystemAlertsFragment.class.getSimpleName();

    /**
     * Card holding the alert rows; it is hidden when a report flags no test.
     */
    private CardView cvSystemAlerts;
    /**
     * One row per test; all ten are hidden on resume and before each update, then shown only for
     * results equal to 1.
     */
    private LinearLayout llBatteryPresence;
    private LinearLayout llChargerFault;
    private LinearLayout llPcbTemp;
    private LinearLayout llRadomeTemp;
    private LinearLayout llBatteryTemp;
    private LinearLayout llGNSSFeed;
    private LinearLayout llWifi;
    private LinearLayout llSatellite;
    private LinearLayout llCellular;
    private LinearLayout llSatelliteTemperature;
    private TextView tvNoSystemAlerts;
    /**
     * Spinner that stays visible from resume until a response is applied.
     */
    private CircularProgressView systemAlertsProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_systemalerts, container, false);
        llBatteryPresence = view.findViewById(R.id.llBatteryPresence);
        llChargerFault = view.findViewById(R.id.llChargerFault);
        llPcbTemp = view.findViewById(R.id.llPcbTemp);
        llRadomeTemp = view.findViewById(R.id.llRadomeTemp);
        llBatteryTemp = view.findViewById(R.id.llBatteryTemp);
        llGNSSFeed = view.findViewById(R.id.llGNSSFeed);
        llWifi = view.findViewById(R.id.llWifi);
        llSatelliteTemperature = view.findViewById(R.id.llSatelliteTemperature);
        llSatellite = view.findViewById(R.id.llSatellite);
        llCellular = view.findViewById(R.id.llCellular);
        cvSystemAlerts = view.findViewById(R.id.cvSystemAlerts);
        tvNoSystemAlerts = view.findViewById(R.id.tvNoSystemAlerts);
        systemAlertsProgress = view.findViewById(R.id.systemAlertsProgress);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStart");
        // Registering before onResume sends the request puts the subscriber on the bus before the
        // response can be posted.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onResume");
        // show card, hide no system alerts textview and show progress bar
        cvSystemAlerts.setVisibility(View.VISIBLE);
        // Rows left over from an earlier visit are cleared along with this, so nothing stale shows
        // while the new report is pending.
        tvNoSystemAlerts.setVisibility(View.GONE);
        systemAlertsProgress.setVisibility(View.VISIBLE);
        // hide all linear layouts
        resetErrors();
        // send API request to fill content
        APIRequest request = new APIRequest(new APIRequest.header(API.GETRUNTIMETESTREPORT_REQUEST, 1));
        // The answer reaches onGetRuntimeResultsResponseEvent, which ends the loading state set
        // above.
        APIManager.request(request);
    }

    /**
     * Only values exactly equal to 1 raise an alert; 0 or any other code leaves the row hidden.
     * For example chargerFault = 1 and GNSSFeed = 1 with every other field 0 shows just those two
     * rows and keeps the card; all fields 0 hides the card and shows tvNoSystemAlerts.
     */
    private void updateList(GetTestReportResponse response) {
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Updating alert list, " + response.toString());
        // Set by any row that is shown; rows are cleared first, so a test that has since passed
        // loses its row.
        boolean hasErrors = false;
        // hide progress bar
        systemAlertsProgress.setVisibility(View.GONE);
        // hide all linear layouts
        resetErrors();
        // check values and show those which have to be displayed
        if (response.testresult.batteryPresence == 1) {
            llBatteryPresence.setVisibility(View.VISIBLE);
            hasErrors = true;
        }
        if (response.testresult.chargerFault == 1) {
            llChargerFault.setVisibility(View.VISIBLE);
            hasErrors = true;
        }
        if (response.testresult.pcbTempSensors == 1) {
            llPcbTemp.setVisibility(View.VISIBLE);
            hasErrors = true;
        }
        if (response.testresult.radommeTempSensors == 1) {
            llRadomeTemp.setVisibility(View.VISIBLE);
            hasErrors = true;
        }
        if (response.testresult.batteryTempSensors == 1) {
            llBatteryTemp.setVisibility(View.VISIBLE);
            hasErrors = true;
        }
        if (response.testresult.GNSSFeed == 1) {
            llGNSSFeed.setVisibility(View.VISIBLE);
            hasErrors = true;
        }
        if (response.testresult.wifiInterface == 1) {
            llWifi.setVisibility(View.VISIBLE);
            hasErrors = true;
        }
        if (response.testresult.satelliteTemperature == 1) {
            llSatelliteTemperature.setVisibility(View.VISIBLE);
            hasErrors = true;
        }
        if (response.testresult.satelliteModem == 1) {
            llSatellite.setVisibility(View.VISIBLE);
            hasErrors = true;
        }
        if (response.testresult.cellularModem == 1) {
            llCellular.setVisibility(View.VISIBLE);
            hasErrors = true;
        }

        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Errors found: " + hasErrors);

        // After every update exactly one of the card and the empty-state text is visible.
        if (!hasErrors) {
            tvNoSystemAlerts.setVisibility(View.VISIBLE);
            cvSystemAlerts.setVisibility(View.GONE);
        }
        else {
            tvNoSystemAlerts.setVisibility(View.GONE);
            cvSystemAlerts.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides all ten alert rows so that visibility reflects only the latest report.
     */
    private void resetErrors() {
        llBatteryPresence.setVisibility(View.GONE);
        llChargerFault.setVisibility(View.GONE);
        llPcbTemp.setVisibility(View.GONE);
        llRadomeTemp.setVisibility(View.GONE);
        llBatteryTemp.setVisibility(View.GONE);
        llGNSSFeed.setVisibility(View.GONE);
        llWifi.setVisibility(View.GONE);
        llSatellite.setVisibility(View.GONE);
        llCellular.setVisibility(View.GONE);
        llSatelliteTemperature.setVisibility(View.GONE);
    }

    /**
     * EventBus calls this on the posting thread, so the list update is moved to the UI thread.
     */
    @Subscribe
    public void onGetRuntimeResultsResponseEvent(final GetRuntimeResultsResponseEvent event) {

        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Received onGetRuntimeResultsResponseEvent: " + event.getTestReportResponse.toString());

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateList(event.getTestReportResponse);
            }
        });
    }
}
