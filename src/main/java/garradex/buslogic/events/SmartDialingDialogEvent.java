/*
 * Holds an int action; constants 0 to 4 name show, hide, scrolling down, scrolling up and
 * selecting the first entry.
 */
package garradex.buslogic.events;

public class SmartDialingDialogEvent
{
    public static final int SHOW = 0;
    public static final int HIDE = 1;
    public static final int SCROLL_DOWN = 2;
    public static final int SCROLL_UP = 3;
    public static final int SELECT_FIRST = 4;
    public int action;

    public SmartDialingDialogEvent(int action)
    {
        this.action = action;
    }
}
