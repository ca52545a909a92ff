/*
 * Empty marker class; no fields, no declared constructor, no behaviour.
 */
package garradex.buslogic.events;

public class DMZSettingsInvalidateEvent
{
}
