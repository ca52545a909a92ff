/*
 * Holds an int action; constants 0, 1 and 2 name the defined values, though the constructor
 * accepts any int.
 */
package garradex.buslogic.events;

public class MacFilterSettingsDialogEvent
{
    public static final int SHOW_AND_INVALIDATE = 0;
    public static final int ALREADY_EXISTS = 1;
    public static final int HIDE = 2;
    public int action;

    public MacFilterSettingsDialogEvent(int action)
    {
        this.action = action;
    }
}
