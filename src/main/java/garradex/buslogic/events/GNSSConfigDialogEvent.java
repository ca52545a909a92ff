/*
 * Pairs a show flag with an int type code, both public and mutable.
 */
package garradex.buslogic.events;

public class GNSSConfigDialogEvent
{
    public boolean show;
    public int type;

    public GNSSConfigDialogEvent(boolean show, int type)
    {
        this.show = show;
        this.type = type;
    }
}
