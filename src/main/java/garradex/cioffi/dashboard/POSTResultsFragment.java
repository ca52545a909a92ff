/*
 * Shows power-on self-test results as six rows, each an icon plus a label. Each resume sends a
 * request through APIManager, and the answer arrives later as a GetPOSTResultsResponseEvent on the
 * default EventBus. The fragment is subscribed to that bus only between onStart and onStop. The
 * handler stores the response in CioffiStatus and then, on the UI thread, updatePOSTValues hides
 * each row whose result is zero and otherwise shows it with an icon and accessibility description
 * chosen from the result code.
 */
package garradex.cioffi.dashboard;

import android.app.Activity;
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
import beam.cioffiapilib.api.GetTestReportResponse;
import beam.cioffiapilib.events.GetPOSTResultsResponseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.R;
import garradex.cioffi.utils.APITextHelper;
import garradex.cioffi.utils.TestReportResult;

public class POSTResultsFragment extends Fragment {

    private static final String TAG = POSTResultsFragment.class.getSimpleName();

    /**
     * Result icons, one per test; each is paired with the matching label TextView below, and
     * updatePOSTValues always shows or hides the two together.
     */
    private ImageView ivBatteryPresenceValue;
    private ImageView ivChargerFaultValue;
    private ImageView ivPcbTempValue;
    private ImageView ivBatteryTempValue;
    private ImageView ivGNSSFeedValue;
    private ImageView ivWifiValue;

    /**
     * Labels for the tests above; their text comes from the layout and only their visibility is
     * changed here.
     */
    private TextView tvBatteryPresence;
    private TextView tvChargerFault;
    private TextView tvPcbTemp;
    private TextView tvBatteryTemp;
    private TextView tvGNSSFeed;
    private TextView tvWifi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_diagnostics_postresults, container, false);

        ivBatteryPresenceValue = view.findViewById(R.id.ivBatteryPresenceValue);
        ivChargerFaultValue = view.findViewById(R.id.ivChargerFaultValue);
        ivPcbTempValue = view.findViewById(R.id.ivPcbTempValue);
        ivBatteryTempValue = view.findViewById(R.id.ivBatteryTempValue);
        ivGNSSFeedValue = view.findViewById(R.id.ivGNSSFeedValue);
        ivWifiValue = view.findViewById(R.id.ivWifiValue);

        tvBatteryPresence = view.findViewById(R.id.tvBatteryPresence);
        tvChargerFault = view.findViewById(R.id.tvChargerFault);
        tvPcbTemp = view.findViewById(R.id.tvPcbTemp);
        tvBatteryTemp = view.findViewById(R.id.tvBatteryTemp);
        tvGNSSFeed = view.findViewById(R.id.tvGNSSFeed);
        tvWifi = view.findViewById(R.id.tvWifi);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here, before onResume sends the request, puts the subscriber on the bus
        // before the response can be posted; unregistering in onStop keeps events from reaching a
        // fragment that is no longer started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Results are requested anew on every resume, so returning to the screen refreshes them;
        // the answer is handled in onGetPOSTResultsResponseEvent.
        APIRequest request = new APIRequest(new APIRequest.header(API.GETPOSTRESULTS_REQUEST, 1));
        APIManager.request(request);
    }

    /**
     * Must run on the UI thread. If testresult is null nothing changes and the rows keep their
     * previous state. Every test follows one rule: a code of 0 hides icon and label with GONE, so
     * the row takes no space; any other code shows both, takes the image from
     * TestReportResult.getResourceByResult and the content description from APITextHelper. For
     * example chargerFault = 0 removes that row, while chargerFault = 2 shows it with the image
     * for code 2.
     */
    private void updatePOSTValues(GetTestReportResponse response) {
        // set values
        if (response.testresult != null) {
            // BatteryPresence
            if (response.testresult.batteryPresence == 0) {
                ivBatteryPresenceValue.setVisibility(View.GONE);
                tvBatteryPresence.setVisibility(View.GONE);
            }
            else {
                ivBatteryPresenceValue.setVisibility(View.VISIBLE);
                tvBatteryPresence.setVisibility(View.VISIBLE);
                ivBatteryPresenceValue.setImageResource(TestReportResult.getResourceByResult(response.testresult.batteryPresence));
                ivBatteryPresenceValue.setContentDescription(APITextHelper.getTestReportResultDescription(getContext(), response.testresult.batteryPresence));
            }
            // ChargerFault
            if (response.testresult.chargerFault == 0) {
                ivChargerFaultValue.setVisibility(View.GONE);
                tvChargerFault.setVisibility(View.GONE);
            }
            else {
                ivChargerFaultValue.setVisibility(View.VISIBLE);
                tvChargerFault.setVisibility(View.VISIBLE);
                ivChargerFaultValue.setImageResource(TestReportResult.getResourceByResult(response.testresult.chargerFault));
                ivChargerFaultValue.setContentDescription(APITextHelper.getTestReportResultDescription(getContext(), response.testresult.chargerFault));
            }
            // PcbTempSensors
            if (response.testresult.pcbTempSensors == 0) {
                ivPcbTempValue.setVisibility(View.GONE);
                tvPcbTemp.setVisibility(View.GONE);
            }
            else {
                ivPcbTempValue.setVisibility(View.VISIBLE);
                tvPcbTemp.setVisibility(View.VISIBLE);
                ivPcbTempValue.setImageResource(TestReportResult.getResourceByResult(response.testresult.pcbTempSensors));
                ivPcbTempValue.setContentDescription(APITextHelper.getTestReportResultDescription(getContext(), response.testresult.pcbTempSensors));
            }
            // BatteryTempSensors
            if (response.testresult.batteryTempSensors == 0) {
                ivBatteryTempValue.setVisibility(View.GONE);
                tvBatteryTemp.setVisibility(View.GONE);
            }
            else {
                ivBatteryTempValue.setVisibility(View.VISIBLE);
                tvBatteryTemp.setVisibility(View.VISIBLE);
                ivBatteryTempValue.setImageResource(TestReportResult.getResourceByResult(response.testresult.batteryTempSensors));
                ivBatteryTempValue.setContentDescription(APITextHelper.getTestReportResultDescription(getContext(), response.testresult.batteryTempSensors));
            }
            // GNSSFeed
            if (response.testresult.GNSSFeed == 0) {
                ivGNSSFeedValue.setVisibility(View.GONE);
                tvGNSSFeed.setVisibility(View.GONE);
            }
            else {
                ivGNSSFeedValue.setVisibility(View.VISIBLE);
                tvGNSSFeed.setVisibility(View.VISIBLE);
                ivGNSSFeedValue.setImageResource(TestReportResult.getResourceByResult(response.testresult.GNSSFeed));
                ivGNSSFeedValue.setContentDescription(APITextHelper.getTestReportResultDescription(getContext(), response.testresult.GNSSFeed));
            }
            // WifiInterface
            if (response.testresult.wifiInterface == 0) {
                ivWifiValue.setVisibility(View.GONE);
                tvWifi.setVisibility(View.GONE);
            }
            else {
                ivWifiValue.setVisibility(View.VISIBLE);
                tvWifi.setVisibility(View.VISIBLE);
                ivWifiValue.setImageResource(TestReportResult.getResourceByResult(response.testresult.wifiInterface));
                ivWifiValue.setContentDescription(APITextHelper.getTestReportResultDescription(getContext(), response.testresult.wifiInterface));
            }
        }
    }

    /**
     * With no threadMode given, EventBus calls this on the thread that posted the event, which is
     * why the view update is wrapped in runOnUiThread.
     */
    @Subscribe
    public void onGetPOSTResultsResponseEvent(GetPOSTResultsResponseEvent event) {

        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received onGetPOSTResultsResponseEvent: " + event.getTestReportResponse.toString());

        // Store status in CioffiStatus
        CioffiStatus.setPOSTResults(event.getTestReportResponse);

        // The results are stored before this check, so CioffiStatus is updated even when the
        // fragment is detached and getActivity() returns null; only the screen update is skipped
        // then.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePOSTValues(event.getTestReportResponse);
                }
            });
        }
    }

}
