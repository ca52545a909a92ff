/*
 * Holds an int action; SHOW, HIDE and INVALIDATE map to 0, 1 and 2, and other ints pass unchecked.
 */
package garradex.buslogic.events;

public class PortForwardingSettingsDialogEvent
{
    public static final int SHOW = 0;
    public static final int HIDE = 1;
    public static final int INVALIDATE = 2;
    public int action;

    public PortForwardingSettingsDialogEvent(int action)
    {
        this.action = action;
    }
}
