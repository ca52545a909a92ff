/*
 * Pairs a show flag with an int type, both set by the constructor.
 */
package garradex.buslogic.events;

public class PowerSettingsDialogEvent
{
    public boolean show;
    public int type;

    public PowerSettingsDialogEvent(boolean show, int type)
    {
        this.show = show;
        this.type = type;
    }
}
