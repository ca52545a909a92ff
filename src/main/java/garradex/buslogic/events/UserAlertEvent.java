/*
 * Carries a title and a message String, both stored as given.
 */
package garradex.buslogic.events;

public class UserAlertEvent
{
    public String title;
    public String message;

    public UserAlertEvent(String title, String message)
    {
        this.title = title;
        this.message = message;
    }
}
