/*
 * Presents the diagnostics menu and turns each row tap into navigation. Five rows are bound in
 * onCreateView, and each click posts a DashboardTransactionEvent on the default EventBus carrying
 * one DashboardTransaction tag. The fragment does not change screens itself.
 * DashboardContainerFragment receives the event and swaps in the matching screen, so a tap takes
 * effect only while that container is registered.
 */
package garradex.cioffi.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.events.DashboardTransactionEvent;
import garradex.cioffi.R;

public class DiagnosticsFragment extends Fragment {

    private static final String TAG = DiagnosticsFragment.class.getSimpleName();

    private String logPath;

    public DiagnosticsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_diagnostics, container, false);

        // The row ids must exist in fragment_diagnostics, because each result is used directly to
        // attach a listener.
        LinearLayout llPostResults = rootView.findViewById(R.id.llDiagnosticsPOSTResults);
        LinearLayout llGPSInfo = rootView.findViewById(R.id.llDiagnosticsGPSInfo);
        LinearLayout llHardwareInfo = rootView.findViewById(R.id.llDiagnosticsHardwareInfo);
        LinearLayout llBatteryInfo = rootView.findViewById(R.id.llDiagnosticsBatteryInfo);
        LinearLayout llLogs = rootView.findViewById(R.id.llDiagnosticsLogs);

        llPostResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // POSTRESULTS_TAG makes the container show POSTResultsFragment; the other rows
                // follow the same tag-to-screen mapping in setDashboardView.
                EventBus.getDefault().post(new DashboardTransactionEvent(DashboardTransaction.POSTRESULTS_TAG));
            }
        });

        llGPSInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new DashboardTransactionEvent(DashboardTransaction.GPSINFO_TAG));
            }
        });

        llHardwareInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new DashboardTransactionEvent(DashboardTransaction.HARDWAREINFO_TAG));
            }
        });

        llBatteryInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BATTERYINFO_TAG leads to BatteryInfoFragment, from which back returns to this
                // diagnostics screen.
                EventBus.getDefault().post(new DashboardTransactionEvent(DashboardTransaction.BATTERYINFO_TAG));
            }
        });

        llLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LOGS_TAG leads to LogsFragment; every row posts only its tag and carries no
                // other data.
                EventBus.getDefault().post(new DashboardTransactionEvent(DashboardTransaction.LOGS_TAG));
            }
        });

        return rootView;
    }
}
