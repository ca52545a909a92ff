/*
 * Carries an int action; constants 0 to 6 name the actions, with SHOW_AND_INVALIDATE declared last
 * but numbered 0, and any int is accepted.
 */
package garradex.buslogic.events;

public class FirewallSettingsInvalidateEvent
{

    public static final int HIDE = 1;
    public static final int SHOW_RANGE = 2;
    public static final int SCROLL = 3;
    public static final int TCP = 4;
    public static final int UDP = 5;
    public static final int BOTH = 6;
    public static final int SHOW_AND_INVALIDATE = 0;
    public int action;

    public FirewallSettingsInvalidateEvent(int action)
    {
        this.action = action;
    }
}
