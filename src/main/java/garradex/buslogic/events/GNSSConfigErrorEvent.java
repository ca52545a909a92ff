/*
 * Empty marker type; carries no error details, only its class.
 */
package garradex.buslogic.events;

public class GNSSConfigErrorEvent
{
}
