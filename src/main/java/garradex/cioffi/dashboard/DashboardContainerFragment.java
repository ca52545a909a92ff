/*
 * Hosts the dashboard's screens inside flDashboardContainer and switches between them using the
 * integer tags in DashboardTransaction. Child screens post a DashboardTransactionEvent; this
 * container receives it and runs setDashboardView on the UI thread. setDashboardView records the
 * tag in the static currentFragment, replaces the child fragment, and sets the toolbar title and
 * navigation icon. Because currentFragment is static, the selected screen outlives the container
 * instance, and onCreateView shows it again. Back presses from the toolbar arrow, or from the
 * activity through BackPressedListener while the container is started, step from detail screens to
 * diagnostics and from there to the dashboard.
 */
package garradex.cioffi.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.BackPressedListener;
import garradex.buslogic.events.DashboardTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.utils.WifiUtils;
import garradex.cioffi.CioffiActivity;
import garradex.cioffi.R;

public class DashboardContainerFragment extends Fragment implements BackPressedListener {

    private static final String TAG = DashboardContainerFragment.class.getSimpleName();

    /**
     * Assigned in onCreateView before setDashboardView is first called; setDashboardView writes
     * titles and icons to it, so it must not run before the view is created.
     */
    private Toolbar dashboardToolbar;

    // Current fragment being displayed
    private static int currentFragment = DashboardTransaction.DASHBOARD_TAG;

    public static DashboardContainerFragment newInstance() {
        return new DashboardContainerFragment();
    }

    public DashboardContainerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard_container, container, false);

        // Set up toolbar
        dashboardToolbar = rootView.findViewById(R.id.dashboardToolbar);

        // Set up back navigation on toolbar
        dashboardToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow reuses the activity back logic; the boolean it returns is not
                // used here.
                onBackPressed();
            }
        });

        // Get the currently displayed fragment and display it
        setDashboardView(currentFragment);

        // By this point setDashboardView has already replaced the child fragment for the stored
        // tag, for example showing BatteryInfoFragment again if BATTERYINFO_TAG was last selected.
        return rootView;
    }

    // Setter for the currently active dashboard view
    public static synchronized void setCurrentFragment(int tag) {
        // The field is static, so a tag set here before the container's view is created decides
        // which screen onCreateView shows.
        currentFragment = tag;
    }

    // Getter for the currently active dashboard view
    public static synchronized int getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The container joins both the EventBus and the activity's back-pressed listeners here;
        // onStop removes both, so only a started container reacts to navigation events and back
        // presses.
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStart");

        EventBus.getDefault().register(this);
        ((CioffiActivity)getActivity()).addBackPressedListener(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop mirrors the order used in onStart.
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStop");

        EventBus.getDefault().unregister(this);
        ((CioffiActivity)getActivity()).removeBackPressedListener(this);

        super.onStop();
    }

    @Override
    public boolean onBackPressed() {
        // Back is handled only while the container is both user-visible and visible; otherwise
        // returning false leaves the press to the activity.
        if (getUserVisibleHint() && isVisible()) {
            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - DashboardTransaction In Foreground");
            boolean backPressedHandled = false;

            // Allow subfragment of container to handle the back press
            switch(currentFragment) {
                // Alerts and diagnostics sit one level below the dashboard, so back returns there.
                case DashboardTransaction.SYSTEMALERTS_TAG:
                case DashboardTransaction.DIAGNOSTICS_TAG:
                    setDashboardView(DashboardTransaction.DASHBOARD_TAG);
                    backPressedHandled = true;
                    break;
                // Detail screens sit below diagnostics. From BATTERYINFO_TAG, one press goes to
                // DIAGNOSTICS_TAG, a second goes to DASHBOARD_TAG, and a third matches no case and
                // returns false.
                case DashboardTransaction.POSTRESULTS_TAG:
                case DashboardTransaction.HARDWAREINFO_TAG:
                case DashboardTransaction.GPSINFO_TAG:
                case DashboardTransaction.BATTERYINFO_TAG:
                case DashboardTransaction.LOGS_TAG:
                    setDashboardView(DashboardTransaction.DIAGNOSTICS_TAG);
                    backPressedHandled = true;
                    break;
            }
            // False for DASHBOARD_TAG or any tag not listed above, letting the activity handle the
            // press.
            return backPressedHandled;

        } else {
            return false;
        }
    }

    // Update the displayed dashboard view
    private void setDashboardView(int dashboardTag) {
        // Track currently active dashboard view
        currentFragment = dashboardTag;

        // Handle showing different views inside the fragment container
        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
        // Every call builds a new child fragment instance rather than reusing an existing one.
        Fragment fragment;

        // Determine what dashboard view to display
        switch (currentFragment) {
            // The dashboard sets no title here; the SSID title is applied below.
            case DashboardTransaction.DASHBOARD_TAG:
                fragment = new DashboardFragment();
                break;
            case DashboardTransaction.SYSTEMALERTS_TAG:
                fragment = new SystemAlertsFragment();
                dashboardToolbar.setTitle(R.string.systemalerts_toolbar_title);
                break;
            case DashboardTransaction.DIAGNOSTICS_TAG:
                fragment = new DiagnosticsFragment();
                dashboardToolbar.setTitle(R.string.diagnostics_toolbar_title);
                break;
            case DashboardTransaction.POSTRESULTS_TAG:
                fragment = new POSTResultsFragment();
                dashboardToolbar.setTitle(R.string.settings_item_post_results);
                break;
            case DashboardTransaction.HARDWAREINFO_TAG:
                fragment = new HardwareInfoFragment();
                dashboardToolbar.setTitle(R.string.settings_item_hardware_info);
                break;
            case DashboardTransaction.GPSINFO_TAG:
                fragment = new GNSSInfoFragment();
                dashboardToolbar.setTitle(R.string.settings_item_gnss_info);
                break;
            case DashboardTransaction.BATTERYINFO_TAG:
                fragment = new BatteryInfoFragment();
                dashboardToolbar.setTitle(R.string.settings_item_battery_info);
                break;
            case DashboardTransaction.LOGS_TAG:
                fragment = new LogsFragment();
                dashboardToolbar.setTitle(R.string.diagnostic_logs_download_logs);
                break;
            // An unlisted tag such as 2 still shows DashboardFragment. currentFragment keeps that
            // tag, though, so the branch below shows the back arrow and leaves the title
            // unchanged.
            default:
                fragment = new DashboardFragment();
                break;
        }

        // Show the back arrow in the toolbar, or the SSID and no icon when in the dashboard view
        if (currentFragment != DashboardTransaction.DASHBOARD_TAG) { // Dashboard is not showing
            // Any tag other than DASHBOARD_TAG gets the back arrow, which the navigation listener
            // routes to onBackPressed.
            dashboardToolbar.setNavigationIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_back_white_24dp));
        } else {
            // On the dashboard the title is the current Wi-Fi SSID from WifiUtils, and the
            // navigation icon is removed.
            dashboardToolbar.setTitle(WifiUtils.getSSID(getContext()));
            dashboardToolbar.setNavigationIcon(null);
        }

        // Change dashboard view
        fragTransaction.replace(R.id.flDashboardContainer, fragment);
        // The change uses the standard open transition and is added to the back stack.
        // commitAllowingStateLoss lets the commit go ahead even after the activity has saved its
        // state, in which case the change is not kept across a state restore.
        fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragTransaction.addToBackStack(null);
        fragTransaction.commitAllowingStateLoss();
    }

    @Subscribe
    public void onDashboardTransactionEvent(final DashboardTransactionEvent event) {
        // Null events are ignored. The swap is posted to the UI thread because fragment
        // transactions and toolbar changes must run there.
        if (event != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setDashboardView(event.tag);
                }
            });
        }
    }
}
