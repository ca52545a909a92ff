/*
 * Empty marker type; instances carry no data of their own.
 */
package garradex.buslogic.events;

public class SIMPINChangeOptionsInvalidEvent
{
}
