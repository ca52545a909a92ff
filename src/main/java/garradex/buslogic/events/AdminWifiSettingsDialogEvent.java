/*
 * Carries a show flag plus an int action code; the six constants, 0 through 5, name action values,
 * but the constructor accepts any int.
 */
package garradex.buslogic.events;

public class AdminWifiSettingsDialogEvent
{
    public static final int SSID = 0;
    public static final int CHANNEL = 1;
    public static final int INVALID_PASS_LENGTH = 2;
    public static final int INVALID_PASS_CHAR = 3;
    public static final int INVALID_SSID_LENGTH = 4;
    public static final int INVALID_SSID_CHAR = 5;
    public boolean show;
    public int action;

    public AdminWifiSettingsDialogEvent(boolean show, int action)
    {
        this.show = show;
        this.action = action;
    }
}
