/*
 * Stores a show flag and an int restriction; fields are declared in the opposite order to the
 * constructor arguments.
 */
package garradex.buslogic.events;

public class ClearPasswordsDialogEvent
{

    public int restriction;
    public boolean show;

    public ClearPasswordsDialogEvent(boolean show, int restriction)
    {
        this.show = show;
        this.restriction = restriction;
    }
}
