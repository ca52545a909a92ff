/*
 * Holds one int position, stored directly from the constructor.
 */
package garradex.buslogic.events;

public class OpenContactAtPositionEvent
{
    public int position;

    public OpenContactAtPositionEvent(int position)
    {
        this.position = position;
    }
}
