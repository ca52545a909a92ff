/*
 * Integer tags that identify each screen DashboardContainerFragment can show; they travel in
 * DashboardTransactionEvent and are stored as the container's current screen.
 */
package garradex.cioffi.dashboard;

/*
    Tags used for FragmentTransactions inside the DashboardContainerFragment
 */
public class DashboardTransaction {
    public static final int DASHBOARD_TAG = 0;
    public static final int SYSTEMALERTS_TAG = 1;
    public static final int DIAGNOSTICS_TAG = 3;
    public static final int POSTRESULTS_TAG = 4;
    public static final int HARDWAREINFO_TAG = 5;
    public static final int GPSINFO_TAG = 6;
    public static final int BATTERYINFO_TAG = 7;
    public static final int LOGS_TAG = 8;
}
