/*
 * Holds a title String passed through unchanged from the constructor.
 */
package garradex.buslogic.events;

public class CallLogToolbarTitleEvent
{
    public String title;

    public CallLogToolbarTitleEvent(String title)
    {
        this.title = title;
    }
}
