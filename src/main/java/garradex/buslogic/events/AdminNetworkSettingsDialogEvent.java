/*
 * Holds one public, mutable int action code, set once by the constructor.
 */
package garradex.buslogic.events;

public class AdminNetworkSettingsDialogEvent
{
    public int action;

    public AdminNetworkSettingsDialogEvent(int action)
    {
        this.action = action;
    }
}
