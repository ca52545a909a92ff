/*
 * Carries an action as a String; the constructor accepts any value, including null.
 */
package garradex.buslogic.events;

public class CallActionEvent
{
    public String action;

    public CallActionEvent(String action)
    {
        this.action = action;
    }
}
